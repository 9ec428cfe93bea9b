/*
 * A plain bean for one shop product, filled through its setters and read through its getters.
 */
package com.priverix.ecampus.datamanage;

/**
 * A product of a shop page. aid is the product id opened by ResActivity.
 */
public class ShopItem {
	private String aid;
	private String picurl;
	/**
	 * Prices are held as strings, so this class does no number parsing, rounding or formatting.
	 */
	private String price;
	private String price_old;
	private String title;
	private String link_type;
	private String link_value;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice_old() {
		return price_old;
	}

	public void setPrice_old(String price_old) {
		this.price_old = price_old;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink_type() {
		return link_type;
	}

	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}

	public void setLink_value(String link_value) {
		this.link_value = link_value;
	}
}
