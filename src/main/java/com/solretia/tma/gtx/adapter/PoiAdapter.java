/*
 * Fills rows of a place list with each result's name, address, city and distance from the user.
 * getView recycles rows through a ViewHolder kept in the view's tag. For places with coordinates,
 * it measures the distance from the last known device location, falling back to the position given
 * to the constructor.
 */
package com.solretia.tma.gtx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.service.LocationService;
import com.solretia.tma.util.DistanceUtil;

import java.text.DecimalFormat;
import java.util.List;

public class PoiAdapter extends BaseAdapter {
    List<PoiInfo> listPoi = null;
    Context context;
    double latitude;
    double longitude;
    /**
     * location, latitude and longitude are overwritten on every row drawn, so they hold the values
     * from the most recent row.
     */
    public BDLocation location = new BDLocation();
    private DistanceUtil distanceUtil = new DistanceUtil();
    private LatLng currentLatLng = null;

    public PoiAdapter(Context context, List<PoiInfo> listPoi, LatLng latLng) {
        this.listPoi = listPoi;
        this.context = context;
        this.currentLatLng = latLng;
    }
    @Override
    public int getCount() {
        return listPoi.size();
    }
    @Override
    public Object getItem(int position) {
        return listPoi.get(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is non-null only for a recycled row, whose tag already holds its ViewHolder,
        // so findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.poi_list_item, null);
            holder = new ViewHolder();
            holder.poi_address = (TextView) convertView.findViewById(R.id.poi_address);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.poi_city = (TextView) convertView.findViewById(R.id.poi_city);
            holder.poi_name = (TextView) convertView.findViewById(R.id.poi_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.poi_address.setText(listPoi.get(position).address);
        holder.poi_city.setText(listPoi.get(position).city);
        holder.poi_name.setText(listPoi.get(position).name);

        if (null != listPoi.get(position).location) {
            // Prefers LocationService's last fix; when that is null, the LatLng passed to the
            // constructor is used.
            location = LocationService.getLastLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                latitude = currentLatLng.latitude;
                longitude = currentLatLng.longitude;
            }
            double lat = listPoi.get(position).location.latitude;
            double lon = listPoi.get(position).location.longitude;
            // The place's longitude and latitude are passed first, then the device's, and the
            // result is treated as meters.
            double distance = distanceUtil.GetShortDistance(lon, lat, longitude, latitude);
            // Below 1000 the distance is rounded to whole meters, so 456.7 shows as "457m". At
            // 1000 or more it is divided by 1000 and cut, not rounded, to at most two decimals.
            // For example, 1234.5678 formats as 1235, so the else branch turns "1.2345678" into
            // "1.23km".
            DecimalFormat df = new DecimalFormat("0");
            String metersText = df.format(distance);
            int meters = Integer.parseInt(metersText);
            if (meters < 1000) {
                holder.distance.setText(meters + "m");
            } else {
                String distances = distance / 1000 + "";
                int length = distances.length();
                int dotIndex = distances.toString().indexOf(".");
                int decimals = length - 1 - dotIndex;
                if (decimals > 2) {
                    distances = (String) distances.subSequence(0, dotIndex + 3);
                }
                holder.distance.setText(distances + "km");
            }
        }
        return convertView;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView poi_address;
        TextView distance;
        TextView poi_city;
        TextView poi_name;
    }

}
