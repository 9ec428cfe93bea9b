/*
 * Shows CityInfo names in the school picker's city_list_item layout, filling only the city text
 * view with cat_name.
 */
package com.priverix.ecampus.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.CityInfo;

import java.util.ArrayList;

/**
 * Rows of the area picker: one province or city name each.
 */
public class Paymentconfirmation_city_adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CityInfo> arrayList;

	public Paymentconfirmation_city_adapter(Context context, ArrayList<CityInfo> arrayList) {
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
		// Ids are positions, so they change if the list is reordered and cannot identify a
		// CityInfo.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The header is hidden only when a row is first inflated; rows the list recycles were
			// made here, so they already have it hidden.
			convertView = inflater.inflate(R.layout.city_list_item, null);
			// The letter header of the school picker's rows is not used here.
			convertView.findViewById(R.id.title).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.city)).setText(arrayList.get(position).cat_name);
		return convertView;
	}
}
