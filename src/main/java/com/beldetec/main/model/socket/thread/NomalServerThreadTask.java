/*
 * Runs a background thread that talks to a database server over a socket. It starts the connection
 * through SendData, then polls the socket in a loop, parses each packet with DBProtocol into a
 * FieldSet and branches on its command key. Replies fill shared state on the App (user, teams,
 * vehicles, fuel, history, plate-login data) or the report and history lists held by SendData, and
 * each outcome is posted as a Message to the current Handler. Callers queue requests with
 * onSendData, and socket timeouts arrive through the SocketHandler callbacks, which post a failure
 * and call cancel. cancel stops the loop, and some report and history replies also end run by
 * returning.
 */
package com.beldetec.main.model.socket.thread;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.beldetec.main.baobiao.BaoBiaoBean;
import com.beldetec.main.exception.CrashHandler;
import com.beldetec.main.model.App;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FuelBean;
import com.beldetec.main.model.HandlerData;
import com.beldetec.main.model.history.HistoryBean;
import com.beldetec.main.model.socket.ConnectEnum;
import com.beldetec.main.model.socket.DBCmdKey;
import com.beldetec.main.model.socket.DBProtocol;
import com.beldetec.main.model.socket.FieldSet;
import com.beldetec.main.model.socket.SendData;
import com.beldetec.main.model.socket.SocketHandler;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.VehcileTeam;
import com.beldetec.main.model.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Each reply is flat: a FieldSet holds Count rows laid end to end in FieldContext, so field k of
 * row i sits at i*width+k, with the width fixed per command key below.
 */
public class NomalServerThreadTask extends Thread implements SocketHandler {
Context context;
App app;
public static final  String TAG="NomalServerThreadTask";
/**
 * Target of every posted result; volatile so that a handler swapped in by setHandler from another
 * thread is seen by run.
 */
volatile Handler handler;
/**
 * Loop flag for run; cancel clears it to end the thread.
 */
boolean isThreadAlive=true;
/**
 * Fixed at construction; when true, a successful user login also asks the report and history
 * handlers before the send thread starts.
 */
boolean isSelectBaoBiao=false;
DBProtocol dBProtocol;
/**
 * Passes itself, as the SocketHandler, to SendData together with the isSelectBaoBiao flag, so
 * timeouts can come back through the callbacks at the bottom.
 */
public NomalServerThreadTask(Context context,Handler handler,boolean isSelectBaoBiao)
{
	
	this.context=context;
	this.handler=handler;
	this.isSelectBaoBiao=isSelectBaoBiao;
	sendData=new SendData(context,this,this.isSelectBaoBiao);
	app=(App)context.getApplicationContext();
	dBProtocol =new DBProtocol();
}
/**
 * A null handler is ignored and the previous one stays in use; note that handlerData locks on the
 * handler object, not on this.
 */
public void setHandler(Handler handler)
{
	if(handler!=null)
	{
		synchronized (this) {
			this.handler = handler;
		}
		
	}
}
/**
 * Holds the socket and the pending report and history lists that run fills; requests go out
 * through it and replies are read from sendData.socket.
 */
SendData sendData;
/**
 * Synchronized so that requests from several threads reach SendData one at a time; the reply
 * arrives later through run, not as a return value.
 */
public synchronized void onSendData(long type,String[] str)
{
	if (sendData != null)
		sendData.onSendData(type,str);
}
/**
 * Builds a spaced hex dump with two lowercase digits per byte. The & 0xFF stops sign extension, so
 * byte -1 gives "ff" rather than "ffffffff", and 0x0A gets a leading zero, so {0x0A, -1} yields
 * "0a ff ".
 */
public String toHexMoreForPrint(byte[] arr) {
        
        String hs = "";
        for (int n = 0; n < arr.length; n++){
        	String tmp = (Integer.toHexString(arr[n] & 0xFF));
            if (tmp.length() == 1)
                hs = hs + "0" + tmp + " ";
            else
                hs = hs + tmp + " ";
        }
        return hs;
    }

