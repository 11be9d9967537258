/*
 * Builds date-time strings in "yyyy-MM-dd HH:mm:ss" form from the default Calendar. It also
 * compares two such strings and splits a time range into intervals of one day each. The static
 * instance shares its two formatters among all callers.
 */
package com.beldetec.main.unit;

import android.annotation.SuppressLint;

import hirondelle.date4j.DateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TimeUnit {

	public static TimeUnit instance= new TimeUnit();
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");

	@SuppressLint("SimpleDateFormat")
	public TimeUnit() {
	}

	/** 获取当前时间 */
	public String getNowTime() {
		return df.format(new Date());
	}

	/** 获取当前日期零点 */
	public String getPreTime() {
		Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
		c.add(Calendar.DATE, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String newTime = sdf.format(c.getTime());
		// The time part is fixed at " 00:00:01", so the result is one second after today's
		// midnight.
		return newTime + " 00:00:01";
	}
	
	// 获取一小时前的时间
	public String getPreTimeByHour() {
		Calendar c = Calendar.getInstance();
		// Goes back one hour, across midnight if needed, and fixes the seconds at 01; for example,
		// 14:37:20 gives 13:37:01.
		c.add(Calendar.HOUR_OF_DAY, -1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String newTime = sdf.format(c.getTime());
		return newTime + ":01";
	}

	/** 获取当前日期零点 */
	public String getNowData() {
		Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String newTime = sdf.format(c.getTime());
		return newTime + " 00:00:01";
	}

	/**
	 * 获取指定日期加上若干天后的日期
	 * 
	 * @param date
	 *            传入为空，即为当前日期
	 * @param day
	 *            天数
	 * @return 返回日期
	 */
	public String getNextTime(Date date, int day) {
		Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
		// A null date means today. A negative day moves backwards, so -1 gives yesterday's date.
		if (date != null) {
			c.setTime(date);
		}
		c.add(Calendar.DATE, day);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(c.getTime());
	}
	
	public Boolean  compareTime(String time1,String time2)
	{
		// Returns true only when time1 is strictly earlier than time2. Equal times, later times
		// and text that fails to parse all give false.
		Boolean isEarlier=false;
		try {
			Date d1 =df.parse(time1); 
			Date d2 =df.parse(time2);
			long difference  = (d1.getTime() - d2.getTime()); 
			if(difference<0){
				isEarlier=true;
			}else{
				isEarlier=false;
			}        
			
		} catch (Exception e) {
			System.out.println("时间格式错误`");
		}
		return isEarlier;
	}
	
	/**
	 * Splits time1..time2 into one interval per calendar day. For example, day D 10:00:00 to day
	 * D+2 08:00:00 gives [D 10:00:00, D 23:59:59], [D+1 00:00:01, D+1 23:59:59] and [D+2 00:00:01,
	 * D+2 08:00:00]. If time1 is after time2 the list is empty.
	 */
	public List<String[]> compareTimeByDay(String time1,String time2){
	  List<String[]> list =new ArrayList<String[]>();
	  DateTime dt1 = new DateTime(time1);
	  DateTime dt2 = new DateTime(time2);
	  while(dt1.lteq(dt2)==true){
		  if(dt1.format("YYYY-MM-DD").equals(dt2.format("YYYY-MM-DD"))){
			String[] strs = {dt1.format("YYYY-MM-DD hh:mm:ss"),dt2.format("YYYY-MM-DD hh:mm:ss")};
			list.add(strs);
			break;
		  }else{
			  String[] strs = {dt1.format("YYYY-MM-DD hh:mm:ss"),dt1.format("YYYY-MM-DD")+" 23:59:59"};
			  list.add(strs);
		  }
		  // Each following day starts at 00:00:01, which keeps the lteq check and the same-date
		  // check moving one day at a time.
		  dt1=new DateTime(dt1.plusDays(1).format("YYYY-MM-DD")+" 00:00:01");
	  }
	return list;
	}
	
	String setTime(String time){
		// Pads a one-character value with a leading zero, so "7" becomes "07" and longer values
		// come back unchanged.
		if(time.length()<2){
			time = "0"+time;
		}
		return time;
	}
}
