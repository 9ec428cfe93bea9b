/*
 * Shows a JSON array of reviews, one row each, with the time, title, text, three star ratings and
 * a picture loaded through the shared ImageLoader. Rows are recycled through a view holder kept in
 * the row's tag, and the row count follows the array's length.
 */
package com.priverix.ecampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class ReviewsAdapter extends BaseAdapter {
	Context context;
	/**
	 * Public and read again by getCount on every call, so a replacement array is what the list
	 * shows from then on.
	 */
	public JSONArray jsonArray;
	private LayoutInflater inflater;
	public ReviewsAdapter(Context context, JSONArray  jsonArray){
		this.context=context;
		// A null array becomes an empty one, so getCount returns 0 instead of throwing.
		if(jsonArray==null){
			this.jsonArray=new JSONArray();
		}else{
			this.jsonArray=jsonArray;
		}
		
		
		inflater=LayoutInflater.from(context); 
	}
	@Override
	public int getCount() {	
		return this.jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Every position returns null; getView reads the array directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;     
		if (convertView == null) {  
		    holder = new ViewHolder();               
		    convertView = inflater.inflate(R.layout.reviews_items, null);    
		    holder.txt_evaluation = (TextView) convertView.findViewById(R.id.evaluation);
		    holder.img = (ImageView)convertView.findViewById(R.id.img);
		    holder.txt_time = (TextView) convertView.findViewById(R.id.time);
		    holder.txt_title = (TextView) convertView.findViewById(R.id.title);
		    holder.rat_pinfen = (RatingBar) convertView.findViewById(R.id.pinfen);
		    holder.rat_zhiliang = (RatingBar) convertView.findViewById(R.id.zhiliang);
		    holder.rat_sudu = (RatingBar) convertView.findViewById(R.id.sudu);   
		    convertView.setTag(holder);       
		} else {         
		    holder = (ViewHolder)convertView.getTag();      
		}
		// A missing key throws JSONException, which is printed; the fields after the failing read
		// keep what the recycled row last showed.
		try {
			holder.txt_time.setText(this.jsonArray.getJSONObject(position).getString("time"));
			holder.txt_title.setText(this.jsonArray.getJSONObject(position).getString("title"));
			// getLong drops any fractional part before setRating, so a value of 4.5 is shown as 4
			// stars.
			holder.rat_pinfen.setRating(this.jsonArray.getJSONObject(position).getLong("description_star"));
			holder.rat_zhiliang.setRating(this.jsonArray.getJSONObject(position).getLong("quality_star"));
			holder.rat_sudu.setRating(this.jsonArray.getJSONObject(position).getLong("speed_star"));
			holder.txt_evaluation.setText(this.jsonArray.getJSONObject(position).getString("content"));
			String url = this.jsonArray.getJSONObject(position).getString("picurl");
			holder.img.setTag(url);
			ImageLoader.getInstance().DisplayImage(url, holder.img,false, 200);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public final class ViewHolder {   
	    TextView txt_evaluation;  
	    ImageView img;
	    TextView txt_time;
	    TextView txt_title;
	    RatingBar rat_pinfen;
	    RatingBar rat_zhiliang;
	    RatingBar rat_sudu;
	}

}
