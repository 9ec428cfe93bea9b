/*
 * Feeds a list with CityChoiceInfo rows, inflating city_list_item once per new row and caching its
 * two text views in a ViewHolder tag, so later binds skip the lookups.
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.CityChoiceInfo;

import java.util.ArrayList;

/**
 * Rows of the school picker: the name, with the letter group shown above the first row of each
 * group.
 */
public class CityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CityChoiceInfo> arrayList;

	public CityAdapter(Context context, ArrayList<CityChoiceInfo> arrayList) {
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is built and its
		// holder is stored as the tag; the else branch depends on that tag being set here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.city_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.city = (TextView) convertView.findViewById(R.id.city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityChoiceInfo info = arrayList.get(position);
		// Visibility is set in both branches because a recycled row may still show the header of
		// the row it held before.
		if (info.havetitle) {
			holder.title.setText(info.title);
			holder.title.setVisibility(View.VISIBLE);
		} else {
			holder.title.setVisibility(View.GONE);
		}
		holder.city.setText(info.city);
		return convertView;
	}

	private final class ViewHolder {
		TextView title;
		TextView city;
	}
}
