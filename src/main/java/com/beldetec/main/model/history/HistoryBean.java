/*
 * One recorded track point of a vehicle, with methods that turn raw values into localized text
 * through Android string resources. getAllMessage, getPlayBackMessage and getHistoryBackMessage
 * assemble multi-line summaries from the single-field getters. The last two fetch the App from the
 * context on first use and show the owner's name in place of the vehicle ID when the App's current
 * node is a single vehicle rather than a team.
 */
package com.beldetec.main.model.history;

import android.content.Context;

import com.beldetec.main.R;
import com.beldetec.main.model.App;

import java.io.Serializable;

public class HistoryBean implements Serializable {
	/**
	 * Fixed version ID, so serialized beans stay readable as long as the fields keep compatible
	 * types.
	 */
	private static final long serialVersionUID = 1L; 
	public int his_vehId;         // 类型int  车辆ID
	public double his_longitude;                 // 类型double  经度
	public double his_latitude;                 // 类型double  纬度
	public int his_speed;                       //类型int     速度
	public int his_dir;                         //类型int     方向
	public boolean his_posi;                   //类型boolean 定位状态
	public int his_mile;                        //类型int     里程
	public String his_state;                   // 类型string  状态:如ACC点火，刹车，电门信息
	public boolean his_warn;                   // 类型boolean  报警状态
	public String his_date;                   // 类型string  日期
	
	/**
	 * The message methods fill this from the application context the first time they are called.
	 * It is not serialized, and a deserialized bean fills it again.
	 */
	transient App app;
	
	public String getHis_Posi(Context context){
		return his_posi?(context.getResources().getString(R.string.bean_position)):
			(context.getResources().getString(R.string.bean_noposition));
	}
	
	public String getSpeed(Context context){
		return his_speed+context.getResources().getString(R.string.bean_speedbytime);
	}
	
	/**
	 * his_mile is an int, so it is converted to double first to keep the fraction: 2500 becomes
	 * 2.5 before the km label.
	 */
	public String getMile(Context context){
		return Double.valueOf(his_mile).doubleValue()/1000+context.getResources().getString(R.string.bean_km);
	}
	
	public String getWarn(Context context){
		return his_warn?(context.getResources().getString(R.string.bean_warn)):
			        (context.getResources().getString(R.string.bean_nowarn));
	}
	
	/**
	 * Same scheme as CenterDataBean.getDir: exact axes give a compass label, other angles give the
	 * quadrant label plus the offset, so 300 gives the west-north label and 30.
	 */
	public String getHis_dir(Context context){
		if(his_dir==0||his_dir==360)
			return context.getResources().getString(R.string.bean_north);
		else if(his_dir==90)
			return context.getResources().getString(R.string.bean_east);
		else if(his_dir==180)
			return context.getResources().getString(R.string.bean_south);
		else if(his_dir==270)
			return context.getResources().getString(R.string.bean_west);
		else{
			if(his_dir>0&&his_dir<90){
				return context.getResources().getString(R.string.bean_northeast)+his_dir+context.getResources().getString(R.string.bean_degree);
			}
			
			if(his_dir>90&&his_dir<180){
				return context.getResources().getString(R.string.bean_eastsouth)+(his_dir-90)+context.getResources().getString(R.string.bean_degree);
			}
			
			if(his_dir>180&&his_dir<270){
				return context.getResources().getString(R.string.bean_southwest)+(his_dir-180)+context.getResources().getString(R.string.bean_degree);
			}
			
			if(his_dir>270&&his_dir<360){
				return context.getResources().getString(R.string.bean_westnorth)+(his_dir-270)+context.getResources().getString(R.string.bean_degree);
			}
		}
		// Angles below 0 or above 360 fall through to null, which string concatenation in the
		// message builders prints as "null".
		return null;
	}
	
	/**
	 * Uses full-width colons, unlike the other two builders, and prints his_state and his_date as
	 * stored.
	 */
	public String getAllMessage(Context context){
		return context.getResources().getString(R.string.bean_veh)+"："+his_vehId+"\n"+
			   context.getResources().getString(R.string.bean_lon)+"："+his_longitude+"\n"+
			   context.getResources().getString(R.string.bean_lat)+"："+his_latitude+"\n"+
			   context.getResources().getString(R.string.bean_direction)+"："+getHis_dir(context)+"\n"+
			   context.getResources().getString(R.string.bean_speed)+"："+getSpeed(context)+"\n"+
			   context.getResources().getString(R.string.bean_warn)+"："+getWarn(context)+"\n"+
			   context.getResources().getString(R.string.bean_mileage)+"："+getMile(context)+"\n"+
			   context.getResources().getString(R.string.bean_state)+"："+his_state+"\n"+
			   context.getResources().getString(R.string.bean_position)+"："+getHis_Posi(context)+"\n"+
			   context.getResources().getString(R.string.bean_time)+"："+his_date;
	}
	
	public String getPlayBackMessage(Context context){
		// The cast requires the application object to be an App; any other class makes it throw
		// ClassCastException.
		if(app==null){
			app=(App) context.getApplicationContext();
		}
		StringBuffer buffer=new StringBuffer();
		String info=String.valueOf(his_vehId);
		// The owner name replaces the ID only when a node is selected and it is not a team; with
		// no node or a team node the numeric ID stays.
		if(app.node!=null && !app.node.isTeam){
			info=app.node.getVehcile().sOwnerName;
		}
		buffer.append(context.getResources().getString(R.string.bean_veh)+":"+info);
		buffer.append("\n"+context.getResources().getString(R.string.bean_direction)+":"+getHis_dir(context));
		buffer.append("\n"+context.getResources().getString(R.string.bean_speed)+":"+getSpeed(context));
		buffer.append("\n"+context.getResources().getString(R.string.bean_time)+":"+his_date);
		return buffer.toString();
		
	}
	
	/**
	 * Longer form of getPlayBackMessage with the same name rule, adding latitude, longitude,
	 * positioning, mileage and state, each on its own line after a colon and a space.
	 */
	public String getHistoryBackMessage(Context context){
		if(app==null){
			app=(App) context.getApplicationContext();
		}
		StringBuffer buffer=new StringBuffer();
		
		String info=String.valueOf(his_vehId);
		if(app.node!=null && !app.node.isTeam){
			info=app.node.getVehcile().sOwnerName;
		}
		buffer.append(context.getResources().getString(R.string.bean_veh)+": "+info);
		buffer.append("\n"+context.getResources().getString(R.string.bean_lat)+": "+his_latitude);
		buffer.append("\n"+context.getResources().getString(R.string.bean_lon)+": "+his_longitude);
		buffer.append("\n"+context.getResources().getString(R.string.bean_direction)+": "+getHis_dir(context));
		buffer.append("\n"+context.getResources().getString(R.string.bean_speed)+": "+getSpeed(context));
		buffer.append("\n"+context.getResources().getString(R.string.bean_position)+": "+getHis_Posi(context));
		// The mileage line has no space after the colon, unlike the lines around it.
		buffer.append("\n"+context.getResources().getString(R.string.bean_mileage)+":"+getMile(context));
		buffer.append("\n"+context.getResources().getString(R.string.bean_state_veh)+": "+his_state);
		buffer.append("\n"+context.getResources().getString(R.string.bean_time)+": "+his_date);
		return buffer.toString();
		
	}
}
