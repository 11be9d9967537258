/*
 * Reports facts about the app and the device: the package version name and code, the phone model,
 * the line-1 phone number, the SDK level and the OS release string.
 */
package com.beldetec.main.unit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class CheckAppInfo {

	PackageInfo info;
	TelephonyManager phoneMgr;
	Context context;
	public CheckAppInfo(Context context) {
		this.context = context;
		PackageManager manager = context.getPackageManager();
		phoneMgr=(TelephonyManager)context. getSystemService(Context.TELEPHONY_SERVICE)  ;
		try {
			 // If the lookup fails, info stays null and both version getters throw
			 // NullPointerException.
			 info= manager .getPackageInfo(context. getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * app版本名称
	 */
	public String getVersionName(){
		return info.versionName;
	}
	
	/**
	 * app版本号
	 */
	public int getVersionCode(){
		return info.versionCode;
	}
	
	/**
	 * 手机名称
	 */
	public String getMobileName(){
		 return android.os.Build.MODEL;
	}
	
	
	/**
	 * 获取手机号码
	 */
	public String getMobileNum(){
		// Appending "" turns a null number into the text "null".
		return phoneMgr.getLine1Number()+"";
	}
	
	
	/**
	 * sdk版本
	 */
	public String getSdkCode(){
		return android.os.Build.VERSION.SDK_INT +"";
	}
	
	/**
	 * android OS版本
	 */
	public String getOsCode(){
		return android.os.Build.VERSION.RELEASE+"";
	}
}
