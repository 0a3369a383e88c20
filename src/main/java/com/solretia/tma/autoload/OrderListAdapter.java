/*
 * Binds a list of order records to rows of an Android list, turning each record's addresses,
 * status code, ids, time, category, price, duration and payment code into labelled, coloured text.
 * The list is held by reference and replaced or edited through addItem, modifyItem and updateItem,
 * each of which ends by asking the list view to redraw. getView reuses rows through a ViewHolder
 * kept in the view's tag, so each row's layout is inflated once and its child lookups are done
 * once.
 */
package com.solretia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solretia.tma.gtx.R;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.util.StringUtils;
import com.solretia.tma.view.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    private List<OrderItem> items;
    /**
     * Payment codes, compared against the string form of getPayStatus(); an Integer 3, for
     * example, becomes "3" and matches OFF_LINE_PAY.
     */
    private static final String NOT_PAY = "0";
    private static final String PAY_SUCCESS = "1";
    private static final String REFUNDED = "2";
    private static final String OFF_LINE_PAY = "3";
    private static final String CANCELED = "7";
    private static final String WAITROBORDER = "1";
    private static final String WAITSEND = "2";
    private static final String WAITDELIVER = "3";
    private static final String WAITSIGN = "4";
    private static final String SIGNED = "5";


    public OrderListAdapter(Context context, List<OrderItem> items) {
        this.context = context;
        this.items = items;
    }

    //添加一项
    public void addItem(OrderItem item) {
        // The list given to the constructor is held by reference, so this add also changes the
        // caller's list.
        items.add(item);
        //刷新数据
        this.notifyDataSetChanged();
    }

    //修改所有项
    public void modifyItem(List<OrderItem> items) {
        // Only the reference is swapped; later addItem calls add into this new list, not the old
        // one.
        this.items = items;
        //刷新数据
        this.notifyDataSetChanged();
    }

    /**
     * Builds a new list with every entry whose id equals the given item's id replaced by that
     * item, keeping order, then hands it to modifyItem. Given ids 5, 8, 9 and an item with id 8,
     * the result is old 5, new 8, old 9; if no id matches, the list is copied unchanged but the
     * view still redraws.
     */
    public void updateItem(OrderItem item) {
        List<OrderItem> tempItems = new ArrayList<OrderItem>();
        for (OrderItem existing : items) {
            if (existing.getId().equals(item.getId())) {
                tempItems.add(item);
            } else {
                tempItems.add(existing);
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
        // The row position doubles as the id, so ids shift whenever items are added or replaced.
        return position;
    }

    @SuppressLint({ "ViewHolder", "InflateParams", "ResourceAsColor" })
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated and its
        // TextViews are looked up once and cached.
        if (view == null) {
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied to the row.
            view = LayoutInflater.from(context).inflate(R.layout.activity_order_list_item_layout, null);
            holder = new ViewHolder();
            //订单标题路线
            holder.orderRoute = (TextView) view.findViewById(R.id.order_route);
            //订单标题状态
            holder.orderStatus= (TextView) view.findViewById(R.id.order_status);
            //订单编号
            holder.orderNum= (TextView) view.findViewById(R.id.order_num);
            //发布人
            holder.orderSender= (TextView) view.findViewById(R.id.order_sender);
            //创建时间
            holder.orderCreateTime= (TextView) view.findViewById(R.id.order_create_time);
            //货物品类
            holder.orderCatalog= (TextView) view.findViewById(R.id.order_catalog);
            //支付金额
            holder.orderPrice= (TextView) view.findViewById(R.id.order_price);
            //时效
            holder.orderDuration= (TextView) view.findViewById(R.id.order_duration);

            //支付标签
            holder.payStatus=(TextView) view.findViewById(R.id.pay_status);
            view.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no findViewById calls are repeated.
            holder = (ViewHolder) view.getTag();
        }
        //绑定标题路线 起点 终点
        String startStr=items.get(position).getDeptAddressJSON().getAddress();
        String endStr=items.get(position).getDestAddressJSON().getAddress();

        String title="";
        // Both ends must be non-blank to build the route "从A至B"; if either is blank, both sides
        // show dashes.
        if(StringUtils.strIsNotBlank(startStr)&&StringUtils.strIsNotBlank(endStr)){
           title="从"+startStr+"至"+endStr;
        }else{
           title="从--至--";
        }

        holder.orderRoute.setText(title);
        // Each status code gets its own text and colour; the checks are separate ifs, but since a
        // string equals only one literal, at most one branch runs.
        holder.orderStatus.setText("");
        if(items.get(position).getStatus()!=null){
            String orderStatusCode=items.get(position).getStatus().toString();
            //设置状态码
            if(orderStatusCode.equals("1")){
                //字体颜色 #E46E65
                holder.orderStatus.setTextColor(Color.parseColor("#E46E65"));
                holder.orderStatus.setText("待抢单");
            }if(orderStatusCode.equals("2")){
                //字体颜色 #F7AB00
                holder.orderStatus.setTextColor(Color.parseColor("#F7AB00"));
                holder.orderStatus.setText("待确认");
            }if(orderStatusCode.equals("3")){
                //字体颜色 #D772FF
                holder.orderStatus.setTextColor(Color.parseColor("#D772FF"));
                holder.orderStatus.setText("待发货");
            }if(orderStatusCode.equals("4")){
                //字体颜色 #729ED6
                holder.orderStatus.setTextColor(Color.parseColor("#729ED6"));
                holder.orderStatus.setText("待收货");
            }if(orderStatusCode.equals("5")){
                //字体颜色 #6DBC2D
                holder.orderStatus.setTextColor(Color.parseColor("#6DBC2D"));
                holder.orderStatus.setText("已完成");
            }if(orderStatusCode.equals("7")){
                //字体颜色 #B6B6B6
                holder.orderStatus.setTextColor(Color.parseColor("#B6B6B6"));
                holder.orderStatus.setText("已取消");
            }
        }
        //订单编号
        if(items.get(position).getId()!=null){
            holder.orderNum.setText(items.get(position).getId().toString());
        }else holder.orderNum.setText("");
        //发布人
        if(items.get(position).getPublisherName() != null){
            holder.orderSender.setText(items.get(position).getPublisherName());
        }else holder.orderSender.setText("");
        //创建时间
        if(items.get(position).getCreateTime()!=null){
            String createTimeStr=DateTimeUtil.formatMinute(items.get(position).getCreateTime());
            holder.orderCreateTime.setText(createTimeStr);
        }else holder.orderCreateTime.setText("");
        //货物类别
        if(items.get(position).getCatalog()!=null&&items.get(position).getCatalog().getName()!=null&&!items.get(position).getCatalog().getName().equals("")){
            holder.orderCatalog.setText(items.get(position).getCatalog().getName());
        }else{
            holder.orderCatalog.setText("未分类");
        }
        //订单金额
        if(items.get(position).getPrice()!=null){
            // The price's own toString form is shown with a yuan suffix, and the duration gets an
            // hours suffix.
            String priceStr=items.get(position).getPrice().toString()+"元";
            holder.orderPrice.setText(priceStr);
        }else holder.orderPrice.setText("");
        //时效
        if(items.get(position).getDuration()!=null){
            String durationStr=items.get(position).getDuration()+"小时";
            holder.orderDuration.setText(durationStr);
        }else holder.orderDuration.setText("");
        //支付状态码
        Integer payStatusCode=items.get(position).getPayStatus();
        // A non-null payment code always shows the badge; a code other than 0 to 3 leaves its text
        // empty while it stays visible.
        if(payStatusCode!=null){
            String payStatusStr="";
            String payStatusCodeStr=payStatusCode.toString();
            if(payStatusCodeStr.equals(NOT_PAY)){
                payStatusStr="未支付";
                holder.payStatus.setBackgroundResource(R.drawable.badge_nopay_bg);
            }
            if(payStatusCodeStr.equals(PAY_SUCCESS)){
                payStatusStr="已支付";
                holder.payStatus.setBackgroundResource(R.drawable.badge_success_bg);
            }
            if(payStatusCodeStr.equals(REFUNDED)){
                payStatusStr="已退款";
                holder.payStatus.setBackgroundResource(R.drawable.bage_refund_bg);
            }
            if(payStatusCodeStr.equals(OFF_LINE_PAY)){
                payStatusStr="线下支付";
                holder.payStatus.setBackgroundResource(R.drawable.badge_off_line_bg);
            }
            holder.payStatus.setText(payStatusStr);
            holder.payStatus.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the badge takes no room when there is no payment
            // code.
            holder.payStatus.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches the row's child TextViews so getView can rebind a recycled row without looking them
     * up again.
     */
    class ViewHolder {
        TextView orderCatalog;
        TextView orderCreateTime;
        TextView orderDuration;
        TextView orderNum;
        TextView orderPrice;
        TextView orderRoute;
        TextView orderSender;
        TextView orderStatus;
        TextView payStatus;
    }
}
