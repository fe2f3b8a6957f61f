/*
 * Toggles an empty-list placeholder view's visibility from a list's contents.
 */
package com.elvitor.MazdaClubForSale.utils;

import android.view.View;

import java.util.List;

public class ShowNodata {
	/**
	 * 列表显示无数据的图片
	 * @param v
	 * @param list
	 */
	public static void show(View v,List list){
		// Null is treated like an empty list.
		if(list==null||list.size()<=0)
			v.setVisibility(View.VISIBLE);
		else
			v.setVisibility(View.GONE);
	}
}
