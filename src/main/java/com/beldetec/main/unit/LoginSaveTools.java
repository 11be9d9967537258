/*
 * Wraps one private SharedPreferences file that holds the login and app settings. Values kept per
 * server or per login type append the type number to a key prefix, such as "ip_0" and "port_0" for
 * type 0, so each type keeps its own pair. Every save goes through commit, which writes
 * synchronously on the calling thread before it returns.
 */
package com.beldetec.main.unit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的设置(SharedPreferences)
 * <p>服务器地址: 0 数据服务器, 1 中心服务器</p>
 * <p>用户密码: 1 车牌登录, 0 账号登录</p>
 */
public class LoginSaveTools {
	/** 文件名*/
	static final String PREFS_NAME = "login_save";
	static final String KEY_IP = "ip_";
	static final String KEY_PORT = "port_";
	static final String KEY_USER = "user_";
	static final String KEY_PWD = "pwd_";
	static final String KEY_POWER_TIME = "power_time";
	static final String KEY_ALERT_OPTION = "alert_option";
	static final String KEY_IS_ALERT_OPTION = "is_alert_option";
	static final String KEY_OIL_USE = "mileage_oiluse";
	static final String KEY_OIL_PRICE = "mileage_oilprice";
	static final String KEY_CORR = "mileage_corr";
	static final String KEY_SPEED = "speed";

	/** 省电模式默认时间 15分钟*/
	public static final long DEFAULT_POWER_TIME = 15 * 60 * 1000;
	/** 报警选项默认值*/
	public static final String DEFAULT_ALERT_OPTION = "1110";
	/** 超速阀值默认值*/
	public static final String DEFAULT_SPEED = "80";

	SharedPreferences sp;

	public LoginSaveTools(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 获取保存的ip和端口
	 * @param type 0 数据服务器, 1 中心服务器
	 * @return [ip, 端口], 未保存时返回null
	 */
	public List<String> getIpPort(int type) {
		String ip = sp.getString(KEY_IP + type, null);
		// The ip alone shows whether a pair was saved. A saved ip without a port reads back as
		// port 0.
		if (ip == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		list.add(ip);
		// The port is stored as an int but returned as text, so callers such as UpdateManager
		// parse it back.
		list.add(String.valueOf(sp.getInt(KEY_PORT + type, 0)));
		return list;
	}

	/**
	 * 保存ip和端口
	 */
	public void saveIpPort(int type, String ip, int port) {
		sp.edit().putString(KEY_IP + type, ip).putInt(KEY_PORT + type, port).commit();
	}

	/**
	 * 是否保存了用户密码
	 * @param loginType 1 车牌登录, 0 账号登录
	 */
	public boolean checkSavePwd(int loginType) {
		// Only the user key is tested, so a saved user with no password still counts as saved.
		return sp.getString(KEY_USER + loginType, null) != null;
	}

	/**
	 * 获取保存的用户密码
	 * @return 始终两项: [用户, 密码], 未保存时为null
	 */
	public List<String> getPwd(int loginType) {
		List<String> list = new ArrayList<String>();
		list.add(sp.getString(KEY_USER + loginType, null));
		list.add(sp.getString(KEY_PWD + loginType, null));
		return list;
	}

	/**
	 * 保存用户密码
	 */
	public void savePwd(int loginType, String user, String pwd) {
		sp.edit().putString(KEY_USER + loginType, user).putString(KEY_PWD + loginType, pwd).commit();
	}

	/**
	 * 删除保存的用户密码
	 */
	public void removepwd(int loginType) {
		// Removing both keys makes checkSavePwd return false again for this type.
		sp.edit().remove(KEY_USER + loginType).remove(KEY_PWD + loginType).commit();
	}

	/**
	 * 省电模式时间(毫秒), 默认15分钟
	 */
	public long getPowerTime() {
		return sp.getLong(KEY_POWER_TIME, DEFAULT_POWER_TIME);
	}

	public void savePowerTime(long time) {
		sp.edit().putLong(KEY_POWER_TIME, time).commit();
	}

	/**
	 * 报警选项, 默认"1110"
	 */
	public String getAlertOption() {
		return sp.getString(KEY_ALERT_OPTION, DEFAULT_ALERT_OPTION);
	}

	public void saveAlertOption(String option) {
		sp.edit().putString(KEY_ALERT_OPTION, option).commit();
	}

	/**
	 * 是否保存过报警选项
	 */
	public boolean getIsAlertOption() {
		// Defaults to false. saveIsAlertOption only ever writes true, so once set the flag stays
		// true in this file.
		return sp.getBoolean(KEY_IS_ALERT_OPTION, false);
	}

	public void saveIsAlertOption() {
		sp.edit().putBoolean(KEY_IS_ALERT_OPTION, true).commit();
	}

	/**
	 * 里程统计参数
	 * @return [百公里油耗, 油价, 修正系数]
	 */
	public List<String> getMileage() {
		List<String> list = new ArrayList<String>();
		list.add(sp.getString(KEY_OIL_USE, "0.0"));
		list.add(sp.getString(KEY_OIL_PRICE, "0.0"));
		list.add(sp.getString(KEY_CORR, "0.0"));
		return list;
	}

	/**
	 * Values are stored as the text of String.valueOf(double), so getMileage returns text: saving
	 * 7.5 reads back "7.5", and a value never saved reads "0.0".
	 */
	public void saveMileage(double oiluse, double oilprice, double corr) {
		sp.edit().putString(KEY_OIL_USE, String.valueOf(oiluse))
				.putString(KEY_OIL_PRICE, String.valueOf(oilprice))
				.putString(KEY_CORR, String.valueOf(corr)).commit();
	}

	/**
	 * 超速阀值
	 */
	public String getSpeed() {
		return sp.getString(KEY_SPEED, DEFAULT_SPEED);
	}

	public void saveSpeed(String speed) {
		sp.edit().putString(KEY_SPEED, speed).commit();
	}
}
