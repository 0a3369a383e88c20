/*
 * Backs a list view with a list of Car objects. modifyItem swaps in a whole list and addItem
 * appends one car, and each then asks the view to redraw.
 */
package com.solretia.tma.gtx.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solretia.tma.gtx.CarInfoActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.view.Car;

import java.util.List;

public class CarInfoAdapter extends BaseAdapter {

    private List<Car> list;
    private CarInfoActivity activity;

    public CarInfoAdapter(List<Car> list, CarInfoActivity activity) {
        this.list = list;
        this.activity = activity;
    }

    /**
     * The passed list is held by reference, so a later addItem appends to the caller's list.
     */
    public void modifyItem(List<Car> carList) {
        list = carList;
        this.notifyDataSetChanged();
    }

    public void addItem(Car car) {
        list.add(car);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    //直接加载布局
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Car car = list.get(position);

            // No row is reused: each call inflates activity_car_info anew through the activity's
            // inflater.
            convertView = activity.getLayoutInflater().inflate(R.layout.activity_car_info, null);


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
