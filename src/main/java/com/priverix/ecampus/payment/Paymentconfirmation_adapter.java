/*
 * Binds Paymentconfirmation.data items to paymentconfirmation_list_item rows, filling name, count
 * and price; the price format is chosen once per adapter by is_jifen_order.
 */
package com.priverix.ecampus.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priverix.ecampus.R;

import java.util.ArrayList;

/**
 * The product lines of an order draft: name, count and price, in points when is_jifen_order is
 * not 0.
 */
public class Paymentconfirmation_adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Paymentconfirmation.data> arrayList;
	/**
	 * Fixed at construction, so switching between cash and points needs a new adapter.
	 */
	private int is_jifen_order;

	public Paymentconfirmation_adapter(Context context,
			ArrayList<Paymentconfirmation.data> arrayList, int is_jifen_order) {
		this.arrayList = arrayList;
		this.is_jifen_order = is_jifen_order;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.paymentconfirmation_list_item, null);
		}
		Paymentconfirmation.data product = arrayList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(product.name);
		((TextView) convertView.findViewById(R.id.count)).setText("x" + product.count);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		// Only 0 means cash, so a price of 12.5 shows as ￥12.5. Any other value, positive or
		// negative, shows 12.5点积分.
		if (is_jifen_order == 0) {
			price.setText("￥" + product.price);
		} else {
			price.setText(product.price + "点积分");
		}
		return convertView;
	}
}
