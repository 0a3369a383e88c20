/*
 * Binds a list of Delivery records to list rows, filling each row with route, goods, price,
 * weight, quantity, amount, status and code fields and showing or hiding labels by the record's
 * flags. Rows are recycled through a ViewHolder kept in the row view's tag, so getView sets each
 * field again on every bind. Clicks on a row, its plate area and its evaluation area call back
 * into the hosting DeliveryListActivity with the Delivery at that position, so the context passed
 * in must be that activity. The item list can be appended to, replaced, or have entries swapped by
 * id, and each change is followed by notifyDataSetChanged.
 */
package com.solretia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solretia.tma.gtx.DeliveryListActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.view.Delivery;

import java.util.ArrayList;
import java.util.List;

public class DeliveryAdapter extends BaseAdapter{
	private Context context;
	private List<Delivery> items;

	/**
	 * Caches the row's child views after a single findViewById pass, so recycled rows skip the
	 * lookups.
	 */
	class ViewHolder {
		LinearLayout resList; //整行显示区域
		TextView orderRoute; //起点
		TextView order_product; // 货品信息
		TextView order_price; // 单价
		TextView order_weight; // 重量
		TextView order_qty; // 件数
		TextView order_amount; // 总价
		LinearLayout res_vc_layout;	//验证码
		TextView orderRouteEnd; // 目的地


		TextView verifyCode;
		TextView back_bills;
		LinearLayout res_list_backs;
		TextView actualExtractWeight; // 实提量 

		TextView statusDis; // 状态描述
		TextView evaluation;

		TextView docu_source; // 是否是平台单据

		TextView wb_bill_info; // 供应链流向

		RelativeLayout wb_bill_info_rl;
		RelativeLayout relatiHavePaid;
		//提货验证码布局
		RelativeLayout ll_verifyCode;

		//评价
		LinearLayout res_list_evaluation;
	}


	public DeliveryAdapter(Context context, List<Delivery> items) {
		this.context = context;
		this.items = items;

	}

