/*
 * Shows a full-screen Baidu map of a route and the driver's current position. The route comes from
 * static fields that one of the init overloads must fill before the activity starts, since
 * onCreate builds its BaiduMapLayout from them. A Timer polls LocationService for the latest
 * location every three minutes. It moves the driver marker only when the position has shifted by
 * more than 1000 by BMapUtil.getDistance. onDestroy cancels the timer.
 */
package com.solretia.tma.gtx;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.gtx.ui.BaiduMapLayout;
import com.solretia.tma.util.BMapUtil;
import com.solretia.tma.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FullScreenBaiduMapActivity extends BaseActivity {

  // 定位信息
  public static LatLng startLoc;
  public static LatLng endLoc;
  public static String startLocStr;
  public static String endLocStr;
  public static Integer driverId;
  public static String driverName;
  public static int routeType;
  // 定位信息 --

  private BDLocation nowLocation;
  private Timer updLocTimer;
  private LatLng lastLocPoint = null;

  // 地图部分
  private BaiduMapLayout baiduLayout;
  private RelativeLayout baiduMapContainer;


  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_full_screen_baidu_map);

    baiduMapContainer = (RelativeLayout) findViewById(R.id.full_screen_baidu_map_container);
    this.baiduLayout =
        new BaiduMapLayout(this, startLoc, endLoc, startLocStr, endLocStr, driverId, driverName,
            routeType);
    if (baiduMapContainer != null) {
      baiduMapContainer.addView(baiduLayout.createView(baiduMapContainer));
    }

    updateNowLocation();
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (updLocTimer != null) {
      updLocTimer.cancel();
    }
  }

  // start 更新当前位置
  private synchronized void updateNowLocation() {
    // Guarded and synchronized so only one timer is ever scheduled for this activity.
    if (updLocTimer != null) {
      return;
    }
    updLocTimer = new Timer();
    // The task runs on the Timer's background thread, so its sleeps do not block the UI thread.
    updLocTimer.schedule(new TimerTask() {

      @Override
      public void run() {
        nowLocation = LocationService.getLastLocation();

        // Retries up to five more times, sleeping 4 seconds after each try, so a run can wait
        // about 20 seconds for a first fix.
        for (int i = 0; i < 5; i++) {
          if (nowLocation != null) {
            break;
          }
          nowLocation = LocationService.getLastLocation();
          try {
            Thread.sleep(4000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        if (nowLocation != null) {
          LatLng nowLatLng = new LatLng(nowLocation.getLatitude(), nowLocation.getLongitude());
          // The first fix always moves the marker. Later fixes move it only after a shift of more
          // than 1000, and lastLocPoint changes only when the marker moves.
          if (lastLocPoint == null || BMapUtil.getDistance(lastLocPoint, nowLatLng) > 1000) {
            if (baiduLayout != null) {
              baiduLayout.driverPosUpd(nowLocation.getLongitude(), nowLocation.getLatitude());
            }
            lastLocPoint = nowLatLng;
          }
        }
      }
    }, 0, 3 * 60 * 1000);// 3分钟更新一次
  }

  /**
   * 初始化参数信息
   */
  public static boolean init(BaiduMapLayout layout) {
    // A null layout stores nothing and returns false.
    if (layout == null) {
      return false;
    }
    return init(layout.getStartLoc(), layout.getEndLoc(), layout.getStartLocStr(),
        layout.getEndLocStr(), layout.getDriverId(), layout.getDriverName(), layout.getRouteType());
  }

  /**
   * 初始化参数信息
   */
  public static boolean init(LatLng startLoc, LatLng endLoc, String startLocStr, String endLocStr,
      Integer driverId, String driverName, Integer routeType) {
    // Returns whether both ends of the route are usable: each end needs a coordinate or a
    // non-blank description.
    int allHaveLocWeight = 0;

    FullScreenBaiduMapActivity.startLoc = startLoc;
    FullScreenBaiduMapActivity.startLocStr = startLocStr;
    FullScreenBaiduMapActivity.endLoc = endLoc;
    FullScreenBaiduMapActivity.endLocStr = endLocStr;

    FullScreenBaiduMapActivity.driverId = driverId;
    FullScreenBaiduMapActivity.driverName = driverName;
    FullScreenBaiduMapActivity.routeType = routeType;

    // Coordinates weigh 3 for the start and 2 for the end; both present gives 5 and returns true
    // at once.
    if (FullScreenBaiduMapActivity.startLoc != null) {
      allHaveLocWeight += 3;
    }
    if (FullScreenBaiduMapActivity.endLoc != null) {
      allHaveLocWeight += 2;
    }

    // 定位信息完整的权重 --
    if (allHaveLocWeight == 5) {
      return true;
    }

    // 定位信息不完整，有位置信息描述字符串的权重 ++
    int haveStringWeight = 0;
    // Descriptions weigh 3 for the start and 4 for the end. The weights are chosen so a total of 6
    // arises only when one end has both a coordinate and a description and the other end has
    // nothing.
    if (StringUtils.strIsNotBlank(FullScreenBaiduMapActivity.startLocStr)) {
      haveStringWeight += 3;
    }
    if (StringUtils.strIsNotBlank(FullScreenBaiduMapActivity.endLocStr)) {
      haveStringWeight += 4;
    }

    allHaveLocWeight += haveStringWeight;
    // Worked cases: start point plus end text is 3+4=7, true. End point plus start text is 2+3=5,
    // true. Both texts is 7, true. Start point plus start text is 6, false. End point plus end
    // text is 2+4=6, false. A single item gives at most 4, false.
    if (allHaveLocWeight > 4 && allHaveLocWeight != 6) {
      return true;
    } else {
      return false;
    }
  }

}
