/*
 * Static helpers used across the app: regex checks for phone, email, ID number and money text, and
 * intents that open the dialer or a URL. It also encodes a bitmap as JPEG Base64 text and maps an
 * object's non-null getter results by name. Session state lives in DataSave's "loginInfo" group:
 * token, head image path, user type, push flag and first-open flag. Token changes and sign-out
 * also update the chat SDK login, the push alias and shown notifications. setToken(null) reads the
 * stored token before overwriting it, so the old alias can be unbound.
 */
package com.elvitor.MazdaClubForSale.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.elvitor.MazdaClubForSale.activity.LoginActivity;
import com.elvitor.MazdaClubForSale.application.MyApplication;
import com.elvitor.MazdaClubForSale.cmd.DataSave;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationHelper {
	
	/**
	 * 检测手机号码
	 * @param phone
	 * @return
	 */
	public static boolean isPhoneNum(String phone){
		boolean flag = false;
		try {
			// matches() needs the whole string: 11 digits whose first is 1 and second is 3–9, e.g.
			// "13812345678" passes and "12812345678" fails. A null input throws inside the try, so
			// the result is false.
			Pattern regex = Pattern.compile("^(((1[3-9][0-9]))\\d{8})");
			Matcher matcher = regex.matcher(phone);
			flag = matcher.matches();
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 检测邮箱
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email){
		boolean flag = false;
		try {
			String check = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 检测身份证号
	 * @param iDCard
	 * @return
	 */
	public static boolean isIdCard(String iDCard){
		boolean flag = false;
		try {
			// Accepts 15 digits, or 17 digits followed by one more character from the class, which
			// holds digits, 'X' and '|'. A lowercase 'x' fails.
			Pattern regex = Pattern.compile("\\d{17}[\\d|X]|\\d{15}");
			Matcher matcher = regex.matcher(iDCard);
			flag = matcher.matches();
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 检测金额
	 * @param money
	 * @return
	 */
	public static boolean isMoney(String money){
		boolean flag = false;
		try {
			// The integer part is 0 or up to ten digits with no leading zero, with one or two
			// optional decimals: "0.5" and "12.34" pass, while "01" and "1.234" fail.
			Pattern regex = Pattern.compile("^(([1-9]\\d{0,9})|0)(\\.\\d{1,2})?$");
			Matcher matcher = regex.matcher(money);
			flag = matcher.matches();
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 拨打电话
	 * @param context 
	 * @param phoneNumber 电话号码
	 */
	public static void callPhone(Context context, String phoneNumber) {
		// ACTION_DIAL only opens the dialer with the number filled in. The user still places the
		// call.
		Uri uri = Uri.parse("tel:" + phoneNumber);  
		Intent it = new Intent(Intent.ACTION_DIAL, uri);  
		context.startActivity(it);
	}
	
	public static boolean isEmpty(String text) {
		// The literal text "null" also counts as empty.
		return text == null || text.length() == 0 || text.equals("null");
	}
	
	
	/**
	 * Returns "" for a null bitmap or a failed encode. Otherwise it gives quality-50 JPEG bytes as
	 * Base64 DEFAULT text, which includes line breaks.
	 */
	public static String disposeImage(Bitmap bitmap) {
		if(bitmap == null){
            Log.e("disposeImage", "NULL!");
            return "";
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            //将bitmap压缩成jpg格式的图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] encode = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
            //将图片的字节流数据编码成base64字符输出
            return new String(encode);
        } catch (Exception e) {
            Log.e("disposeImage", e.toString());
        }finally{
            try {
                if(baos != null)
                    baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
	    
	}
	
	
	/**
	 * 下载文件
	 * @param url 下载地址
	 * @param context 
	 */
	public static void download(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}
	
	
	/* 
     * 得到一个数据对象所有的相关的有值得get方法(比如：不要getClass方法)，并放入一个map中(map值的类型是Object)，如果没有值的话，那么不放入 
     * @param obj 
     * @return 
     */ 
    public static Map getValue(Object obj){ 
        // Keys are full method names such as "getName", not property names. Inherited public
        // getters like getClass are included, and getters that return null are left out.
        Map map = new HashMap(); 
        try { 
            // A null obj throws here, and the outer catch returns an empty map.
            Class cls = Class.forName(obj.getClass().getName()); //得到类 
            Method[] methods = cls.getMethods(); //得到所有方法 
            for (int i=0;i<methods.length;i++){ 
                String methodName = methods[i].getName(); //方法名 
                if (methodName.startsWith("get")){//如果是get方法 
                    try { 
                        // Getters that take parameters fail on this no-argument invoke and are
                        // skipped after a printed message.
                        Object returnObject = methods[i].invoke(obj); //执行方法，并返回调用方法的返回值 
                        if (returnObject != null){ 
                            String attr = methodName.substring(3); //去掉前三个 
                            attr = attr.substring(0, 1).toUpperCase()+attr.substring(1); //得到属性名字（第一个字母大写）。 
                            map.put(methodName, returnObject); 
                        } 
                    } catch (Exception e) {
                        System.out.println("error:"+methodName); 
                    } 
                } 
            } 
 
        } catch (Exception e) { 
        	e.printStackTrace();
        } 
        return map; 
    } 
	
	/**
	 * 保存登录信息
	 * @param userName 用户名
	 * @param pwd 密码
	 */
	public static void saveLoginInfo(String userName, String pwd) {
		DataSave.getInstance().Save("loginInfo", "userName", userName);
		DataSave.getInstance().Save("loginInfo", "password", pwd);
	}
	
	/**
	 * 设置token
	 */
	public static void setToken(String token) {
		// A null token means logout. It ends the chat session, unbinds the push alias of the
		// still-stored token and clears all notifications.
		if(token == null){
			EMChatManager.getInstance().logout();
			PushManager.getInstance().unBindAlias(MyApplication.getContext(), getToken(), true);
			NotificationManager manager = (NotificationManager)MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);  
			manager.cancelAll();
		} else {
			// Binds the token as the push alias, so pushes addressed to it reach this device.
			PushManager.getInstance().bindAlias(MyApplication.getContext(), token);
		}
		
		DataSave.getInstance().Save("loginInfo", "token", token);
	}
	
	/**
	 * 获取token
	 */
	public static String getToken() {
		return DataSave.getInstance().Read("loginInfo", "token", null);
	}
	
	/**
	 * 设置头像地址
	 */
	public static void setHeadUrl(String headUrl) {
		DataSave.getInstance().Save("loginInfo", "imagePath", headUrl);
	}
	
	/**
	 * 获取头像地址
	 */
	public static String getHeadUrl() {
		return DataSave.getInstance().Read("loginInfo", "imagePath", null);
	}
	
	/**
	 * 退出登录
	 */
	public static void signOut() {
		EMChatManager.getInstance().logout();
		PushManager.getInstance().unBindAlias(MyApplication.getContext(), getToken(), true);
		NotificationManager manager = (NotificationManager)MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);  
		manager.cancelAll();
		// Clears the whole loginInfo group, which also holds the push and first-open flags.
		DataSave.getInstance().clearData("loginInfo");
	}
	
	/**
	 * 是否登录
	 */
	public static boolean isLogin() {
		// Logged in means a stored token exists, the same test that isLogin(Context) makes through
		// getToken.
		return DataSave.getInstance().Read("loginInfo", "token", null) != null;
	}
	
	/**
	 * 是否登录，未登录时跳转到登录页
	 */
	public static boolean isLogin(Context context) {
		// With no token it opens the login screen from the given context and returns false, so the
		// caller can stop its action.
		if(getToken() == null){
			context.startActivity(new Intent(context, LoginActivity.class));
			return false;
		}
		return true;
	}
	
	/**
	 * 用户类型
	 */
	public static void setUserType(int userType) {
		DataSave.getInstance().Save("loginInfo", "userType", String.valueOf(userType));
	}
	
	/**
	 * 获取用户类型
	 */
	public static int getUserType() {
		// Returns -1 when no type is stored, and a non-numeric value throws NumberFormatException.
		// Each call also sets the push tag: "charge" for 1, "adviser" for 0 and none for other
		// values.
		String userType = DataSave.getInstance().Read("loginInfo", "userType", null);
		if(userType == null) return -1;
		else {
			int type = Integer.parseInt(userType);
			if(type == 1){
				Tag t = new Tag(); 
		        t.setName("charge"); 
				PushManager.getInstance().setTag(MyApplication.getContext(), new Tag[]{t});
			} else if(type == 0){
				Tag t = new Tag(); 
		        t.setName("adviser"); 
				PushManager.getInstance().setTag(MyApplication.getContext(), new Tag[]{t});
			}
			return Integer.parseInt(userType);
		}
	}
	
	/**
	 * 设置是否接收推送
	 * @param infor 是否接收推送
	 */
	public static void setPush(boolean infor) {
		// The stored flag is inverted: "0" means push on and "1" means off. getPush reads the same
		// encoding.
		if(infor){
			DataSave.getInstance().Save("loginInfo", "isPush", "0");
			PushManager.getInstance().turnOnPush(MyApplication.getContext());
		} else {
			DataSave.getInstance().Save("loginInfo", "isPush", "1");
			PushManager.getInstance().turnOffPush(MyApplication.getContext());
		}
		return;
	}
	
	/**
	 * 获取是否接收推送，并按设置开关推送
	 */
	public static boolean getPush() {
		// A missing flag defaults to "0", so push is on. Each call also reapplies the stored state
		// to the push SDK.
		if(DataSave.getInstance().Read("loginInfo", "isPush", "0").equals("0")){
			PushManager.getInstance().turnOnPush(MyApplication.getContext());
			return true;
		}
		else {
			PushManager.getInstance().turnOffPush(MyApplication.getContext());
			return false;
		}
	}
	
	/**
	 * 是否第一次打开
	 */
	public static boolean isFirstOpen() {
		// Returns true unless "0" has been stored; a missing key reads as "1".
		return !"0".equals(DataSave.getInstance().Read("loginInfo", "isFirstOpen", "1"));
	}
	
	/**
	 * 标记已打开过
	 */
	public static void setOpened() {
		DataSave.getInstance().Save("loginInfo", "isFirstOpen", "0");
	}
	
}
