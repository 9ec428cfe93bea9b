/*
 * Lists apps held as JSON objects in the base adapter's mDatas, showing each app's icon, its name
 * and whether it is added. Rows are recycled through a ViewHolder created when a row is first
 * inflated. delete and tostart hide the view held in the view field when it is set and is not the
 * view passed in.
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseArrayListAdapter;
import com.priverix.ecampus.R;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.QHttpClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NearByPeopleAdapter extends BaseArrayListAdapter {
    /**
     * The view that tostart hides; no method in this class assigns it.
     */
    LinearLayout view;
    QHttpClient httpClient;

    public NearByPeopleAdapter(Context context, ArrayList<JSONObject> datas) {
        super(context, datas);
        httpClient = new QHttpClient(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.qlistview_cellt, null);
            holder.cell_titleImage = (ImageView) convertView.findViewById(R.id.cell_titleImage);
            holder.qlist_cell_name = (TextView) convertView.findViewById(R.id.qlist_cell_name);
            holder.qlist_cell_date = (TextView) convertView.findViewById(R.id.qlist_cell_date);
            holder.qlist_cell_title = (TextView) convertView.findViewById(R.id.qlist_cell_title);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            String name = mDatas.get(position).getString("app_name");
            // "is_add" of 1 labels the row as added; 0 or any other value labels it as not added.
            int state = mDatas.get(position).getInt("is_add");
            String url = mDatas.get(position).getString("icon_url");
            if (state == 1) {
                holder.qlist_cell_date.setText("已添加");
            } else {
                holder.qlist_cell_date.setText("未添加");
            }
            holder.qlist_cell_name.setText(name);
            // The URL is kept as the image view's tag, so the image view stays linked to the icon
            // it was asked to show.
            holder.cell_titleImage.setTag(url);
            ImageLoader.getInstance().DisplayImage(url, holder.cell_titleImage, false, 350);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * 隐藏与传入 view 不同的已记录 view
     *
     * @param v 传入一个view
     */
    public void delete(View v) {
        tostart(v);

        // The cast requires v's tag to be a ViewHolder; a view with another tag throws
        // ClassCastException here after tostart has already run.
        ViewHolder tag = (ViewHolder) v.getTag();

    }

    public void tostart(View v) {
        // Does nothing when no view is stored or when v is the stored view itself.
        if (view != null && view != v) {
            view.setVisibility(View.GONE);
        }
    }

    public final class ViewHolder {
        public ImageView cell_titleImage;
        public TextView qlist_cell_name;
        public TextView qlist_cell_date;
        public TextView qlist_cell_title;
    }
}
