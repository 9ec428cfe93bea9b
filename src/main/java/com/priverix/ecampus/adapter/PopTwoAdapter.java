/*
 * Second level of the cascading popup. PopOneAdapter creates it over a category's "child" array
 * and sets it on lv2. Each element supplies cat_name for the row text and cid for the outgoing
 * message. itemclicked starts at -1, is preset on the first inflated row to the index whose
 * cat_name equals city, and is replaced by a tap. A tap rebinds the rows so the #ff7f66 highlight
 * moves. A new thread then sends the handler a Message with cid in arg1 and cat_name in obj.
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PopTwoAdapter extends BaseAdapter {
    Context context;
    /**
     * PopOneAdapter builds a fresh instance for each category it shows, so this selection starts
     * again at -1 after every category change.
     */
    int itemclicked = -1;
    public JSONArray jsonArray;
    private LayoutInflater inflater;
    Handler handler;
    /**
     * Name to preselect against cat_name; null leaves itemclicked at -1 until a tap.
     */
    String city;

    public PopTwoAdapter(Context context, JSONArray jsonArray, Handler handler, String city) {
        this.context = context;
        if (jsonArray == null) {
            this.jsonArray = new JSONArray();
        } else {
            this.jsonArray = jsonArray;
        }
        inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.city = city;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.popwindow_list_item, null);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.listlt = (LinearLayout) convertView.findViewById(R.id.listlt);
            convertView.setTag(holder);
            // Here city is compared with cat_name while nothing is selected yet. On a match,
            // itemclicked is set; a later click is kept when more rows are inflated.
            if (city != null && itemclicked == -1) {
                // Every element is checked, so the last match wins. With children A, B, A and city
                // A, itemclicked becomes 2. With no match it stays -1 and no row is highlighted.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        String address = jsonArray.getJSONObject(i).getString("cat_name");
                        if (address.equals(city)) {
                            itemclicked = i;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Both cat_name and cid are required. If either is missing the read throws, and a
            // recycled row keeps its earlier text and listener.
            final String address = jsonArray.getJSONObject(position).getString("cat_name");
            final int id = jsonArray.getJSONObject(position).getInt("cid");
            holder.address.setText(address);
            // The position is stored as the view id and compared with itemclicked to choose
            // between the highlight and white.
            holder.listlt.setId(position);
            if (holder.listlt.getId() == itemclicked) {
                holder.listlt.setBackgroundColor(Color.parseColor("#ff7f66"));
            } else {
                holder.listlt.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            holder.listlt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before notifyDataSetChanged so the rebind that follows highlights the
                    // tapped row.
                    itemclicked = position;
                    notifyDataSetChanged();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A Handler queues the Message on its own looper thread, so the
                            // receiver runs there and not on this worker thread.
                            Message msg = new Message();
                            // For a child with cid 12 and cat_name "X", the receiver gets arg1 12
                            // and obj "X".
                            msg.arg1 = id;
                            msg.obj = address;
                            handler.sendMessage(msg);
                        }
                    };
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView address;
        public LinearLayout listlt;
    }
}
