/*
 * Drives the first list of a cascading popup, with one row for each category in a JSON array.
 * Selecting a category fills the ListView lv2, found inside the passed-in view, with a
 * PopTwoAdapter over that category's "child" array. getView and the click listeners share the
 * selected index itemclicked. It starts at -1 and is set either from the item argument when the
 * first row is inflated or by a tap. This class reads neither handler nor city; it only passes
 * them to each PopTwoAdapter it creates.
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priverix.ecampus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopOneAdapter extends BaseAdapter {
	Context context;
	public JSONArray jsonArray;
	private LayoutInflater inflater;
	/**
	 * Container that holds lv2; the child list is looked up here and not in the row.
	 */
	View view;
	Handler handler;
	/**
	 * Index to preselect; a negative value falls back to index 0.
	 */
	int item;
	String city;
	/**
	 * -1 means nothing is selected yet. Otherwise the row whose position equals this value gets
	 * the gray highlight.
	 */
	int itemclicked = -1;

	public PopOneAdapter(Context context, JSONArray jsonArray, View view, Handler handler, int item, String city) {
		this.context = context;
		if (jsonArray == null) {
			this.jsonArray = new JSONArray();
		} else {
			this.jsonArray = jsonArray;
		}
		inflater = LayoutInflater.from(context);
		this.view = view;
		this.handler = handler;
		this.item = item;
		this.city = city;

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.popwindow_list_item, null);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.listlt = (LinearLayout) convertView.findViewById(R.id.listlt);
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			convertView.setTag(holder);
			// This runs when a new row is inflated while nothing is selected yet. It sets
			// itemclicked to item, or to 0 when item is negative, and fills lv2 with that entry's
			// children. A selection made by clicking stays when more rows are inflated.
			ListView list = (ListView) view.findViewById(R.id.lv2);
			if (itemclicked == -1 && item >= 0) {
				itemclicked = item;
				try {
					// If item is past the end of the array, getJSONObject throws and lv2 keeps its
					// old adapter. itemclicked already holds item, though, so no row gets
					// highlighted.
					final JSONArray childArray = jsonArray.getJSONObject(item).getJSONArray("child");
					PopTwoAdapter adapter = new PopTwoAdapter(context, childArray, handler, city);
					list.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (itemclicked == -1) {
				itemclicked = 0;
				try {
					// With an empty array this throws and the error is logged, while itemclicked
					// stays 0.
					final JSONArray childArray = jsonArray.getJSONObject(0).getJSONArray("child");
					PopTwoAdapter adapter = new PopTwoAdapter(context, childArray, handler, city);
					list.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final JSONObject jsonObject = jsonArray.getJSONObject(position);
			String address = jsonObject.getString("cat_name");
			holder.address.setText(address);
			// The children are read during binding so the listener below captures this row's
			// array. A missing "child" key throws here, and the row keeps the listener from its
			// earlier position.
			final JSONArray childArray = jsonObject.getJSONArray("child");
			// The row position is stored as the view id and compared with itemclicked. With
			// itemclicked 3, the row at position 3 turns gray and the others white.
			holder.listlt.setId(position);
			if (holder.listlt.getId() == itemclicked) {
				holder.listlt.setBackgroundColor(Color.parseColor("#e2e2e2"));
			} else {
				holder.listlt.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			holder.listlt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemclicked = position;
					// An empty child array leaves lv2 showing the earlier category's children,
					// while the highlight still moves to the tapped row.
					if (childArray.length() > 0) {
						ListView list = (ListView) view.findViewById(R.id.lv2);
						PopTwoAdapter adapter = new PopTwoAdapter(context, childArray, handler, city);
						list.setAdapter(adapter);
					}
					// Invalidating makes the list rebind its rows, so the gray highlight moves to
					// the new position.
					notifyDataSetInvalidated();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView address;
		public LinearLayout listlt;
	}
}
