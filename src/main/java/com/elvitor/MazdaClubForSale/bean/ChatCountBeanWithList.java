package com.elvitor.MazdaClubForSale.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 管家消息统计：管家信息和按日、周、月的统计行
 */
public class ChatCountBeanWithList {
	private String imagePath;
	private String name;
	private String percent;	// 及时率
	private List<CountListBean> list = new ArrayList<CountListBean>();
	private double maxTotal = -1;

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPercent() {
		return percent;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
	public List<CountListBean> getList() {
		return list;
	}
	public void setList(List<CountListBean> list) {
		this.list = list;
	}
	/**
	 * The largest total of the list, worked out on the first call and kept, so rows merged in
	 * later leave it as it was.
	 */
	public double getMaxTotal() {
		if (maxTotal < 0) {
			maxTotal = 0;
			for (CountListBean bean : list) {
				if (bean.getTotal() > maxTotal) {
					maxTotal = bean.getTotal();
				}
			}
		}
		return maxTotal;
	}
}
