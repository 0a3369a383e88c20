/*
 * Reports the device's compass heading in degrees to one registered callback. start registers the
 * orientation sensor if there is one, and otherwise the accelerometer and magnetometer, whose
 * latest readings are combined into a rotation matrix to derive the azimuth. A heading is passed
 * on only when it differs from the last reported one by more than one degree. stop unregisters
 * everything.
 */
package com.solretia.tma.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

//方向传感器(指南针)监听：手机朝向变化时回调方位角
public class MyOrientationListener implements SensorEventListener {

	private Context context;
	private SensorManager sensorManager;
	private Sensor orientationSensor;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private float[] gravity;
	private float[] geomagnetic;
	/**
	 * Last reported heading, starting at 0, so a first reading within one degree of 0 is not
	 * reported.
	 */
	private float lastX;
	/**
	 * Makes repeated start calls do nothing until stop; it stays false only when no SensorManager
	 * was found.
	 */
	private boolean started = false;

	private OnOrientationListener mOnOrientationListener;

	public MyOrientationListener(Context context) {
		this.context = context;
	}

	/**
	 * 开始监听：有方向传感器时用它，否则用加速度计和磁场传感器计算方位角
	 */
	public void start() {
		if (started) {
			return;
		}
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (orientationSensor != null) {
			sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
		} else {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (accelerometer != null && magnetometer != null) {
				sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
				sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
			}
		}
		started = true;
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		started = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor == null ? Sensor.TYPE_ORIENTATION : event.sensor.getType();
		float x;
		if (type == Sensor.TYPE_ORIENTATION) {
			x = event.values[0];
		} else {
			if (type == Sensor.TYPE_ACCELEROMETER) {
				// Each reading is copied and kept until the other sensor has also delivered one,
				// since both are needed before a heading can be computed.
				gravity = event.values.clone();
			} else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
				geomagnetic = event.values.clone();
			} else {
				return;
			}
			if (gravity == null || geomagnetic == null) {
				return;
			}
			float[] r = new float[9];
			if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
				return;
			}
			float[] orientation = new float[3];
			SensorManager.getOrientation(r, orientation);
			// getOrientation gives the azimuth in radians from -π to π; adding 360 and taking the
			// remainder maps -90° to 270°.
			x = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
		}
		// 变化超过 1 度才通知
		if (Math.abs(x - lastX) > 1.0) {
			if (mOnOrientationListener != null) {
				mOnOrientationListener.onOrientationChanged(x);
			}
			// Updated only when the change passes the threshold, even without a listener. The
			// plain difference treats a move from 359.5 to 0.5 as 359 degrees, so crossing north
			// always counts.
			lastX = x;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setmOnOrientationListener(OnOrientationListener mOnOrientationListener) {
		this.mOnOrientationListener = mOnOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
