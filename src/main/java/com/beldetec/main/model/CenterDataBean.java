/*
 * Holds one vehicle's pushed status record (server address, position, speed, heading, mileage and
 * state texts) and turns raw fields into display strings through Android string resources. The
 * Context-taking getters build localized text, the state getters wrap long text into 20-character
 * lines, and isOnline relies on compareTime to judge whether the push time is over 15 minutes old.
 * getPosition_what writes its result back into position_what, so later reads of the field see the
 * resolved text.
 */
package com.beldetec.main.model;

import android.annotation.SuppressLint;
import android.content.Context;

import com.beldetec.main.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

//汽车数据信息

@SuppressLint("SimpleDateFormat")
public class CenterDataBean implements Serializable {

	private static final long serialVersionUID = 5588433665L;
	
	public String ip;                  // 类型string  服务器IP
	public int vehId;				   // 类型int     车辆ID
	public String time;				   // 类型string  推送时间   
	public Double lat;				   // 类型double  纬度
	public Double lon;				   // 类型double  经度
	public int speed= 0;			   // 类型int     速度
	public int dir;					   // 类型int     方向
	public boolean posi;			   // 类型boolean 定位状态                   
	public double mile= 0;			   // 类型double  里程
	public String state= "";		   // 类型string  状态：如ACC点火，刹车，电门信息	
	public String veh_State= "";
	public String warn_State= "";
	public String loginState= "";
	public Boolean isWarn = false;
	public String position_what= "";
	public String ZhengfanzhuangDJ= "";

	public int OilType;
	
	
	public boolean isRatio;     //油量时采用比例还是数量形式显示
	
	public double oilUse;
	
	public CenterDataBean(){
		
	}
	/**
	 * The int mile argument is widened into the double field, and OilType is set to 1 here, while
	 * the no-argument constructor leaves it 0.
	 */
	public CenterDataBean(String ip,int vehId,String time,Double lat,Double lon,
			               int speed,int dir,boolean posi,int mile,String state,
			               String veh_State,String warn_State,String loginState,
			               Boolean isWarn,String position_what,String sZhengfanzhuangDJ){
		this.ip=ip;
		this.vehId=vehId;
		this.time=time;
		this.lat=lat;
		this.lon=lon;
		this.speed=speed;
		this.dir=dir;
		this.posi=posi;
		this.mile=mile;
		this.state=state;
		this.veh_State=veh_State;
		this.warn_State=warn_State;
		this.loginState=loginState;
		this.isWarn=isWarn;
		this.position_what=position_what;
		this.ZhengfanzhuangDJ=sZhengfanzhuangDJ;
		OilType = 1;
	}
	
	/**
	 * A warning replaces any stored text with the warning label; otherwise an empty value falls
	 * back to the common label, and either result is saved into the field.
	 */
	public String getPosition_what(Context context){
		if(isWarn){
			position_what = context.getResources().getString(R.string.bean_position_warn);
		}
		if(position_what.equals("")){
			position_what = context.getResources().getString(R.string.bean_position_common); 
		}
		return position_what;
	}
	public String getPosi(Context context){
		return posi?(context.getResources().getString(R.string.bean_position)):
			        (context.getResources().getString(R.string.bean_noposition));
	}
	
	public String getSpeed(Context context){
		return speed+context.getResources().getString(R.string.bean_speedbytime);
	}
	
	/**
	 * Floating division, so 12345 becomes 12.345 before the km label is appended.
	 */
	public String getMile(Context context){
		return mile/1000+context.getResources().getString(R.string.bean_km);
	}
	
	/**
	 * Cuts state into full 20-character pieces, each ending with a newline, then appends the
	 * remainder: length 45 gives two lines plus a 5-character tail, while length 40 ends with a
	 * newline and an empty tail.
	 */
	public String getState(){
		int length=state.length();
		String str="";
		for(int i= 0;i<length/20;i++)
		{
			str+=state.substring(i*20, ((i+1)*20))+"\n";
		}
		str+=state.substring(length-(length%20),length);
		return str;
	}
	
	/**
	 * Same 20-character wrapping as getState, applied to veh_State.
	 */
	public String getVeh_State(){
		int length=veh_State.length();
		String str="";
		for(int i= 0;i<length/20;i++)
		{
			str+=veh_State.substring(i*20, ((i+1)*20))+"\n";
		}
		str+=veh_State.substring(length-(length%20),length);
		return str;
	}
	/**
	 * Same wrapping again, applied to warn_State.
	 */
	public String getWarn_State(){
		int length=warn_State.length();
		String str="";
		for(int i= 0;i<length/20;i++)
		{
			str+=warn_State.substring(i*20, ((i+1)*20))+"\n";
		}
		str+=warn_State.substring(length-(length%20),length);
		return str;
	}
	/**
	 * Exact 0 or 360, 90, 180 and 270 give a plain compass label; other angles give the quadrant
	 * label plus the offset from that quadrant's starting axis, so 135 yields the east-south
	 * label, 45 and the degree label.
	 */
	public String getDir(Context context){
		
		
		if(dir==0||dir==360){
			return context.getResources().getString(R.string.bean_north);
		}else if(dir==90){
			return context.getResources().getString(R.string.bean_east);
		}else if(dir==180){
			return context.getResources().getString(R.string.bean_south);
		}else if(dir==270){
			return context.getResources().getString(R.string.bean_west);
		}else{
			if(dir>0&&dir<90){
				return context.getResources().getString(R.string.bean_northeast)+dir+context.getResources().getString(R.string.bean_degree);
			}
			
			if(dir>90&&dir<180){
				return context.getResources().getString(R.string.bean_eastsouth)+(dir-90)+context.getResources().getString(R.string.bean_degree);
			}
			
			if(dir>180&&dir<270){
				return context.getResources().getString(R.string.bean_southwest)+(dir-180)+context.getResources().getString(R.string.bean_degree);
			}
			
			if(dir>270&&dir<360){
				return context.getResources().getString(R.string.bean_westnorth)+(dir-270)+context.getResources().getString(R.string.bean_degree);
			}
		}
		// Reached only when dir is below 0 or above 360.
		return null;
	}
	/**
	 * Online means the push time is at most 15 minutes old or could not be parsed, since
	 * compareTime returns false in both cases.
	 */
	public Boolean isOnline(){  //判断该车是否在线
		return !compareTime(time);
	}
	public String getTime(){
		// A 17-character time gets "20" prefixed to reach the 19-character form.
		if(time.length()==17){
			return "20"+time;
		}
		return time;
	}
	
	/**
	 * 比较时间对象
	 */
	Boolean compareTime(String time){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d2;
	    try {
	    	String Nowtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());//当前时间
	    	Date d1;
	    	// Any time not exactly 19 characters gets the current year's first two digits
	    	// prepended before parsing.
	    	if(time.length()!=19){
	    		d1 = df.parse(Nowtime.substring(0,2)+time);
	    	}else{
	    		d1=df.parse(time);
	    	}
	    	 d2=df.parse(Nowtime);
		    // A record pushed 20 minutes ago gives 20, which is over 15, so it counts as stale.
		    int diff = (int) ((d2.getTime()-d1.getTime()) / 1000 / 60);//除以1000是为了转换成秒
			return diff>15?true:false;
		 } catch (Exception ex) {
		  System.out.println("时间格式错误`");
		 }
	    // Parse failures end here and count as not stale.
	    return false;
	}
}
