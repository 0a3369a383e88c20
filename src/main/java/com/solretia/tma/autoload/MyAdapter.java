/*
 * Feeds a list of Comments rows, each showing the author's name, the remark, a minute-formatted
 * time and a star rating image. Rows are inflated once and recycled through a ViewHolder kept in
 * the view tag, while addItem and updateItems change the list and trigger a redraw. A rating from
 * 0 to 5 picks a matching drawable, and a null rating hides the image and shows the label instead.
 */
package com.solretia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretia.tma.gtx.R;
import com.solretia.tma.util.DateTimeUtil;
import com.solretia.tma.view.Comments;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared by reference with the caller: addItem appends into it, and updateItems replaces it
	 * without copying.
	 */
	private List<Comments> items;

	public MyAdapter(Context context, List<Comments> items) {
		super();
		this.context = context;
		this.items = items;
	}

	public void addItem(Comments it) {
		items.add(it);
		notifyDataSetChanged();
	}

	public void updateItems(List<Comments> items) {
		this.items = items;
		notifyDataSetChanged();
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
		// The position is used as the id.
		return position;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation with a null parent happens only for a new row; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_layout, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.rank = (ImageView) convertView
					.findViewById(R.id._driver_rating);
			holder.rankLabel = (TextView) convertView
					.findViewById(R.id.driver_rating_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Null fields are skipped rather than cleared, so a reused view keeps its previous text
		// for them; a null entry leaves the whole row as it was.
		if (items.get(position) != null) {
			if (items.get(position).getStaffName() != null) {
				// The name gets a full-width colon, so a name N shows as N：.
				String title = items.get(position).getStaffName() + "：";
				holder.title.setText(title);
			}
			if (items.get(position).getRemark() != null) {
				holder.info.setText(items.get(position).getRemark());
			}

			if (items.get(position).getTime() != null) {
				String time = DateTimeUtil.formatMinute(items.get(position)
						.getTime());
				holder.time.setText(time);
			}

			// A rating shows the image and hides the label; values outside 0 to 5 keep whatever
			// image the recycled view already had.
			if (items.get(position).getRank() != null) {
				holder.rank.setVisibility(View.VISIBLE);
				holder.rankLabel.setVisibility(View.GONE);
				// The rating is unboxed here, and each case from 0 to 5 loads the matching
				// rating_N drawable.
				switch (items.get(position).getRank()) {
				case 0:
					holder.rank.setImageDrawable(convertView.getResources()
							.getDrawable(R.drawable.rating_0));
					break;
				case 1:
					holder.rank.setImageDrawable(convertView.getResources()
							.getDrawable(R.drawable.rating_1));
					break;
				case 2:
					holder.rank.setImageDrawable(convertView.getResources()
							.getDrawable(R.drawable.rating_2));
					break;
				case 3:
					holder.rank.setImageDrawable(convertView.getResources()
							.getDrawable(R.drawable.rating_3));
					break;
				case 4:
					holder.rank.setImageDrawable(convertView.getResources()
							.getDrawable(R.drawable.rating_4));
					break;
				case 5:
					holder.rank.setImageDrawable(convertView.getResources()
							.getDrawable(R.drawable.rating_5));
					break;
				}
			} else {
				holder.rank.setVisibility(View.GONE);
				holder.rankLabel.setVisibility(View.VISIBLE);
			}
			// 此处判断已经封装好了，不需要的字段只需要不添加，就肯定为空
		}
		return convertView;
	}

	/**
	 * Holds the five child views looked up once per inflated row.
	 */
	class ViewHolder {
		TextView title;
		TextView info;
		TextView time;
		ImageView rank;
		TextView rankLabel;
	}
}
