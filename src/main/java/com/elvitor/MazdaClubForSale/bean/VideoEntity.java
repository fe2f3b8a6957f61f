package com.elvitor.MazdaClubForSale.bean;

/**
 * Public-field holder for one video's id, title, duration, size and file path.
 */
public class VideoEntity {
	public int ID;
	/** 视频标题 */
	public String title;
	/** 视频时长 */
	public int duration;
	/** 文件大小 */
	public int size;
	/** 视频路径 */
	public String filePath;
}
