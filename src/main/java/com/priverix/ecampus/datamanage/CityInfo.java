package com.priverix.ecampus.datamanage;

/**
 * A province or city of the address area picker: the server's cid and its name.
 */
public class CityInfo {
	public String cid;
	public String cat_name;
}
