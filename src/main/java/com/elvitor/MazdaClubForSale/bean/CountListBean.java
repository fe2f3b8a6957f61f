/*
 * Holds one entry's counts (total and overdue untreated items) with its name, image, id, time and
 * average. It derives a summary line and two percentages from the counts. getPercent gives the
 * on-time share and getPercentSmall the overdue share, both rounded half-up to two decimals.
 */
package com.elvitor.MazdaClubForSale.bean;

import android.util.Log;

import java.math.BigDecimal;

public class CountListBean {
	private double total;	//总数
	private double untreated;	//逾期未处理数
	private String name;
	private String imagePath;
	private String id;
	private String time;
	private String avg;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getHint(){
		// The counts are cast to int, so fractional parts are cut off in the text; the rate comes
		// from getPercent.
		return "共: "+(int)total+"   逾期未处理: "+(int)untreated+"   及时率： "+getPercent()+"%";
	}
	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	public double getUntreated() {
		return untreated;
	}
	public void setUntreated(double untreated) {
		this.untreated = untreated;
	}
	public float getPercent(){
		// Zero total would give NaN from 0/0, and new BigDecimal throws on NaN, so 0 is returned
		// instead.
		if(getTotal() == 0) return 0.0f;
		double bl1=getTotal()-getUntreated();
		double bl2=getTotal();
		// Example: total 3 and untreated 1 give (3-1)/3*100 = 66.666…, which is rounded to 66.67.
		double percent=(bl1/bl2)*100;
		BigDecimal percentBd = new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP);
		return percentBd.floatValue();
	}
	
	public float getPercentSmall(){
		if(getTotal() == 0) return 0.0f;
		double bl1=getUntreated();
		double bl2=getTotal();
		// Example: total 8 and untreated 2 give 2/8*100 = 25.0; this and getPercent add up to
		// about 100.
		double percent=(bl1/bl2)*100;
		BigDecimal percentBd = new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP);
		Log.e("percentSmall", percentBd.doubleValue()+"");
		return percentBd.floatValue();
	}
	public String getAvg() {
		return avg;
	}
	public void setAvg(String avg) {
		this.avg = avg;
	}
	

}