	/**
	 * Appends to the list object the adapter holds, which is the caller's own list until
	 * modifyItem or updateItem replaces it.
	 */
	public void addItem(Delivery item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void modifyItem(List<Delivery> deliverys) {
		this.items = deliverys;
		notifyDataSetChanged();
	}

	/**
	 * Builds a fresh list in which every entry whose deliveryId equals the given item's is
	 * replaced by it, while the rest keep their order, then installs that list. If no id matches,
	 * the item is not added, and an empty list stays empty. equals is called on each stored
	 * entry's deliveryId, so stored ids must be non-null.
	 */
	public void updateItem(Delivery item) {
		 List<Delivery> deliveryList =new ArrayList<Delivery>();
		if (!items.isEmpty()) {
			for(Delivery delivery:items){
				if(delivery.getDeliveryId().equals(item.getDeliveryId())){
					deliveryList.add(item);
				}else{
					deliveryList.add(delivery);
				}
			}
		}
		modifyItem(deliveryList);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list changes.
		return position;
	}

	@Override
	@SuppressLint({ "ViewHolder", "InflateParams", "ResourceAsColor" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle: inflate the layout, look up every
		// child once and store the holder in the tag. Otherwise the holder is reused from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_delivery_list_item, null);
			viewHolder = new ViewHolder();
			//整行点击区域
			viewHolder.resList = (LinearLayout) convertView.findViewById(R.id.res_list);
            viewHolder.wb_bill_info_rl = (RelativeLayout) convertView.findViewById(R.id.wb_bill_info_rl);
			//线路起点
			viewHolder.orderRoute = (TextView) convertView.findViewById(R.id.order_route);
			// 货品
			viewHolder.order_product = (TextView) convertView.findViewById(R.id.order_product);

			// 单价
			viewHolder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			// 重量
			viewHolder.order_weight = (TextView) convertView.findViewById(R.id.order_weight);
			// 件数
			viewHolder.order_qty = (TextView) convertView.findViewById(R.id.order_qty);
			// 总价
			viewHolder.order_amount = (TextView) convertView.findViewById(R.id.order_amount);

			// 验证码布局
			viewHolder.res_vc_layout = (LinearLayout) convertView.findViewById(R.id.res_vc_layout);
			//线路终点
			viewHolder.orderRouteEnd = (TextView) convertView.findViewById(R.id.order_route_end);


			// 已付款标签
			viewHolder.relatiHavePaid = (RelativeLayout) convertView.findViewById(R.id.relati_have_paid);
			// 状态描述
			viewHolder.statusDis = (TextView) convertView.findViewById(R.id.statusDis);
			//是否是平台单据
			viewHolder.docu_source = (TextView) convertView.findViewById(R.id.docu_source);
			// 供应链流向
			viewHolder.wb_bill_info = (TextView) convertView.findViewById(R.id.wb_bill_info);
			viewHolder.back_bills = (TextView) convertView.findViewById(R.id.back_bills);

			viewHolder.res_list_backs = (LinearLayout) convertView.findViewById(R.id.res_list_backs);

			//评价
			viewHolder.evaluation = (TextView)convertView.findViewById(R.id.tv_evaluation);
			viewHolder.res_list_evaluation = (LinearLayout) convertView.findViewById(R.id.res_list_evaluation);
			
			
			
			// 实提量
			viewHolder.actualExtractWeight = (TextView) convertView.findViewById(R.id.actual_extract_weight);
			
			viewHolder.orderRouteEnd = (TextView) convertView.findViewById(R.id.order_route_end);
			
			//提货码
			viewHolder.verifyCode = (TextView) convertView.findViewById(R.id.verifyCode);
			viewHolder.ll_verifyCode = (RelativeLayout) convertView.findViewById(R.id.ll_verifyCode);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String startPlate = items.get(position).getStartPlate();
		String endPlate = items.get(position).getEndPlate();
		// Names of length 10 or more are cut to their first 10 characters. A 12-character start
		// name shows 10 characters plus "...", and one of exactly 10 also gets the "..."; a null
		// name shows "--".
		int startPlateLength = startPlate != null ? startPlate.length() : 0;
		int endPlateLength = endPlate != null ? endPlate.length() : 0;
		if(startPlate == null){
			startPlate = "--";
		}else {
			if(startPlateLength<10){
				startPlate = startPlate;
			}else{
				startPlate = startPlate.substring(0,10) + "...";
			}

		}
		if(endPlate == null){
			endPlate = "--";
		}else {
			// The end name is cut to 10 characters the same way but with no ellipsis, before the
			// publish id is appended in parentheses.
			if(endPlateLength<10){
				endPlate = endPlate;
			}else{
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(endPlate.substring(0,10));
				endPlate = stringBuilder.toString();
			}

		}
		//线路起点
		viewHolder.orderRoute.setText(startPlate);
		//终点(发布单号)
		viewHolder.orderRouteEnd.setText(endPlate + "(" + items.get(position).getPublishId().toString() + ")");

		// Each visibility and text is set in both branches because a recycled row may still show
		// the previous record's state.
		if("20".equals(items.get(position).getPayBillStatus())) { //平台单据已经付款
		        viewHolder.relatiHavePaid.setVisibility(View.VISIBLE);
        } else {
		    viewHolder.relatiHavePaid.setVisibility(View.GONE);
        }

		//货品
		if(items.get(position).getGoodTypeDesc() != null && !items.get(position).getGoodTypeDesc().equals(""))
			viewHolder.order_product.setText(items.get(position).getGoodTypeDesc());
		else viewHolder.order_product.setText("未指定");

		// 供应链流向存在展示供应链流向
		if(items.get(position).getDependNum() != null && !items.get(position).getDependNum().equals("")) {
			viewHolder.wb_bill_info_rl.setVisibility(View.VISIBLE);
			viewHolder.wb_bill_info.setText(items.get(position).getDependNum());
		} else viewHolder.wb_bill_info_rl.setVisibility(View.GONE);

		if(items.get(position).getVerifyCode() != null && !items.get(position).getVerifyCode().equals("")) {
			viewHolder.ll_verifyCode.setVisibility(View.VISIBLE);
			viewHolder.verifyCode.setText(items.get(position).getVerifyCode());
		} else viewHolder.ll_verifyCode.setVisibility(View.GONE);

		//是否是平台单据, 0 否,1 是
		if("1".equals(items.get(position).getDocuSource())){
				viewHolder.docu_source.setVisibility(View.VISIBLE);
		}else{
			viewHolder.docu_source.setVisibility(View.INVISIBLE);
		}
		//单价
		if(items.get(position).getPrice()!=null){
			viewHolder.order_price.setText("单价:" + items.get(position).getPrice().toString() + "元/吨");
		} else viewHolder.order_price.setText("");
		//重量
		if(items.get(position).getWeight()!=null){
			viewHolder.order_weight.setText("重量:" + items.get(position).getWeight().toString() + "吨");
		} else viewHolder.order_weight.setText("");
		//件数
		if(items.get(position).getQty()!=null){
			viewHolder.order_qty.setText("数量:" + items.get(position).getQty().toString() + "件");
		} else viewHolder.order_qty.setText("");

		//总价
		if(items.get(position).getAmount()!=null){
			viewHolder.order_amount.setText("总价:" + items.get(position).getAmount().toString() + "元");
		} else viewHolder.order_amount.setText("");

		// JK_U8 单据显示实提量
		if(items.get(position).getFromType().equals("JK_U8") && items.get(position).getSettleWeight() != null){
			viewHolder.actualExtractWeight.setText("实提量:" + items.get(position).getSettleWeight() + "吨");
		} else viewHolder.actualExtractWeight.setText("");



		//状态描述
		if(items.get(position).getStatusDis()!=null){
			viewHolder.statusDis.setText(items.get(position).getStatusDis().toString());

			// ifCyJudge must be non-null here; "Y" shows the evaluated text, and any other value
			// shows the evaluate prompt.
			if(items.get(position).getIfCyJudge().equals("Y")) {
				viewHolder.evaluation.setText("已评价");
			}else {
				viewHolder.evaluation.setText("评价");
			}


			if(items.get(position).getStatus()!=null &&
					!"00".equals(items.get(position).getStatus()) &&
					!"10".equals(items.get(position).getStatus()) &&
					!"20".equals(items.get(position).getStatus()) &&
					!"30".equals(items.get(position).getStatus())) {
				if(!"90".equals(items.get(position).getStatus()))
					;
			}
		} else viewHolder.statusDis.setText("");



		//点击查看货品明细
		viewHolder.resList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Delivery item = items.get(position);
				((DeliveryListActivity)context).showResourceOrdDetail(intent,item);
			}
		});

		viewHolder.res_list_backs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Delivery item = items.get(position);
				((DeliveryListActivity)context).showDeliveryplate(intent,item);
			}
		});

		viewHolder.res_list_evaluation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeliveryListActivity activity = (DeliveryListActivity) context;
				// Only records with ifCyJudge "N" open the evaluation screen, which also receives
				// the total row count. Any other value shows the already-evaluated message.
				if (items.get(position).getIfCyJudge().equals("N")){
                    Intent intent = new Intent();
                    int length = items.size();
					activity.showEvaluationActivity(intent, items.get(position), length);
				}else {
					activity.showResult("该调度单已被评价过了!");
				}
			}
		});

		return convertView;
	}

	}