		/**
		 * Thread body. A failed onStart posts LoginFaile, but the loop is still entered. Each pass
		 * reads at most one packet, handles it, then sleeps; several branches return after
		 * publishing a finished report or history list, which ends the thread.
		 */
		public void run() {
			boolean isSuc = sendData.onStart();
			if (!isSuc)
			{
					handlerData(HandlerData.LoginFaile, null);
			}
			while (isThreadAlive) {
				byte[] packet = null;
				// When no packet is returned the pass only sleeps.
				if (sendData != null)
					packet = sendData.socket.getData();
				if (packet != null) {
					// Each branch reads FieldContext values through String.valueOf or toString
					// before parsing; a value that does not parse throws NumberFormatException,
					// which is not caught in this loop.
					FieldSet fieldSet = dBProtocol.Analyze(packet);

					if (fieldSet.cmdKey == DBCmdKey.U_DB_Login) {
						// Field 0 is the login result, parsed as a long and then narrowed, and
						// only 1 counts as success. Fields 1 to 4 then give the user ID, center
						// IP, center port and user type.
						int isSucLogin = (int) Long.parseLong(String.valueOf(fieldSet.FieldContext[0]));
						if (isSucLogin == 1) {
							
							app.iUserID = (int) Long.parseLong(String.valueOf(fieldSet.FieldContext[1]));
							app.sCenterIP = String.valueOf(fieldSet.FieldContext[2]);
							app.sCenterPort = String.valueOf(fieldSet.FieldContext[3]);
							app.iUserType = (int) Long.parseLong(String.valueOf(fieldSet.FieldContext[4]));
							
							// BaoBiaoDataHandler and His_ListHandler are each called first. Only a
							// false result publishes the list they hold: BaoBiaoFindSuc carries
							// the list itself and HistoryFindSuc carries its size.
							if(isSelectBaoBiao)
							{
								boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
								if(!isSucByBaoBiao)
								{
									handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
								}
								boolean isSucByHistory = sendData.His_ListHandler();//历史轨迹
								if (!isSucByHistory) {
									app.setHistoryList(sendData.hisDatelist);
									handlerData(HandlerData.HistoryFindSuc,sendData.hisDatelist.size());
								} 
							}
							
							// The send thread starts only after the login reply has been handled,
							// and LoginSuc is posted after that.
							sendData.socket.startSendThread();
							handlerData(HandlerData.LoginSuc, null);
							CrashHandler.saveFileError(app.sUserName+" 登录成功....");

						} else {
							handlerData(HandlerData.LoginFaile, null);
							CrashHandler.saveFileError(app.sUserName+" 登录失败....");
						}
						
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Team) {

						// Team rows are 9 fields wide. For example, row i=2 starts at field 18 and
						// its parent team ID is at field 24. isDelete is true only when field 8
						// parses to 1.
						for (int i = 0; i < fieldSet.Count; i++) {
							VehcileTeam vt = new VehcileTeam();
							vt.iTeamID = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*9]));//车组ID
							vt.sTeamName = String.valueOf(fieldSet.FieldContext[i*9+1]);	//车组名称
							vt.contact = String.valueOf(fieldSet.FieldContext[i*9+2]); //联系人
							vt.sTel1 = String.valueOf(fieldSet.FieldContext[i*9+3]); //联系方式1
							vt.sTel2 = String.valueOf(fieldSet.FieldContext[i*9+4]); //联系方式2
							vt.Address = String.valueOf(fieldSet.FieldContext[i*9+5]); //地址
							vt.iFTeamID = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*9+6])); //父车组ID
							vt.updateTime = String.valueOf(fieldSet.FieldContext[i*9+7]);//最后更新时间
							vt.isDelete = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*9+8]))==1;
							app.AddNewTeam(vt);
						}
						// Teams are added one at a time, and VehTeamDataSuc is posted once with no
						// data after the loop, even when Count is 0.
						handlerData(HandlerData.VehTeamDataSuc, null);
						CrashHandler.saveFileError("车组数据加载成功.");
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles) {
						Log.e(TAG, "Vehicle length :" + fieldSet.Count);
						// Vehicle rows are 15 fields wide; for example, row 1 covers fields 15 to
						// 29, with its team ID at 28. Each vehicle is stored under its sIpAddress
						// value.
						for (int i = 0; i < fieldSet.Count; i++) {
							Vehicle vehcile = new Vehicle();
							vehcile.id = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*15]));
							vehcile.Deviceid = String.valueOf(fieldSet.FieldContext[i*15+1]);
							vehcile.sIpAddress= String.valueOf(fieldSet.FieldContext[i*15+2]);
							vehcile.sOwnerName = String.valueOf(fieldSet.FieldContext[i*15+3]);
							vehcile.sDeCph = String.valueOf(fieldSet.FieldContext[i*15+4]);
							vehcile.name = String.valueOf(fieldSet.FieldContext[i*15+5]);
							vehcile.sTcpType = String.valueOf(fieldSet.FieldContext[i*15+6]);
							vehcile.sTerminalNo = String.valueOf(fieldSet.FieldContext[i*15+7]);
							vehcile.TaxiNo = String.valueOf(fieldSet.FieldContext[i*15+8]);
							vehcile.sVehicleType = String.valueOf(fieldSet.FieldContext[i*15+9]);
							vehcile.sVehicleCph = String.valueOf(fieldSet.FieldContext[i*15+10]);
							vehcile.sAddTime = String.valueOf(fieldSet.FieldContext[i*15+11]);
							vehcile.sOwnerNo = String.valueOf(fieldSet.FieldContext[i*15+12]);
							vehcile.iTeamID = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*15+13]));
							vehcile.sUpdateTime = String.valueOf(fieldSet.FieldContext[i*15+14]);
							app.AddNewVeh(vehcile.sIpAddress, vehcile);
						}
						handlerData(HandlerData.VehcileDataSuc, null);
						CrashHandler.saveFileError("车辆数据加载成功.");
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_FUEL) { //燃料数据
						// Fuel rows are 7 fields wide. Field 5 is skipped and field 6 goes to
						// fuel_steal_oil, and each bean adds that row's degree and oil values to
						// its own lists before it is passed to addFuelData.
						for (int i = 0; i < fieldSet.Count; i++) {
							FuelBean fuelBean = new FuelBean();//油耗序号	设备ID	车主名称	油量,油耗，速度,时间，ACC	锁油
							fuelBean.id = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*7]));
							fuelBean.vehicleId = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*7+1]));
							fuelBean.sOwnerName = String.valueOf(fieldSet.FieldContext[i*7+2]);
							fuelBean.fuel_degree = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*7+3]));
							fuelBean.fuel_oil = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*7+4]));
							fuelBean.fuel_steal_oil = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*7+6]));
							fuelBean.fuel_degree_list.add(fuelBean.fuel_degree);
							fuelBean.fuel_oil_list.add(fuelBean.fuel_oil);
							app.addFuelData(fuelBean);
						}
						handlerData(HandlerData.FuelDataSuc, null);
						CrashHandler.saveFileError("返回油耗数据...");
					} else if (fieldSet.cmdKey == DBCmdKey.U_DB_Login_By_veh) { //车牌号登录
						// Plate-login rows are 7 fields wide, and field 0 must be 1. The first row
						// that fails posts LoginFaileByVeh and stops the loop, while rows before
						// it have already started the send thread and posted LoginSucByVeh.
						for (int i = 0; i < fieldSet.Count; i++) {
							int key = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*7]));//1为登录成功
							if (key != 1) {
								handlerData(HandlerData.LoginFaileByVeh, null);
								break;
							}
							sendData.socket.startSendThread();
							handlerData(HandlerData.LoginSucByVeh, null);
							 
							
							// vehSet is cleared for every successful row, so app.node and
							// app.vehGroupId end up holding the values of the last successful row.
							app.vehSet.clear();//记录选中的车辆
							Vehicle vehcile = new Vehicle();
							vehcile.id = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*7+1])); //设备id
							vehcile.iTeamID = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*7+2]));//车组ID 
							app.vehGroupId = vehcile.iTeamID;
							vehcile.sOwnerName = String.valueOf(fieldSet.FieldContext[i*7+3]);//车主姓名	
							vehcile.sTerminalNo = String.valueOf(fieldSet.FieldContext[i*7+4]);//设备号 	
							vehcile.TaxiNo = String.valueOf(fieldSet.FieldContext[i*7+5]);//车牌号
							vehcile.sIpAddress = String.valueOf(fieldSet.FieldContext[i*7+6]);
							app.AddNewVeh(vehcile.sIpAddress, vehcile);
							//同时需要加到treeNOde和treelistNODE管理
							TreeNode node = new TreeNode(vehcile);
							node.isTeam = false;
							app.node = node;
							app.addSelectedVeh(node);
						}
						// These log lines run after the loop whether or not a row failed.
						Log.e(TAG, "登录成功.....");
						CrashHandler.saveFileError(app.sUserName+" 车牌号登录成功.");
					}

					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Login_By_veh_Error) { //车牌号登录_获取用户名密码
						// app.vehGroupId is set from a successful plate-login row. While it still
						// holds -1 the error is reported as a plate-login failure; otherwise it is
						// reported as a failure to fetch the account.
						if(app.vehGroupId==-1)
						{
							handlerData(HandlerData.LoginFaileByVeh, null);
							Log.i(TAG, "车牌号登录失败！");
							CrashHandler.saveFileError(app.sUserName+" 车牌号登录失败.");
						}else
						{
						    handlerData(HandlerData.userLoginbyVehFaile, null);
						    Log.i(TAG, "获取用户名密码失败！");
						    CrashHandler.saveFileError(app.sUserName+" 获取用户名密码失败.");
						}
					
					}
					else if(fieldSet.cmdKey == DBCmdKey.U_DB_Login_By_veh_GetUser)
					{
                       Log.e("车牌号", "获取用户名密码成功");
    					   // Fields 0 and 1 are kept on the App as the user name and password for
    					   // logging in by plate.
    					   app.userByLoginVeh = String.valueOf(fieldSet.FieldContext[0]);
    					   app.passByLoginVeh = String.valueOf(fieldSet.FieldContext[1]); 
    					   handlerData(HandlerData.userLoginbyVehSuc, null);
	   					   CrashHandler.saveFileError(app.sUserName+"<>"+app.userByLoginVeh+" 获取用户名密码成功.");
					}
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_Track) { //历史轨迹
					
						// Track rows are 10 fields wide. his_warn and his_posi come from
						// Boolean.valueOf, which gives true only for the text "true" in any letter
						// case, so "1" becomes false.
						List<HistoryBean> his_list = new ArrayList<HistoryBean>();
					
						for(int i=0;i<fieldSet.Count;i++){
							HistoryBean hb = new HistoryBean();
							hb.his_vehId = Integer.parseInt(fieldSet.FieldContext[i*10].toString());
							hb.his_longitude = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*10+1]));
							hb.his_latitude = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*10+2]));
							hb.his_dir = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*10+3]));
							hb.his_speed = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*10+4]));
							hb.his_warn = Boolean.valueOf(String.valueOf(fieldSet.FieldContext[i*10+5]));
							hb.his_mile = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*10+6]));
							hb.his_state = String.valueOf(fieldSet.FieldContext[i*10+7]);
							hb.his_posi = Boolean.valueOf(String.valueOf(fieldSet.FieldContext[i*10+8]));
							hb.his_date = String.valueOf(fieldSet.FieldContext[i*10+9]);
							his_list.add(hb);
						}
						// Rows are appended to the list held by SendData, so several track replies
						// accumulate before they are published.
						sendData.hisDatelist.addAll(his_list);
						
						//解析完后直接更新页面
						
						boolean isSucByHistory = sendData.His_ListHandler();
						if (!isSucByHistory) {
							app.setHistoryList(sendData.hisDatelist);
							handlerData(HandlerData.HistoryFindSuc,sendData.hisDatelist.size());
							return;
						}
					}
					// 报警 报表
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_Warn) {
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for (int i = 0; i < fieldSet.Count; i++) {
							// The number of declared fields decides the layout, as in the fuel
							// reply. With 8, rows are 8 fields wide and each one is posted at once
							// as code 3. Otherwise rows are 9 fields wide and are collected.
							if(fieldSet.FieldLength.length == 8)
							{
								CenterDataBean vb = new CenterDataBean();
								vb.vehId =  Integer.parseInt(fieldSet.FieldContext[i*8].toString());
								vb.time = String.valueOf(fieldSet.FieldContext[i*8 + 1]);
								vb.warn_State = String.valueOf(fieldSet.FieldContext[i*8 + 2]);
								vb.lon = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 8 + 3]));
								vb.lat = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 8 + 4]));
								vb.speed =  Integer.parseInt(String.valueOf(fieldSet.FieldContext[i*8 + 5]));
								vb.dir= Integer.parseInt(String.valueOf(fieldSet.FieldContext[i * 8 + 6])) ;
								handlerData(3, vb);
							}
							else
							{
							    // In the 9-field layout, latitude is read from field 4 and
							    // longitude from field 3, and fields 7 and 8 are not read.
							    BaoBiaoBean ab = new BaoBiaoBean();
							    ab.vehId =  Integer.parseInt(fieldSet.FieldContext[i*9].toString());
							    ab.alarme_time = String.valueOf(fieldSet.FieldContext[i*9 + 1]);
							    ab.alarme_content = String.valueOf(fieldSet.FieldContext[i*9 + 2]);
							    ab.lat = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 9 + 4]));
							    ab.lon = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 9 + 3]));
							    ab.alarme_speed =  Integer.parseInt(fieldSet.FieldContext[i*9 + 5].toString());
							    ab.alarme_read =  Integer.parseInt(fieldSet.FieldContext[i*9 + 6].toString());
							    vehWarn_list.add(ab);	
							}
						}
						// Only the 9-field layout fills vehWarn_list, so an 8-field reply never
						// reaches BaoBiaoDataHandler and never returns here.
						if (vehWarn_list.size() != 0) {
							sendData.baobiaoDataList.addAll(vehWarn_list);
							// As with history, report rows pile up in sendData.baobiaoDataList,
							// and a false result publishes the whole list and returns, ending run.
							// The same pattern repeats in each report branch below.
							boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
							if(!isSucByBaoBiao)
							{
									handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
									return;
							}
						}
					}// 点火
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_ACC) {
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						// Ignition rows are 6 fields wide: vehicle, start, end and total time,
						// then longitude and latitude.
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId =  Integer.parseInt(fieldSet.FieldContext[i*6].toString());
							ab.start_time = String.valueOf(fieldSet.FieldContext[i*6 + 1]);
							ab.end_time = String.valueOf(fieldSet.FieldContext[i*6 + 2]);
							ab.all_time = String.valueOf(fieldSet.FieldContext[i*6 + 3]);
							ab.lon = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 6 + 4]));
							ab.lat = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 6 + 5]));
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
						if(!isSucByBaoBiao)
						{	
								Log.e("ACC", sendData.baobiaoDataList.size()+"..acc");
								handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
								return;
						}
					}// ACC
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_Mile) {
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId =  Integer.parseInt(fieldSet.FieldContext[i*6].toString());
							// Mileage rows are 6 fields wide, and the three readings are divided
							// by 1000, so "12500" becomes 12.5.
							ab.start_read = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6 + 1]))/1000;
							ab.end_read = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6 + 2]))/1000;
							ab.mileage = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i*6 + 3]))/1000;
							ab.start_time = String.valueOf(fieldSet.FieldContext[i*6 + 4]);
							ab.end_time = String.valueOf(fieldSet.FieldContext[i*6 + 5]);
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
						if(!isSucByBaoBiao)
						{	
								handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
								return;
						}
					}
					// 门
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_STOP) {
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						// Rows here are 5 fields wide, holding the vehicle, the start and end
						// time, and a position.
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId =  Integer.parseInt(fieldSet.FieldContext[i*5].toString());
							ab.start_time = String.valueOf(fieldSet.FieldContext[i*5 + 1]);
							ab.end_time = String.valueOf(fieldSet.FieldContext[i*5 + 2]);
							ab.lon = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 5 + 3]));
							ab.lat = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 5 + 4]));
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
						if(!isSucByBaoBiao)
						{	
								handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
								return;
						}
					}
					// 温
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_TEMP) {
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						// Rows are 6 fields wide. The four temperatures stay as text, and field 5
						// goes to start_time.
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId =  Integer.parseInt(fieldSet.FieldContext[i*6].toString());
							ab.Temp1 = String.valueOf(fieldSet.FieldContext[i*6 + 1]);
							ab.Temp2 = String.valueOf(fieldSet.FieldContext[i*6 + 2]);
							ab.Temp3 = String.valueOf(fieldSet.FieldContext[i*6 + 3]);
							ab.Temp4 = String.valueOf(fieldSet.FieldContext[i*6 + 4]);
							ab.start_time = String.valueOf(fieldSet.FieldContext[i*6 + 5]);
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
						if(!isSucByBaoBiao)
						{	
								handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
								return;
						}
					}
					// 超速
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_SPEEDING) {
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						// Speeding rows are 6 fields wide. Field 1 goes through Integer.parseInt,
						// so it must be a plain integer.
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId =  Integer.parseInt(fieldSet.FieldContext[i*6].toString());
							ab.speeding =  Integer.parseInt(fieldSet.FieldContext[i*6+1].toString());
							ab.lon = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 6 + 2]));
							ab.lat = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 6 + 3]));
							ab.start_time = String.valueOf(fieldSet.FieldContext[i*6 + 4]);
							ab.end_time = String.valueOf(fieldSet.FieldContext[i*6 + 5]);
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
						if(!isSucByBaoBiao)
						{	
								handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
								return;
						}
					}
					// 油路
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_FUEL) {
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						for (int i = 0; i < fieldSet.Count; i++) {
							// The 8-field and 9-field layouts share offsets 1 to 7 and differ only
							// in row width. Field 0, and field 8 in the wider layout, are not
							// read, so vehId is left unset. Speed is parsed as a double and
							// truncated, so "45.8" gives 45.
							if(fieldSet.FieldLength.length==8)
							{
							   
							    BaoBiaoBean ab = new BaoBiaoBean();
							    ab.start_time = String.valueOf(fieldSet.FieldContext[i*8 + 1]);
							    ab.vol = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 8 + 2]));
								ab.oil = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 8 + 3]));
							    ab.speeding =(int) Double.parseDouble(fieldSet.FieldContext[i*8+4].toString());
							    ab.mileage = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 8 + 5]));
							    ab.lon = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 8 + 6]));
								ab.lat = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 8 + 7]));
							    vehWarn_list.add(ab);	
							}
							else
							{
								 BaoBiaoBean ab = new BaoBiaoBean();
								 ab.start_time = String.valueOf(fieldSet.FieldContext[i*9 + 1]);
								 ab.vol = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 9 + 2]));
								 ab.oil = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 9 + 3]));
								 ab.speeding =(int) Double.parseDouble(fieldSet.FieldContext[i*9+4].toString());
								 ab.mileage = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 9 + 5]));
								 ab.lon = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 9 + 6]));
								 ab.lat = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 9 + 7]));
								 vehWarn_list.add(ab);
							}
							
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
						if(!isSucByBaoBiao)
						{	
								handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
								return;
						}
					}
					// 刹车
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_SKID) {
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						// Rows are 7 fields wide. Field 0 is not read, so vehId stays unset, and
						// speed is truncated from a double as in the branch above.
						for (int i = 0; i < fieldSet.Count; i++) {
								 BaoBiaoBean ab = new BaoBiaoBean();
								 ab.skidType = Integer.parseInt(String.valueOf(fieldSet.FieldContext[i * 7 + 1]));
								 ab.start_time = String.valueOf(fieldSet.FieldContext[i*7 + 2]);
								 ab.end_time = String.valueOf(fieldSet.FieldContext[i*7 + 3]);
								 ab.lon = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 7 + 4]));
								 ab.lat = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 7 + 5]));
								 ab.speeding =(int) Double.parseDouble(fieldSet.FieldContext[i*7+6].toString());
								 vehWarn_list.add(ab);
							
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
						if(!isSucByBaoBiao)
						{	
								handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
								return;
						}
					}
					
					
					
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Vehciles_ZFZ) {
						List<BaoBiaoBean> vehWarn_list = new ArrayList<BaoBiaoBean>();
						// Rows are 6 fields wide: the state text is in field 1, followed by a
						// start time and a total time, then the position.
						for (int i = 0; i < fieldSet.Count; i++) {
							BaoBiaoBean ab = new BaoBiaoBean();
							ab.vehId =  Integer.parseInt(fieldSet.FieldContext[i*6].toString());
							ab.zfz_state = String.valueOf(fieldSet.FieldContext[i*6 + 1]);
							ab.start_time = String.valueOf(fieldSet.FieldContext[i*6 + 2]);
							ab.all_time = String.valueOf(fieldSet.FieldContext[i*6 + 3]);
							ab.lon = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 6 + 4]));
							ab.lat = Double.parseDouble(String.valueOf(fieldSet.FieldContext[i * 6 + 5]));
							vehWarn_list.add(ab);
						}
						sendData.baobiaoDataList.addAll(vehWarn_list);
						boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
						if(!isSucByBaoBiao)
						{	
								handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
								return;
						}
					}else if(fieldSet.cmdKey==DBCmdKey.U_DB_Login_Update)
					{
						
						// Both update replies carry one result in field 0; 1 maps to UpdateUserSuc
						// and any other number to UpdateUserError.
						if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0]))==1)
						{
							handlerData(HandlerData.UpdateUserSuc, null);
						}else
						{
							handlerData(HandlerData.UpdateUserError, null);
						}
						
													
						
					}else if(fieldSet.cmdKey==DBCmdKey.U_DB_Login_Update_By_veh)
					{
						
						if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0]))==1)
						{
							handlerData(HandlerData.UpdateUserSuc, null);
						}else
						{
							handlerData(HandlerData.UpdateUserError, null);
						}
					}
					else if (fieldSet.cmdKey == DBCmdKey.U_DB_Error) {
						Log.v("JJ", fieldSet.FieldContext[0]+"<Error------------");
						// Field 0 holds the command code of the failed request, which is compared
						// with the DBCmdKey.DB_ constants and re-parsed for each test. An error on
						// a user login and an error on a plate login both post LoginFaile.
						if ((Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Login) ||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Login_By_veh) {
							handlerData(HandlerData.LoginFaile, null);
							Log.i("用户", "登录失败！");
							CrashHandler.saveFileError(app.sUserName+"登录失败！");
						} else if (Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Team) {
							handlerData(HandlerData.VehTeamDataFaile, null);
							
							CrashHandler.saveFileError(app.sUserName+" 车组信息加载失败！");
						} else if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles) {
							handlerData(HandlerData.VehcileDataFaile, null);
							
							CrashHandler.saveFileError(app.sUserName+" 车辆信息加载失败！");
						}else if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_FUEL) {
							handlerData(HandlerData.FuelDataFaile, null);
						}else if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_Track) {
							// A track error still runs His_ListHandler, and a false result
							// publishes whatever hisDatelist already holds. Unlike the track reply
							// branch, the loop keeps running afterwards.
							boolean isSucByHistory = sendData.His_ListHandler();
							if (!isSucByHistory) {
								app.setHistoryList(sendData.hisDatelist);
								handlerData(HandlerData.HistoryFindSuc,sendData.hisDatelist.size());
							}
						} else if (Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_Warn) {
							// A warning-report error follows the same rule but returns after
							// publishing; a true result is only logged.
							boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
							if(!isSucByBaoBiao)
							{
								handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
								return;
							}else
							{
								Log.v("JJ", "NomalServerThreadTask返回失败的数据");
							}

						}else if (Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_ACC
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_Mile
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_STOP
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_ZFZ
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_TEMP
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_SPEEDING
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_FUEL
								||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Vehciles_SKID) {
							// All other report kinds share one error path: when BaoBiaoDataHandler
							// gives false, the collected list is published and run returns.
							boolean isSucByBaoBiao = sendData.BaoBiaoDataHandler();
							if(!isSucByBaoBiao)
							{	
									Log.v("ACC2", sendData.baobiaoDataList.size()+"..acc2");
									handlerData(HandlerData.BaoBiaoFindSuc,sendData.baobiaoDataList);
									return;
							}
						}
						else if (Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Login_Update
							||Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Login_Update_By_veh
							)
						{
							
							// Errors on either update request post message code 120 with no data.
							handlerData(120, null);
							
						}
						else if(Integer.parseInt(String.valueOf(fieldSet.FieldContext[0])) == DBCmdKey.DB_Login_By_veh_GetUser){
		                    // A failed account fetch for plate login posts userLoginbyVehFaile,
		                    // the same message as a plate-login error with a known group.
		                    handlerData(HandlerData.userLoginbyVehFaile, null);
							CrashHandler.saveFileError(app.sUserName+"车牌号登录获取用户名错误！");
					    }
					
					}
				}
				
				
				
	
			// The pause runs after every pass, whether or not a packet arrived, so at most one
			// packet is handled per 150 ms. An interrupt from cancel cuts the pause short, and the
			// loop then tests isThreadAlive again.
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	
			} 
		}
	/**
	 * Posts a Message whose what is type and whose obj is data to the current handler. The lock is
	 * the handler object itself, so the handler must not be null here.
	 */
	void handlerData(int type, Object data) {
		synchronized (handler) {
			handler.sendMessage(handler.obtainMessage(type, data));
		}

	}
	/**
	 * Clears the loop flag, lets SendData shut down, then interrupts the thread to wake it from
	 * its pause. Any exception along the way is logged rather than thrown, and the socket
	 * callbacks below call this method too.
	 */
	public void cancel() {
		try {
			this.isThreadAlive = false;
			if(sendData!=null)
			sendData.onDestroy();
			synchronized (this) {
				this.interrupt();
			}
		} catch (Exception e) {
			Log.i(TAG, "cancel......", e);
		}
		
	}
	@Override
	public void ConnectionHnadler(ConnectEnum enumType) {
		switch (enumType) {
		case ConnectTimeOut:
			// 连接超时
			Log.e("ConnectionHnadler", "ConnectTimeOut........."); 
			handlerData(HandlerData.ConnServerFaile, null);
			cancel();//取消连接  
			break;
		default:
			break;
		}
	}
	@Override
	public void WriteDataError(byte[] p) {
		
	}
	@Override
	public void ReadTimeOut(boolean isByLogin) {
		if (isByLogin) {
			//连接超时处理
			handlerData(HandlerData.ConnServerFaile, null);
			cancel();//取消连接  
		}
	}
}
