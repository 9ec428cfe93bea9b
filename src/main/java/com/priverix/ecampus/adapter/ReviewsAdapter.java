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

/**
 * One row per element of a JSONArray of review objects.
 */
public class ReviewsAdapter extends BaseAdapter {
	Context context;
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
	public Object getItem(int arg0) {
		// Returns no item, so callers read jsonArray directly.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		ViewHolder holder;     
		if (arg1 == null) {  
		    holder = new ViewHolder();               
		    arg1 = inflater.inflate(R.layout.reviews_items, null);    
		    holder.txt_evaluation = (TextView) arg1.findViewById(R.id.evaluation);
		    holder.img = (ImageView)arg1.findViewById(R.id.img);
		    holder.txt_time = (TextView) arg1.findViewById(R.id.time);
		    holder.txt_title = (TextView) arg1.findViewById(R.id.title);
		    holder.rat_pinfen = (RatingBar) arg1.findViewById(R.id.pinfen);
		    holder.rat_zhiliang = (RatingBar) arg1.findViewById(R.id.zhiliang);
		    holder.rat_sudu = (RatingBar) arg1.findViewById(R.id.sudu);   
		    arg1.setTag(holder);       
		} else {         
		    holder = (ViewHolder)arg1.getTag();      
		}
		// A missing key stops binding at that field; the exception is logged and the row is still
		// returned.
		try {
			holder.txt_time.setText(this.jsonArray.getJSONObject(position).getString("time"));
			holder.txt_title.setText(this.jsonArray.getJSONObject(position).getString("title"));
			// Stars are read with getLong, so fractions are dropped: 4.5 in the JSON shows as 4.
			holder.rat_pinfen.setRating(this.jsonArray.getJSONObject(position).getLong("description_star"));
			holder.rat_zhiliang.setRating(this.jsonArray.getJSONObject(position).getLong("quality_star"));
			holder.rat_sudu.setRating(this.jsonArray.getJSONObject(position).getLong("speed_star"));
			holder.txt_evaluation.setText(this.jsonArray.getJSONObject(position).getString("content"));
			String url = this.jsonArray.getJSONObject(position).getString("picurl");
			// Overwritten on every bind, so the tag always holds the current row's url.
			holder.img.setTag(url);
			ImageLoader.getInstance().DisplayImage(url, holder.img,false, 200);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arg1;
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
