package com.priverix.ecampus.datamanage;

/**
 * A shop category of the shop page menu: link_value is the category sent back to shopdetail_url.
 */
public class ShopMenuItem {
	public String link_value;
	public String pro_subject;
}
