/*
 * A notice message with id, title, content, creation time and read flag. JsonToList turns a JSON
 * array of message objects into these beans and appends them to a caller-supplied list.
 */
package com.elvitor.MazdaClubForSale.bean;

import java.util.List;

import org.json.JSONArray;

public class NoticeBean {
	private String msgID;
	private String title;
	private String content;
	private String createTime;
	private boolean isRead;  //默认未读
	
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public static List<NoticeBean> JsonToList(List<NoticeBean> entityList,JSONArray array) {
		try {
			// A null or empty array leaves the list unchanged and returns it.
			if(array==null||array.length()==0) return entityList;
			 for(int i=0;i<array.length();i++){
				 NoticeBean entity=new NoticeBean();
				 // Each field sits in its own try, so a missing or bad key only leaves that field
				 // null; the entity is still added.
				 try {
					 entity.setMsgID(array.getJSONObject(i).getString("msgID"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				 try {
					 entity.setContent(array.getJSONObject(i).getString("content"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				 try {
					 entity.setTitle(array.getJSONObject(i).getString("title"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				 try {
					 // optString gives an empty string instead of throwing when createTime is
					 // absent.
					 entity.setCreateTime(array.getJSONObject(i).optString("createTime"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				 try {
					 // optInt returns 0 for a missing status, so only an explicit 1 marks the
					 // notice read.
					 int status=array.getJSONObject(i).optInt("status");
					 if(status==1){
						 entity.setRead(true);
					 }else{
						 entity.setRead(false);
					 }
				} catch (Exception e) {
				}

				 // Items are appended to the list the caller passed in, and that same list is
				 // returned.
				 entityList.add(entity);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return entityList;
	}

}
