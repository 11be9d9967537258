/*
 * Keeps a second TCP link to the center server: start(type) opens a SocketHelper on the host
 * chosen by getIpPort, registers the shared handler and logs in. sendData turns a command id into
 * a center packet via DBProtocol_Center, reading credentials and the selected tree node from App.
 * A heartbeat thread from startHertThread calls sendData every minute while isThreadAlive holds;
 * login sets that flag, and closeCenter clears it, stops the thread and closes the socket.
 * sendData is synchronized, so heartbeat and caller threads build packets one at a time.
 */
package com.beldetec.main.model.socket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.beldetec.main.exception.CrashHandler;
import com.beldetec.main.model.App;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.unit.LoginSaveTools;

import java.io.UnsupportedEncodingException;
import java.util.List;

/** 管理软件与TCP服务器通讯(中心 TCP服务器)
 * @see SocketHelper
 */
public class SendData_Center { 
	public static final String TAG = "SendData_Center";
	Context context;
	private App app;
	private DBProtocol_Center dBProtocol;
	public SocketHelper socket; 
	MyHertDataThread hertDataThread;
	int type;
	int port;
	String ip;
	/**
	 * Run flag for the heartbeat loop; set by login and cleared by closeCenter or
	 * MyHertDataThread.cancel.
	 */
	boolean isThreadAlive = false;  
	SocketHandler socketHandler;
	Handler myHandler,handler;
	
	public SendData_Center(Context context,SocketHandler socketHandler) {
		this.context = context;
		this.socketHandler = socketHandler;
		app = (App) context.getApplicationContext();
		dBProtocol = new DBProtocol_Center(context); 
		getIpPort();
	} 
	
