/*
 * Backs a list of menu-style rows from a JSON array: each row shows a logo, a title and a dot that
 * appears when "hongdian" is 1. A null array becomes an empty one, so the list shows no rows. Rows
 * are recycled through ViewHolder4, and the arrow icon from Theme.you is set only when a row is
 * first inflated.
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
import com.priverix.ecampus.Theme;
import com.priverix.ecampus.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_4_adapter extends BaseAdapter {

    public JSONArray jsonArray;
    private LayoutInflater inflater;
    Context context;


    public Fragment_4_adapter(Context context, JSONArray jsonArray) {
        this.context = context;
        if (jsonArray == null)
            this.jsonArray = new JSONArray();
        else
            this.jsonArray = jsonArray;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    /**
     * Never returns null: an index whose entry is not a JSON object yields an empty JSONObject, so
     * callers reading keys get JSONExceptions instead of a NullPointerException.
     */
    @Override
    public JSONObject getItem(int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder4 holder;
        if (convertView == null) {
            holder = new ViewHolder4();
            convertView = inflater.inflate(R.layout.fragment_4_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.point = (ImageView) convertView.findViewById(R.id.point);
            ImageView you = (ImageView) convertView.findViewById(R.id.you);
            // The icon does not depend on the item, so setting it once at inflation is enough for
            // every later reuse of the row.
            you.setImageResource(Theme.you);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder4) convertView.getTag();
        }

        String url;
        try {
            holder.text.setText(jsonArray.getJSONObject(position).getString("title"));
            // Only the value 1 shows the dot; 0 or any other number hides it. Hiding it explicitly
            // clears a dot left over from a recycled row.
            if (jsonArray.getJSONObject(position).getInt("hongdian") == 1) {
                holder.point.setVisibility(View.VISIBLE);
            } else {
                holder.point.setVisibility(View.GONE);
            }
            url = jsonArray.getJSONObject(position).getString("logo");
            ImageLoader.getInstance().DisplayImage(url, holder.img, false, 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }


    public class ViewHolder4 {
        public ImageView img;
        public TextView text;
        public ImageView point;
    }

}
