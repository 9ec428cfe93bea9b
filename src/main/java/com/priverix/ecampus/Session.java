/*
 * Lazily created singleton that caches user and location values read from the default
 * SharedPreferences. It also caches the device id, app version and OS release. Each persisting
 * setter stores the field, then calls update, which queues a key/value pair and starts a new
 * thread to drain the queue into the preferences. Only isFirst notifies Observers, and it is kept
 * in memory only. close drops the singleton, so the next get builds a fresh one and re-reads the
 * preferences.
 */
package com.priverix.ecampus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.priverix.ecampus.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Set;

public class Session extends Observable {

	/**
	 * Null before the first get and again after close.
	 */
	private static Session mInstance;
	private String username; // 用户名
	private String jifen; // 积分
	private String avatar; // 头像路径
	private String head;
	private String yue;

	public void close() {
		Session.mInstance = null;
	}

	private boolean isFirst;

	public static Session get(Context context) {
		if (mInstance == null)
			mInstance = new Session(context);
		return mInstance;
	}

	private String city;
	private String cityencode;
	private String province;
	private String provinceencode;

	public String getCity() {
		return city;
	}

	public String getCityencode() {
		return cityencode;
	}

	public String getProvince() {
		return province;
	}

	public String getProvinceencode() {
		return provinceencode;
	}

	private String imei;
	private String version;
	private String location;
	private String osVersion;

	public String getLocation() {
		return location;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setLocation(String location) {
		this.location = location;
		update("pref.location", location);
	}

	/**
	 * Registers one push tag made by joining province and city. For example, province "A" and city
	 * "B" give the tag "AB". The encoded copies use form encoding, so "A B" becomes "A+B".
	 */
	public void setCityandprovince(String province, String city) {
		Set<String> set = new HashSet<String>();
		set.add(province + city);
		JPushInterface.setTags(mContext, set, null);
		this.city = city;
		this.cityencode = URLEncoder.encode(city);
		update("pref.city", city);
		this.province = province;
		this.provinceencode = URLEncoder.encode(province);
		update("pref.province", province);
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
		update("pref.avatar", avatar);
	}

	public String getAvatar() {
		return avatar;
	}

	private int mScreenWidth;
	private int mScreenHight;
	private Thread mCurrentUpdateThread;
	private LinkedList<Pair<String, Object>> mUpdateQueue = new LinkedList<Pair<String, Object>>();
	private SharedPreferences preferences;

	Context mContext;

	public void setJifen(String jifen) {
		this.jifen = jifen;
		update("pref.jifen", jifen);
	}

	public String getJifen() {
		return jifen;
	}

	public String getUsername() {
		return username;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
		update("pref.head", head);
	}

	public void setYue(String yue) {
		this.yue = yue;
		update("pref.yue", yue);
	}

	public String getYue() {
		return yue;
	}

	/**
	 * Screen sizes live in memory only and are never queued for writing.
	 */
	public void setmScreenHight(int mScreenHight) {
		if (this.mScreenHight != mScreenHight) {
			this.mScreenHight = mScreenHight;

		}
	}

	public int getmScreenHight() {
		return mScreenHight;
	}

	public void setmScreenWidth(int mScreenWidth) {
		if (this.mScreenWidth != mScreenWidth) {
			this.mScreenWidth = mScreenWidth;
		}
	}

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public void setUsername(String username) {
		this.username = username;
		update("pref.username", username);
	}

	/**
	 * Keeps only the application context, so the singleton does not hold an activity. preferences
	 * must be assigned before readPreference reads from it.
	 */
	private Session(Context context) {
		synchronized (this) {
			osVersion = Build.VERSION.RELEASE;
			mContext = context.getApplicationContext();
			preferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			imei = readImei(mContext);
			version = readVersion(mContext);
			readPreference();
		}
	}

	/**
	 * Each call starts its own writer thread. Whichever writer takes the queue lock first writes
	 * every pending pair. Later writers find the queue empty and apply an empty editor.
	 */
	private void update(String key, Object value) {
		/**
		 * 加入到更新列表<br>
		 * 
		 */
		synchronized (mUpdateQueue) {
			// 将key与新值放入更新队列
			mUpdateQueue.add(new Pair<String, Object>(key, value));
		}
		writePreferenceQuickly();
	}

	public void writePreferenceQuickly() {
		mCurrentUpdateThread = new Thread() {
			@Override
			public void run() {
				writePreference();
			}
		};
		// 设置写入线程最高优先级
		mCurrentUpdateThread.setPriority(Thread.MAX_PRIORITY);
		mCurrentUpdateThread.start();
	}

	private void writePreference() {
		SharedPreferences.Editor editor = preferences.edit();
		synchronized (mUpdateQueue) {
			while (!mUpdateQueue.isEmpty()) {
				Pair<String, Object> updateItem = mUpdateQueue.remove();
				String key = updateItem.first;
				// Only these keys are written, and any other queued key is dropped. A null value
				// removes the key, so it reads back as its default.
				if ("pref.city".equals(key) || "pref.province".equals(key)
						|| "pref.location".equals(key)
						|| "pref.username".equals(key)
						|| "pref.avatar".equals(key)
						|| "pref.head".equals(key)
						|| "pref.jifen".equals(key) || "pref.yue".equals(key)) {
					editor.putString(key, (String) updateItem.second);
				}
			}
			// Applied inside the lock, so writers apply in the order they drained the queue.
			apply(editor);
		}
	}

	/**
	 * Missing keys fall back to empty strings, except location, which defaults to "0||0". The
	 * encoded city and province are rebuilt from the stored plain values.
	 */
	private void readPreference() {
		this.city = preferences.getString("pref.city", "");
		this.cityencode = URLEncoder.encode(city);
		this.province = preferences.getString("pref.province", "");
		this.provinceencode = URLEncoder.encode(province);
		this.location = preferences.getString("pref.location", "0||0");
		this.username = preferences.getString("pref.username", "");
		this.head = preferences.getString("pref.head", "");
		this.avatar = preferences.getString("pref.avatar", "");
		this.jifen = preferences.getString("pref.jifen", "");
		this.yue = preferences.getString("pref.yue", "");
	}

	/**
	 * Resolved once when the class loads. It stays null if Editor has no apply method.
	 */
	private static final Method sApplyMethod = findApplyMethod();

	private static Method findApplyMethod() {
		Method apply = null;
		try {
			Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
			apply = cls.getMethod("apply");
		} catch (NoSuchMethodException e) {
		}
		return apply;
	}

	/**
	 * Prefers the asynchronous apply through reflection. If apply is missing or the call throws,
	 * it falls back to commit, which writes synchronously.
	 */
	private static void apply(SharedPreferences.Editor editor) {
		if (sApplyMethod != null) {
			try {
				sApplyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
		editor.commit();
	}

	private String readImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public String getImei() {
		return imei;
	}

	/**
	 * Returns null if the package lookup fails, so getVersion can return null.
	 */
	private String readVersion(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getVersion() {
		return version;
	}

	public boolean isFirst() {
		return this.isFirst;
	}

	/**
	 * Notifies only when the value actually changes. setChanged is required because
	 * notifyObservers does nothing without it. Observers receive a Pair whose key is
	 * "pref.isFirst" and whose value is a Boolean.
	 */
	public void setFirst(boolean isFirst) {
		if (this.isFirst != isFirst) {
			this.isFirst = isFirst;
			super.setChanged();
			super.notifyObservers(new Pair<String, Object>("pref.isFirst",
					Boolean.valueOf(this.isFirst)));
		}
	}

}