	/**开始*/
	public void start(int type) { 
		this.type = type; 
		socket = new SocketHelper(context, ip, port, 1); 
		socket.RegistSocketHandler(socketHandler); 
		socket.start(); 
		login(); 
	}
	public void login() {
		// Setting the flag here lets a heartbeat thread started afterwards keep looping.
		isThreadAlive = true; 
		if (!app.isLoginByVeh)  
			sendData(DBCmdKey.DB_Center_Login); 
		else 
			sendData(DBCmdKey.DB_Center_Login_By_veh); 
	}
	 
	
	synchronized public void sendData(long cmdId) {
		if (app == null) 
			app = (App) context.getApplicationContext();  
		// Every command is dropped while no socket exists, that is before start has run.
		if (socket != null) {  
			if (cmdId == DBCmdKey.DB_Center_Login) { // 163 登录中心
				try {
					// The account login is sent directly, while the plate branch and the other
					// commands go through addSendData.
					socket.sendData(dBProtocol.GetCMDBytes(
							DBCmdKey.DB_Center_Login,
							"000.000.000.000",
							new String[] { app.sUserName, app.sUserPassWord },
							new int[] { 1, 1 },
							new int[] {
									app.sUserName.getBytes("GB2312").length,
									app.sUserPassWord.getBytes("GB2312").length }));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (cmdId == DBCmdKey.DB_Center_Login_By_veh) { // 手机车辆登录
				try {
					Log.e(TAG,"车牌号登录:"+app.userByLoginVeh);
					// Plate login goes through the send queue but still uses command 163; without a
					// linked account the plate's own login is sent, as on the data link.
					boolean linked = app.userByLoginVeh != null && app.passByLoginVeh != null;
					String user = linked ? app.userByLoginVeh : app.sUserName;
					String pass = linked ? app.passByLoginVeh : app.sUserPassWord;
					socket.addSendData(dBProtocol.GetCMDBytes(
							DBCmdKey.DB_Center_Login,
							"000.000.000.000",
							new String[] { user,
									pass }, new int[] { 1, 1 },
							new int[] {
									user.getBytes("GB2312").length,
									pass.getBytes("GB2312").length }));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (cmdId == DBCmdKey.DB_Center_Black) {// 164请求最后的位置数据
				app.isReceA4Data = true;
				socket.addSendData(dBProtocol.GetCMDBytes(
						DBCmdKey.DB_Center_Black,
						"000.000.000.000", new String[0], new int[] { 1 },
						new int[] {0}));
				// The logged hex dump is of a second packet built with the same arguments, not of
				// the array that was queued.
				CrashHandler.saveFileError("请求最后一次位置数据.............."+toHexMoreForPrint(dBProtocol.GetCMDBytes(
						DBCmdKey.DB_Center_Black,
						"000.000.000.000", new String[0], new int[] { 1 },
						new int[] {0})));
			}else if (cmdId == DBCmdKey.DB_Center_Hert) { // 心跳包
				socket.addSendData(dBProtocol
						.GetHertBytes(DBCmdKey.DB_Center_Hert));
				CrashHandler.saveFileError("发送心跳包.............."+toHexMoreForPrint(dBProtocol
						.GetHertBytes(DBCmdKey.DB_Center_Hert)));
			}else if (cmdId == 238L) { // 238 车辆令牌下载 
				socket.addSendData(dBProtocol.GetCMDBytesForVehLogin(
						238L, "00.00.00.00", new String[0],
						new String[0], new int[] { 1 }, new int[] {0}));
			}else if(cmdId == DBCmdKey.DB_Dianming_Nomal){  //129
				// 中心点名
				TreeNode node=app.node;
				// Roll call and motor commands are sent only for a selected vehicle node; a null
				// or team node sends nothing.
				if(node!=null && !node.isTeam)
					socket.addSendData(dBProtocol.GetDianMing(node));
			}else if(cmdId == DBCmdKey.DB_ZhengfanzhuanDJ_foreward || cmdId == DBCmdKey.DB_ZhengfanzhuanDJ_Reverse || cmdId == DBCmdKey.DB_ZhengfanzhuanDJ_Stop){ 
				//119 正转, 120 反转, 121 停转 接口
				TreeNode node=app.node;
				if(node!=null && !node.isTeam)
					socket.addSendData(dBProtocol.getZhengfanzhuangDJ(node,(int) (cmdId - 0x76)));
			}
			else if(cmdId == DBCmdKey.DB_Center_POWERMODEL_ON){ 
				// 电量
					socket.addSendData(dBProtocol.getPowerModel(true));
			} 
			else if(cmdId == DBCmdKey.DB_Center_POWERMODEL_OFF){ 
				// 电量
					socket.addSendData(dBProtocol.getPowerModel(false));
			}
		}
	}
	/**
	 * Each byte is masked to 0..255 and written as two lowercase hex digits and a space, e.g.
	 * bytes 0x0A and -1 give "0a ff ".
	 */
	public String toHexMoreForPrint(byte array[]) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < array.length; n++) {
			stmp = Integer.toHexString(array[n] & 0xff);
			if (stmp.length() == 1)
				hs = hs + "0" + stmp + " ";
			else
				hs = hs + stmp + " ";
		}
		return hs;
	}
	public void sendLastData() {
		sendData(DBCmdKey.DB_Center_Black);
	} 
	void getIpPort() {
    	try { 
        	// Account login takes host and port from App; plate login reads saved slot 1. A null
        	// host, a zero port or any exception, such as an unparsable port, falls back to a
        	// fixed default pair.
        	if(!app.isLoginByVeh){ 
        		ip = app.sCenterIP; 
        		port = Integer.parseInt(app.sCenterPort); 
        	}else{ 
        		List<String> list = new LoginSaveTools(context).getIpPort(1); 
        		ip = list.get(0); 
        		port = Integer.parseInt(list.get(1)); 
        	} 
        	if(ip ==null|| port == 0){  
        		ip = "203.0.113.11"; 
        		port = 4519; 
        	} 
		} catch (Exception e) { 
    		ip = "203.0.113.11"; 
    		port = 4519; 
		} 
    	Log.d(TAG, ip+"<>"+port); 
	}
	public void closeCenter() {
		isThreadAlive = false;
		if (hertDataThread != null)
			hertDataThread.cancel();
		if (socket != null) 
			socket.dismissConn();
		
	}
	
	
	/** 心跳包启动 */
	public void startHertThread() {
		hertDataThread = new MyHertDataThread();
		hertDataThread.start();
		try {
			// Blocks the calling thread for ten seconds after the heartbeat thread starts.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	class MyHertDataThread extends Thread {
		public void run() {
			while (isThreadAlive) {
				try {
					// Sleeps first, so the first heartbeat goes out a minute after start; an
					// interrupt from cancel ends the sleep early, and the loop then sees the
					// cleared flag and exits.
					Thread.sleep(60000);
					Log.v("JJ","发送心跳报...............");
					sendData(DBCmdKey.DB_Center_Hert);

				} catch (InterruptedException e) {
					e.printStackTrace(); 
					Log.v("JJ",e.toString());
				}
			}
			super.run();
		}
		public void cancel() {
			try {
				isThreadAlive = false;
				interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			synchronized (this) {
				// Clearing the outer reference keeps closeCenter from cancelling this thread
				// again.
				hertDataThread = null;
			}
		}
	}
	
}
