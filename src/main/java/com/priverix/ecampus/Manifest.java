/*
 * Constant names for the two custom permission strings this app declares and checks.
 */
package com.priverix.ecampus;

public final class Manifest {
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
		public static final String JPUSH_MESSAGE = "com.priverix.ecampus.permission.JPUSH_MESSAGE";
	}
}
