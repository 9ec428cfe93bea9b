/*
 * Lists reviews from a JSON array, each row showing a name, a time, the review text and a score on
 * a RatingBar. A null array is replaced by an empty one, so the list shows no rows. Rows are
 * recycled through a ViewHolder stored in the view's tag, so the layout lookups happen once per
 * inflated row.
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.priverix.ecampus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationAdapter extends BaseAdapter {

    String city;
    Handler handler;
    /**
     * Public, so callers can replace or extend it and then call notifyDataSetChanged to redraw the
     * list.
     */
    public JSONArray jsonArray;
    private LayoutInflater inflater;
    Context context;

    public EvaluationAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        if (jsonArray == null)
            this.jsonArray = new JSONArray();
        else
            this.jsonArray = jsonArray;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // The holder and its four views are created only for a newly inflated row; recycled rows
        // reuse the holder from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.evaluation_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.evaluation = (TextView) convertView.findViewById(R.id.evaluation);
            holder.pinfen = (RatingBar) convertView.findViewById(R.id.pinfen);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            String title = jsonObject.getString("name");
            String time = jsonObject.getString("time");
            String evaluation = jsonObject.getString("review");
            // Read as a whole number, so a fractional score in the JSON is truncated; for example
            // 4.5 becomes a rating of 4.
            long pinfen = jsonObject.getLong("score");
            holder.title.setText(title);
            holder.time.setText(time);
            holder.evaluation.setText(evaluation);
            // If any of the four keys is missing, the exception skips the remaining setters, and a
            // recycled row keeps the values of its previous item.
            holder.pinfen.setRating(pinfen);

            // The row's view id is set to its position, so the id changes whenever the row is
            // reused.
            convertView.setId(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView evaluation;
        public RatingBar pinfen;
    }
}
