/*
 * Vertical pair of zoom buttons built in code. init creates the "+" and "-" buttons and registers
 * this view as their click listener. onClick reads the current zoom, moves it one level within
 * MIN_ZOOM..MAX_ZOOM and applies it to the map. Clicks do nothing until setMapView has supplied a
 * map.
 */
package com.solretia.tma.gtx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

/**
 * 地图缩放控件：放大、缩小两个按钮，每次一级，控制 setMapView 设置的地图（不超出地图的缩放级别范围）
 */
public class ZoomControlView extends LinearLayout implements View.OnClickListener {

	/** 百度地图的缩放级别范围 */
	private static final float MAX_ZOOM = 21f;
	private static final float MIN_ZOOM = 3f;
	/** 读不到地图状态时按默认级别 */
	private static final float DEFAULT_ZOOM = 12f;

	private Button inBtn;
	private Button outBtn;
	private MapView mapView;

	public ZoomControlView(Context context) {
		super(context);
		init(context);
	}

	public ZoomControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 40 dp to pixels, so at density 2.0 each button is 80 px square.
		int size = (int) (40 * density);
		inBtn = createButton(context, "+");
		outBtn = createButton(context, "-");
		addView(inBtn, new LayoutParams(size, size));
		addView(outBtn, new LayoutParams(size, size));
		inBtn.setOnClickListener(this);
		outBtn.setOnClickListener(this);
	}

	private Button createButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextSize(20);
		button.setTextColor(Color.DKGRAY);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, 0, 0, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setStroke(1, Color.LTGRAY);
		// setBackgroundDrawable works on every API level, while setBackground needs API 16.
		button.setBackgroundDrawable(bg);
		return button;
	}

	/**
	 * 要控制的地图
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onClick(View v) {
		if (mapView == null) {
			return;
		}
		float zoom = getZoom();
		if (v == inBtn) {
			// Example: at zoom 20.5 the next level would be 21.5, so it is capped at 21. At 3.4
			// the minus button gives 3.
			zoom = Math.min(MAX_ZOOM, zoom + 1);
		} else if (v == outBtn) {
			zoom = Math.max(MIN_ZOOM, zoom - 1);
		}
		// zoomTo sets an absolute level, which is why the new value is computed from the current
		// zoom first.
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}

	/** 地图当前的缩放级别 */
	private float getZoom() {
		BaiduMap map = mapView.getMap();
		MapStatus status = map == null ? null : map.getMapStatus();
		// Falls back when either the map or its status is missing, so a click then jumps to 13 or
		// 11.
		return status == null ? DEFAULT_ZOOM : status.zoom;
	}
}
