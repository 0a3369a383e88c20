/*
 * Shows the order that the host RobOrderActivity holds as current. createView inflates and binds
 * the detail views, embeds a map layout, sets up the geocoder and route searches, then fills the
 * views. showCurrentOrder fills text, the status badge, the QR image and the contact links, and
 * showDistanceHint picks the next leg's destination and route type from the order status.
 * updateNowLocation starts one Timer that, every five minutes, fetches the last location, has the
 * map draw the route once per shown order, and reverse-geocodes after large moves. The
 * reverse-geocode callback starts a driving search, and its result adds the distance to the
 * destination label; onDestroy stops the timer.
 */
package com.solretia.tma.gtx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.solretia.tma.gtx.FullScreenBaiduMapActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.RobOrderActivity;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.util.BMapUtil;
import com.solretia.tma.util.StringUtils;
import com.solretia.tma.view.AddressJSON;
import com.solretia.tma.view.Catalog;
import com.solretia.tma.view.OrderDetail;
import com.solretia.tma.view.OrderStatus;
import com.solretia.tma.view.PayStatus;
import com.solretia.tma.view.PositionPair;
import com.solretia.tma.view.StaffItem;
import com.zxing.EncodeActivity;
import com.zxing.util.QrGenerateBitmapUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as listener on both the GeoCoder and the RoutePlanSearch it creates; only
 * reverse-geocode and driving results are acted on, since those are the only requests it issues.
 */
public class CurrentOrderLayout implements OnGetGeoCoderResultListener, OnGetRoutePlanResultListener {
	
	private TextView idTextView, priceTextView, paySuccessTextView,
					weightTextView, qtyTextView, priceAtTextView,
					departureTextView, destinationTextView, getOrderAddresTextView,
					catalogTextView, durationTextView, boxNumTextView,
					remarkTextView, statusTextView, switchBaiduMapHintTextView,
					nextStepDestLabel, nextStepDesp, nextStepDest, boxNumLabel;
	private ImageView qrImageView, boxNumImage;
	private RelativeLayout baiduMapContainer, fullBaiduMapLayout, switchBaiduMapLayout;
	private LinearLayout hintContainer;
	private BaiduMapLayout baiduLayout;
	private Activity pActivity;
	private LayoutInflater inflater;
	private GeoCoder gcSearch = null;
	private RoutePlanSearch rpSearch = null;
	private RouteLine<DrivingRouteLine.DrivingStep> route = null;
	/**
	 * Written by the timer thread and read by showRoutePlan on whichever thread calls it.
	 */
	private BDLocation nowLocation;
	private Timer updLocTimer;
	/**
	 * Point of the last reverse-geocode request, not of the last fix, so the 1000 threshold is
	 * measured from where the location label was last refreshed.
	 */
	private LatLng lastLocPoint = null;
	private String nextStepDespStr;
	public boolean viewIsCreated = false;
	/**
	 * One of the BaiduMapLayout route constants set by showDistanceHint; stays 0 until a status
	 * branch sets it.
	 */
	private int routeType = 0;
	/**
	 * Reset by each showCurrentOrder and set by showRoutePlan, so the map draws the route at most
	 * once per shown order.
	 */
	private boolean hasRouted = false;
	private long lastFullClickTime = 0l;
	/**
	 * Destination of the next leg; a status that matches none of the branches in showDistanceHint
	 * leaves the earlier value in place.
	 */
	private AddressJSON nextStepDestAJ;
	
	/**
	 * The activity must be a RobOrderActivity, because freshOrderDetailShow casts it.
	 */
	public CurrentOrderLayout(Activity pActivity) {
		this.pActivity = pActivity;
		this.inflater = LayoutInflater.from(pActivity);
	}
	
