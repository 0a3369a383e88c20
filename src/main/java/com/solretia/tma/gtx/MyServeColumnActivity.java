/*
 * Shows eight service categories as an icon grid and opens PoiSeekActivity for the one tapped.
 * Each grid entry is a map built from the two parallel arrays at the same index, plus that index
 * as a string. The click listener reads the index back and passes the matching category text as
 * the flag extra.
 */
package com.solretia.tma.gtx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MyServeColumnActivity extends Activity{
	private GridView gridView;
	/**
	 * Parallel to gvItemText: the image at index i belongs to the text at index i. The loop in
	 * onCreate reads both arrays up to the text array's length, so they must keep the same order
	 * and gvItemImage must not be shorter.
	 */
	private static final int[] gvItemImage=new int[]{
		   R.drawable.logistics_park,R.drawable.restaurant,R.drawable.vehicle_repair,R.drawable.service_area,
		   R.drawable.banks,R.drawable.supermarket,R.drawable.park,R.drawable.gas_station
	};
	private static final String[] gvItemText=new String[]{
		   "物流园区","餐馆","汽车修理","服务区","银行","超市","停车场","加油站"
	  };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_serve_column);
		gridView=(GridView) findViewById(R.id.gridview);
		ArrayList<HashMap<String, Object>> gvItem=new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < gvItemText.length; i++) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("ItemImage", gvItemImage[i]);
			map.put("ItemText", gvItemText[i]);
			// The index is stored as a string so the click listener can pick the category. It is
			// not displayed, because the adapter binds only ItemImage and ItemText.
			map.put("ItemFlag", ""+i);
			gvItem.add(map);
		}
		SimpleAdapter sAdapter=new SimpleAdapter(this,gvItem, R.layout.gridview_item,new String[]{"ItemImage","ItemText"}, new int[]{R.id.ItemImage,R.id.ItemText});
		gridView.setAdapter(sAdapter);
		//注册监听器
		gridView.setOnItemClickListener(new ItemClickListener());
	}
	
	/**
	 * Public, with a single View parameter, which is the form a layout onClick attribute binds to;
	 * it only closes the screen.
	 */
	public void frmaeBackOnCick(View v){
		finish();
	}
	class ItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position);
			
			// Besides opening the search, the tapped category's text becomes this activity's
			// title.
			MyServeColumnActivity.this.setTitle((String)item.get("ItemText"));
			String itemIndex=(String) (item.get("ItemFlag"));
			// Each branch sends the same text the grid shows at that position; for example, flag
			// "3" sends "服务区". An index outside 0 to 7 opens nothing.
			if(itemIndex.equals("0")){
				Intent intent=new Intent(MyServeColumnActivity.this, PoiSeekActivity.class);
				intent.putExtra("flag","物流园区");
				startActivity(intent);
			}else if(itemIndex.equals("1")){
				Intent intent=new Intent(MyServeColumnActivity.this, PoiSeekActivity.class);
				intent.putExtra("flag","餐馆");
				startActivity(intent);
			}else if(itemIndex.equals("2")){
				Intent intent=new Intent(MyServeColumnActivity.this, PoiSeekActivity.class);
				intent.putExtra("flag","汽车修理");
				startActivity(intent);
			}else if(itemIndex.equals("3")){
				Intent intent=new Intent(MyServeColumnActivity.this, PoiSeekActivity.class);
				intent.putExtra("flag","服务区");
				startActivity(intent);
			}else if(itemIndex.equals("4")){
				Intent intent=new Intent(MyServeColumnActivity.this, PoiSeekActivity.class);
				intent.putExtra("flag","银行");
				startActivity(intent);
			}else if(itemIndex.equals("5")){
				Intent intent=new Intent(MyServeColumnActivity.this, PoiSeekActivity.class);
				intent.putExtra("flag","超市");
				startActivity(intent);
			}else if(itemIndex.equals("6")){
				Intent intent=new Intent(MyServeColumnActivity.this, PoiSeekActivity.class);
				intent.putExtra("flag","停车场");
				startActivity(intent);
			}else if(itemIndex.equals("7")){
				Intent intent=new Intent(MyServeColumnActivity.this, PoiSeekActivity.class);
				intent.putExtra("flag","加油站");
				startActivity(intent);
			}
		}
	}
}
