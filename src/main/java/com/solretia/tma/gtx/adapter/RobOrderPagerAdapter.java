/*
 * A ViewPager adapter that turns each OrderItem in oiList into one card showing the header, price,
 * addresses, a pickup line with a tappable phone number, the remark, the catalog and the duration.
 * Tapping a card's rob button stores that button in robButton and opens confirmDialog with a
 * summary built from the card's text. The dialog's confirm callback passes the stored button to
 * doRobOrder, which reads the order id from its tag and sends the robOrder request. Success
 * broadcasts a refresh, stops speech and hands the parsed OrderDetail to the activity after a
 * one-second hint. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged
 * rebuilds all pages.
 */
package com.solretia.tma.gtx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.dialog.ConfirmDialog;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.RobOrderActivity;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.gtx.ui.DewellProgressDialog;
import com.solretia.tma.gtx.ui.RobOrderLayout;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.util.StringUtils;
import com.solretia.tma.view.OrderDetail;
import com.solretia.tma.view.OrderItem;
import com.solretia.tma.view.Result;

import java.math.BigDecimal;
import java.util.List;

@SuppressLint("InflateParams")
public class RobOrderPagerAdapter extends PagerAdapter {
	
	private List<OrderItem> oiList;
	
	private int maxPage;
	
	private Context context;
	
	private Animation showAnimation = null;//显示动画
	
	LayoutInflater layoutInflater;
	
	/**
	 * The button tapped most recently; the click listener sets it just before the dialog opens,
	 * and the dialog's confirm callback reads it, so a confirmation always acts on the card whose
	 * button opened the dialog.
	 */
	private View robButton ;
	
	ConfirmDialog confirmDialog;
	
	private DriverApplication driverApplication;
	
	RobOrderActivity activity;
	
