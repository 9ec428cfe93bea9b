package com.priverix.ecampus.datamanage;

import java.util.ArrayList;

/**
 * The vouchers of an order. NowValue is the summed value of the chosen ones, kept current by the
 * choice dialog.
 */
public class TradeInsInfoArray extends ArrayList<TradeInsInfo> {
	public int NowValue = 0;
}
