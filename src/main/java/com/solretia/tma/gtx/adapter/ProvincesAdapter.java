/*
 * Lists provinces, or the cities of a single province, with each row showing a name and an id.
 */
package com.solretia.tma.gtx.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solretia.tma.gtx.R;
import com.solretia.tma.view.City;
import com.solretia.tma.view.province;

import java.util.List;

public class ProvincesAdapter extends BaseAdapter{
	List list; 
	Activity  context;
	int showCities=0;
	public ProvincesAdapter(Activity context,List<province> objects) {
		super();
		this.context=context;
		// When exactly one province is given, the adapter lists its cities instead and sets
		// showCities to 1, which getView uses to choose the cast for each item. An empty list
		// takes the province branch.
		if(objects.size()==1) {
			this.list=objects.get(0).getCity();
			showCities=1;
		}else{
			this.list=objects;
		}
		
		
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, and convertView is not reused.
		View view=context.getLayoutInflater().inflate(R.layout.activity_provinces, null);
		TextView name=(TextView) view.findViewById(R.id.name);
		TextView id=(TextView) view.findViewById(R.id.id);
		
		if(showCities==1) {
			City city=(City) list.get(position);
			name.setText(city.getName());
			id.setText(city.getId());
		}else {
			province pr=(province) list.get(position);
			name.setText(pr.getName());
			id.setText(pr.getId());
		}
		
		
		return view;
	}

}
