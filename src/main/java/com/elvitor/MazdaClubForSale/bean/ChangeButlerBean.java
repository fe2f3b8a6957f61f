/*
 * Holds one customer's request to change adviser: who asked, the adviser named, the reason, the
 * date and a review status. disReason holds the refusal text, kept apart from the customer's own
 * reason.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 客户更换管家的申请。status: 0 待审核, 1 同意, 2 拒绝
 */
public class ChangeButlerBean {
	private String id;	// 申请ID
	private String butlerName;
	private String imagePath;	// 客户头像
	/**
	 * Takes the codes 0, 1 and 2 listed above; an unset field reads 0, which is the pending state.
	 */
	private int status;
	private String time;	// yyyy-MM-dd
	private String userName;
	private String reason;
	private String disReason;	// 拒绝理由

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getButlerName() {
		return butlerName;
	}
	public void setButlerName(String butlerName) {
		this.butlerName = butlerName;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getDisReason() {
		return disReason;
	}
	public void setDisReason(String disReason) {
		this.disReason = disReason;
	}
}
