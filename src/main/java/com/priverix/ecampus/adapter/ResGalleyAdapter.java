/*
 * Shows a list of image URL strings, one image per item, loading each through the shared
 * ImageLoader with the same arguments. getView inflates a row only when no recycled view is given,
 * and it looks up the image view on every bind. getItemId returns the position itself.
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.QHttpClient;

import java.util.ArrayList;

public class ResGalleyAdapter extends BaseAdapter {
    protected Context context;
    QHttpClient httpClient;
    /**
     * The list is held as passed. getCount reads its size on every call, so later changes to the
     * list show after the adapter is notified.
     */
    ArrayList<String> arrayList;

    public ResGalleyAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        httpClient = new QHttpClient(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.res_image_list, null);
        }
        // No holder is kept in the tag, so the lookup runs on every bind, for new and recycled
        // rows alike.
        image = (ImageView) convertView.findViewById(R.id.imageList_img);
        String url = arrayList.get(position);
        ImageLoader.getInstance().DisplayImage(url, image, false, 400);
        return convertView;
    }


}
