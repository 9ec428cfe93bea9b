/*
 * Carries one delivery address between activities as a Parcelable, writing its seven strings in a
 * fixed order and reading them back through the constructor.
 */
package com.priverix.ecampus.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address (the server's my_contact). city_id is the province cid and area_id the city
 * cid from the area picker; area is their names joined.
 */
public class Orderaddress implements Parcelable {
	public String id;
	public String name;
	public String city_id;
	public String area;
	public String area_id;
	public String address;
	public String number;

	public Orderaddress(String id, String name, String city_id, String area,
			String area_id, String address, String number) {
		this.id = id;
		this.name = name;
		this.city_id = city_id;
		this.area = area;
		this.area_id = area_id;
		this.address = address;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getnumber() {
		return number;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the constructor's parameter order, because CREATOR passes
		// seven readString results straight in. Reordering either side swaps fields, e.g. name and
		// city_id.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(city_id);
		dest.writeString(area);
		dest.writeString(area_id);
		dest.writeString(address);
		dest.writeString(number);
	}

	public static final Parcelable.Creator<Orderaddress> CREATOR = new Parcelable.Creator<Orderaddress>() {
		@Override
		public Orderaddress createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the reads follow the same order that
			// writeToParcel used.
			return new Orderaddress(source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public Orderaddress[] newArray(int size) {
			return new Orderaddress[size];
		}
	};
}
