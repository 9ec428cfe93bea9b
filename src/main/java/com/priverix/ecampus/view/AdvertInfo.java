/*
 * Plain data holder for an advert's image source and its link type and value.
 */
package com.priverix.ecampus.view;

/**
 * 广告图片和链接
 *
 */
public class AdvertInfo {
	public String src;
	public int link_type;
	public String link_value;
}
