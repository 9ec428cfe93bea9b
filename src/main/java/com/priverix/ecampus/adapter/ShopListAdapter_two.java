/*
 * Shows one ShopItem per row with its picture, title, current price and struck-through old price.
 * Tapping the row opens ResActivity with the item's aid. Tapping the car view passes that aid to
 * the CarClick callback given at construction, which leaves the action to the caller. Views are
 * cached in a holder stored in the row's tag.
 */
package com.priverix.ecampus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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

public class ShopListAdapter_two extends BaseAdapter {

	ArrayList<ShopItem> mDatas;
	private Activity activity;
	private LayoutInflater mInflater;

	public ShopListAdapter_two(Activity activity, ArrayList<ShopItem> datas,
			CarClick carClick) {
		this.mDatas = datas;
		// Stored for the car view's listener; getView calls it on every car tap without a null
		// check.
		this.carClick = carClick;
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mDatas.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.car = convertView.findViewById(R.id.car);
			holder.nowprice = (TextView) convertView.findViewById(R.id.nowprice);
			holder.oldprice = (TextView) convertView.findViewById(R.id.oldprice);
			holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resets to the placeholder before loading, so a recycled row never flashes the previous
		// item's picture.
		holder.img.setImageResource(R.drawable.img_default);

		holder.title.setText(mDatas.get(position).getTitle());

		holder.nowprice.setText("￥" + mDatas.get(position).getPrice());
		holder.oldprice.setText("￥" + mDatas.get(position).getPrice_old());

		ImageLoader.getInstance().DisplayImage(
				mDatas.get(position).getPicurl(), holder.img, false, 200);

		// Both listeners are replaced on every bind, so a recycled row never keeps the earlier
		// item's handlers. The position is captured and mDatas is read again when tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, ResActivity.class);
				intent.putExtra("aid", mDatas.get(position).getAid());
				activity.startActivity(intent);

			}
		});
		holder.car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carClick.onClick(mDatas.get(position).getAid());
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView nowprice;
		public TextView oldprice;
		public View car;
	}
	
	CarClick carClick;
	/**
	 * Callback for taps on a row's car view; it receives that item's aid.
	 */
	public interface CarClick{
		public abstract void onClick(String aid);
	}

}
