/*
 * Binds a JSON array of items to list rows. Each row shows a picture, title, count and price, plus
 * a submit control. getView reuses rows through a ViewHolder kept in the row tag and reads the
 * element at the row's position. It passes that element's picture URL to the shared ImageLoader.
 * Tapping the submit control starts WriteReviews with the whole element serialized as a string
 * extra named "json".
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.activity.WriteReviews;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.view.PirceTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotReviewAdapter extends BaseAdapter {
	Context context;
	/**
	 * getCount reads this array's length on every call, so the rows follow its current contents.
	 */
	public JSONArray jsonArray;
	private LayoutInflater inflater;


	public NotReviewAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		// A null argument is replaced with an empty array, so jsonArray is never null after
		// construction and getCount gives 0 instead of failing.
		if (jsonArray == null) {
			this.jsonArray = new JSONArray();
		} else {
			this.jsonArray = jsonArray;
		}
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.not_reviews_item, null);
			holder.reviews_img = (ImageView) convertView.findViewById(R.id.reviews_img);
			holder.reviews_title = (TextView) convertView.findViewById(R.id.reviews_title);
			holder.reviews_count = (TextView) convertView.findViewById(R.id.reviews_count);
			holder.reviews_submit = (TextView) convertView.findViewById(R.id.reviews_submit);
			holder.reviews_pirce = (PirceTextView) convertView.findViewById(R.id.reviews_pirce);
			// The holder goes into the row tag, so a recycled row takes the else branch and skips
			// the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final JSONObject jsonObject = jsonArray.getJSONObject(position);
			holder.reviews_title.setText(jsonObject.getString("title"));
			holder.reviews_count.setText(jsonObject.getString("count"));
			String url = jsonObject.getString("picurl");
			holder.reviews_img.setTag(url);
			ImageLoader.getInstance().DisplayImage(url , holder.reviews_img, false,200);
			// price is read as a double and narrowed to float for setPrices, so 12.5 becomes
			// 12.5f.
			holder.reviews_pirce.setPrices((float) jsonObject.getDouble("price"), true);
			// A new listener is attached on each bind and replaces the one from the row's earlier
			// position, so a recycled row opens the element it now shows.
			holder.reviews_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent write = new Intent(context, WriteReviews.class);
					write.putExtra("json", jsonObject.toString());
					context.startActivity(write);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class ViewHolder {
		public ImageView reviews_img;
		public TextView reviews_title;
		public TextView reviews_count;
		public TextView reviews_submit;
		public PirceTextView reviews_pirce;

	}
}