	public RobOrderPagerAdapter(List<OrderItem> oiList , Context context , RobOrderActivity activity){
		this.oiList = oiList;
		this.context = context;
		// The context passed in must be the DriverApplication instance itself, or this cast throws
		// ClassCastException; the activity is passed separately for dialogs, intents and HTTP
		// calls.
		this.driverApplication = (DriverApplication)context;
		this.activity = activity;
		layoutInflater = LayoutInflater.from(context);
		confirmDialog=new ConfirmDialog(activity, new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void confirmDialog() {
				doRobOrder(robButton);
			}
		});
	}

	public int getMaxPage() {
		return maxPage;
	}

	public List<OrderItem> getOiList() {
		return oiList;
	}

	public void setList(List<OrderItem> oiList) {
		this.oiList = oiList;
	}

	@Override
	public int getCount() {
		return oiList == null ? 0 : oiList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The pager does not normally request pages for an empty or null list because getCount is
		// 0 then.
		if(oiList == null || oiList.size() == 0){
			return null;
		}
		OrderItem oi = oiList.get(position);
		// Inflated with no parent, so the root's layout params are not applied here; the card is
		// added to the pager below at index 0 and returned as the page key.
		LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.rob_order_card, null);
		((TextView)linearLayout.findViewById(R.id.rob_order_header_title)).setText("新运单[" + oi.getId() + "]");
		TextView priceTextView = ((TextView)linearLayout.findViewById(R.id.rob_order_price_text_view));
		TextView getOrderTextView = ((TextView)linearLayout.findViewById(R.id.rob_order_get_order_text_view));
		
		TextView despTextView = ((TextView)linearLayout.findViewById(R.id.rob_order_desp_text_view));
		TextView destTextView = ((TextView)linearLayout.findViewById(R.id.rob_order_dest_text_view));
		
		TextView catalogTextView = ((TextView)linearLayout.findViewById(R.id.rob_order_catalog_text_view));
		TextView durationTextView = ((TextView)linearLayout.findViewById(R.id.rob_order_duration_text_view));
		TextView remarkTextView = ((TextView)linearLayout.findViewById(R.id.rob_order_remark_text_view));
		TextView weightTextView = ((TextView)linearLayout.findViewById(R.id.rob_order_weight_text_view));
		if (oi.getWeight() != null) {
			weightTextView.setText(oi.getWeight().toString());
		}
		TextView priceAtTextView = ((TextView)linearLayout.findViewById(R.id.rob_order_priceAt_text_view));
		if (oi.getPriceAt() != null) {
			priceAtTextView.setText(oi.getPriceAt().toString());
		}
		BigDecimal price = oi.getPrice();
		if(price != null){
			priceTextView.setText(price.toString());
		}
		// Departure and destination address objects must be non-null because they are dereferenced
		// directly.
		despTextView.setText(oi.getDeptAddressJSON().getAddress());
		destTextView.setText(oi.getDestAddressJSON().getAddress());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        final String phone;
        final String remark;
        String address = oi.getGetOrderAddressJSON().getAddress();
        String userName = oi.getPublisherName();
    	String phoneNumber=oi.getPublisherPhone();
       remark = oi.getRemark();
        // Builds "address\n(name-phone)"; with address "A", name "B" and phone "123" the text is
        // "A\n(B-123)", and clickEventStart is the index just after '-'. A blank phone leaves
        // "A\n(B-)" with no span.
        builder.append(address == null ? "" : address).append("\n(").append(userName == null ? "" : userName).append('-');
        int clickEventStart = builder.length();
        if(StringUtils.strIsNotBlank(phoneNumber)){
            phone = phoneNumber;
            builder.append(phone);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                	  Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phone));
                		activity.startActivity(intent);
                }
            };
            // Both spans cover exactly the phone digits; the closing ')' is appended afterwards
            // and stays outside the clickable, coloured range.
            builder.setSpan(clickSpan, clickEventStart, clickEventStart + phone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.argb(0xff, 0x5f, 0x96, 0xc9)), clickEventStart, clickEventStart + phone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        builder.append(')');
		getOrderTextView.setText(builder);
		// A ClickableSpan receives taps only when the TextView has a link movement method.
		getOrderTextView.setMovementMethod (LinkMovementMethod.getInstance());
		// These flags are set after setMovementMethod so they are the last settings applied to
		// this view.
		getOrderTextView.setFocusable(false);
		getOrderTextView.setClickable(false);
		getOrderTextView.setLongClickable(false);
		// A blank or whitespace-only remark shows "无" and gets no toast listener.
		if(remark != null && !"".equals(remark.trim())){
		remarkTextView.setText(remark);
		remarkTextView
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(context, (remark == null) ? "无备注信息。" : remark, Toast.LENGTH_SHORT).show();
				}
			});
		}else{
		remarkTextView.setText("无");
		}
		if (oi.getCatalog()!=null) {
			catalogTextView.setText(" - " + oi.getCatalog().getName());
		} else {
			catalogTextView.setText(" - " + "无分类");
		}
		
		String hours = oi.getDuration() + "小时";
		SpannableStringBuilder spannableString=new SpannableStringBuilder();
		spannableString.append(hours);
		String minutes = DateTimeUtil.formatMinute(oi.getCreateTime());
		minutes = "(" + minutes + ")";
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
		spannableString.append(minutes);
		// With duration 3 the text is "3小时(X)" where X is formatMinute of the creation time; the
		// span starts at index 3, the length of "3小时", so only the parenthesised part is drawn at
		// 0.8 size.
		spannableString.setSpan(sizeSpan,hours.length(),hours.length()+minutes.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		durationTextView.setText(spannableString);
		
		Button button = (Button)linearLayout.findViewById(R.id.rob_order_rob_button);
		// The tag is set only for a non-null id; doRobOrder casts the tag to Integer.
		if(oi.getId() != null){
			button.setTag(oi.getId());
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag=((Integer)v.getTag())+"";
				// The price and address views are looked up under the button's parent, so they
				// must be descendants of that parent in the card layout; the message reuses their
				// displayed text.
				View view=(View)v.getParent();
				TextView priceTextView2 = ((TextView)view
						.findViewById(R.id.rob_order_price_text_view));
				TextView despTextView = ((TextView)view
						.findViewById(R.id.rob_order_desp_text_view));
				TextView destTextView = ((TextView)view
						.findViewById(R.id.rob_order_dest_text_view));
				String message=tag+"号运单从"+despTextView.getText().toString()+"到"+destTextView.getText().toString()+"，"+"价格"+priceTextView2.getText().toString()+"元，确认抢单吗？";
				robButton=v;
				confirmDialog.show(message);
			}
		});
		Log.i("RobAdapter", "instantiateItem: " + "position: " + position);
		((ViewPager) container).addView(linearLayout, 0);
		return linearLayout;
	}
	
	private void doRobOrder(View v){
		// Called only from the confirm callback with robButton, so the id is that card's tag.
		Integer orderId = (Integer)v.getTag();
		Log.i("TagTest", orderId+"");
		activity.getHttpClientApi().robOrder(orderId, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				final OrderDetail od = JSON.parseObject(result.getData(),OrderDetail.class);
				RobOrderLayout layout = activity.getRobLayout();
				Intent intent = new Intent();
				intent.setAction("com.yaojet.tma.ORDER_LISTVIEW_REFRESH");
				// The refresh broadcast, the speech stop and the hint all happen before the
				// delayed switch to the order view.
				activity.sendBroadcast(intent);
				layout.isSpeech = false;
				layout.sendHandMsg(RobOrderLayout.STOP_TTS);
				final DewellProgressDialog hintDialog = DewellProgressDialog.createDialog(activity,DewellProgressDialog.DewellDialogType.DIALOG_HINT);
				hintDialog.setMessage("抢单成功！");
				hintDialog.show();
				// The no-argument Handler binds to the calling thread's looper, so this callback
				// must arrive on a looper thread; after 1000 ms the hint is dismissed and the
				// order is shown.
				new Handler().postDelayed(new Runnable() {//延时1秒后关闭提示框并跳转页面
					@Override
					public void run() {
						hintDialog.dismiss();
						activity.setCurrentOrderAndShow(od);
					}
				}, 1000);
			}
			@Override
			public void onFailure(int errorCode, String errorMsg,String data) {
				// For error code 15 the data is parsed as an OrderItem; if parsing yields one, the
				// application is told and the pages are rebuilt. The failure toast is shown for
				// every error code.
				if(errorCode == 15){
					OrderItem orderItem = JSON.parseObject(data, OrderItem.class);
					if(orderItem != null){
						driverApplication.notifyOrderRobbed(orderItem);
						notifyDataSetChanged();
					}
				}
				Toast.makeText(context, "领取失败 ," + errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.i("RobAdapter", "viewpager destory item : " + "position:" + position + "view is null: " + (object == null));
		((ViewPager) container).removeView((LinearLayout) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Forces the pager to discard every existing page on notifyDataSetChanged, so a list set
		// through setList or changed elsewhere appears only after that call.
		return POSITION_NONE;
	}

}
