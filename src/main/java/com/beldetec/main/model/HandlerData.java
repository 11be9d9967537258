/*
 * Fixed int codes for message passing: values 1 to 10 name per-screen handler slots, and values
 * from 101 upward name results such as login, data loading, history, report and fuel outcomes.
 * Every value in the class is distinct, so slots and result codes never collide.
 */
package com.beldetec.main.model;

/**
 * 存储关于HandlerData的数据
 *
 */
public class HandlerData {
		
	public static final int WelcomeHandler = 1;   //welcome
	public static final int LoginHandler = 2;     //login
	public static final int MenuHandler = 3;      //menu
	public static final int MapHandler = 4;       //map
	public static final int MainHandler = 5;      //mainActivity
	public static final int MapHistoryHandler = 6;//历史轨迹
	public static final int VehHandler = 7;       //车辆查询
	public static final int WarnHandler = 8;      //报警查询
	public static final int BaoBiaoHandler = 9;   //车辆报表
	public static final int HistoryFindHandler = 10;   //历史轨迹加载Handler
	
	
	public static final int LoginSuc = 101;    //用户登陆成功
	public static final int LoginFaile = 102;  //用户登陆失败
	public static final int VehTeamDataSuc = 103; //车队数据请求成功
	public static final int VehTeamDataFaile = 104; //车队数据请求失败
	public static final int VehcileDataSuc = 105; //车辆数据请求成功
	public static final int VehcileDataFaile = 106; //车辆数据请求失败
	public static final int CenterLoginSuc = 107; //中心端登陆中心成功
	public static final int CenterLoginFaile = 108; //中心端登陆中心失败
	public static final int CenterHandlerData = 109; //中心端处理数据
	public static final int ConnServerFaile = 110; //连接服务器失败
	public static final int NomalServerSendDataHandler = 111; //服务器发过来的普通数据
	public static final int CenterServerSendDataHandler = 112; //服务器发过来的中心数据
	public static final int LoginSucByVeh = 113; //车辆登陆成功
	public static final int LoginFaileByVeh = 114; //车辆登陆失败
	public static final int EmptyDataError = 115; //请求为空或出错
	public static final int UpdateUserSuc = 116;      //修改用户信息成功
	public static final int UpdateUserError= 117;      //修改用户信息失败
	public static final int HistoryFindSuc = 118;      //历史轨迹加载成功
	/**
	 * HistoryFindError sits at 125, after DianMingSuc's 124, rather than next to HistoryFindSuc's
	 * 118; code must use the constant, not an offset from 118.
	 */
	public static final int HistoryFindError = 125;    //历史轨迹加载失败
	
	public static final int BaoBiaoFindSuc = 119;      //车辆报表信息加载成功
	public static final int BaoBiaoFindError = 120;    //车辆报表信息加载失败
	
	public static final int userLoginbyVehSuc = 121;   //通过手机登录车辆登录成功 
	public static final int userLoginbyVehFaile = 122; //通过手机登录车辆登录失败
	public static final int NetWorkError = 123;        //网络连接有问题
	public static final int DianMingSuc = 124;         //点名成功
	
	/**
	 * Values above 1000 stay clear of the 101 to 128 range, so they can share one switch with the
	 * other result codes.
	 */
	public static final int CenterDataOver = 1090;       //中心数据推送结束
	public static final int CenterPOWERMODEL = 1091;         //动力模式状态返回
	
	public static final int FuelDataSuc = 1050;             //用户燃油统计信息加载成功
	public static final int FuelDataFaile = 1060;             //用户燃油统计信息加载失败
	
	/**
	 * RECONN is 128, leaving 126 and 127 unused.
	 */
	public static final int RECONN = 128;         //重联标志
	
}
