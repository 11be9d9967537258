package com.beldetec.main.model;

import java.io.Serializable;

public class FieldSet_Center implements Serializable {
	
	public String ip; 	              //  服务器IP
	private static final long serialVersionUID = 5896642335L;
	public boolean isLoginSuc; //判断是否登陆成功
	public String currentTime; //接收的当前时间
	public long cmdKey = 0;  //获取用户信息需要的key值
	public boolean isDianMing;          //判断用户是 点 还是 段 标志
	public String park_time;   //停车时间
	public boolean isParking;  //是否为停车状态
	/**
	 * Serializing this object throws NotSerializableException if FieldContext holds a
	 * non-Serializable object.
	 */
	public Object FieldContext;//当前的Rootfiled对象
	public long powerModelKey; //动力模式
}
