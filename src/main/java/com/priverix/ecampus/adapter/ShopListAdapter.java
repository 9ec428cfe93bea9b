/*
 * Lays out ShopItem objects in rows of two, with row n holding items 2n and 2n+1, and shows a
 * blank right half when the item count is odd. Each half shows the title, picture, current price
 * and struck-through old price. When an item's link type is "5", its title is centred and both
 * prices are hidden. Tapping a half opens ResActivity with that item's aid, and a view holder in
 * the row's tag keeps both halves' views across recycling.
 */
package com.priverix.ecampus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.activity.ResActivity;
import com.priverix.ecampus.datamanage.ShopItem;
import com.priverix.ecampus.util.ImageLoader;

import java.util.ArrayList;

public class ShopListAdapter extends BaseAdapter {
	
	ArrayList<ShopItem> mDatas;
	
	private Activity activity;
	private LayoutInflater mInflater;
	/**
	 * Keeps a reference to the caller's list, not a copy, so changes the caller makes to it are
	 * what later getView and getCount calls read.
	 */
	public ShopListAdapter(Activity activity,ArrayList<ShopItem> datas){	
		this.mDatas = datas;
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;		
		if (convertView == null) {
			holder = new ViewHolder();			
			convertView = mInflater.inflate(R.layout.inflater_shop_list_item, null);
			holder.lt1 = convertView.findViewById(R.id.lt1);
			holder.lt2 = convertView.findViewById(R.id.lt2);
			
			holder.name1 = (TextView) convertView.findViewById(R.id.item_name1);
			holder.name2 = (TextView) convertView.findViewById(R.id.item_name2);
			holder.img1 = (ImageView) convertView.findViewById(R.id.item_img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.item_img2);	
			
			holder.pirce1 = (TextView) convertView.findViewById(R.id.item_pirce1);
			holder.pirce2 = (TextView) convertView.findViewById(R.id.item_pirce2);
			holder.pirce_old1 = (TextView) convertView.findViewById(R.id.item_pirce_old1);
			holder.pirce_old2 = (TextView) convertView.findViewById(R.id.item_pirce_old2);
			holder.pirce_old1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
			holder.pirce_old2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// each row shows two items: position*2 and position*2+1
		if(mDatas.get(position*2).getLink_type().equals("5")){
			holder.name1.setGravity(Gravity.CENTER);
			holder.pirce1.setVisibility(View.GONE);
			holder.pirce_old1.setVisibility(View.GONE);
		}else{
			holder.name1.setGravity(Gravity.LEFT);
			holder.pirce1.setVisibility(View.VISIBLE);
			holder.pirce_old1.setVisibility(View.VISIBLE);
		}
		
		holder.name1.setText(mDatas.get(position*2).getTitle());
		
		holder.pirce1.setText("￥"+mDatas.get(position*2).getPrice());
		holder.pirce_old1.setText("￥"+mDatas.get(position*2).getPrice_old());
		
		ImageLoader.getInstance().DisplayImage(mDatas.get(position*2).getPicurl(),holder.img1,false,200);
		// The listener uses the captured position to read mDatas when tapped, so it opens whatever
		// item sits at index position*2 at that moment.
		holder.lt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(activity, ResActivity.class);
				intent.putExtra("aid",mDatas.get(position*2).getAid());
				activity.startActivity(intent);
				
			}
		});
		
		// The right half is filled only when index position*2+1 exists; with 5 items there are 3
		// rows, and row 2 shows item 4 on the left and nothing on the right.
		if(mDatas.size() > (position*2+1)){
			
			holder.lt2.setVisibility(View.VISIBLE);
			holder.name2.setText(mDatas.get(position*2+1).getTitle());
			
			holder.pirce2.setText("￥"+mDatas.get(position*2+1).getPrice());
			holder.pirce_old2.setText("￥"+mDatas.get(position*2+1).getPrice_old());
			if(mDatas.get(position*2+1).getLink_type().equals("5")){
				holder.name2.setGravity(Gravity.CENTER);
				holder.pirce2.setVisibility(View.GONE);
				holder.pirce_old2.setVisibility(View.GONE);
			}else{
				holder.name2.setGravity(Gravity.LEFT);
				holder.pirce2.setVisibility(View.VISIBLE);
				holder.pirce_old2.setVisibility(View.VISIBLE);
			}
			
			
			ImageLoader.getInstance().DisplayImage(mDatas.get(position*2+1).getPicurl(),holder.img2,false,200);
			holder.lt2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(activity, ResActivity.class);
					intent.putExtra("aid",mDatas.get(position*2+1).getAid());
					activity.startActivity(intent);
					
				}
			});
			
		}else{
			// INVISIBLE rather than GONE, so the empty right half still takes up its space in the
			// row layout.
			holder.lt2.setVisibility(View.INVISIBLE);
		}
		
		
		return convertView;
	}
	@Override
	public int getCount() {
		// Rounds up to whole rows: 5 items become 6, and 6/2 gives 3 rows; 0 items give 0 rows.
		int count = mDatas.size();
		if(mDatas.size()%2 != 0){
			count++;
		}
		return count/2;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private class ViewHolder {

		private View lt1;
		private View lt2;
		private ImageView img1;
		private ImageView img2;
		private TextView name1;
		private TextView name2;
		private TextView pirce1;
		private TextView pirce2;
		private TextView pirce_old1;
		private TextView pirce_old2;
		
	}

}
