/*
 * Backs a list of routes in which each row shows the start and end places as province followed by
 * city, the route id and a 1-based label. Each row's delete button passes that row's Routes and a
 * new empty Intent to the activity's deleteMyRoute.
 */
package com.solretia.tma.gtx.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solretia.tma.gtx.MyRouteActivity;
import com.solretia.tma.gtx.R;
import com.solretia.tma.view.Routes;

import java.util.List;

public class RouteAdapter extends BaseAdapter {

	private List<Routes> routesList;

	/**
	 * Must be a MyRouteActivity, because the delete click casts it to one.
	 */
	private Activity context;

	public RouteAdapter(Activity context, List<Routes> routesList) {
		this.routesList = routesList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list must be non-null; it is read directly on every call.
		return routesList.size();
	}

	@Override
	public Object getItem(int position) {
		return routesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so no state from a recycled row
		// carries over.
		View view = context.getLayoutInflater().inflate(R.layout.my_route_param, null);
		TextView startPlace = (TextView)view.findViewById(R.id.start_place);
		TextView endPlace = (TextView)view.findViewById(R.id.endPlate_place);
		TextView routeId = (TextView)view.findViewById(R.id.route_id);
		TextView itemPosition = (TextView)view.findViewById(R.id.item_position);
		startPlace.setText(routesList.get(position).getStartProvince()+routesList.get(position).getStartCity());
		endPlace.setText(routesList.get(position).getEndProvince()+routesList.get(position).getEndCity());
		routeId.setText(""+routesList.get(position).getRouteId());
		Button btnDelete = (Button) view.findViewById(R.id.delete_route);
		// Position 0 shows "路线1", position 1 shows "路线2".
		itemPosition.setText("路线"+(position+1));
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Routes routes=routesList.get(position);
				((MyRouteActivity)context).deleteMyRoute(intent, routes);
			}
		});
		return view;
	}
}
