/*
 * Adapter base whose rows are JSONObjects: the count, item and id all come from the list passed to
 * the constructor. That list is kept by reference and not copied, so later changes to it show
 * after notifyDataSetChanged.
 */
package com.priverix.ecampus;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 以 JSONObject 列表为数据的适配器基类，子类只写 getView。
 */
public abstract class BaseArrayListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ArrayList<JSONObject> mDatas;

	public BaseArrayListAdapter(Context context, ArrayList<JSONObject> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes if rows are reordered.
		return position;
	}
}
