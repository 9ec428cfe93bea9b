/*
 * Holds server endpoint paths as public static strings and reads the two base addresses from the
 * application's private "user" SharedPreferences.
 */
package com.priverix.ecampus.datamanage;

import android.content.Context;
import android.content.SharedPreferences;

import com.priverix.ecampus.BaseApplication;

/**
 * 服务器接口路径。路径都相对于 "user" 设置里的 app_ip（getMainURL）或 res_ip（getResURL），
 * 由 QHttpClient.GetMainURL / GetResURL 拼成完整地址。
 */
public class QUrl {

	/**
	 * The preference is read on every call, so a changed app_ip applies to the next URL built; if
	 * the key was never stored, the result is the empty default.
	 */
	public static String getMainURL() {
		return getPrefs().getString("app_ip", "");
	}

	/**
	 * Read fresh on every call like getMainURL; an unset res_ip gives the empty default.
	 */
	public static String getResURL() {
		return getPrefs().getString("res_ip", "");
	}

	/**
	 * Uses the BaseApplication instance instead of a passed Context, so the application must exist
	 * before any URL is built.
	 */
	private static SharedPreferences getPrefs() {
		return BaseApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	// 应用页面，后接 pageid
	public static String NEW_APP_PAGE = "NEW_APP_PAGE?pageid=";
	// 页面确认操作，后接页面给出的路径
	public static String mobile_url = "mobile_url/";
	/**
	 * From here on each value equals its own field name. The fields are non-final statics, so any
	 * code can reassign one, and every later request then reads the new path.
	 */
	public static String CHUANG_KE_PAGE = "CHUANG_KE_PAGE";
	public static String Login_url = "Login_url";
	public static String MALL_PAGE = "MALL_PAGE";
	public static String NEW_INDEX_URL = "NEW_INDEX_URL";
	public static String OrderPinglun_url = "OrderPinglun_url";
	public static String Pinglun_url = "Pinglun_url";
	public static String addcharge = "addcharge";
	public static String addchargebycart = "addchargebycart";
	public static String addmypay = "addmypay";
	public static String addorder = "addorder";
	public static String bangbang_url = "bangbang_url";
	public static String cart_url = "cart_url";
	public static String checkmypay = "checkmypay";
	public static String checkschool_url = "checkschool_url";
	public static String childcategory_url = "childcategory_url";
	public static String citylist_url = "citylist_url";
	public static String editpassword = "editpassword";
	public static String edituserinfo_header = "edituserinfo_header";
	public static String edituserinfo_url = "edituserinfo_url";
	public static String feedback_url = "feedback_url";
	public static String findpassword = "findpassword";
	public static String getCitylist = "getCitylist";
	public static String getShouquanInfo = "getShouquanInfo";
	public static String getalluserinfo = "getalluserinfo";
	public static String getczpaymethod = "getczpaymethod";
	public static String getorder = "getorder";
	public static String getpaymethod = "getpaymethod";
	public static String logout = "logout";
	public static String mallad_url = "mallad_url";
	public static String mallcart_url = "mallcart_url";
	public static String module_url = "module_url";
	public static String mycontact = "mycontact";
	public static String notify_charge = "notify_charge";
	public static String notify_url2 = "notify_url2";
	public static String productdetail_url = "productdetail_url";
	public static String paybymyaccount = "paybymyaccount";
	public static String paybymycount = "paybymycount";
	public static String register = "register";
	public static String registerForEmail = "registerForEmail";
	public static String searchlist_url = "searchlist_url";
	public static String setpaypassword_url = "setpaypassword_url";
	public static String shopdetail_url = "shopdetail_url";
	public static String taskcategorylist_url = "taskcategorylist_url";
	public static String tiaokuan = "tiaokuan";
	public static String uncomment_url = "uncomment_url";
	public static String usergift = "usergift";
	public static String verifycart = "verifycart";
	public static String verifycharge = "verifycharge";
	public static String version_url = "version_url";
	public static String weiboshare = "weiboshare";
	public static String weixin_access_token = "weixin_access_token";
	public static String xintexing = "xintexing";
	public static String zhanghaoshengji = "zhanghaoshengji";
	public static String zhucelast = "zhucelast";
}
