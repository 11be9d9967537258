/*
 * Turns login, query and report requests into command packets for the data server and hands them
 * to a SocketHelper built from saved host settings. onSendData picks, per command id, the field
 * types and byte lengths that DBProtocol.GetCMDBytes needs. Login packets go out through
 * socket.sendData and most others through socket.addSendData, while report and track queries are
 * parked in bobiaoList and his_List and released one packet per call by BaoBiaoDataHandler and
 * His_ListHandler. Each of these lists is guarded by synchronizing on the list itself. onStart
 * follows construction, and onDestroy empties the queues and drops the connection.
 */
package com.beldetec.main.model.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.beldetec.main.baobiao.BaoBiaoBean;
import com.beldetec.main.model.App;
import com.beldetec.main.model.history.HistoryBean;
import com.beldetec.main.unit.LoginSaveTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** 管理软件与TCP服务器通讯<br>
 * 
 * @see com.beldetec.main.model.socket.SocketHelper
 */
@SuppressLint("ParserError")
public class SendData { 
	public static final String TAG = "SendData";
	public SocketHelper socket;
	Context context;
	/**
	 * Report and warning packets waiting to be sent; onSendData appends them and
	 * BaoBiaoDataHandler removes them from the front, both under a lock on this list.
	 */
	List<byte[]> bobiaoList;
	/**
	 * History-track packets waiting to be sent, drained the same way by His_ListHandler.
	 */
	List<byte[]> his_List;
	private DBProtocol dBProtocol;
	Handler myHandler,handler;
	public App app;
	int port;
	String ip;
	public List<BaoBiaoBean> baobiaoDataList;
	public List<HistoryBean> hisDatelist;
	LoginSaveTools ltool;
	SocketHandler socketHandler;
	public SendData(Context context,SocketHandler socketHandler,
			boolean isSelectBaoBiao) {
		this.context = context; 
		this.socketHandler = socketHandler;
		dBProtocol = new DBProtocol();
		app = (App) context.getApplicationContext();
		// Must run before the SocketHelper is created, since it fills ip and port.
		getIpPort();
		socket = new SocketHelper(context, ip, port, 0); 
		socket.RegistSocketHandler(socketHandler);
		bobiaoList = new ArrayList<byte[]>();
		baobiaoDataList = new ArrayList<BaoBiaoBean>();
		his_List = new ArrayList<byte[]>();
		hisDatelist = new ArrayList<HistoryBean>();
	}
	// 获取ip跟prot
	void getIpPort() {
		// Saved settings in slot 0 give the host and then the port, both trimmed; when nothing is
		// saved a fixed default host and port are used instead.
		List<String> list = new LoginSaveTools(context).getIpPort(0);
		if (list != null) { 
			ip = list.get(0).trim();
			port = Integer.parseInt(list.get(1).trim()); 
		}else{
			ip = "203.0.113.10";
			port = 4503; 
		} 
		Log.i(TAG, ip+"<>"+port);
	}
	
	/**
	 * 开始发送并登录;
	 * @return 是否有登录信息;
	 */
	public boolean onStart() {
		Log.v("JJ","SendDataonStart..............");
		socket.start();//开始发送;
		// The result only tells whether credentials were found and a login packet was handed to
		// the socket, not whether the server accepted it.
		return onLogin();//是否登录;
	}
	
