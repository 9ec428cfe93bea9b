/*
 * Runs a two-step top-up screen in which the user picks one of three methods, enters an amount or
 * a card number and password, and pays. Every server call goes through QHttpClient.PostConnection
 * with a numeric code, and the shared handler branches on that same number in msg.arg1 to decide
 * what to do with the JSON reply. On start it asks whether a payment password exists and which
 * methods are offered. Step one either creates an order, whose order_id and price are kept in
 * fields for step two, or recharges by card directly. Step two sends that order to AliPayMamager
 * or WXpay, whose results come back through alipayHandler or onActivityResult.
 */
package com.priverix.ecampus.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.Result;
import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.BaseApplication;
import com.priverix.ecampus.R;
import com.priverix.ecampus.Theme;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.MD5Util;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.wxapi.WXpay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 加值页面
 */
public class Recharge extends BaseActivity implements View.OnClickListener{
	
	private TextView order_btn,order_sure;
	private ImageView btn_back;
	private EditText edtext1,edtext2,Cardet,Pwdet;
	private String order_id,price;//暂时保存要充值的订单号和价格
	private TextView tvorder_id,tvorder_time,tvorder_price;
	private LinearLayout lt_step_1,lt_step_2;
	/**
	 * Mutually exclusive method choices: box1 and box2 create an order and go to step two, while
	 * box3 recharges by card in a single request.
	 */
	CheckBox box1,box2,box3;
	/**
	 * Built once when the activity is constructed and handed to AliPayMamager with every order
	 * paid through box1.
	 */
	private final String notify_url = QUrl.getMainURL()+"/"+QUrl.notify_charge;//支付宝的异步通知url
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		
		((ImageView) findViewById(R.id.yen)).setImageResource(Theme.yen);
		lt_step_1 = (LinearLayout) findViewById(R.id.lt_step_1);
		lt_step_2 = (LinearLayout) findViewById(R.id.lt_step_2);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		edtext1 = (EditText) findViewById(R.id.editText1);
		edtext2 = (EditText) findViewById(R.id.editText2);
		Cardet = (EditText) findViewById(R.id.Cardet);
		Pwdet = (EditText) findViewById(R.id.Pwdet);
		order_btn = (TextView) findViewById(R.id.order_btn);
		order_sure = (TextView) findViewById(R.id.order_sure);
		tvorder_id = (TextView) findViewById(R.id.tvorder_id);
		tvorder_time = (TextView) findViewById(R.id.tvorder_time);
		tvorder_price = (TextView) findViewById(R.id.tvorder_price);
		
		box1 = (CheckBox) findViewById(R.id.box1);
		box2 = (CheckBox) findViewById(R.id.box2);
		box3 = (CheckBox) findViewById(R.id.box3);
		btn_back.setOnClickListener(this);
		order_btn.setOnClickListener(this);
		order_sure.setOnClickListener(this);
		
		
		// Both startup replies go to the same handler, and each one dismisses the loading dialog,
		// so it closes as soon as the first reply arrives.
		showLoadingDialog("请稍候");
		QHttpClient.get(mContext).PostConnection(QUrl.checkmypay, "", null, 2, handler);
		QHttpClient.get(mContext).PostConnection(QUrl.getczpaymethod, "", null, 6, handler);
	
