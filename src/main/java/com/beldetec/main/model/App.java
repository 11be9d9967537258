/*
 * Application singleton that holds the state shared by the whole app: the Baidu map engine, login
 * data, the server connection threads, the vehicle and team trees, live and alarm data per vehicle
 * IP, history tracks and fuel data. onCreate stores the instance before it starts the map engine,
 * whose toasts call getInstance, and then loads the saved settings into the static fields. Writers
 * to the shared tables lock the table or the App. The getters return the live collections, not
 * copies. onTerminate clears most of this state, finishes the registered activities and cancels
 * both server connections.
 */
package com.beldetec.main.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.beldetec.main.exception.CrashHandler;
import com.beldetec.main.model.history.HistoryBean;
import com.beldetec.main.model.socket.thread.CenterServerThread;
import com.beldetec.main.model.socket.thread.NomalServerThreadTask;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.VehcileTeam;
import com.beldetec.main.model.vehicle.Vehicle;
import com.beldetec.main.unit.LoginSaveTools;
import com.soldario.util.SoundPlay;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class App extends Application implements Serializable {
	public static String apikey = "YOUR_BAIDU_MAP_API_KEY";	//baidu key
	private static final long serialVersionUID = 548784515151L;
	/**
	 * Set to false by the listener when the map key permission check reports a nonzero code.
	 */
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;
	/**
	 * Returns null until onCreate has run.
	 */
	public static App getInstance() {
		return mInstance;
	}
	//关注级别  1 接收  0 不接收
	//1234  分别为   速度、位置、油量、温度   
	//默认为  1110
	public static boolean isAlertOption = false;
	public static String sAlertOption = "1110";
	public String sUserName;// 登录时设置
	public String sUserPassWord;// 登录时设置
	public String sCenterIP;// 保存中心IP
	public String sCenterPort = "0";// 保存中心端口号
	public int iUserType;// 同步服务器 返回 0为设置值 1为普通用户 2为车队
	public int iUserID;// 同步服务器 返回 0为设置值
	public TreeNode node; // 查岗
	public boolean isReceA4Data=false;//判定是否接收到A4数据包，此标记为是否接收过A4包数据

	/**
	 * Listener for the map engine. Network error code 2 shows a toast; any nonzero permission code
	 * shows a toast and clears m_bKeyRight.
	 */
	static class MyGeneralListener implements MKGeneralListener { 
		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {
				Toast.makeText(App.getInstance().getApplicationContext(),"您的网络出错啦！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				Toast.makeText(App.getInstance().getApplicationContext(),"地图key验证错误，请重新打开应用或重新安装应用！",Toast.LENGTH_LONG).show();
				App.getInstance().m_bKeyRight = false;
			}
		}
	}

	private static App mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(getApplicationContext());
		// Must be set before initEngineManager, because its failure toast and the listener call
		// getInstance.
		mInstance = this;
		initEngineManager(this.getApplicationContext());
		// Overrides the static defaults with the saved settings, using a fresh LoginSaveTools for
		// each read.
		POWERTIME = new LoginSaveTools(this).getPowerTime();
		isAlertOption = new LoginSaveTools(this).getIsAlertOption();
		sAlertOption = new LoginSaveTools(this).getAlertOption();
		SoundPlay.setContext(this);
	}

	/**
	 * An existing manager is reused, but init is still called on it each time this runs, and a
	 * failed init only shows a toast.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(App.getInstance().getApplicationContext(),"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 15 minutes, 900000 ms, until the saved setting is read.
	 */
	public static long POWERTIME = LoginSaveTools.DEFAULT_POWER_TIME; //震动时长
	public CenterServerThread centerServerThread; // 保存连接中心服务器
	public NomalServerThreadTask nomalServerThreadTask;// 保持SERVICE列表连接
	public Handler handler = new Handler();
	public Handler mapHandler; // 长连接//地图当前页Handler
	public HistoryBean history_Bean;	//初次进入历史轨迹时，保存所有车辆使用
	public boolean isLoginByVeh;	//true为普通用户登录，false为分享车辆登录
	public boolean isLoginByVehGetUserSuc;	//当以分享车辆登录时，判定用户信息是否返回成功
	public String userByLoginVeh;	//当以分享车辆登录时，用户名
	public String passByLoginVeh;	//..密码..
	public int vehGroupId = -1;
	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	public static final  long CENTERRECONNTIME = 5 * 60 * 1000; //    centerServerThread 连接失败5分钟后重连
	public boolean isReconn = false; // centerServerThread 是否重新连接
	public boolean isOpenPowerModel = false; // 设置 里的震动，点击服务器  震动
	public String company;
	public boolean isLoad;
	public Hashtable<String, Vehicle> vehSet = new Hashtable<String, Vehicle>();// 保存组织树
	public ArrayList<VehcileTeam> TeamSet = new ArrayList<VehcileTeam>();
	/**
	 * Index of TeamSet by iTeamID, used to find the stored team that a new one replaces.
	 */
	private Hashtable<Integer, VehcileTeam> TeamSetHm = new Hashtable<Integer, VehcileTeam>();
	public List<TreeNode> vehcileRootList= new ArrayList<TreeNode>();//显示车队信息的树结点
	/** control已选择车辆列表 */
	public HashMap<String, TreeNode> selectedVeh = new HashMap<String, TreeNode>();
	/**
	 * Connection state of the center server. It starts as NotConnected, and dismissCenterServer
	 * sets it to ConneFail.
	 */
	public enum CenterType {
		NotConnected, Connection, ConneSuc, ConneFail
	};

	public CenterType centerType = CenterType.NotConnected;
	public ArrayList<VehcileTeam> GetTeamSet() {
		return TeamSet;
	}

	/**
	 * A known team id replaces the stored object at its list position, so the order is kept; for
	 * example, team 7 at index 3 is swapped in at index 3. An unknown id is appended unless an
	 * equal object is already listed. The map always ends up pointing at the new object.
	 */
	public void AddNewTeam(VehcileTeam obj) {
		synchronized (this) {
			if (TeamSetHm.containsKey(obj.iTeamID))// 组织已存在
			{
				TeamSet.set(TeamSet.indexOf(TeamSetHm.get(obj.iTeamID)), obj);
			} else if (!TeamSet.contains(obj)) {
				TeamSet.add(obj);
			}
			TeamSetHm.put(obj.iTeamID, obj);
		}
	}

	public Hashtable<String, Vehicle> GetVehSet() {
		return vehSet;
	}

	public void AddNewVeh(String key, Vehicle obj) {
		vehSet.put(key, obj);
	}

	public Vehicle FindVeh(String key) {
		return vehSet.get(key);
	}
	
	/**
	 * Keyed by the vehicle IP, so the same IP replaces the earlier node. A node whose IP is null
	 * is not added.
	 */
	public void addSelectedVeh(TreeNode node){
		if (node.getVehcile().sIpAddress != null)
			selectedVeh.put(node.getVehcile().sIpAddress, node);
	}
	
	public void removeSelectedVeh(String ip){
		if (selectedVeh.containsKey(ip))
			selectedVeh.remove(ip);
	}

	/**
	 * 15 * 60 * 1000 = 900000 ms, the window for a roll-call reply.
	 */
	final long MAXTIME = 15 * 60 * 1000;
	/** 掉线车辆 */
	Map<String, Long> dianMingVeh = new  HashMap<String, Long>();
	public void addDianMingVeh(String ip) {
		synchronized (dianMingVeh) {
			dianMingVeh.put(ip, System.currentTimeMillis());
		}
	}
	/**
	 * One-shot check: any stored entry for the IP is removed whether or not it matches. Returns
	 * true only if it was added at most 15 minutes ago. For example, added at t and checked at
	 * t+10 min gives true, and a second check gives false.
	 */
	public boolean isDianMingSuc(String ip){
		synchronized (dianMingVeh) {
			if(dianMingVeh.containsKey(ip)) {
				long time = dianMingVeh.get(ip);
				dianMingVeh.remove(ip);//点名成功删除ip
				if(System.currentTimeMillis() - time <= MAXTIME) return true;
			}
		}
		return false;
	}
	public Hashtable<String, FieldSet_Center> center_data = new Hashtable<String, FieldSet_Center>();
	//在监控范围已 报警车辆 （数据暂大接收 吧时间处理一下）
	public Hashtable<String, FieldSet_Center> center_Warn = new Hashtable<String, FieldSet_Center>();
	
	/**
	 * The lock only covers the return; callers get the live table and iterate it without this
	 * lock.
	 */
	public Hashtable<String, FieldSet_Center> getCenter_data(){
		synchronized (center_data) {
			return center_data;
		}
	}
	
	/**
	 * Entries need a non-null ip and FieldContext, which is cast to CenterDataBean. Until an A4
	 * packet has been received, beans with posi false get their time replaced by the current local
	 * time. A newer entry for the same IP replaces the older one.
	 */
	@SuppressLint("SimpleDateFormat")
	public void addCenter_data(FieldSet_Center fC){
		//将时间加入
		synchronized (center_data) {
			if(fC.ip != null && fC.FieldContext != null) {
				CenterDataBean cdb = (CenterDataBean)fC.FieldContext ;
				if(cdb != null && !isReceA4Data){
					if(!cdb.posi){
						cdb.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
						fC.FieldContext = cdb;
					}
				}
				center_data.put(fC.ip, fC);
			}
		}
	};
	
	
	/**
	 * Same stamping rule as addCenter_data, but only beans with isWarn set are stored. They stay
	 * until RemoveWarn_Data clears the table.
	 */
	@SuppressLint("SimpleDateFormat")
	public void addWarn_data(FieldSet_Center fC){
		//将时间加入
		synchronized (center_Warn) {
			if(fC.ip != null && fC.FieldContext != null) {
				CenterDataBean cdb = (CenterDataBean)fC.FieldContext ;
				if(cdb.isWarn){
					if(cdb != null  && !isReceA4Data){ 
						if(!cdb.posi){
							cdb.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
							fC.FieldContext = cdb;
						}
					}
					center_Warn.put(fC.ip, fC);
				}
			}
		}
	};
	
	public Hashtable<String, FieldSet_Center> getWarn_Data(){
		synchronized (center_Warn) {
			return center_Warn;
		}
	}
	
	public void RemoveWarn_Data(){
		synchronized (center_Warn) {
			center_Warn.clear();
		}
	}
	/************************ 历史轨迹  start ********************************/
	public List<HistoryBean> history_list = new ArrayList<HistoryBean>();
	/**
	 * Stores the given list itself, so removedAllHistoryList later clears the caller's list too.
	 */
	public void setHistoryList(List<HistoryBean> list) {
		synchronized (this) {
			history_list = list;
		}
	}

	public void removedAllHistoryList(){
		synchronized (this) {
			history_Bean = null;
			history_list.clear();
		}}
	/************************ 历史轨迹  end ********************************/
	
	/************************  油耗 油量信息  start ********************************/
	public Hashtable<String, FuelBean> fuel_data = new Hashtable<String, FuelBean>();

	/**
	 * Merges under the fuel_data lock. An exception such as a null sOwnerName is caught and
	 * printed, and nothing is stored.
	 */
	public void addFuelData(FuelBean fuelBean) {
		synchronized (fuel_data) {
			try {
				// Null input is ignored. Beans are kept under the trimmed owner name; for an owner
				// already stored, the new degree and oil lists are appended to the stored bean.
				if (fuelBean != null) {
					String sOwnerName = fuelBean.sOwnerName.trim();
					if (fuel_data.containsKey(sOwnerName)) {
						FuelBean fb = fuel_data.get(sOwnerName);
						fb.fuel_degree_list.addAll(fuelBean.fuel_degree_list);
						fb.fuel_oil_list.addAll(fuelBean.fuel_oil_list);
						fuel_data.put(sOwnerName, fb);
					} else {
						fuel_data.put(sOwnerName, fuelBean);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Trims the lookup name to match the trimmed keys used by addFuelData; for example, " A1 "
	 * finds "A1".
	 */
	public FuelBean GetFuelData(String sOwnerName) {
		synchronized (fuel_data) {
			return fuel_data.get(sOwnerName.trim());
		}
	}

	public void clearFuelData() {
		synchronized (fuel_data) {
			fuel_data.clear();
		}
	}

	/************************  油耗 油量信息  end ********************************/
	

	private List<Activity> activities = new ArrayList<Activity>();
	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		// Activities kept here are finished in onTerminate if they are not already finishing.
		activities.add(activity);
	}
	
	/**
	 * Clears the shared collections and the login and center fields, finishes the tracked
	 * activities, then cancels both server connections.
	 */
	@Override
	public void onTerminate() { 
		// 程序终止的时候执行,程序终止的时候
		vehSet.clear();
		TeamSet.clear();
		TeamSetHm.clear();
		selectedVeh.clear();
		center_data.clear();
		vehcileRootList.clear();
		history_list.clear();
		isLoad = false;
		node = null;
		sUserName = null;
		sUserPassWord = null;
		sCenterIP = null;
		sCenterPort = null;
		userByLoginVeh = null;
		passByLoginVeh = null;
		for (Activity activity : activities) {
			if (null != activity && !activity.isFinishing()) activity.finish();
		}
		dismissNomalServer();
		dismissCenterServer();
		Log.i("Application........", "onTerminate..........");
		super.onTerminate();
	}

	/** 关闭service中的nomal服务器连接 */
	public void dismissNomalServer(){
		// Cancels the task and nulls the field, so a second call does nothing.
		if (null != nomalServerThreadTask) {
			nomalServerThreadTask.cancel();
			nomalServerThreadTask = null;
		}
	}
	
	/** 关闭service中的center长连接  */
	public void dismissCenterServer(){
		// The state is set to ConneFail even when no thread exists; the thread is cancelled and
		// its reference dropped.
		centerType = CenterType.ConneFail;
		if (null != centerServerThread) {
			centerServerThread.cancel();
			centerServerThread = null;
		}
	}
}
