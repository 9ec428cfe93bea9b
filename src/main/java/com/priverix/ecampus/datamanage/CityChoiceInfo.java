package com.priverix.ecampus.datamanage;

/**
 * One row of the school picker (CityList). title is the letter group, shown as a header on the
 * group's first row (havetitle); city is the name shown; id is the server "id".
 */
public class CityChoiceInfo {
	public boolean havetitle;
	public String title;
	public String city;
	public String id;
}