	/**
	 * 登录;
	 * @return 是否有登录信息;
	 */
	public boolean onLogin(){ 
		boolean hasLogin = true; //是否登录;
		// Missing credentials are loaded from saved settings, slot 1 for plate login and slot 0
		// otherwise, with index 0 as the user name and index 1 as the password.
		if(app.sUserName==null || app.sUserPassWord==null){ 
			if(ltool == null){ 
				ltool = new LoginSaveTools(context); 
			} 
			app.sUserName = ltool.getPwd(app.isLoginByVeh ? 1 : 0).get(0); 
			app.sUserPassWord = ltool.getPwd(app.isLoginByVeh ? 1 : 0).get(1); 
		} 
		if (app.sUserName != null && app.sUserPassWord != null) { 
			String[] dates = { app.sUserName, app.sUserPassWord }; 
			if (!app.isLoginByVeh) {//非车牌登录 
				onSendData(DBCmdKey.DB_Login, dates);
			} else {//车牌登录
				// A plate login that already has a linked account user and password logs in with
				// those as a normal DB_Login; otherwise the plate credentials go out as
				// DB_Login_By_veh.
				if (app.userByLoginVeh != null 
						&& app.passByLoginVeh != null) { 
					dates = new String[] { app.userByLoginVeh, app.passByLoginVeh };
					onSendData(DBCmdKey.DB_Login, dates);
				} else { 
					onSendData(DBCmdKey.DB_Login_By_veh, dates); 
				} 
			} 
		} else { 
			// Nothing is sent when no credentials are available, and the caller learns this from
			// the false result.
			hasLogin = false; 
		} 
		
		return hasLogin;
	}
	/**
	 * dateString must hold as many fields, in the same order, as the type and length arrays of the
	 * chosen branch; for example DB_Vehciles_Track needs four, with fields 1 and 2 sized as text.
	 * Any command id not listed here is ignored and nothing is sent.
	 */
	public void onSendData(long cmd, String[] dateString) {
		if (cmd == DBCmdKey.DB_Login) { // 正常登录
			try {
				// Login goes to socket.sendData rather than the addSendData queue used by most
				// other commands.
				socket.sendData(dBProtocol.GetCMDBytes(DBCmdKey.DB_Login, dateString,
								new int[] { 1, 1 },
								new int[] {
										dateString[0].getBytes("GB2312").length,
										dateString[1].getBytes("GB2312").length, }));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (cmd == DBCmdKey.DB_Login_By_veh) {// 车牌号登录
			try {
				socket.sendData(dBProtocol.GetCMDBytes(
						DBCmdKey.DB_Login_By_veh,
						dateString,
						new int[] { 1, 1 },
						new int[] {
								dateString[0].getBytes("GB2312").length,
								dateString[1].getBytes("GB2312").length }));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (cmd == DBCmdKey.DB_Login_By_veh_GetUser) {
			// Type 2 fields are always given length 4. Type 1 fields carry their GB2312 byte
			// count.
			socket.addSendData(dBProtocol.GetCMDBytes(
					DBCmdKey.DB_Login_By_veh_GetUser, dateString,
					new int[] { 2 }, new int[] { 4 }));
		} else if (cmd == DBCmdKey.DB_Team) {
			socket.addSendData(dBProtocol.GetCMDBytes(
					DBCmdKey.DB_Team, dateString, new int[] { 2 },
					new int[] { 4 }));
		} else if (cmd == DBCmdKey.DB_Vehciles) {
			socket.addSendData(dBProtocol.GetCMDBytes(
					DBCmdKey.DB_Vehciles, dateString, new int[] {
							2, 1, 2 }, new int[] { 4, 0, 4 }));
		} else if (cmd == 1073741837L) {// 车队树
			socket.addSendData(dBProtocol.GetCMDBytes(
					1073741837L, dateString,
					new int[] { 2 }, new int[] { 4 }));
		} else if (cmd == DBCmdKey.DB_Vehciles_Track) {// 历史轨迹
			// Track queries are not sent here; they wait in his_List until His_ListHandler
			// releases them.
			synchronized (his_List) {
				Log.v("JJ", "SendData进来方法");
				his_List.add(dBProtocol.GetCMDBytes(DBCmdKey.DB_Vehciles_Track,
						dateString, new int[] { 2, 1, 1, 2 }, new int[] { 4,
								gbLength(dateString[1]), gbLength(dateString[2]), 4 }));
			}
		} else if (cmd == 3L) {// 车辆实时位置信息
			socket.addSendData(dBProtocol.GetCMDBytes(3L, dateString,
					new int[] { 2 }, new int[] { 4 }));
		} else if (cmd == DBCmdKey.DB_Vehciles_Warn) {
			// Parked in bobiaoList only, like the reports, so that BaoBiaoDataHandler sends it
			// once.
			//发短信
			synchronized (bobiaoList) {
				bobiaoList.add(dBProtocol.GetCMDBytes(
						DBCmdKey.DB_Vehciles_Warn,
						dateString, new int[] { 1, 1, 1, 1 }, new int[] {
								gbLength(dateString[0]),
								gbLength(dateString[1]),
								gbLength(dateString[2]),
								gbLength(dateString[3]) }));
			}
		} else if (cmd == DBCmdKey.DB_Login_Update) {
			socket.addSendData(dBProtocol.GetCMDBytes(DBCmdKey.DB_Login_Update, dateString,
					new int[] { 1 }, new int[] { gbLength(dateString[0]) }));
		} else if (cmd == 246L) {// 修改车辆密码
			try {
				// Both fields are sized by GB2312 byte count.
				socket.addSendData(dBProtocol.GetCMDBytes(
						246L,
						dateString,
						new int[] { 1, 1 },
						new int[] {
								gbLength(dateString[0]),
								dateString[1].getBytes("GB2312").length }));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 添加车辆
		} else if (cmd == DBCmdKey.DB_Login_Update_By_veh) {
			try {
				socket.addSendData(dBProtocol.GetCMDBytes(
						DBCmdKey.DB_Login_Update_By_veh, dateString,
						new int[] { 1, 1 },
						new int[] {
								dateString[0].getBytes("GB2312").length,
								dateString[1].getBytes("GB2312").length }));
			} catch (Exception e) {
			}
			// 报表-----报表信息
		} else if (cmd == DBCmdKey.DB_Vehciles_ACC) {
			// Report queries wait in bobiaoList until BaoBiaoDataHandler releases them, one per
			// call.
			synchronized (bobiaoList) {
				bobiaoList.add(dBProtocol.GetCMDBytes(
						DBCmdKey.DB_Vehciles_ACC,
						dateString,
						new int[] { 1, 1, 1, 2 },
						new int[] {
								gbLength(dateString[0]),
								gbLength(dateString[1]),
								gbLength(dateString[2]),
								4 }));
			}
		} else if (cmd == DBCmdKey.DB_Vehciles_Mile) {
			synchronized (bobiaoList) {
				bobiaoList.add(dBProtocol.GetCMDBytes(DBCmdKey.DB_Vehciles_Mile,
						dateString, new int[] { 2, 1, 1, 2, 2 }, new int[] {
								4, gbLength(dateString[1]),
								gbLength(dateString[2]), 4, 4 }));
			}
		} else if (cmd == DBCmdKey.DB_Vehciles_STOP) {
			synchronized (bobiaoList) {
				bobiaoList.add(dBProtocol.GetCMDBytes(
						DBCmdKey.DB_Vehciles_STOP,
						dateString,
						new int[] { 2, 2, 1, 1 },
						new int[] {
								4,
								4,
								gbLength(dateString[2]),
								gbLength(dateString[3]) }));
			}
		} else if (cmd == DBCmdKey.DB_Vehciles_ZFZ) { // 正反转统计
			synchronized (bobiaoList) {
				Log.e(TAG, "正反转统计: " + dateString[3] + "<>"
						+ dateString[1] + "<>" + dateString[2]);
				bobiaoList.add(dBProtocol.GetCMDBytes(
						DBCmdKey.DB_Vehciles_ZFZ,
						dateString,
						new int[] { 2, 1, 1, 2 },
						new int[] {
								4,
								gbLength(dateString[1]),
								gbLength(dateString[2]),
								4 }));
			}
		} else if (cmd == DBCmdKey.DB_Vehciles_TEMP) { // 实时查询模拟报表
			synchronized (bobiaoList) {
				bobiaoList
						.add(dBProtocol.GetCMDBytes(
								DBCmdKey.DB_Vehciles_TEMP,
								dateString,
								new int[] { 2, 1, 1 },
								new int[] { 4, gbLength(dateString[1]),
										gbLength(dateString[2]) }));
			}
		} else if (cmd == DBCmdKey.DB_Vehciles_SPEEDING) {
			synchronized (bobiaoList) {
				bobiaoList.add(dBProtocol.GetCMDBytes(
						DBCmdKey.DB_Vehciles_SPEEDING,
						dateString,
						new int[] { 2, 2, 1, 1 },
						new int[] {
								4,
								4,
								gbLength(dateString[2]),
								gbLength(dateString[3]) }));
			}
		} else if (cmd == DBCmdKey.DB_Vehciles_SKID) {
			synchronized (bobiaoList) {
				bobiaoList
						.add(dBProtocol.GetCMDBytes(
								DBCmdKey.DB_Vehciles_SKID,
								dateString,
								new int[] { 2, 1, 1 },
								new int[] { 4, gbLength(dateString[1]),
										gbLength(dateString[2]) }));
			}
		} else if (cmd == DBCmdKey.DB_Vehciles_FUEL) {
			synchronized (bobiaoList) {
				try {
					// Seven fields: text fields 1, 3, 4 and 6 are sized by their GB2312 bytes,
					// fields 0 and 2 get length 4, and field 5 uses type 5 with length 4. Any
					// exception here, including an index error from a short array, is caught and
					// nothing is queued.
					bobiaoList
							.add(dBProtocol.GetCMDBytes(
								DBCmdKey.DB_Vehciles_FUEL,
								dateString,
								new int[] { 2, 1, 2, 1, 1, 5, 1 },
								new int[] {
										4,
										dateString[1].getBytes("GB2312").length,
										4,
										dateString[3].getBytes("GB2312").length,
										dateString[4].getBytes("GB2312").length,
										4,
										dateString[6].getBytes("GB2312").length }));
				} catch (Exception e) {
				}
			}
		} else if (cmd == DBCmdKey.DB_FUEL) { // 车队则显示车队自己的数据
			socket.addSendData(dBProtocol.GetCMDBytes(DBCmdKey.DB_FUEL,
					dateString, new int[] { 2 }, new int[] { 4 }));
		}
	}
	/** GB2312 byte count of a text field, the length DBProtocol writes for it. */
	private int gbLength(String text) {
		// Example: "京A12345" has seven characters but eight GB2312 bytes, since the Chinese
		// character takes two; if the charset were unsupported the character count is used
		// instead.
		try {
			return text.getBytes("GB2312").length;
		} catch (UnsupportedEncodingException e) {
			return text.length();
		}
	}
	// 报表数据处理
	public boolean BaoBiaoDataHandler() {
		// Sends at most one queued report packet per call and returns true only when one was sent,
		// so repeated calls drain bobiaoList oldest first until it returns false; with no socket
		// the queue is left untouched.
		boolean isContinue = false;
		synchronized (bobiaoList) {
			if (socket != null && bobiaoList.size() > 0) {
				socket.addSendData(bobiaoList.get(0));
				bobiaoList.remove(0);
				isContinue = true;
			}
			return isContinue;
		}
	}

	// 历史轨迹数据处理
	public boolean His_ListHandler() {
		boolean isContinue = false;
		synchronized (his_List) {
			if (socket != null && his_List.size() > 0) {
				// Same one-at-a-time release as BaoBiaoDataHandler, taking the oldest
				// history-track packet from his_List.
				socket.addSendData(his_List.get(0));
				his_List.remove(0);
				Log.v("JJ", his_List.size() + "进来方法His_ListHandler");
				isContinue = true;
			}
			return isContinue;
		}
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy..............");
		
		// Pending report and track packets and the report results are discarded before the
		// connection is dismissed.
		if (bobiaoList != null)
			bobiaoList.clear();
		
		if (baobiaoDataList != null)
			baobiaoDataList.clear();
		
		
		if (his_List != null)
			his_List.clear();
		
		if (socket != null) {
			socket.dismissConn();
		}
	}
}
