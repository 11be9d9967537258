/*
 * Command words carried in bytes 8 to 11 of every frame: GetCMDBytes writes them big-endian
 * through DWORD, and Analyze reads them back into FieldSet.cmdKey. Most requests pair with a reply
 * that keeps the low 16 bits and sets the high 16 to 0xFFFF, for example 0x00000013 and
 * 0xFFFF0013. Other pairs map 0xA000000x to 0xB000000x, 0x4000000D to 0x8000000D, 0xA3 to 0xE3 and
 * 0xAB to 0xBA. Literals with the top bit set are int literals, so these long fields hold negative
 * values, which is also what UnDWORD returns for the same four bytes.
 */
package com.beldetec.main.model.socket;

public class DBCmdKey {

	/**
	 * DWORD writes -1 as FF FF FF FF.
	 */
	public static final long Message_Error = -1;

	public static final long U_DB_Error = -1;

	/**
	 * Same value as DB_Vehciles_Warn, and Answer_QueryAlarmData equals U_DB_Vehciles_Warn, so a
	 * decoded key alone cannot tell these apart.
	 */
	public static final long Apply_QueryAlarmData = 0x00000013;
	/**
	 * Evaluates to -65517 as a long, the same value UnDWORD yields for the bytes FF FF 00 13.
	 */
	public static final long Answer_QueryAlarmData = 0xFFFF0013;

	// 登录
	/**
	 * 密码登录,发的命令字
	 */
	public static final long DB_Login = 0x00000001;
	/**
	 * 密码登录,返回的命令字
	 */
	public static final long U_DB_Login = 0xFFFF0001;

	// 登录
	/**
	 * 密码登录 - 终端用户，发的命令字
	 */
	public static final long DB_Center_Login = 0x000000A3;
	/**
	 * 密码登录 - 终端用户，返回的命令字
	 */
	public static final long U_DB_Center_Login = 0x000000E3;

	// 登录
	/**
	 * 密码登录 - 终端用户(带车)，发的命令字
	 */
	public static final long DB_Center_Login_By_veh = 0x000000AB;
	/**
	 * 密码登录 - 终端用户(带车)，返回的命令字
	 */
	public static final long U_DB_Center_Login_By_veh = 0x000000BA;

	// App升级
	/**
	 * APP是否需要更新 - 发的命令字
	 */
	public static final long DB_APP_update = 0x00000026;
	/**
	 * APP是否需要更新 - 返回的命令字
	 */
	public static final long U_APP_update = 0xFFFF0026;

	/**
	 * APP下载 - 发的命令字
	 */
	public static final long DB_APP_update_Download = 0x00000027;
	/**
	 * APP下载 - 返回的命令字
	 */
	public static final long U_APP_update_Download = 0xFFFF0027;

	/**
	 * QQ登录和微信登录 - 发的命令字
	 */
	public static final long DB_GRLogin_Update = 0x000000F6;
	/**
	 * 获取附近车辆 - 发的命令字
	 */
	public static final long DB_Center_Black = 0x000000A4l;
	/**
	 * 心跳命令 - 发的命令字
	 */
	public static final long DB_Center_Hert = 0x000000B1l;
	/**
	 * 登出
	 */
	public static final long DB_LoginOut = 0x00000002;
	/**
	 * 修改密码
	 */
	public static final long DB_Login_Update = 0x00000022;
	/**
	 * 修改密码 - 返回的命令字
	 */
	public static final long U_DB_Login_Update = 0xFFFF0022;
	/**
	 * 修改密码(带车用户)
	 */
	public static final long DB_Login_Update_By_veh = 0xA000000F;

	/**
	 * 修改密码(带车用户) - 返回的命令字
	 */
	public static final long U_DB_Login_Update_By_veh = 0xB000000F;

	/**
	 * 员工数据
	 */
	public static final long DB_User = 0x00000003;
	/**
	 * 错误回复
	 */
	public static final long U_DB_User = 0xFFFF0003;

	/**
	 * 组织数据
	 */
	public static final long DB_Team = 0x00000005;
	/**
	 * 错误回复
	 */
	public static final long U_DB_Team = 0xFFFF0005;

	/**
	 * 车辆数据
	 */
	public static final long DB_Vehciles = 0x00000006;
	/**
	 * 错误回复
	 */
	public static final long U_DB_Vehciles = 0xFFFF0006;