		//支付方式列表
		box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					box2.setChecked(false);
					box3.setChecked(false);
					findViewById(R.id.box1_lt).setVisibility(View.VISIBLE);
					findViewById(R.id.box2_lt).setVisibility(View.GONE);
					findViewById(R.id.box3_lt).setVisibility(View.GONE);
				}
			}
		});
		
		box2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					box1.setChecked(false);
					box3.setChecked(false);
					findViewById(R.id.box1_lt).setVisibility(View.GONE);
					findViewById(R.id.box2_lt).setVisibility(View.VISIBLE);
					findViewById(R.id.box3_lt).setVisibility(View.GONE);
					
				}
			}
		});
		
		box3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					box1.setChecked(false);
					box2.setChecked(false);
					findViewById(R.id.box1_lt).setVisibility(View.GONE);
					findViewById(R.id.box2_lt).setVisibility(View.GONE);
					findViewById(R.id.box3_lt).setVisibility(View.VISIBLE);
				}
			}
		});
		
	}

	/**
	 * Receives the result text from AliPayMamager in msg.obj and parses it before branching on
	 * msg.what.
	 */
	Handler alipayHandler = new Handler(){//支付宝的handler
		public void handleMessage(Message msg){
			Result result = new Result((String) msg.obj);
			result.parseResult();
			switch(msg.what){
			case 1:
				// Both branches close the screen, so the outcome is shown only as a toast.
				if(result.getResult().equals("操作成功") || result.getResultStatus().equals("9000")){
					showCustomToast("支付成功");
					Recharge.this.finish();
				}else{
					showCustomToast("支付失败");
					Recharge.this.finish();
				}
				break;
			case 2:
				Toast.makeText(mContext, result.getResult(), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * Dispatches every QHttpClient reply on msg.arg1, the code passed to PostConnection. Only arg2
	 * == 200 with a non-null JSON body is acted on; any other status just closes the loading
	 * dialog. A missing JSON key throws JSONException, which is printed and stops the rest of that
	 * branch.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			try{
				JSONArray object_array;
				JSONObject jsonObject;
				dismissLoadingDialog();
				switch(msg.arg1){
				case 0:
					switch(msg.arg2){
					// For example, a reply with price "50" shows "￥50" and switches the screen to
					// step two. order_id and price must be stored here, because the order_sure
					// click reads them.
					case 200://生成订单
						if(msg.obj != null){
							jsonObject = (JSONObject) msg.obj;
							order_id = jsonObject.getString("order_id");
							price = jsonObject.getString("price");
							String order_time = jsonObject.getString("order_time");
							tvorder_id.setText(order_id);
							tvorder_time.setText(order_time);
							tvorder_price.setText("￥"+price);
							lt_step_2.setVisibility(View.VISIBLE);
							lt_step_1.setVisibility(View.GONE);
						}
						break;
					}
					break;
				case 1:
					switch(msg.arg2){
					case 200:
						if(msg.obj != null){
							jsonObject = (JSONObject)msg.obj;
							String subject = jsonObject.getString("subject");
							String price_ali = jsonObject.getString("price");
							String order_id_ali = jsonObject.getString("order_id");
							// The server's subject is passed twice, once as the subject and once
							// as the body.
							AliPayMamager aliPayMamager = new AliPayMamager(Recharge.this, order_id_ali, subject, subject, price_ali, notify_url, alipayHandler);
							aliPayMamager.PayMamager();
						}
						break;
					}
					break;
				case 2:
					switch(msg.arg2){
					case 200:
						if(msg.obj!=null){
							jsonObject = (JSONObject) msg.obj;
							int status = jsonObject.getInt("status");
							// Status 0 means no payment password is set yet; the user must set one
							// or the dialog closes the activity.
							if(status==0){
								showCustomToast("您还没有设置支付密码，请先设置支付密码");
								getChargeDialog();
							}
						}
						break;
					}
					break;
					
				case 3://支付密码的设置
					// Closes the password dialog kept in the field. Result dialogs from getDialog
					// are local and are not affected.
					if(dialog!=null){
						dialog.dismiss();
					}
					switch(msg.arg2){
					case 200:
						if(msg.obj!=null){
							jsonObject = (JSONObject)msg.obj;
							int status = jsonObject.getInt("status");
							if(status==0){
								getDialog("设置支付密码失败！");
							}else{
								getDialog("设置支付密码成功！");
							}
						}
						break;
					}
					break;
					
				case 4://卡加值
					// Closes the password dialog if one is still open, then shows the server's
					// info text whatever the outcome.
					if(dialog!=null){
						dialog.dismiss();
					}
					switch(msg.arg2){
					case 200:
						if(msg.obj!=null){
							jsonObject = (JSONObject) msg.obj;
							getDialog(jsonObject.getString("info"));
						}
						break;
						
					}	
					break;
					
				case 5:	//微信生成订单，
					switch(msg.arg2){
					case 200:
						if(msg.obj != null){
							jsonObject = (JSONObject)msg.obj;
							String price_weixin = jsonObject.getString("price");
							String order_id_weixin = jsonObject.getString("order_id");
							// The loading dialog is passed on so WXpay can use it; the outcome
							// comes back through onActivityResult.
							WXpay pay = new WXpay(Recharge.this, mLoadingDialog);
							pay.recharge(price_weixin,order_id_weixin);
						}
						break;
					}
					break;
					case 6:
					switch(msg.arg2){
					case 200:
						if(msg.obj != null){
							jsonObject = (JSONObject) msg.obj;
							// Reveals row rlt1, rlt2 or rlt3 for each method id 1, 2 or 3 in the
							// list. Rows for other ids stay as the layout defines them, and an
							// unknown id is ignored.
							object_array = jsonObject.getJSONArray("data");
							for (int i = 0; i < object_array.length(); i++) {
								JSONObject object = object_array.getJSONObject(i);
								int type = object.getInt("id");
								switch(type){
								case 1:
									findViewById(R.id.rlt1).setVisibility(View.VISIBLE);
									break;
								case 2:
									findViewById(R.id.rlt2).setVisibility(View.VISIBLE);
									break;
								case 3:
									findViewById(R.id.rlt3).setVisibility(View.VISIBLE);
									break;
								}
							}
						}
						break;
					}
					break;
				}
				}catch(JSONException e){
					e.printStackTrace();
				}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// The back button leaves step two first and finishes only from step one, the same as
			// the hardware back key in onKeyDown.
			if(lt_step_2.getVisibility()==View.VISIBLE){
				lt_step_2.setVisibility(View.GONE);
				lt_step_1.setVisibility(View.VISIBLE);
			}else{
				Recharge.this.finish();
			}
			break;
			
		case R.id.order_btn://订单生成
			
			try{
				// Wrapped in an empty catch, so a null from getCurrentFocus when nothing has focus
				// skips the keyboard hide instead of aborting the click.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Recharge.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}catch(Exception e){}
			
			// The checks run in box order and only the first checked box counts. The amount is
			// trimmed and URL-encoded, and an empty amount gets a toast with no request.
			if(box1.isChecked()){
				if(!(edtext1.getText().toString().trim()).equals("")){
					showLoadingDialog("请稍候");
					QHttpClient.get(mContext).PostConnection(QUrl.verifycharge, "count=1&price="+URLEncoder.encode(edtext1.getText().toString().trim()), null, 0, handler);
				}else{
					showCustomToast("请输入金额");
				}
			}else if(box2.isChecked()){
				if(!(edtext2.getText().toString().trim()).equals("")){
					showLoadingDialog("请稍候");
					QHttpClient.get(mContext).PostConnection(QUrl.verifycharge, "count=1&price="+URLEncoder.encode(edtext2.getText().toString().trim()), null, 0, handler);
				}else{
					showCustomToast("请输入金额");
				}
			}else if(box3.isChecked()){
				String Card = Cardet.getText().toString().trim();
				String Pwd = Pwdet.getText().toString().trim();
				if(Card.equals("")){
					showCustomToast("请输入卡号");
				}else if(Pwd.equals("")){
					showCustomToast("请输入密码");
				}else{
					showLoadingDialog("请稍候");
					// The card password is sent as an MD5 hash alongside the current
					// BaseApplication.USERNAME; the reply is handled under code 4.
					QHttpClient.get(mContext).PostConnection(QUrl.addchargebycart, "count=1&kahao="+URLEncoder.encode(Card)+"&password="+MD5Util.getMD5(Pwd)+"&username="+URLEncoder.encode(BaseApplication.USERNAME), null, 4, handler);
				}
			}else{
				showCustomToast("请选择充值方式");
			}
			
			break;
			
		case R.id.order_sure:
			// Uses the order_id and price kept from the code 0 reply. Code 1 leads to
			// AliPayMamager and code 5 to WXpay; with box3 checked nothing is sent.
			if(box1.isChecked()){
				QHttpClient.get(mContext).PostConnection(QUrl.addcharge, "count=1&price="+price+"&order_id="+order_id, null, 1, handler);
			}else if(box2.isChecked()){
				QHttpClient.get(mContext).PostConnection(QUrl.addcharge, "count=1&price="+price+"&order_id="+order_id, null, 5, handler);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Consumes the back key so that it first returns from step two to step one, and closes
			// the activity only from step one.
			if(keyCode == KeyEvent.KEYCODE_BACK&&  event.getAction() == KeyEvent.ACTION_DOWN ){
				if(lt_step_2.getVisibility()==View.VISIBLE){
					lt_step_2.setVisibility(View.GONE);
					lt_step_1.setVisibility(View.VISIBLE);
				}else{
					Recharge.this.finish();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initViews() {
		
		
	}

	@Override
	protected void initEvents() {
		
		
	}

	/**
	 * Holds the password setup dialog so that handler codes 3 and 4 can dismiss it when their
	 * reply arrives.
	 */
	private Dialog dialog;
	//如果未设置过密码则走这个方法
	private void getChargeDialog(){
		dialog = new Dialog(mContext);
		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.charge_password_dialog);
		// Touching outside cannot close it, so the user must press a button or cancel; both of
		// these end the activity.
		dialog.setCanceledOnTouchOutside(false);
		final EditText editText_1 = (EditText) dialog.findViewById(R.id.ed_password_1);
		final EditText editText_2 = (EditText) dialog.findViewById(R.id.ed_password_2);
		
		
		dialog.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				try{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(Recharge.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}catch(Exception e){}
				dialog.dismiss();
				Recharge.this.finish();
			}
		});
		
		dialog.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				try{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(Recharge.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}catch(Exception e){}
				String password_1 = editText_1.getText().toString().trim();
				String password_2 = editText_2.getText().toString().trim();
				// Both fields must be non-empty and equal. Only the MD5 hash of the first one is
				// sent, under code 3.
				if(password_1.equals("")){
					showCustomToast("请输入密码");
				}else if(password_2.equals("")){
					showCustomToast("请确认密码");
				}else{
					if(password_1.equals(password_2)){
						QHttpClient.get(mContext).PostConnection(QUrl.addmypay, "pay_password="+MD5Util.getMD5(password_1), null, 3, handler);
					}else{
						showCustomToast("两次密码不一致");
					}
				}
			}
		});

		// Cancelling, for example with the back key, finishes the activity just like btn1 does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				Recharge.this.finish();
			}
		});
		dialog.show();
	}
	
	//结果提示对话框
		private void getDialog(String str){
			// Uses a local dialog rather than the field, so each call makes its own dialog and the
			// handler's dismiss calls never close it. It can be closed by tapping outside it or by
			// pressing btn1.
			final Dialog dialog = new Dialog(mContext);
			
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.charge_success_dialog);
			dialog.setCanceledOnTouchOutside(true);
		
			TextView txt_concent = (TextView) dialog.findViewById(R.id.txt_concent);
			txt_concent.setText(str);
			
			dialog.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					try{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(Recharge.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}catch(Exception e){}
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Request code 1 is the only one handled; RESULT_OK shows success and any other result
			// code shows failure. Either way the screen is closed.
			if(requestCode == 1){
				if(resultCode == RESULT_OK){
					showCustomToast("支付成功");
					Recharge.this.finish();
				}else{
					showCustomToast("支付失败");
					Recharge.this.finish();
				}
			}

		}
}
