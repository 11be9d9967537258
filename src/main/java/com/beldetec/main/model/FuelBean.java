/*
 * Serializable per-vehicle fuel statistics: current oil level, consumption and steal value, plus
 * two lists of Double readings that start empty rather than null.
 */
package com.beldetec.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FuelBean implements Serializable{
	private static final long serialVersionUID = 454546333L;
	public int id;						   //id
	public int vehicleId=0;				   //车辆ID编号
	public String sOwnerName="";           //所属人名称
	public double fuel_oil;				   //实时油量
	public double fuel_degree;			   //油耗
	public double fuel_steal_oil;		   //偷油值
	public  List<Double> fuel_degree_list=new ArrayList<Double>();
	public  List<Double> fuel_oil_list=new ArrayList<Double>();
}
