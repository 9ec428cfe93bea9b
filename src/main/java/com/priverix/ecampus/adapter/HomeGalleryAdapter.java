/*
 * Feeds an image gallery that seems to have no end: a non-empty list reports Integer.MAX_VALUE
 * items. Each position is mapped back onto the real list by remainder. Each view is inflated fresh
 * and loads the entry's "picurl".
 */
package com.priverix.ecampus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.QHttpClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeGalleryAdapter extends BaseAdapter {
    private Activity activity;
    ArrayList<JSONObject> arrayList;
    QHttpClient httpClient;

    public HomeGalleryAdapter(Activity activity,
                              ArrayList<JSONObject> arrayList) {
        super();
        this.activity = activity;
        this.arrayList = arrayList;
        httpClient = new QHttpClient(activity);
    }

    @Override
    public int getCount() {
        // An empty list gives 0 so the gallery shows nothing, since the remainder in getView would
        // then divide by zero.
        return arrayList.size() != 0 ? Integer.MAX_VALUE : 0;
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

        // Example: with 3 entries, position 7 maps to 7 % 3 = 1, so the second image is shown;
        // position 0 needs no mapping.
        if (position != 0) {
            if (arrayList.size() != 0) {
                position = position % arrayList.size();
            }
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.image_list,
                null);
        ImageView image = (ImageView) view.findViewById(R.id.imageList_img);

        String url = "";
        try {
            url = arrayList.get(position).getString("picurl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An entry without "picurl" leaves url empty, so no load starts and the view stays without
        // an image.
        if (!url.equals("")) {
            ImageLoader.getInstance().DisplayImage(url, image, false, 400);
        }

        return view;
    }
}
