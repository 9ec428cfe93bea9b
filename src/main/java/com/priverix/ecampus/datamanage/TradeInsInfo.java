package com.priverix.ecampus.datamanage;

/**
 * A voucher (抵价券) offered with an order: its name, id, value, and whether the user chose it.
 */
public class TradeInsInfo {
	public String name;
	public String id;
	public int value;
	public boolean choice;
}
