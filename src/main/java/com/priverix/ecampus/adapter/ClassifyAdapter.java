/*
 * Binds each ChildClassActivity.Cat in the list to a class_list_item row, showing only its
 * cat_name, with the position as the item id.
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.activity.ChildClassActivity;

import java.util.ArrayList;

/**
 * Rows of child categories, one cat_name each.
 */
public class ClassifyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference, so changes to the caller's list appear once the adapter is notified.
	 */
	private ArrayList<ChildClassActivity.Cat> arrayList;

	public ClassifyAdapter(Context context, ArrayList<ChildClassActivity.Cat> arrayList) {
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
		// Recycled rows are reused as they are, and only the title text is rewritten; the title is
		// looked up with findViewById on every bind because no holder is cached.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(arrayList.get(position).cat_name);
		return convertView;
	}
}
