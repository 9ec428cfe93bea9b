/*
 * Shows a JSON array of areas, each with area_name and id, as popup rows and highlights one of
 * them. The selected index itemclicked starts at -1. The first inflated row sets it from city, and
 * a tap sets it later. A tap rebinds the list and, from a new thread, posts the handler a Message
 * that carries the area's id in arg1 and its name in obj.
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PopThreeAdapter extends BaseAdapter {
	Context context;
	public JSONArray jsonArray;
	private LayoutInflater inflater;
	Handler handler;
	/**
	 * Name to preselect by matching it against area_name; null skips preselection and no row is
	 * highlighted until a tap.
	 */
	String city;
	int itemclicked = -1;


	public PopThreeAdapter(Context context, JSONArray jsonArray, Handler handler, String city) {
		this.context = context;
		if (jsonArray == null) {
			this.jsonArray = new JSONArray();
		} else {
			this.jsonArray = jsonArray;
		}
		inflater = LayoutInflater.from(context);
		this.handler = handler;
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
			convertView.setTag(holder);
			// On a newly inflated row while nothing is selected yet, itemclicked is set to the
			// index whose area_name equals city. The last match wins. With no match it keeps its
			// current value. Elements without area_name are logged and skipped.
			if (city != null && itemclicked == -1) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						String address = jsonArray.getJSONObject(i).getString("area_name");
						if (address.equals(city)) {
							itemclicked = i;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// The row needs both area_name and id. If either is missing the read throws, and the
			// row keeps its earlier text and listener.
			final String address = jsonArray.getJSONObject(position).getString("area_name");
			final int id = jsonArray.getJSONObject(position).getInt("id");
			holder.address.setText(address);
			// position becomes the view id for the comparison. With itemclicked 2, the row at
			// position 2 gets the #ff7f66 background and every other bound row gets white.
			holder.listlt.setId(position);
			if (holder.listlt.getId() == itemclicked) {
				holder.listlt.setBackgroundColor(Color.parseColor("#ff7f66"));
			} else {
				holder.listlt.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			holder.listlt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows are rebound so the highlight moves to the tapped row.
					itemclicked = position;
					notifyDataSetChanged();
					// A Handler queues the Message on its own looper thread, so sending from this
					// worker thread is allowed and the receiver runs on the handler's thread.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							// For an element with id 7, the receiver gets arg1 7 and obj set to
							// that element's area_name.
							msg.arg1 = id;
							msg.obj = address;
							handler.sendMessage(msg);
						}
					};
					Thread thread = new Thread(runnable);
					thread.start();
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
