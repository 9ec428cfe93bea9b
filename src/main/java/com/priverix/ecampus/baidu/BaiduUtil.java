/*
 * Gets one location fix from the platform LocationManager, preferring the network provider over
 * GPS. Progress goes to onLocationCompleteListener: onStart first, then onError or
 * onLocationSuccess, and after a success possibly onCitySuccess or onError from geocoding.
 * Callbacks arrive on the main thread because the update is requested on the main looper.
 */
package com.priverix.ecampus.baidu;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * 定位一次：取得经纬度（"纬度||经度"）后停止，能解析出地址时再报省和市。
 * 用系统的 LocationManager（网络定位优先）。
 */
public class BaiduUtil {
	private Context context;

	public interface onLocationCompleteListener {
		void onError(String error);

		void onCitySuccess(String province, String city);

		void onLocationSuccess(String Latitude_Longitude);

		void onStart();
	}

	public BaiduUtil(Context context) {
		this.context = context;
	}

	public void start(final onLocationCompleteListener listener) {
		listener.onStart();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider;
		// If neither provider is enabled, onError is the only call after onStart and no update is
		// requested.
		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else {
			listener.onError("定位服务未开启");
			return;
		}
		try {
			manager.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Latitude comes first, e.g. 31.2||121.4. Geocoding runs after this call, so
					// on an IOException onError follows a success that was already reported.
					listener.onLocationSuccess(location.getLatitude() + "||" + location.getLongitude());
					city(location, listener);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			listener.onError("没有定位权限");
		}
	}

	private void city(Location location, onLocationCompleteListener listener) {
		// Without a Geocoder the city step ends quietly, and the listener gets no city callback at
		// all.
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				listener.onCitySuccess(list.get(0).getAdminArea(), list.get(0).getLocality());
			}
		} catch (IOException e) {
			listener.onError("地址解析失败");
		}
	}
}
