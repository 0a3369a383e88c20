/*
 * Binds freight-source records to rows of a list owned by ResourceListActivity, shortening route
 * names and choosing price, weight, badge and button texts from string flags on each record. Rows
 * are recycled through a ViewHolder in the view tag, and every getView call rebinds all fields and
 * reattaches click listeners for the current position. Clicking the row or the grab button asks
 * the activity to show that record's detail, and the contact icon asks it to call the sender's
 * mobile. The context passed to the constructor must therefore be a ResourceListActivity, because
 * the listeners cast it.
 */
package com.solretia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.ResourceListActivity;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.view.ResourceOrd;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends BaseAdapter {
	private Context context;
	private List<ResourceOrd> items;
	// 返回的起始点地址
	private String startOrderRoute = "";
	private String startOrderRouteEnd = "";
	// 目的地地址
	private String endOrderRoute = "";
	private String endOrderRouteEnd = "";

	public ResourceAdapter(Context context, List<ResourceOrd> items) {
		this.context = context;
		this.items = items;

	}

	// 添加一项
	public void addItem(ResourceOrd item) {
		items.add(item);
		// 刷新数据
		this.notifyDataSetChanged();
	}

	// 修改所有项
	public void modifyItem(List<ResourceOrd> items) {
		this.items = items;
		// 刷新数据
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps a record only if neither its publishId nor its priPublishId equals the given record's
	 * publishId. Removing publishId 10 therefore also drops any record whose priPublishId is 10.
	 * An empty list yields a new empty list, and the view still redraws.
	 */
	public void removeItem(ResourceOrd item){
		List<ResourceOrd> tempItems = new ArrayList<ResourceOrd>();
		if(!items.isEmpty()){
			for (ResourceOrd existing : items) {
				if (!existing.getPublishId().equals(item.getPublishId()) && !item.getPublishId().equals(existing.getPriPublishId()) ) {
					tempItems.add(existing);
				} 
			}
		}
		
		this.modifyItem(tempItems);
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
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View view, ViewGroup group) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_new_resource_list_item, null);
			holder.Order_list = (LinearLayout) view
					.findViewById(R.id.Order_list);
			holder.resList = (LinearLayout) view.findViewById(R.id.res_list);
			holder.resListLx = (LinearLayout) view
					.findViewById(R.id.res_list_lx);
			holder.order_product = (TextView) view
					.findViewById(R.id.order_product);
			holder.order_price = (TextView) view.findViewById(R.id.order_price);
			holder.order_weight = (TextView) view
					.findViewById(R.id.order_weight);
			holder.order_qty = (TextView) view.findViewById(R.id.order_qty);
			holder.order_amount = (TextView) view
					.findViewById(R.id.order_amount);
			holder.pickup_date = (TextView) view.findViewById(R.id.pickup_date);
			holder.appointCompanyId = (TextView) view
					.findViewById(R.id.appointCompanyId);
			holder.res_list_lx_button = (ImageView) view
					.findViewById(R.id.res_list_lx_button);
			holder.resListQdButton = (RelativeLayout) view
					.findViewById(R.id.res_list_qd_button);
			holder.ding_img = (ImageView) view.findViewById(R.id.ding_img);
			holder.orderRouteEnd = (TextView) view
					.findViewById(R.id.order_route_end);
			holder.orderRoute = (TextView) view.findViewById(R.id.order_route);
			holder.order_route_rll = (RelativeLayout) view
					.findViewById(R.id.order_route_rll);
			holder.alreadyOffer = (TextView) view
					.findViewById(R.id.alreadyOffer);
			holder.tvQdButton = (TextView) view.findViewById(R.id.tv_qd_button);
			holder.money_ing = (ImageView) view.findViewById(R.id.money_ing);

			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		// 路线
		String startPlate = items.get(position).getStartPlate();
		String endPlate = items.get(position).getEndPlate();
		int startPlateLength = startPlate != null ? startPlate.length() : 0;
		int endPlateLength = endPlate != null ? endPlate.length() : 0;
		// Start names of 10 or more characters are cut to 10 and followed by "..."; a 12-character
		// name shows its first 10 plus "...", and even an exact 10-character name gains the dots.
		// Null shows "--".
		if (startPlate != null) {
			if (startPlateLength < 10) {
				startOrderRoute = startPlate;
			} else {
				startOrderRoute = startPlate.substring(0, 10) + "...";
			}
		} else {
			startOrderRoute = "--";
		}

		if (endPlate != null) {
			if (endPlateLength < 10) {
				endOrderRoute = endPlate;
			} else {
				// The end name is cut to 10 characters with no trailing dots.
				endOrderRoute = "" + endPlate.substring(0, 10);
			}
		} else {
			endOrderRoute = "--";
		}
		holder.orderRoute.setText(startOrderRoute);
		
		// publishId is appended in brackets after the end name and must be non-null here, since
		// toString() is called on it.
		holder.orderRouteEnd.setText(endOrderRoute + "("
				+ items.get(position).getPublishId().toString() + ")");
		if (items.get(position).getGoodTypeDesc() != null
				&& !items.get(position).getGoodTypeDesc().equals("")) {
			String productText = items.get(position).getGoodTypeDesc();
			String prodDesc = productText;
			// A non-empty product description is appended in brackets, cut to its first 5
			// characters; a 7-character description shows only 5. If it is empty, only the goods
			// type is shown.
			if (items.get(position).getProdDesc() != null
					&& !items.get(position).getProdDesc().equals("")) {
				prodDesc = items.get(position).getProdDesc();
				String shortProdDesc = prodDesc;
				if (prodDesc.length() > 5) {
					shortProdDesc = prodDesc.substring(0, 5);
				}
				productText = productText + "(" + shortProdDesc + ")";
			}
			holder.order_product.setText(productText);
		} else {
			holder.order_product.setText("未指定");
		}
		// A qbType of "1" hides the unit price and, further down, the total price, whatever values
		// the record holds.
		if ("1".equals(items.get(position).getQbType())) {
			holder.order_price.setText("未公布单价");
		} else {
			if (items.get(position).getPrice() != null) {

				holder.order_price.setText("单价:"
						+ items.get(position).getPrice().toString() + "元/吨");
				holder.order_price.getPaint();

			} else {
				holder.order_price.setText("未公布单价");
			}

		}

		if (items.get(position).getWeight() != null) {
			// A detachable record labels its weight as the total weight, otherwise as the plain
			// weight.
			if ("1".equals(items.get(position).getDetachable())) {
				holder.order_weight.setText("总重量:"
						+ items.get(position).getWeight().toString() + "吨");
			} else {
				holder.order_weight.setText("重量:"
						+ items.get(position).getWeight().toString() + "吨");
			}

		} else {
			holder.order_weight.setText("");
		}
		if (items.get(position).getQty() != null) {

			holder.order_qty.setText("数量:"
					+ items.get(position).getQty().toString() + "件");
		} else {
			holder.order_qty.setText("");
		}
		if ("1".equals(items.get(position).getQbType())) {
			holder.order_amount.setText("未公布总价");
		} else {
			if (items.get(position).getAmount() != null) {

				holder.order_amount.setText("总价:"
						+ items.get(position).getAmount().toString() + "元");

			} else {
				holder.order_amount.setText("未公布总价");
			}

		}

		if (items.get(position).getPickupDate() != null) {
			String orderPickupDate = DateTimeUtil
					.formatMinute(items.get(position).getPickupDate());
			holder.pickup_date.setText("装车时间:" + orderPickupDate);
		} else {
			holder.pickup_date.setText("");
		}

		// 货单类型 1:未公布报价
		if ("1".equals(items.get(position).getIfQuote())
				&& "1".equals(items.get(position).getQbType())) {
			holder.alreadyOffer.setVisibility(View.VISIBLE);
		} else {
			holder.alreadyOffer.setVisibility(View.GONE);
		}
		// Under qbType "0", a grab-money flag "Y" shows the w33 image and "N" hides it; qbType "1"
		// always hides it.
		if ("0".equals(items.get(position).getQbType())) {

			if (items.get(position).getIfGrabMoney() != null) {

				// 是否开启了抢单运费加钱功能Y:是 N:不是
				if ("Y".equals(items.get(position).getIfGrabMoney())) {
					holder.money_ing.setImageResource(R.drawable.w33);
					holder.money_ing.setVisibility(View.VISIBLE);

				} else if ("N".equals(items.get(position).getIfGrabMoney())) {
					holder.money_ing.setVisibility(View.GONE);
				}

			}
		} else if ("1".equals(items.get(position).getQbType())) {
			holder.money_ing.setVisibility(View.GONE);
		}

		// 标识是否发布给专车
		if (items.get(position).getAppointTeamType() != null) {
			if (!"1".equals(items.get(position).getAppointTeamType())) {

				holder.ding_img.setVisibility(View.VISIBLE);
				holder.ding_img.setVisibility(View.VISIBLE);
			} else {
				holder.ding_img.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.ding_img.setVisibility(View.INVISIBLE);
		}

		String combinedText = "";
		// getQbType() and getIfQuote() are dereferenced directly here, so both must be non-null;
		// every branch leaves combinedText empty.
		if (items.get(position).getQbType().equals("1")) {
			if (items.get(position).getIfQuote().equals("1")) {
				combinedText = "";
			} else {
				combinedText = "";
			}
		}

		// 合并的单据数量
		if (items.get(position).getCombinedNumber() > 1) {
			combinedText = "(" + items.get(position).getCombinedNumber() + "张)";
		} else {
			if ("2".equals(items.get(position).getDocuType())) {
				combinedText = "";
			} else {
				combinedText = "";
			}

		}

		if (combinedText == null || "".equals(combinedText)) {
			holder.appointCompanyId.setText("");
		} else {
			holder.appointCompanyId.setText(combinedText);
		}

		// When docuPriSec is "1" the button reads "报价" for qbType "1", otherwise "抢一单" for
		// detachable records and "抢单" for the rest; other records show no button text.
		if ("1".equals(items.get(position).getDocuPriSec())) {
			if ("1".equals(items.get(position).getQbType())) {
				holder.tvQdButton.setText("报价");

			} else {
				if ("1".equals(items.get(position).getDetachable())) {
					holder.tvQdButton.setText("抢一单");
				} else {
					holder.tvQdButton.setText("抢单");
				}
			}
		} else {
			holder.tvQdButton.setText("");
		}

		// Listeners are replaced on each bind and capture this call's final position, so a
		// recycled row always acts on the record it now shows.
		holder.Order_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ResourceOrd order = items.get(position);
				// 选中需要查看的订单详细信息
				((ResourceListActivity) context).showResourceOrdDetail(intent,
						order);
			}
		});
		holder.resListQdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ResourceOrd order = items.get(position);
				// 选中需要查看的订单详细信息
				((ResourceListActivity) context).showResourceOrdDetail(intent,
						order);
			}
		});
		// Passes the record's billSenderMobile to the activity's callPhone.
		holder.res_list_lx_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ResourceOrd order = items.get(position);
				String phone = order.getBillSenderMobile();
				((ResourceListActivity) context).callPhone(phone);
			}
		});

		return view;
	}

	/**
	 * Holds the row's child views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {

		private LinearLayout resList;// 资源列表

		private LinearLayout Order_list;
		private LinearLayout resListLx;// 资源列表

		private TextView order_product;// 货物种类

		private TextView order_price;// 货物单价

		private TextView order_weight;// 重量

		private TextView order_qty;// 货物数量

		private TextView order_amount;// 货物总额

		private TextView pickup_date;// 装车时间

		private TextView appointCompanyId;// 指派给物流公司

		private ImageView res_list_lx_button;// 列表联系
		private RelativeLayout resListQdButton;// 列表抢单
		private TextView tvQdButton;

		private ImageView ping;
		private TextView detachableDis;// 是否可拆分

		private ImageView money_ing;

		private RelativeLayout order_route_rll;
		private TextView orderRouteEnd;
		private TextView orderRoute;// 起始地
		private ImageView ding_img;

		private TextView alreadyOffer;// 是否报价

	}
}
