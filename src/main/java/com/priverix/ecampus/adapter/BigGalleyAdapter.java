/*
 * Shows a list of image URLs as full-size pages, one inflated view per position. When constructed
 * with showButton set to 1, the last page also shows a button that opens MainActivity and finishes
 * the hosting activity.
 */
package com.priverix.ecampus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.activity.maintabs.MainActivity;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.QHttpClient;

import java.util.ArrayList;

public class BigGalleyAdapter extends BaseAdapter {
    private Activity activity;
    ArrayList<String> arrayList;
    QHttpClient httpClient;
    private int showButton = 0;

    /**
     * showButton is compared with 1 only; any other value keeps the button hidden on every page.
     */
    public BigGalleyAdapter(Activity activity, ArrayList<String> arrayList, int showButton) {
        super();
        this.activity = activity;
        this.arrayList = arrayList;
        this.showButton = showButton;
        httpClient = new QHttpClient(activity);
    }

    @Override
    public int getCount() {
        // The count is the URL list size, so an empty list shows no pages and never reaches the
        // button.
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

        // convertView is ignored, so every call inflates a new view and attaches a new click
        // listener.
        View view = LayoutInflater.from(activity).inflate(R.layout.big_image_list,
                null);
        ImageView image = (ImageView) view.findViewById(R.id.imageList_img);
        TextView btn = (TextView) view.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(activity, MainActivity.class);
                activity.startActivity(mainIntent);
                // Finishing the host after starting MainActivity removes the gallery from the back
                // stack.
                activity.finish();
            }
        });
        // Example: with 3 URLs, position 2 gives 2 + 1 == 3, so only the third page shows the
        // button, and only when showButton is 1.
        if ((position + 1) == arrayList.size() && showButton == 1) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }

        String url = arrayList.get(position);
        ImageLoader.getInstance().DisplayImage(url, image, false, -1);
        return view;
    }
}
