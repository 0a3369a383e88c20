/*
 * Feeds a list widget with Transport rows. getView inflates the row layout only when no recycled
 * row is given, and caches the child views in a ViewHolder stored as the row's tag. It then fills
 * every field from the Transport at that position. The list is held by reference: addItem appends
 * to it and modifyItem swaps it out, and both call notifyDataSetChanged so the widget asks for the
 * rows again. Row clicks go back to the hosting context, which must be a TransportListActivity, to
 * open the detail screen or place a phone call.
 */
package com.solretia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.TransportListActivity;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.view.Transport;

import java.util.List;

public class TransportAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list, kept as given and not copied, so changes the caller makes to it directly
     * appear only after the widget is told to refresh.
     */
    private List<Transport> items;


    public TransportAdapter(Context context, List<Transport> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Adds to the caller's own list, so that list must support add; a fixed-size or unmodifiable
     * list would throw here.
     */
    public void addItem(Transport item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the backing list outright instead of merging, and later addItem calls go to this
     * new list.
     */
    public void modifyItem(List<Transport> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted before a row.
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse, so the layout is inflated
        // and its views looked up once, then kept in the tag so that reuse skips findViewById.
        if (convertView == null) {
            //先加载布局
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_transport_list_item, null);
            holder = new ViewHolder();
            //实例化布局控件
            holder.resList = (LinearLayout) convertView.findViewById(R.id.res_list);
            holder.resListLx = (LinearLayout) convertView.findViewById(R.id.res_list_lx);

            holder.res_list_lx_button = (TextView) convertView.findViewById(R.id.res_list_lx_button);

            holder.orderRoute = (TextView) convertView.findViewById(R.id.order_route);
            holder.order_product = (TextView) convertView.findViewById(R.id.order_product);
            holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
            holder.order_weight = (TextView) convertView.findViewById(R.id.order_weight);
            holder.order_qty = (TextView) convertView.findViewById(R.id.order_qty);
            holder.order_amount = (TextView) convertView.findViewById(R.id.order_amount);
            holder.pickup_date = (TextView) convertView.findViewById(R.id.pickup_date);
            holder.statusDis = (TextView) convertView.findViewById(R.id.statusDis);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置控件的值
        //填充订单路线,从**到**
        String orderRoute;
        // The route reads as "from start to end". If either plate is missing, both ends fall back
        // to dashes, so start "A" with a null end gives 从--至--.
        String startPlateStr = items.get(position).getStartPlate();
        String endPlateStr = items.get(position).getEndPlate();
        if (startPlateStr != null && endPlateStr != null) {
            orderRoute = "从" + startPlateStr + "至" + endPlateStr;
        } else {
            orderRoute = "从--至--";
        }
        // The publish id is appended in parentheses; getPublishId must be non-null because
        // toString is called on it.
        holder.orderRoute.setText(orderRoute + "(" + items.get(position).getPublishId().toString() + ")");

        // A null or empty goods type shows a fixed fallback label instead of a blank.
        if (items.get(position).getGoodTypeDesc() == null || items.get(position).getGoodTypeDesc().equals("")) {
            holder.order_product.setText("未指定");
        } else {
            holder.order_product.setText(items.get(position).getGoodTypeDesc());
        }

        // Each optional field is set to blank when null rather than left alone; otherwise a
        // recycled row would still show the previous item's value.
        if (items.get(position).getPrice() != null) {
            holder.order_price.setText("单价:" + items.get(position).getPrice().toString() + "元/吨");
        } else holder.order_price.setText("");
        if (items.get(position).getInitWeight() != null) {
            holder.order_weight.setText("重量:" + items.get(position).getInitWeight().toString() + "吨");

        } else holder.order_weight.setText("");
        if (items.get(position).getInitQty() != null) {
            holder.order_qty.setText("数量:" + items.get(position).getInitQty().toString() + "件");

        } else holder.order_qty.setText("");
        if (items.get(position).getInitAmount() != null) {
            holder.order_amount.setText("总价:" + items.get(position).getInitAmount().toString() + "元");

        } else holder.order_amount.setText("");
        if (items.get(position).getCompleteDate() != null) {
            // The completion date is formatted to minute precision before it gets its label.
            String completeTime = DateTimeUtil.formatMinute(items.get(position).getCompleteDate());
            holder.pickup_date.setText("完成时间:" + completeTime);
        }else{
            holder.pickup_date.setText("");
        }

        if (items.get(position).getBillSender() != null) {
            holder.res_list_lx_button.setText(items.get(position).getBillSender().toString());
        } else holder.res_list_lx_button.setText("");

        // Status text is green when the status is "30" and red for any other value. getStatus is
        // read only when a display text exists, and it must then be non-null.
        if (items.get(position).getStatusDis() != null) {
            holder.statusDis.setText(items.get(position).getStatusDis().toString());
            if ("30".equals(items.get(position).getStatus().toString())) {
                holder.statusDis.setTextColor(Color.rgb(109, 188, 45));
            } else {
                holder.statusDis.setTextColor(Color.rgb(255, 0, 0));
            }
        } else holder.statusDis.setText("");

        if (items.get(position).getRemark() != null) {
            holder.remark.setText(items.get(position).getRemark().toString());
            holder.remark.setVisibility(View.VISIBLE);
        } else {
            holder.remark.setText("");
        }

        //绑定按钮事件
        holder.resList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The item is read from the current list at click time, so after modifyItem the
                // same position can resolve to a different Transport.
                Transport item = items.get(position);
                ((TransportListActivity) context).showResourceOrdDetail(intent, item);
            }
        });

        holder.resListLx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Transport item = items.get(position);
                // The sender's mobile number, which may be null, is passed unchanged to the
                // activity's callPhone.
                String phone = item.getBillSenderMobile();
                ((TransportListActivity) context).callPhone(phone);
            }
        });

        return convertView;
    }

    /**
     * Holds the looked-up child views of one row so that recycling avoids repeated lookups.
     */
    class ViewHolder {
        LinearLayout resList, resListLx;
        TextView orderRoute, order_product, order_price, order_weight, order_qty,
                order_amount, pickup_date, statusDis, remark;
        TextView res_list_lx_button;
    }
}
