/*
 * Builds home-page sections from JSON blocks. Each GetView method inflates or constructs one
 * section, fills its slots from a "content" array and appends it to the LinearLayout the caller
 * passes in. Sizes come from the pixel screen width the caller supplies, images are requested
 * through the ImageLoader singleton, and colors are JSON strings given to Color.parseColor.
 * Tappable elements are wired through OnClick, which maps a numeric link_type and a link_value to
 * an Intent for one of six activities; OnitemClick does the same mapping at once for widgets that
 * have their own item callbacks. The Activity held by the instance is both the inflation context
 * and the starter of those activities.
 */
package com.priverix.ecampus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.ecampus.R;
import com.priverix.ecampus.activity.AppPageActivity;
import com.priverix.ecampus.activity.ChildClassActivity;
import com.priverix.ecampus.activity.ResActivity;
import com.priverix.ecampus.activity.ResListActivity;
import com.priverix.ecampus.activity.ShopActvitiy;
import com.priverix.ecampus.activity.maintabs.Child_Activity;
import com.priverix.ecampus.view.AdvertInfo;
import com.priverix.ecampus.view.AutoTextView;
import com.priverix.ecampus.view.CountDownView;
import com.priverix.ecampus.view.FocusMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUtils {
	
	/**
	 * Activity used for inflation, for views built in code and as the context that starts linked
	 * activities. Every instance method reads it, so it must be set through the constructor before
	 * any GetView call.
	 */
	Activity mContext ;
	
	public ViewUtils(Activity mContext)
	{
		this.mContext = mContext;
	}

	
	//3个带图片控件
	public  void GetView1(JSONObject jsonObject,LinearLayout lt,int mScreenWidth) throws JSONException
	{
		// Shows up to three image cells in one row and ignores later items. Each used item must
		// hold picurl, title, countdown, link_value and link_type, or org.json throws
		// JSONException. Because addView runs last, a failed section is never added to lt.
		JSONArray content = jsonObject.getJSONArray("content");
		View view = LayoutInflater.from(mContext).inflate(R.layout.inflater_home_view1, null);
		View lt1 = 	view.findViewById(R.id.lt1);
		 View lt2 = view.findViewById(R.id.lt2);
		 View lt3 = view.findViewById(R.id.lt3);
		 
		// All three cells are sized even when content has fewer items. With a 720 px screen each
		// cell becomes a 240 x 240 square; integer division truncates, so a 719 px screen gives
		// 239.
		ViewGroup.LayoutParams param = new LayoutParams(mScreenWidth / 3 , mScreenWidth / 3); 
		lt1.setLayoutParams(param);
		lt2.setLayoutParams(param);
		lt3.setLayoutParams(param);
		// Each block runs only if the array holds that many items, so an empty array adds the row
		// with no images or links. Cells without an item keep the visibility set in the layout
		// file.
		if (content.length() >= 1) {
			
			view.findViewById(R.id.lt1).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(0).getString("picurl"), (ImageView)view.findViewById(R.id.img1),false,400);
			TextView t1 = (TextView) view.findViewById(R.id.text1);
			String text1 =  content.getJSONObject(0).getString("title");
			// An empty title leaves the text view untouched instead of showing a blank label.
			if(!text1.equals(""))
			{
				t1.setVisibility(View.VISIBLE);
				t1.setText(text1);
			}
			CountDownView cv = (CountDownView) view.findViewById(R.id.countdown1);
			// The countdown is read with getLong, which also accepts a numeric string in the JSON.
			cv.setTime(content.getJSONObject(0).getLong("countdown"));
			 // The whole cell, not just the image, receives the click; nothing is attached when
			 // link_value is empty.
			 OnClick(mContext, view.findViewById(R.id.lt1),
			 content.getJSONObject(0).getString("link_value"),content.getJSONObject(0).getString("title"),content.getJSONObject(0).getInt("link_type"));
		}
		if (content.length() >= 2) {
			view.findViewById(R.id.lt2).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(1).getString("picurl"), (ImageView)view.findViewById(R.id.img2),false,400);
			TextView t2 = (TextView) view.findViewById(R.id.text2);
			String text2 =  content.getJSONObject(1).getString("title");
			if(!text2.equals(""))
			{
				t2.setVisibility(View.VISIBLE);
				t2.setText(text2);
			}
			CountDownView cv = (CountDownView) view.findViewById(R.id.countdown2);
			cv.setTime(content.getJSONObject(1).getLong("countdown"));
			 OnClick(mContext, view.findViewById(R.id.lt2),
			 content.getJSONObject(1).getString("link_value"),content.getJSONObject(1).getString("title"),content.getJSONObject(1).getInt("link_type"));
		}
		if (content.length() >= 3) {
			view.findViewById(R.id.lt3).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(2).getString("picurl"), (ImageView)view.findViewById(R.id.img3),false,400);
			TextView t3 = (TextView) view.findViewById(R.id.text3);
			String text3 =  content.getJSONObject(2).getString("title");
			if(!text3.equals(""))
			{
				t3.setVisibility(View.VISIBLE);
				t3.setText(text3);
			}
			CountDownView cv = (CountDownView) view.findViewById(R.id.countdown3);
			cv.setTime(content.getJSONObject(2).getLong("countdown"));
			 OnClick(mContext, view.findViewById(R.id.lt3),
			 content.getJSONObject(2).getString("link_value"),content.getJSONObject(2).getString("title"),content.getJSONObject(2).getInt("link_type"));
		}
		
		lt.addView(view);
	}
	/**
	 * 带标题的商品控件（最多3个）
	 * @param jsonObject
	 * @param lt
	 * @param style 2或3，决定使用的布局
	 * @throws JSONException
	 */
	public  void GetView2or3(JSONObject jsonObject,LinearLayout lt,int style) throws JSONException
	{
		// Style 2 selects inflater_home_view2 and any other value falls back to
		// inflater_home_view3, so an unexpected style silently gets the third layout.
		JSONArray content = jsonObject.getJSONArray("content");
		 View view;
		 
		 if(style == 2){
		
		  view = LayoutInflater.from(mContext).inflate(R.layout.inflater_home_view2,
				 null);
		 }
		 else
		 {
			  view =  LayoutInflater.from(mContext).inflate(R.layout.inflater_home_view3,
					 null);
		 }
		 
		 if (content.length() >= 1) {
			 
			 ImageLoader.getInstance().DisplayImage(content.getJSONObject(0).getString("picurl"), (ImageView)view.findViewById(R.id.img1),false,400);
			 
			 ((TextView) view.findViewById(R.id.text1)).setText(content.getJSONObject(0).getString("title"));
			 // An empty description clears the price line instead of showing the currency sign
			 // alone; otherwise a value of "12.5" is shown as "￥12.5".
			 if(content.getJSONObject(0).getString("description").equals(""))
			 {
				 ((TextView)view.findViewById(R.id.text1_)).setText("");
			 }
			 else
			 {
				 ((TextView)view.findViewById(R.id.text1_)).setText("￥"+content.getJSONObject(0).getString("description"));
			 }
			 // The old price gets the same empty check and prefix, and is then drawn struck
			 // through. Paint.setFlags replaces the paint's flags with just strike-through and
			 // anti-alias, so other flags on that paint are dropped.
			 if(content.getJSONObject(0).getString("old_price").equals(""))
			 {
				 ((TextView)view.findViewById(R.id.text1__)).setText("");
			 }
			 else
			 {
				 ((TextView)view.findViewById(R.id.text1__)).setText("￥"+content.getJSONObject(0).getString("old_price"));
			 }
			 ((TextView)view.findViewById(R.id.text1__)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
			 OnClick(mContext, view.findViewById(R.id.lt1),
			 content.getJSONObject(0).getString("link_value"),content.getJSONObject(0).getString("title"),content.getJSONObject(0).getInt("link_type"));
		}
		if (content.length() >= 2) {
			
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(1).getString("picurl"), (ImageView)view.findViewById(R.id.img2),false,400);
			((TextView) view.findViewById(R.id.text2)).setText(content.getJSONObject(1).getString("title"));
			if(content.getJSONObject(1).getString("description").equals(""))
			 {
				 ((TextView)view.findViewById(R.id.text2_)).setText("");
			 }
			 else
			 {
			 ((TextView)view.findViewById(R.id.text2_)).setText("￥"+content.getJSONObject(1).getString("description"));
			 }
			 if(content.getJSONObject(1).getString("old_price").equals(""))
			 {
				 ((TextView)view.findViewById(R.id.text2__)).setText("");
			 }
			 else
			 {
			 ((TextView)view.findViewById(R.id.text2__)).setText("￥"+content.getJSONObject(1).getString("old_price"));
			 }
			 ((TextView)view.findViewById(R.id.text2__)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
			 OnClick(mContext, view.findViewById(R.id.lt2),
			 content.getJSONObject(1).getString("link_value"),content.getJSONObject(1).getString("title"),content.getJSONObject(1).getInt("link_type"));
		}
		if (content.length() >= 3) {
			
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(2).getString("picurl"), (ImageView)view.findViewById(R.id.img3),false,400);
			((TextView) view.findViewById(R.id.text3)).setText(content.getJSONObject(2).getString("title"));
			if(content.getJSONObject(2).getString("description").equals(""))
			 {
				 ((TextView)view.findViewById(R.id.text3_)).setText("");
			 }
			 else
			 {
			 ((TextView)view.findViewById(R.id.text3_)).setText("￥"+content.getJSONObject(2).getString("description"));
			 }
			 if(content.getJSONObject(2).getString("old_price").equals(""))
			 {
				 ((TextView)view.findViewById(R.id.text3__)).setText("");
			 }
			 else
			 {
			 ((TextView)view.findViewById(R.id.text3__)).setText("￥"+content.getJSONObject(2).getString("old_price"));
			 }
			 ((TextView)view.findViewById(R.id.text3__)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
			 OnClick(mContext, view.findViewById(R.id.lt3),
			 content.getJSONObject(2).getString("link_value"),content.getJSONObject(2).getString("title"),content.getJSONObject(2).getInt("link_type"));
		}
		
		
		lt.addView(view);
	}
	
	//6个带标题控件
	public  void GetView4(JSONObject jsonObject,LinearLayout lt) throws JSONException
	{
		// Fills up to six tiles, each with an image, a title and a description. Unlike
		// GetView2or3, the description is shown as-is, with no currency prefix and no empty check,
		// and images are requested with 300 rather than 400 as the last argument.
		JSONArray content = jsonObject.getJSONArray("content");
		
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.inflater_home_view4,
				 null);
		
		// Items beyond the sixth are ignored. Slots without an item stay as inflated, with no
		// image, text or click listener.
		if (content.length() >= 1) {
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(0).getString("picurl"), (ImageView)view.findViewById(R.id.img1),false,300);
			((TextView) view.findViewById(R.id.text1)).setText(content.getJSONObject(0).getString("title"));
			((TextView) view.findViewById(R.id.text1_)).setText(content.getJSONObject(0).getString("description"));
			
			 OnClick(mContext, view.findViewById(R.id.lt1),
			 content.getJSONObject(0).getString("link_value"),content.getJSONObject(0).getString("title"),content.getJSONObject(0).getInt("link_type"));
		}
		if (content.length() >= 2) {
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(1).getString("picurl"), (ImageView)view.findViewById(R.id.img2),false,300);
			((TextView) view.findViewById(R.id.text2)).setText(content.getJSONObject(1).getString("title"));
			((TextView) view.findViewById(R.id.text2_)).setText(content.getJSONObject(1).getString("description"));
			
			 OnClick(mContext, view.findViewById(R.id.lt2),
			 content.getJSONObject(1).getString("link_value"),content.getJSONObject(1).getString("title"),content.getJSONObject(1).getInt("link_type"));
		}
		if (content.length() >= 3) {
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(2).getString("picurl"), (ImageView)view.findViewById(R.id.img3),false,300);
			((TextView) view.findViewById(R.id.text3)).setText(content.getJSONObject(2).getString("title"));
			((TextView) view.findViewById(R.id.text3_)).setText(content.getJSONObject(2).getString("description"));
			
			 OnClick(mContext, view.findViewById(R.id.lt3),
			 content.getJSONObject(2).getString("link_value"),content.getJSONObject(2).getString("title"),content.getJSONObject(2).getInt("link_type"));
		}
		if (content.length() >= 4) {
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(3).getString("picurl"), (ImageView)view.findViewById(R.id.img4),false,300);
			((TextView) view.findViewById(R.id.text4)).setText(content.getJSONObject(3).getString("title"));
			((TextView) view.findViewById(R.id.text4_)).setText(content.getJSONObject(3).getString("description"));
			
			 OnClick(mContext, view.findViewById(R.id.lt4),
			 content.getJSONObject(3).getString("link_value"),content.getJSONObject(3).getString("title"),content.getJSONObject(3).getInt("link_type"));
		}
		if (content.length() >= 5) {
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(4).getString("picurl"), (ImageView)view.findViewById(R.id.img5),false,300);
			((TextView) view.findViewById(R.id.text5)).setText(content.getJSONObject(4).getString("title"));
			((TextView) view.findViewById(R.id.text5_)).setText(content.getJSONObject(4).getString("description"));
			
			 OnClick(mContext, view.findViewById(R.id.lt5),
			 content.getJSONObject(4).getString("link_value"),content.getJSONObject(4).getString("title"),content.getJSONObject(4).getInt("link_type"));
		}
		if (content.length() >= 6) {
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(5).getString("picurl"), (ImageView)view.findViewById(R.id.img6),false,300);
			((TextView) view.findViewById(R.id.text6)).setText(content.getJSONObject(5).getString("title"));
			((TextView) view.findViewById(R.id.text6_)).setText(content.getJSONObject(5).getString("description"));
			
			 OnClick(mContext, view.findViewById(R.id.lt6),
			 content.getJSONObject(5).getString("link_value"),content.getJSONObject(5).getString("title"),content.getJSONObject(5).getInt("link_type"));
		}
		
	
		lt.addView(view);
	}
	/**
	 * 类型5、6的控件：标题栏、大图和最多6个文字按钮，style决定使用的布局
	 * @param jsonObject
	 * @param lt
	 * @param mScreenWidth
	 * @param style
	 * @throws JSONException
	 */
	public  void GetView5or6(JSONObject jsonObject,LinearLayout lt,int mScreenWidth,int style) throws JSONException
	{
		// title_color is read once and reused for the title bar background and for every text
		// button's selector. Color.parseColor throws IllegalArgumentException for an empty or
		// malformed value such as "#12345", so this block needs a valid color string.
		String color = jsonObject.getString("title_color");
		 
		View view;
		// Style 5 picks inflater_home_view5; every other value, including 6, picks
		// inflater_home_view6.
		if(style == 5)
		{
			view =  LayoutInflater.from(mContext).inflate(R.layout.inflater_home_view5,
					 null);
		}
		else
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.inflater_home_view6,
					 null);
		}
		ImageView img = (ImageView) view.findViewById(R.id.img1);
		// On a 720 px screen the large picture becomes 240 x 240, and the title bar and both
		// button rows become 80 px high (720 / 9).
		ViewGroup.LayoutParams param = new LayoutParams(mScreenWidth/3, mScreenWidth/3);
		img.setLayoutParams(param);
		
		ViewGroup.LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, mScreenWidth/9);
		view.findViewById(R.id.lt).setLayoutParams(param1);
		ViewGroup.LayoutParams param2 = new LayoutParams(LayoutParams.MATCH_PARENT, mScreenWidth/9);
		view.findViewById(R.id.lt2).setLayoutParams(param2);
		view.findViewById(R.id.lt3).setLayoutParams(param2);
		
		((TextView)view.findViewById(R.id.text)).setText(jsonObject.getString("title"));
		ImageView img1 = (ImageView) view.findViewById(R.id.img);
		String img1_url = jsonObject.getString("title_logo");
		// The title logo is only made visible and loaded when its URL is non-empty.
		if(!img1_url.equals(""))
		{
			img1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().DisplayImage(img1_url , img1,false,200);
		}
		view.findViewById(R.id.lt).setBackgroundColor(Color.parseColor(color));
		ImageLoader.getInstance().DisplayImage(jsonObject.getString("picurl") , img,false,400);
		
		// The title bar and the large picture have separate link pairs (title_link_* and
		// pic_link_*). Both pass the block title, which only link type 2 uses.
		OnClick(mContext, view.findViewById(R.id.lt),
				 jsonObject.getString("title_link_value"),jsonObject.getString("title"),jsonObject.getInt("title_link_type"));
		OnClick(mContext, view.findViewById(R.id.img1),
				 jsonObject.getString("pic_link_value"),jsonObject.getString("title"),jsonObject.getInt("pic_link_type"));
		
		JSONArray  content = jsonObject.getJSONArray("content");
		// Up to six text buttons are filled. newSelector2 is called once per button, so no two
		// views share one drawable object.
		if(content.length() >= 1)
		{
			view.findViewById(R.id.text1).setBackgroundDrawable(newSelector2(color));
			((TextView)view.findViewById(R.id.text1)).setText(content.getJSONObject(0).getString("title"));
			 OnClick(mContext, view.findViewById(R.id.text1),
			 content.getJSONObject(0).getString("link_value"),content.getJSONObject(0).getString("title"),content.getJSONObject(0).getInt("link_type"));
		}
		if(content.length() >= 2)
		{
			view.findViewById(R.id.text2).setBackgroundDrawable(newSelector2(color));
			((TextView)view.findViewById(R.id.text2)).setText(content.getJSONObject(1).getString("title"));
			 OnClick(mContext, view.findViewById(R.id.text2),
			 content.getJSONObject(1).getString("link_value"),content.getJSONObject(1).getString("title"),content.getJSONObject(1).getInt("link_type"));
		}
		if(content.length() >= 3)
		{
			view.findViewById(R.id.text3).setBackgroundDrawable(newSelector2(color));
			((TextView)view.findViewById(R.id.text3)).setText(content.getJSONObject(2).getString("title"));
			 OnClick(mContext, view.findViewById(R.id.text3),
			 content.getJSONObject(2).getString("link_value"),content.getJSONObject(2).getString("title"),content.getJSONObject(2).getInt("link_type"));
		}
		if(content.length() >= 4)
		{
			view.findViewById(R.id.text4).setBackgroundDrawable(newSelector2(color));
			((TextView)view.findViewById(R.id.text4)).setText(content.getJSONObject(3).getString("title"));
			 OnClick(mContext, view.findViewById(R.id.text4),
			 content.getJSONObject(3).getString("link_value"),content.getJSONObject(3).getString("title"),content.getJSONObject(3).getInt("link_type"));
		}
		if(content.length() >= 5)
		{
			view.findViewById(R.id.text5).setBackgroundDrawable(newSelector2(color));
			((TextView)view.findViewById(R.id.text5)).setText(content.getJSONObject(4).getString("title"));
			 OnClick(mContext, view.findViewById(R.id.text5),
			 content.getJSONObject(4).getString("link_value"),content.getJSONObject(4).getString("title"),content.getJSONObject(4).getInt("link_type"));
		}
		if(content.length() >= 6)
		{
			view.findViewById(R.id.text6).setBackgroundDrawable(newSelector2(color));
			((TextView)view.findViewById(R.id.text6)).setText(content.getJSONObject(5).getString("title"));
			 OnClick(mContext, view.findViewById(R.id.text6),
			 content.getJSONObject(5).getString("link_value"),content.getJSONObject(5).getString("title"),content.getJSONObject(5).getInt("link_type"));
		}

		lt.addView(view);
	}
	 /**
     * 动态设置textview selector功能
     * @param color
     * @return
     */
    public static StateListDrawable newSelector2(String color) {
		// Builds two drawables of the same color. pd1 becomes a 2 px outline for the normal look
		// and pd2 stays filled for the pressed look; both get 5 px padding and a 0.1 px corner
		// radius.
		PaintDrawable pd1 = new PaintDrawable(Color.parseColor(color));
		PaintDrawable pd2 = new PaintDrawable(Color.parseColor(color));
		
		pd1.getPaint().setStyle(Paint.Style.STROKE);
		pd1.getPaint().setStrokeWidth(2);
		pd1.setCornerRadius(0.1f);
		pd1.setPadding(5, 5, 5, 5);
		pd2.setCornerRadius(0.1f);
		pd2.setPadding(5, 5, 5, 5);
		
		// StateListDrawable uses the first state set that matches. The pressed-and-enabled entry
		// must therefore come before the plain enabled one, and the empty set comes last as the
		// fallback for disabled views; reordering them would hide the pressed fill.
		StateListDrawable bg = new StateListDrawable();

		bg.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled}, pd2);
		bg.addState(new int[] { android.R.attr.state_enabled}, pd1);
		bg.addState(new int[] {  }, pd1);
		return bg;
    }
	/**
	 * 带图标和倒计时的标题栏
	 * @throws JSONException 
	 */
	public  void GetView7(JSONObject jsonObject,LinearLayout lt) throws JSONException
	{
		
		// Builds a title bar with an optional logo, a title, a countdown widget that also carries
		// a right-hand title, and an optional subtitle.
		View view = LayoutInflater.from(mContext).inflate(R.layout.inflater_home_view7,
				 null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		String url = jsonObject.getString("logo");
		// An empty logo URL sets the image to GONE so it takes no space; otherwise the logo is
		// loaded.
		if(url.equals(""))
		{
			img.setVisibility(View.GONE);
		}
		else
		{
			ImageLoader.getInstance().DisplayImage(url, img, false, 200);
		}
		((TextView)view.findViewById(R.id.text)).setText(jsonObject.getString("title"));
		((TextView)view.findViewById(R.id.text)).setTextColor(Color.parseColor((jsonObject.getString("title_color").equals(""))? "#ffffff":jsonObject.getString("title_color")));
		((CountDownView)view.findViewById(R.id.countdown)).setTitle(jsonObject.getString("right_title"));
		((CountDownView)view.findViewById(R.id.countdown)).setTitleColor((jsonObject.getString("title_color").equals(""))? "#ffffff":jsonObject.getString("right_title_link_olor"));
		((CountDownView)view.findViewById(R.id.countdown)).setTime(jsonObject.getLong("countdown"));		
		 // The tap target is the countdown widget, using the right_title_link_* pair while passing
		 // the main title as title.
		 OnClick(mContext, view.findViewById(R.id.countdown),
				 jsonObject.getString("right_title_link_value"),jsonObject.getString("title"),jsonObject.getInt("right_title_link_type"));
		// The subtitle keeps its inflated state unless sub_title is non-empty.
		if(!jsonObject.getString("sub_title").equals(""))
		{
			view.findViewById(R.id.text1).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.text1)).setText(jsonObject.getString("sub_title"));
		}
		lt.addView(view);
	}
	
	/**
	 * Attaches a listener that starts an activity chosen by type when the view is tapped. Type 1
	 * opens Child_Activity with http_url, 2 ChildClassActivity with cid and name, 3 ResActivity
	 * with aid, 4 ResListActivity with a numeric cid, 5 ShopActvitiy with a numeric shop_id, and 6
	 * AppPageActivity with pageid. value must be non-null; an empty value attaches nothing, so the
	 * view keeps any earlier listener.
	 */
	public static void OnClick(final Context context, final View view,final String value,final String title,final int type) {
		
		// An empty value means no link. Types outside 1 to 6 still get a listener, but it does
		// nothing when tapped.
		if(!value.equals(""))
		{
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// type, value and title are captured when the listener is bound, so a tap
					// never re-reads the JSON.
					switch (type) {
					case 1://网页
						Intent it = new Intent(context,
								Child_Activity.class);
						it.putExtra("http_url",
								value);
						context.startActivity(it);
						break;
					case 2:
						Intent it1 = new Intent(context,
								ChildClassActivity.class);
						it1.putExtra("cid", value);
						it1.putExtra("name", title);
						context.startActivity(it1);
						break;
					case 3:
						Intent it2 = new Intent(context,
								ResActivity.class);
						it2.putExtra("aid", value);
						context.startActivity(it2);
						break;
					case 4:
						Intent it3 = new Intent(context,
								ResListActivity.class);
						
						// Integer.parseInt runs at tap time, so a non-numeric value such as "a12"
						// throws NumberFormatException inside onClick rather than while the
						// section is built. cat_name is sent as an empty string.
						it3.putExtra("cid", Integer.parseInt(value));
						it3.putExtra("cat_name", "");
						context.startActivity(it3);
						break;
					case 5:
						Intent it4 = new Intent(context,ShopActvitiy.class);
						it4.putExtra("shop_id",Integer.parseInt(value));
						context.startActivity(it4);
					break;
					case 6:
						Intent it5 = new Intent(context,AppPageActivity.class);
							it5.putExtra("pageid", value);
							context.startActivity(it5);
							break;
					default:
						break;
					}
				}
			});
		}
		

	}
	
	/**
	 * 资源历史控件（最多4项）
	 * 
	 * @param content
	 * @param lt
	 */
	public  void GetView8(JSONArray content, LinearLayout lt) throws JSONException {

		
		// Receives the history array itself rather than a block object and reads the his_* keys.
		// Every entry links as type 3 with his_aid, so title is passed as null; OnClick only uses
		// title for type 2.
		View view = LayoutInflater.from(mContext).inflate(R.layout.inflater_home_view8,
				 null);
		
		// Shows up to four entries, and each entry that is present has its cell made visible.
		if (content.length() >= 1) {
			
			view.findViewById(R.id.lt1).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(0).getString("his_picurl"), (ImageView)view.findViewById(R.id.img1),false,400);
			((TextView) view.findViewById(R.id.text1)).setText(content.getJSONObject(0).getString("his_subject"));
			 OnClick(mContext, view.findViewById(R.id.lt1),
			 content.getJSONObject(0).getString("his_aid"),null,3);
		}
		if (content.length() >= 2) {
			view.findViewById(R.id.lt2).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(1).getString("his_picurl"), (ImageView)view.findViewById(R.id.img2),false,400);
			((TextView) view.findViewById(R.id.text2)).setText(content.getJSONObject(1).getString("his_subject"));
			 OnClick(mContext, view.findViewById(R.id.lt2),
			 content.getJSONObject(1).getString("his_aid"),null,3);
		}
		if (content.length() >= 3) {
			view.findViewById(R.id.lt3).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(2).getString("his_picurl"), (ImageView)view.findViewById(R.id.img3),false,400);
			((TextView) view.findViewById(R.id.text3)).setText(content.getJSONObject(2).getString("his_subject"));
			 OnClick(mContext, view.findViewById(R.id.lt3),
			 content.getJSONObject(2).getString("his_aid"),null,3);
		}
		if (content.length() >= 4) {
			view.findViewById(R.id.lt4).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(3).getString("his_picurl"), (ImageView)view.findViewById(R.id.img4),false,400);
			((TextView) view.findViewById(R.id.text4)).setText(content.getJSONObject(3).getString("his_subject"));
			 OnClick(mContext, view.findViewById(R.id.lt4),
			 content.getJSONObject(3).getString("his_aid"),null,3);
		}
		
		lt.addView(view);
	}
	
	/**
	 * Shows up to three image tiles without text, the first twice the size of the other two.
	 * Clicks go to the cell containers lt1 to lt3 captured below.
	 */
	public  void GetView21(JSONObject jsonObject,LinearLayout lt,int mScreenWidth) throws JSONException
	{
		JSONArray content = jsonObject.getJSONArray("content");
		View view = LayoutInflater.from(mContext).inflate(R.layout.inflater_home_view21, null);
		View lt1 = 	view.findViewById(R.id.lt1);
		View lt2 = view.findViewById(R.id.lt2);
		 View lt3 = view.findViewById(R.id.lt3);
		 
		// On a 720 px screen lt1 is 480 x 480 (720 / 3 = 240, times 2) and lt2 and lt3 are 240 x
		// 240. Dividing before multiplying keeps the large cell exactly twice a small one: a 719
		// px screen gives 239 * 2 = 478.
		ViewGroup.LayoutParams param = new LayoutParams(mScreenWidth / 3*2 , mScreenWidth / 3 *2); 
		lt1.setLayoutParams(param);
		
		ViewGroup.LayoutParams param1 = new LayoutParams(mScreenWidth / 3 , mScreenWidth / 3); 
		lt2.setLayoutParams(param1);
		lt3.setLayoutParams(param1);
	
		if (content.length() >= 1) {
			
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(0).getString("picurl"), (ImageView)view.findViewById(R.id.img1),false,400);
			
			 OnClick(mContext, lt1,
			 content.getJSONObject(0).getString("link_value"),content.getJSONObject(0).getString("title"),content.getJSONObject(0).getInt("link_type"));
		}
		if (content.length() >= 2) {
			
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(1).getString("picurl"), (ImageView)view.findViewById(R.id.img2),false,400);
			
			 OnClick(mContext,lt2 ,
			 content.getJSONObject(1).getString("link_value"),content.getJSONObject(1).getString("title"),content.getJSONObject(1).getInt("link_type"));
		}
		if (content.length() >= 3) {
			ImageLoader.getInstance().DisplayImage(content.getJSONObject(2).getString("picurl"), (ImageView)view.findViewById(R.id.img3),false,400);
			 OnClick(mContext, lt3,
			 content.getJSONObject(2).getString("link_value"),content.getJSONObject(2).getString("title"),content.getJSONObject(2).getInt("link_type"));
		}
		
		lt.addView(view);
	}
	
	

	/**按坐标排列的图片控件
	 * @param jsonObject
	 * @param lt
	 * @param mScreenWidth
	 * @throws JSONException
	 */
	public  void GetView22(JSONObject jsonObject,LinearLayout lt,int mScreenWidth) throws JSONException
	{
		// Places images at absolute positions given in a design space 640 units wide, scaling
		// every coordinate and size by mScreenWidth / 640.
		RelativeLayout rl = new RelativeLayout(mContext);
		int padding = DisplayUtil.dip2px(mContext, 3); 
		rl.setPadding(0, 0, 0, padding);
		// The container height adds the bottom padding so the scaled content keeps its full
		// height. For example, width 640 and height 200 on a 720 px screen give 720 x 225 plus 3
		// dp. Multiplying first keeps precision: 100 * 721 / 640 gives 112.
		ViewGroup.LayoutParams param = new LayoutParams(jsonObject.getInt("width") * mScreenWidth / 640 , jsonObject.getInt("height") * mScreenWidth / 640 + padding); 
		rl.setLayoutParams(param);
		JSONArray content = jsonObject.getJSONArray("content");
		// Each item becomes its own ImageView. The placeholder drawable is set before the load is
		// requested, and FIT_XY stretches the picture to the scaled box.
		for (int i = 0; i < content.length(); i++) {
			JSONObject json = content.getJSONObject(i);
			ImageView img = new ImageView(mContext);
			
			img.setImageResource(R.drawable.img_default);
			ImageLoader.getInstance().DisplayImage(json.getString("picurl"), img,false,400);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// 设置图片显示区域大小
			int image_x = json.getInt("x") * mScreenWidth / 640;
			int image_y = json.getInt("y") * mScreenWidth / 640;
			RelativeLayout.LayoutParams wmParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// x and y become the left and top margins inside the RelativeLayout, so items whose
			// boxes overlap are drawn over each other. The scaled width and height then replace
			// WRAP_CONTENT.
			wmParams.setMargins(image_x, image_y, 0, 0);
			wmParams.width = json.getInt("width") * mScreenWidth / 640;
			wmParams.height = json.getInt("height") * mScreenWidth / 640;
			 OnClick(mContext, img,
			 json.getString("link_value"),json.getString("title"),json.getInt("link_type"));
			// 将ImageView添加到布局完成显示
			rl.addView(img, wmParams);
		}
		// The container is added only after every item is built, so a JSONException in any item
		// leaves lt unchanged.
		lt.addView(rl);
	}
	
	/**
	 * Turns each content item into an AdvertInfo holding picurl, link_type and link_value, then
	 * hands the list to the FocusMap. It also enables automatic sliding and routes item taps
	 * through OnitemClick with an empty title.
	 */
	public  void GetView24(JSONObject jsonObject,LinearLayout lt,int mScreenWidth) throws JSONException
	{
		final FocusMap focusMap = new FocusMap(mContext);
		JSONArray content = jsonObject.getJSONArray("content");
		ArrayList<AdvertInfo> advInfos = new ArrayList<AdvertInfo>();
		for(int i = 0; i < content.length(); i++){
			AdvertInfo info = new AdvertInfo();
			JSONObject jsonObject1 = content.getJSONObject(i);
			info.src = jsonObject1.getString("picurl");
			info.link_type = jsonObject1.getInt("link_type");
			info.link_value = jsonObject1.getString("link_value");
			advInfos.add(info);
		}
		focusMap.setAdapter(advInfos);
		
		focusMap.setAutomaticsliding(true);

		  
		focusMap.setOnItemClickListener(new FocusMap.OnItemClickListener(){
		 @Override
		 public void onItemClick(int position,Object object) {
			// The tapped item is looked up from the FocusMap by position at click time, so the
			// link data comes from the AdvertInfo objects built above.
			OnitemClick(mContext, focusMap.getItem(position).link_value, "", focusMap.getItem(position).link_type);
		 }
		});

		// mScreenWidth is not used here; the FocusMap is added with whatever default layout params
		// lt assigns.
		lt.addView(focusMap);
	
	}
	
	
	 
	//动态应用菜单
	public  void GetView25(JSONObject jsonObject,LinearLayout lt,int mScreenWidth,View.OnClickListener addListener) throws JSONException
	{
		// Inflates the app menu container and lets getView fill its applt row from the content
		// array, binding addListener to the trailing add cell.
		View v = LayoutInflater.from(mContext).inflate(R.layout.applt,
				 null);
		JSONArray content = jsonObject.getJSONArray("content");
		getView((LinearLayout)v.findViewById(R.id.applt),content,mScreenWidth,addListener);
		lt.addView(v);
		
	}
	
	/**
	 * 公告条
	 * @param jsonObject
	 * @param lt
	 * @param mScreenWidth
	 * @throws JSONException
	 */
	public  void GetView26(final JSONObject jsonObject,LinearLayout lt,int mScreenWidth) throws JSONException
	{
		// Builds one horizontal bar in a design space 320 units wide. For every content item it
		// appends an image and then a scrolling-text widget, all in the same row.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT
				, LayoutParams.WRAP_CONTENT));
		// gap is the vertical margin above and below each child, scaled like the other sizes: gap
		// 5 on a 720 px screen gives 5 * 720 / 320 = 11 (11.25 truncated).
		int gap = jsonObject.getInt("gap") * mScreenWidth /320 ;
		layout.setGravity(Gravity.CENTER_VERTICAL);
		JSONArray content = jsonObject.getJSONArray("content");
		for (int i = 0; i < content.length(); i++) {
			final JSONObject jsonObject1 = content.getJSONObject(i);
			ImageView img = new ImageView(mContext);
			
			img.setImageResource(R.drawable.img_default);
			ImageLoader.getInstance().DisplayImage(jsonObject1.getString("picurl"), img,false,400);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// 设置图片显示区域大小
			int image_x = jsonObject1.getInt("x") * mScreenWidth / 320;
			LinearLayout.LayoutParams wmParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The children flow horizontally, so x acts only as a left margin. It offsets the
			// image from the previous child, not from the bar's edge.
			wmParams.setMargins(image_x, gap, 0, gap);
			wmParams.width = jsonObject1.getInt("width") * mScreenWidth / 320;
			wmParams.height = jsonObject1.getInt("height") * mScreenWidth / 320;
			// 将ImageView添加到布局完成显示
			layout.addView(img, wmParams);
			
			// The background is set inside the loop, so with several items the bg_color of the
			// last one wins.
			layout.setBackgroundColor(Color.parseColor(jsonObject1.getString("bg_color")));
			AutoTextView atv = new AutoTextView(mContext);
			atv.setTextColor(jsonObject1.getString("font_color"));
			atv.setTextSize(jsonObject1.getInt("font_size"));
			ArrayList<String> arrayList = new ArrayList<String>();
			// Subjects are copied in array order, so a position reported by the widget maps to the
			// same index in notice. The click handler relies on this to re-read that notice's
			// link_type and link_value.
			final JSONArray array = jsonObject1.getJSONArray("notice");
			for(int j=0;j<array.length();j++)
			{
				arrayList.add(array.getJSONObject(j).getString("subject"));
			}
			atv.setTextAuto(arrayList);
			atv.setOnItemClickListener(new AutoTextView.onItemClickListener() {
				
            	@Override
            	public void onItemClick(int position) {
            		
            		try {
            			JSONObject item = array.getJSONObject(position);
            			OnitemClick(mContext, item.getString("link_value"), item.getString("subject"), item.getInt("link_type"));
            		} catch (JSONException e) {
            			// A missing key in the tapped notice only prints a stack trace, and the
            			// tap does nothing.
            			e.printStackTrace();
            		}
            	}
            });
			LinearLayout.LayoutParams wmParams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			
			// The left padding of 3 is in raw pixels, while the top and bottom use the scaled gap.
			atv.setPadding(3, gap, 0, gap);
			layout.addView(atv,wmParams1);
			
		}
		lt.addView(layout);
	}
	
    /**
     * Does the same type-to-activity mapping as OnClick but starts the activity immediately, for
     * widgets that report taps through their own item callbacks. value must be non-null, and types
     * 4 and 5 need a numeric value or Integer.parseInt throws NumberFormatException.
     */
    public static void OnitemClick(final Context context,final String value,final String title,int type)
    {
    	if(!value.equals(""))
    	{
    	switch (type) {
		case 1://网页
			Intent it = new Intent(context,
					Child_Activity.class);
			it.putExtra("http_url",
					value);
			context.startActivity(it);
			break;
		case 2:
			Intent it1 = new Intent(context,
					ChildClassActivity.class);
			it1.putExtra("cid", value);
			it1.putExtra("name", title);
			context.startActivity(it1);
			break;
		case 3:
			Intent it2 = new Intent(context,
					ResActivity.class);
			it2.putExtra("aid", value);
			context.startActivity(it2);
			break;
		case 4:
			Intent it3 = new Intent(context,
					ResListActivity.class);
			
			it3.putExtra("cid", Integer.parseInt(value));
			it3.putExtra("cat_name", "");
			context.startActivity(it3);
			break;
		case 5:
			Intent it4 = new Intent(context,ShopActvitiy.class);
			it4.putExtra("shop_id",Integer.parseInt(value));
			context.startActivity(it4);
		break;
		case 6:
			Intent it5 = new Intent(context,AppPageActivity.class);
				it5.putExtra("pageid", value);
				context.startActivity(it5);
				break;
		default:
			break;
    	}
    	}
    	
    }
    
    
   
    
    	/**
    	 * Adds one cell per app plus a final add cell to lt. The loop runs mDatas.length() + 1
    	 * times, and the last index builds the add cell.
    	 */
    	private  void getView(LinearLayout lt,JSONArray mDatas,int mScreenWidth,View.OnClickListener addListener) {
		
	
		// 每行最多按4项分配宽度，最后一项为"添加应用"按钮
		int length = 4;
		// With fewer than four apps, the width is divided by the number of cells: 2 apps give
		// length 3, so each cell on a 720 px screen is (720 - 20) / 3 = 233 px wide. From four
		// apps on, length stays 4, so 5 apps plus the add cell make six cells of 175 px each.
		if(mDatas.length()<4)
		{
			length = mDatas.length()+1;
		}
 
		for (int i = 0; i < mDatas.length()+1; i++) {
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.home_grid_item, null);
			// Icons are squares a sixth of the screen width, 120 px on a 720 px screen.
			ViewGroup.LayoutParams param = new LayoutParams(mScreenWidth/6, mScreenWidth/6); 
			ImageView img = (ImageView) view.findViewById(R.id.img);
		
			TextView text = (TextView) view.findViewById(R.id.text);
			img.setLayoutParams(param);
			// The add cell is labelled with the add-app text and uses the caller's listener
			// directly, so a null addListener leaves it without click handling.
			if (i == mDatas.length()) {
				img.setImageResource(R.drawable.btn_add_icon);
				
				text.setText("添加应用");
				view.setOnClickListener(addListener);
			} else {
				try {
					JSONObject jsonObject = mDatas.getJSONObject(i);
					String app_name = jsonObject.getString("app_name");
					int link_type =jsonObject.getInt("link_type");
					String link_value = jsonObject.getString("link_value");
					text.setText(app_name);
					
					String url = jsonObject.getString("icon_url");
					ImageLoader.getInstance().DisplayImage(url , img,false,100);
					
					 OnClick(mContext, view,
					 link_value,app_name,link_type);
					
				} catch (JSONException e) {

					// A malformed app entry only logs its error. Its cell is still added, filled
					// only up to the failing key, so the cell count stays mDatas.length() + 1.
					e.printStackTrace();
				}
				
			}
			LinearLayout.LayoutParams wmParams1 = new LinearLayout.LayoutParams(
					(mScreenWidth-20)/length, LayoutParams.WRAP_CONTENT);
			lt.addView(view,wmParams1);
		}
		
}
	
}
