/*
 * Feeds a list from JSON rows in one of two layouts, chosen by the type given to the constructor.
 * Type 1 gives a product row with prices, buyer count and a product-type badge. Any other type
 * gives a shop row with its name, a cover picture and up to five product thumbnails. Both layouts
 * reuse recycled rows through a view holder kept in the row's tag, and every picture goes through
 * the shared ImageLoader. In the shop layout, a tapped thumbnail opens ResActivity with that
 * product's aid, and the shop button opens ShopActvitiy with shop_id.
 */
package com.priverix.ecampus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseArrayListAdapter;
import com.priverix.ecampus.R;
import com.priverix.ecampus.activity.ResActivity;
import com.priverix.ecampus.activity.ShopActvitiy;
import com.priverix.ecampus.util.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResListAdapter extends BaseArrayListAdapter {
	
	private ImageLoader mImageLoader;
	
	/**
	 * Set from outside through setFlagBusy and passed to ImageLoader.DisplayImage by the shop
	 * layout only; the product layout always passes false.
	 */
	private boolean mBusy=false;
	int mWidth;	
	/**
	 * Read on every getView call: 1 selects product rows and any other value selects shop rows.
	 * Nothing changes it after construction, so a recycled row always carries the holder class
	 * that its layout's cast expects.
	 */
	int type;
	/**
	 * Starts ResActivity and ShopActvitiy from the click listeners; the Intents themselves are
	 * built with mContext from the base class.
	 */
	Activity activity;
	
	public ResListAdapter(Activity activity,Context context, ArrayList<JSONObject> datas,int type){		
		super(context, datas);
		this.type=type;
		this.activity=activity;
		mImageLoader = ImageLoader.getInstance();		
	}
	public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(type==1){
			return getlist1(convertView, position);
		}else{
			return getlist2(convertView, position);
		}
		
	}
	
	/**
	 * Binds a product row. A missing key throws JSONException, which is printed; the fields after
	 * the failing read keep whatever the recycled row showed before.
	 */
	View getlist1(View convertView, int position){
		ViewHolder1 holder;		
		if (convertView == null) {
			holder = new ViewHolder1();			
			convertView = mInflater.inflate(R.layout.res_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);                                           
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.nowprice = (TextView) convertView.findViewById(R.id.nowprice);
			holder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
			holder.count=(TextView)convertView.findViewById(R.id.count);
			// Done once at inflation, so the strike-through stays on this TextView's paint for
			// every later reuse; setFlags replaces the paint's flags with just these two.
			holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}try {
			
			// The placeholder goes in first so a recycled row never shows the previous item's
			// picture while the new one loads or when picurl is empty.
			holder.img.setImageResource(R.drawable.img_default);
			holder.title.setText(mDatas.get(position).getString("subject"));
			holder.content.setText(mDatas.get(position).getString("description"));
			// An empty price leaves the field blank instead of showing a lone currency sign; a
			// price of "12.5" shows as ￥12.5.
			if(mDatas.get(position).getString("price").equals("")){
				holder.nowprice.setText("");
			}else{
				holder.nowprice.setText("￥"+mDatas.get(position).getString("price"));
			}
			if(mDatas.get(position).getString("old_price").equals("")){
				holder.oldprice.setText("");
			}else{
				holder.oldprice.setText("￥"+mDatas.get(position).getString("old_price"));
			}
			
			// buyer_num is read as a string and placed inside the fixed text, so 3 gives 已有3人购买.
			holder.count.setText("已有"+mDatas.get(position).getString("buyer_num")+"人购买");
			
			String url = mDatas.get(position).getString("picurl");
			// product_type 1 shows the type1 badge; every other value, 0 included, shows type2.
			if(mDatas.get(position).getInt("product_type")==1){
				holder.type.setImageResource(R.drawable.type1);
			}else{
				holder.type.setImageResource(R.drawable.type2);
			}
			
			if(!url.equals("")){
				mImageLoader.DisplayImage(url, holder.img,false, 200);
			}
	        
		} catch (JSONException e) {
			e.printStackTrace();
		}                                                                    
		return convertView;

	}
	
	/**
	 * Binds a shop row from shop_name, picurl, shop_id and the products array; any missing key
	 * ends binding at that read through the JSONException catch.
	 */
	View getlist2(View convertView, int position){
		ViewHolder2 holder;		
		if (convertView == null) {
			holder = new ViewHolder2();			
			convertView = mInflater.inflate(R.layout.res_list_item2, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.imglist.add((ImageView) convertView.findViewById(R.id.img1));
			holder.imglist.add((ImageView) convertView.findViewById(R.id.img2));
			holder.imglist.add((ImageView) convertView.findViewById(R.id.img3));
			holder.imglist.add((ImageView) convertView.findViewById(R.id.img4));
			holder.imglist.add((ImageView) convertView.findViewById(R.id.img5));
			holder.btn = (LinearLayout) convertView.findViewById(R.id.btn);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}try {
			String name = mDatas.get(position).getString("shop_name");
			String url = mDatas.get(position).getString("picurl");
			// Final so the button listener below can capture it; each bind attaches a new listener
			// holding this row's shop_id.
			final int id = mDatas.get(position).getInt("shop_id");	
			JSONArray products = mDatas.get(position).getJSONArray("products");
			int max = products.length();
			
			// the layout holds at most five product images
			if(max > 5){
				max = 5;
			}
			
			// A recycled row may hold another shop's thumbnails, so all five are emptied first.
			for(int i = 0 ;i < 5; i++){
				holder.imglist.get(i).setImageDrawable(null);
				holder.imglist.get(i).setOnClickListener(null);
			}
			
			// Only the first max slots get a picture and a listener; with 3 products, img1 to img3
			// are filled and img4 and img5 stay empty and unclickable after the reset above.
			for(int i = 0 ;i < max; i++){
				
				String imgurl = products.getJSONObject(i).getString("picurl");
				// Captured per iteration, so each thumbnail's listener opens its own product
				// rather than the last one in the loop.
				final String aid = products.getJSONObject(i).getString("aid");
				
				if(!imgurl.equals("")){
					mImageLoader.DisplayImage(imgurl,holder.imglist.get(i), mBusy,200);
				}
				
				holder.imglist.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(mContext,ResActivity.class);
						intent.putExtra("aid", aid);
						activity.startActivity(intent);
						
					}
				});
			}
			
			// Same placeholder step as the product layout, so an empty picurl never leaves another
			// shop's cover visible.
			holder.img.setImageResource(R.drawable.img_default);
			if(!url.equals("")){
				mImageLoader.DisplayImage(url,holder.img,mBusy,200);
			}
			
			holder.name.setText(name);
			
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(mContext,ShopActvitiy.class);
					intent.putExtra("shop_id", id);
					activity.startActivity(intent);
					
				}
			});
	                                                                    
		} catch (JSONException e) {
			e.printStackTrace();
		}                                                                    
		return convertView;

	}

	/**
	 * Caches the product row's views so findViewById runs only once per inflated row.
	 */
	public final class ViewHolder1 {
		public ImageView img;  
		public ImageView type; 
		public TextView title;
		public TextView content;
		public TextView nowprice;
		public TextView oldprice;
		public TextView count;
	}
	
	/**
	 * imglist is filled in order img1 to img5, so its index matches the product index used in
	 * getlist2.
	 */
	public final class ViewHolder2 {
		public ImageView img;  
		public ArrayList<ImageView> imglist=new ArrayList<ImageView>();
		public TextView name;
		public LinearLayout btn;
		
	}
	

}
