/*
 * Shows at most the first four history entries of a JSON array as grid cells, each with a subject
 * line and a picture. A null array becomes an empty one. getItem exposes each entry's "his_aid" so
 * callers can identify the tapped cell. Cells are recycled through a ViewHolder.
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 底部历史上的今天显示四个
 *
 */
public class GridAdapter extends BaseAdapter {


    public JSONArray mDatas;
    private LayoutInflater inflater;
    Context mContext;


    public GridAdapter(Context context, JSONArray mDatas) {
        if (mDatas == null) {
            this.mDatas = new JSONArray();
        } else {
            this.mDatas = mDatas;

        }
        inflater = LayoutInflater.from(context);

        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The count is capped at four: 7 entries give 4 cells, and 2 entries give 2.
        return mDatas.length() <= 4 ? mDatas.length() : 4;
    }

    /**
     * Returns 0 when the entry or its "his_aid" key cannot be read, so 0 cannot be told apart from
     * a real id of 0.
     */
    @Override
    public Integer getItem(int position) {
        int his_aid = 0;
        try {
            his_aid = mDatas.getJSONObject(position).getInt("his_aid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return his_aid;
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so callers should identify cells through getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bottom_list_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            holder.text.setText(mDatas.getJSONObject(position).getString("his_subject"));
            ImageLoader.getInstance().DisplayImage(mDatas.getJSONObject(position).getString("his_picurl"),holder.image,false,200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public final class ViewHolder {

        public ImageView image;
        public TextView text;

    }
}