	public View createView(ViewGroup container) {
		View view = inflater.inflate(R.layout.activity_current_order_detail, container, false);
		
		idTextView = (TextView) view.findViewById(R.id.current_order_id);
		priceTextView = (TextView) view.findViewById(R.id.current_order_price);
		departureTextView = (TextView) view.findViewById(R.id.current_order_departure);
		destinationTextView = (TextView) view.findViewById(R.id.current_order_destination);
		getOrderAddresTextView = (TextView) view.findViewById(R.id.current_order_get_order_address);
		catalogTextView = (TextView) view.findViewById(R.id.current_order_catalog);
		durationTextView = (TextView) view.findViewById(R.id.current_order_duration);
		boxNumImage = (ImageView) view.findViewById(R.id.order_box_num_icon);
		boxNumTextView = (TextView) view.findViewById(R.id.current_order_box_num);
		boxNumLabel = (TextView) view.findViewById(R.id.order_box_num_label);
		remarkTextView = (TextView) view.findViewById(R.id.current_order_remark);
		baiduMapContainer = (RelativeLayout) view.findViewById(R.id.baidu_map_fragment_container);
		paySuccessTextView = (TextView) view.findViewById(R.id.pay_status_successed);
		statusTextView = (TextView) view.findViewById(R.id.order_status);
		priceAtTextView = (TextView) view.findViewById(R.id.current_order_priceAt);
		weightTextView = (TextView) view.findViewById(R.id.current_order_weight);
		qtyTextView = (TextView) view.findViewById(R.id.current_order_qty);
		fullBaiduMapLayout = (RelativeLayout) view.findViewById(R.id.full_baidu_map_button_layout);
		switchBaiduMapLayout = (RelativeLayout) view.findViewById(R.id.switch_baidu_map_button_layout);
		switchBaiduMapHintTextView = (TextView) view.findViewById(R.id.switch_baidu_map_hint);
		nextStepDestLabel = (TextView)view.findViewById(R.id.current_order_next_step_dest_label);
		nextStepDesp = (TextView) view.findViewById(R.id.current_order_next_step_desp);
		nextStepDest = (TextView) view.findViewById(R.id.current_order_next_step_dest);
		qrImageView = (ImageView) view.findViewById(R.id.qr_image_view);//二维码
		
		qrImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
            	//传递字符串参数
            	intent.putExtra("s1", idTextView.getText().toString());
            	intent.setClass(pActivity, EncodeActivity.class);
            	pActivity.startActivity(intent);
			}
		});
		
		baiduLayout = new BaiduMapLayout(pActivity, null, null, null, null, null, null, 0);
		baiduMapContainer.addView(baiduLayout.createView(baiduMapContainer));
		
		// The searches must exist before freshOrderDetailShow below, since that starts the
		// location timer whose task calls gcSearch.
		gcSearch = GeoCoder.newInstance();
		gcSearch.setOnGetGeoCodeResultListener(this);
		rpSearch = RoutePlanSearch.newInstance();
		rpSearch.setOnGetRoutePlanResultListener(this);
		
		viewIsCreated = true;
		freshOrderDetailShow();
		
		switchBaiduMapLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any state other than GONE, including INVISIBLE, counts as shown, so the first
				// tap hides the map and the label then offers to show it.
				if (baiduMapContainer.getVisibility() != View.GONE) {
					switchBaiduMapHintTextView.setText("显示地图");
					baiduMapContainer.setVisibility(View.GONE);
				} else {
					switchBaiduMapHintTextView.setText("隐藏地图");
					baiduMapContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		
		fullBaiduMapLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				long thisClickTime = System.currentTimeMillis();
				// Opens the full-screen map only when over 3000 ms have passed since the previous
				// tap and init accepts the map layout; taps at t, t+2000 and t+4500 open once,
				// because every tap, even an ignored one, restarts the 3 s window.
				if ((thisClickTime - lastFullClickTime) > 3000 && fullMapInit()) {
					pActivity.startActivity(new Intent(pActivity, FullScreenBaiduMapActivity.class));
				}
				lastFullClickTime = thisClickTime;
			}
		});
		
		return view;
	}
	
	public boolean fullMapInit() {
		// Hands the embedded map layout to the full-screen activity; the click handler opens that
		// activity only when this returns true.
		return FullScreenBaiduMapActivity.init(baiduLayout);
	}
	
	private void showRoutePlan() {
		// Needs a location fix, the map layout and a next-leg destination; hasRouted then blocks
		// repeats until showCurrentOrder resets it.
		if(!hasRouted && nowLocation != null && baiduLayout != null && nextStepDestAJ != null) {
			baiduLayout.routePlan(new LatLng(nowLocation.getLatitude(), nowLocation.getLongitude()), nextStepDestAJ.getBaiduLatLng(), null, nextStepDestAJ.getAddress(), routeType, true);
			hasRouted = true;
		}
	}
	
	public void freshOrderDetailShow() {
		// Re-reads the host activity's current order; showCurrentOrder changes nothing when it is
		// null.
		showCurrentOrder(((RobOrderActivity)pActivity).getCurrentOrder());
	}
	
	public void showCurrentOrder(OrderDetail order) {
		// Requires createView to have bound the views first.
		if (order == null) return;
		// 字符串、数字
		idTextView.setText(order.getId().toString());
		// Id and price are dereferenced without a null check, while a null priceAt, weight or qty
		// just leaves that view's previous text.
		priceTextView.setText(order.getPrice().toString());
		if(order.getPriceAt() != null)priceAtTextView.setText(order.getPriceAt().toString());
		if(order.getWeight() != null)weightTextView.setText(order.getWeight().toString());
		if(order.getQty() != null)qtyTextView.setText(order.getQty().toString());
		// 是否支付
		PayStatus payStatus = PayStatus.valueOf(order.getPayStatus());
		// The paid badge shows for PAY_SUCCESS or REFUNDED; INVISIBLE keeps its space in the
		// layout.
		if (payStatus == PayStatus.PAY_SUCCESS || payStatus == PayStatus.REFUNDED) {
			paySuccessTextView.setVisibility(View.VISIBLE);
		} else {
			paySuccessTextView.setVisibility(View.INVISIBLE);
		}
		// 取货地址(需要将发单人的联系方式加进去)
		StaffItem provider = order.getPublisher();
		// With a publisher, a blank pickup address falls back to the publisher's own address and
		// the publisher's name and phone are appended; without one the raw address string is
		// shown, or empty text for null.
		String getOrderAddr = order.getGetOrderAddress(), getOrderText;
		if (provider != null) {
			getOrderText = StringUtils.strIsBlank(getOrderAddr) ? provider.getAddress() : order.getGetOrderAddressJSON().getAddress();
			addClickableAddressSpanToView(getOrderAddresTextView, getOrderText, provider.getName(), provider.getPhone());
		} else {
			getOrderText = getOrderAddr;
			getOrderAddresTextView.setText(getOrderText == null ? "" : getOrderText);
		}
		// 发货地址(需要将发货人联系方式加进去)
		StaffItem sender = order.getSender();
		// The departure and destination address objects are dereferenced without a null check; a
		// contact link is added only when a sender or receiver exists.
		if (sender != null) {
			addClickableAddressSpanToView(departureTextView, order.getDeptAddressJSON().getAddress(), sender.getName(), sender.getPhone());
		} else {
			departureTextView.setText(order.getDeptAddressJSON().getAddress());
		}
		// 送货地址(收货人及联系方式)
		StaffItem receiver = order.getReceiver();
		if (receiver != null) {
			addClickableAddressSpanToView(destinationTextView, order.getDestAddressJSON().getAddress(), receiver.getName(), receiver.getPhone());
		} else {
			destinationTextView.setText(order.getDestAddressJSON().getAddress());
		}
		// 货物种类(如果为null显示“无”)
		Catalog catalog = order.getCatalog();
		catalogTextView.setText(catalog == null ? "无" : catalog.getName());
		// 配送时限(单位小时)
		durationTextView.setText(order.getDuration()+"小时");
		// 盒子条码
		String boxId = order.getBoxNum();
		// A null box number hides all three box views below; an empty string still shows them.
		boxNumTextView.setText(boxId);
		// 注意事项(如果为空显示“无”)
		String remark = order.getRemark();
		// Blank or whitespace-only remarks show the same placeholder as null ones; others are
		// shown trimmed.
		if (remark != null) remark = remark.trim().equals("") ? "无" : remark.trim();
		remarkTextView.setText(remark == null ? "无" : remark);
		// 订单状态
		OrderStatus status = OrderStatus.valueOf(order.getStatus());
		statusTextView.setText("  "+status.getStatusName());
		statusTextView.setBackgroundDrawable(pActivity.getResources().getDrawable(status.getStatusBg()));
		// 二维码
		Bitmap qrBitmap = QrGenerateBitmapUtil.encodeAsBitmap(order.getId().toString());
		qrImageView.setImageBitmap(qrBitmap);
		// 是否显示盒子条码
		showBoxNumView(boxId != null);
		// 选择性显示距离提示框
		showDistanceHint(order);
		
		// 路线规划
		hasRouted = false;
		// Runs after showDistanceHint so the route uses the destination just chosen; it draws at
		// once if the timer already runs, otherwise it starts the timer.
		updateNowLocation();
	}
	
	
	/**
	 * Builds address, line break, then "(name-phone)", with only the phone clickable and coloured;
	 * for address "A", name "Li", phone "123" the phone spans indexes 6 to 9, just before the
	 * closing bracket. A blank phone gives "A", a line break, "(Li-)" with no span; a null address
	 * or name becomes empty text.
	 */
	private void addClickableAddressSpanToView(TextView textView, String address, String contactName, final String contactPhone) {
		if (textView == null) return;
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(address == null ? "" : address).append("\n(")
			.append(contactName == null ? "" : contactName).append('-');
		final int index = builder.length();
		
		if(StringUtils.strIsNotBlank(contactPhone)) {
			builder.append(contactPhone);
			//make the phone number clickable and colored
			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+contactPhone));
					pActivity.startActivity(intent);
				}}, index, index + contactPhone.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);  
			builder.setSpan(new ForegroundColorSpan(Color.argb(255, 95, 150, 201)), index, index + contactPhone.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		builder.append(')');  
		
		//set the text  
		textView.setText(builder);
		// A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		
		textView.setFocusable(false);  
	    textView.setClickable(false);  
	    textView.setLongClickable(false);
	}
	
	/**
	 * Synchronized so two callers cannot each create a timer; only the first call starts one, and
	 * later calls just retry the route with the last known fix.
	 */
	private synchronized void updateNowLocation() {
		if (updLocTimer != null) {
			showRoutePlan();
			return;
		}
		updLocTimer = new Timer();
		// Runs at once and then every 300000 ms, five minutes, on the Timer's background thread.
		updLocTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Log.i("LocTimerTask", "update loction timer...");
				nowLocation = LocationService.getLastLocation();
				int i = 0;
				// With no fix, polls up to five more times 4 s apart, so one run can hold the
				// timer thread for about 20 s; an interrupt is printed and polling carries on.
				while (i < 5 && nowLocation == null) {
					nowLocation = LocationService.getLastLocation();
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					i++;
				}
				
				if (nowLocation != null) {
					LatLng point = new LatLng(nowLocation.getLatitude(), nowLocation.getLongitude());
					// Does nothing once the route has been drawn for this order.
					showRoutePlan();
					// Reverse-geocodes on the first fix and after that only after a move of more
					// than 1000 by BMapUtil.getDistance, which limits how often the search runs.
					if (lastLocPoint == null || BMapUtil.getDistance(lastLocPoint, point) > 1000) {
						gcSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
						lastLocPoint = point;
					}
				}
			}
		}, 0l, 300000l);
	}
	
	private void showBoxNumView(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		boxNumImage.setVisibility(visibility);
		boxNumTextView.setVisibility(visibility);
		boxNumLabel.setVisibility(visibility);
	}
	
	/**
	 * Only exact status matches assign a destination: DELIVERIED takes the destination address,
	 * BILLED the departure and ROBBED the pickup address; the >= guards only wrap those equality
	 * tests.
	 */
	private void showDistanceHint(OrderDetail order) {
		int status = order.getStatus();

		if (status == OrderStatus.DELIVERIED.value()) {
			StaffItem receiver = order.getReceiver();
			nextStepDestAJ = order.getDestAddressJSON();
			routeType = BaiduMapLayout.SEND_GOODS_ROUTE;
		} 
		
		if (status >= OrderStatus.BILLED.value()) {
			StaffItem sender = order.getSender();
			if (status == OrderStatus.BILLED.value()) {
				nextStepDestAJ = order.getDeptAddressJSON();
				String deptAddr = nextStepDestAJ.getAddress();
				routeType = BaiduMapLayout.GET_GOODS_ROUTE;
			}
		}
		
		if (status >= OrderStatus.ROBBED.value()) {
			StaffItem publisher = order.getPublisher();
			if (status == OrderStatus.ROBBED.value()) {
				routeType = BaiduMapLayout.GET_ORDER_ROUTE;
				// Prefers the order's pickup address and, if it is blank, builds one from the
				// publisher's address and coordinates; with neither, routeType changes but the
				// earlier destination stays.
				if(StringUtils.strIsNotBlank(order.getGetOrderAddressJSON().getAddress())) {
					nextStepDestAJ = order.getGetOrderAddressJSON();
				} else if(publisher != null) {
					nextStepDestAJ = new AddressJSON();
					nextStepDestAJ.setAddress(publisher.getAddress());
					nextStepDestAJ.setLngLat(new PositionPair(publisher.getLng(), publisher.getLat()));
				} 
			}
		}
		
		// Shows the unknown label when there is no usable destination; otherwise shows the plain
		// address, which a later driving result replaces with the address plus distance.
		if (nextStepDestAJ == null || !StringUtils.strIsNotBlank(nextStepDestAJ.getAddress())) {
			nextStepDest.setText("未知");
			return;
		} else {
			nextStepDest.setText(nextStepDestAJ.getAddress());
		}
	}

	

	/*
	 * @see com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener#onGetGeoCodeResult(com.baidu.mapapi.search.geocode.GeoCodeResult)
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	
	/*
	 * @see com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener#onGetReverseGeoCodeResult(com.baidu.mapapi.search.geocode.ReverseGeoCodeResult)
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null or failed result the failure message is shown and no route search starts.
		if ( result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			nextStepDesp.setText("当前位置定位失败。");
			return;
		}
		nextStepDespStr = result.getAddress() == null ? null : result.getAddress().trim();
		// A blank address also shows the failure text, but the route search below still runs,
		// since only the destination is checked.
		if(nextStepDespStr == null || "".equals(nextStepDespStr)) {
			nextStepDesp.setText("当前位置定位失败。");
		} else nextStepDesp.setText(nextStepDespStr + " 附近");
		
		//逆地址编码成功，进行路线规划
		if (nextStepDestAJ == null) return;
		PlanNode stNode = PlanNode.withLocation(result.getLocation());
		// Uses stored coordinates when valid; otherwise the route search resolves the address by
		// name within China.
		PlanNode enNode = nextStepDestAJ.hasValidLngLat() ? PlanNode.withLocation(nextStepDestAJ.getBaiduLatLng()) :
				PlanNode.withCityNameAndPlaceName("中国", nextStepDestAJ.getAddress());
		rpSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
	}
	
	/*
	 * @see com.baidu.mapapi.search.route.OnGetRoutePlanResultListener#onGetDrivingRouteResult(com.baidu.mapapi.search.route.DrivingRouteResult)
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Relies on nextStepDestAJ, which was non-null when the search was issued.
		String destName = nextStepDestAJ.getAddress();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			nextStepDest.setText(destName+"(暂时无法计算距离)");
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			nextStepDest.setText(destName+"(暂时无法计算距离)");
			return;
		}
		if ( result.error == SearchResult.ERRORNO.NO_ERROR ) {
			// Only the first returned route line is used and kept in route.
			route = result.getRouteLines().get(0);
			int distance = route.getDistance();
			// Rounds to tens, then integer division truncates to whole kilometres: 12345 becomes
			// 1234.5, rounds to 1235, and 1235 / 100 gives 12; any distance below 995 shows 0.
			float value = distance / (float) 10;
			int destinationDistance = Math.round(value);
			nextStepDest.setText(destName+"(距离约"+destinationDistance/100+"公里)");
		}
	}
	
	/**
	 * Transit and walking results never arrive, since only driving searches are issued.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		
	}
	
	public void onDestroy() {
		// Timer.cancel stops future runs but does not interrupt a run already in progress.
		if (updLocTimer != null) updLocTimer.cancel();
	}
}