	// 正反转电机
	/**
	 * 正反转电机
	 */
	public static final long DB_Vehciles_ZFZ = 0x0000000F;
	/**
	 * 正转
	 */
	public static final long DB_ZhengfanzhuanDJ_foreward = 0x00000077;
	/**
	 * 反转
	 */
	public static final long DB_ZhengfanzhuanDJ_Reverse = 0x00000078;
	/**
	 * 停止电机转动
	 */
	public static final long DB_ZhengfanzhuanDJ_Stop = 0x00000079;
	/**
	 * 错误回复
	 */
	public static final long U_DB_Vehciles_ZFZ = 0xFFFF000f;
	/**
	 * 停车查询
	 */
	public static final long DB_Vehciles_STOP = 0x00000071;
	/**
	 * 停车查询错误回复
	 */
	public static final long U_DB_Vehciles_STOP = 0xFFFF0071;

	/**
	 * 车辆数据-通过VehID
	 */
	public static final long DB_Vehciles_ByID = 0x4000000D;
	/**
	 * 错误回复
	 */
	public static final long U_DB_Vehciles_ByID = 0x8000000D;

	/**
	 * 车辆轨迹历史
	 */
	public static final long DB_Vehciles_Track = 0x00000011;
	/**
	 * 错误回复
	 */
	public static final long U_DB_Vehciles_Track = 0xFFFF0011;

	/**
	 * 历史里程
	 */
	public static final long DB_Vehciles_Mile = 0x00000012;
	/**
	 * 错误回复
	 */
	public static final long U_DB_Vehciles_Mile = 0xFFFF0012;

	/**
	 * 实时数据确认用户
	 */
	public static final long DB_Login_By_veh_GetUser = 0xA000000B;

	public static final long U_DB_Login_By_veh_GetUser = 0xB000000B;
	/**
	 * 带车用户登录
	 */
	public static final long DB_Login_By_veh = 0xA000000A;

	public static final long U_DB_Login_By_veh = 0xB000000A;

	public static final long U_DB_Vehciles_ACC = 0xFFFF0014;

	/**
	 * Only the high bit is set, so as a long this is Integer.MIN_VALUE, -2147483648.
	 */
	public static final long U_DB_Login_By_veh_Error = 0x80000000;

	/**
	 * ACC
	 */
	public static final long DB_Vehciles_ACC = 0x00000014;
	/**
	 * 温度
	 */
	public static final long DB_Vehciles_TEMP = 0x00000020;

	public static final long U_DB_Vehciles_TEMP = 0xFFFF0020;

	/**
	 * 超速
	 */
	public static final long DB_Vehciles_SPEEDING = 0x00000021;

	public static final long U_DB_Vehciles_SPEEDING = 0xFFFF0021;

	/**
	 * 侧翻
	 */
	public static final long DB_Vehciles_SKID = 0x00000023;

	public static final long U_DB_Vehciles_SKID = 0xFFFF0023;
	/**
	 * 报警
	 */
	public static final long DB_Vehciles_Warn = 0x00000013;
	public static final long U_DB_Vehciles_Warn = 0xFFFF0013;
	/**
	 * 油量
	 */
	public static final long DB_Vehciles_FUEL = 0x0000000C;

	public static final long U_DB_Vehciles_FUEL = 0xFFFF000C;

	/**
	 * 油量
	 */
	public static final long DB_FUEL = 0x00000009;

	public static final long U_DB_FUEL = 0xFFFF0009;

	// 开关命令字
	/**
	 * 发的命令字
	 */
	public static final long DB_Center_OnOff = 0x000000EE;

	// 权限
	/**
	 * 发的命令字
	 */
	public static final long DB_Center_POWERMODEL = 0x000000FD;
	/**
	 * 命令字 -关
	 */
	public static final long DB_Center_POWERMODEL_OFF = 0x00000003;
	/**
	 * 命令字 -开
	 */
	public static final long DB_Center_POWERMODEL_ON = 0x00000002;

	public static final long DB_Dianming_Nomal = 0x00000081;

	/**
	 * Equal to DB_Dianming_GB and to DB_Center_Black, all 0xA4, so the value alone does not
	 * distinguish them.
	 */
	public static final long DB_Dianming_DB44 = 0x000000A4;
	/**
	 * 点名模式
	 */
	public static final long DB_Dianming_GB = 0x000000A4;
}
