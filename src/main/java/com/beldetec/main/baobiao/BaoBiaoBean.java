/*
 * Serializable record for one report row, with public fields and no behaviour: position, start and
 * end readings and times, fuel, mileage, voltage, four temperatures kept as strings, the vehicle
 * and its id, speeding and skid values, and the fields of a fault alarm.
 */
package com.beldetec.main.baobiao;

import com.beldetec.main.model.vehicle.Vehicle;

import java.io.Serializable;

public class BaoBiaoBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String zfz_state; // 上发站
	public double lat;
	public double lon;
	public double start_read;
	public double end_read;
	public String start_time;
	public String end_time;
	public String all_time;
	public double oil; // 耗油
	public double mileage;// 里程
	public double vol;// 电压值
	public String Temp1; // 温度1
	public String Temp2;// 温度2
	public String Temp3;// 温度3
	public String Temp4;// 温度4
	public Vehicle vehcile;
	public int vehId;
	public int skidType;                       //滑行类型
	public int speeding;
	public String alarme_time;                 //故障报警的时间
	public int alarme_read;                    //速差值
	public String alarme_content;                              //故障报警的返回值
	public int alarme_speed;               //故障报警的速度
}
