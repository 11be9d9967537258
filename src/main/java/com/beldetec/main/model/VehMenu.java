/*
 * Menu entry with no setters whose four constructors each fill a different subset of fields;
 * anything a constructor skips keeps its default, 0 for the int fields and null for the strings.
 */
package com.beldetec.main.model;

public class VehMenu {
	private int name;  //资源名称
	private int image; //图片
	private String info; //描述信息
	private int name1; //二级资源名字
	private String info1;//二级信息
	
	public VehMenu(int name,int image){
		this.name = name;
		this.image = image;
	}
	
	public VehMenu(int name,String info){
		this.name = name;
		this.info = info;
	}
	public VehMenu(int name,String info,int image){
		this.name = name;
		this.info = info;
		this.image = image;
	}
	/**
	 * Only constructor that sets the second-level name1 and info1.
	 */
	public VehMenu(int name,int name1,String info,String info1){
		this.name = name;
		this.name1 = name1;
		this.info = info;
		this.info1 = info1;
	}

	public int getName() {
		return name;
	}
	public int getImage() {
		return image;
	}
	public String getInfo() {
		return info;
	}
	public int getName1() {
		return name1;
	}

	public String getInfo1() {
		return info1;
	}
	
}
