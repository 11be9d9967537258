/*
 * Runs the center-server session on its own thread. It starts the connection through
 * SendData_Center, then loops taking received packets from that object's socket, decodes them with
 * DBProtocol_Center and acts on the command key. Login replies set app.centerType and start
 * heartbeats, while position and status data go into App's stores. Each outcome is posted as a
 * message to both the caller's handler and app.mapHandler. As the SocketHandler, it turns connect
 * and read failures into failure or RECONN messages and ends itself with cancel.
 */
package com.beldetec.main.model.socket.thread;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.beldetec.main.exception.CrashHandler;
import com.beldetec.main.model.App;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FieldSet_Center;
import com.beldetec.main.model.HandlerData;
import com.beldetec.main.model.socket.ConnectEnum;
import com.beldetec.main.model.socket.DBCmdKey;
import com.beldetec.main.model.socket.DBProtocol_Center;
import com.beldetec.main.model.socket.SendData_Center;
import com.beldetec.main.model.socket.SocketHandler;

public class CenterServerThread extends Thread implements SocketHandler
{
	public static final String TAG = "NomalServerThreadTask";
	Context context;
	
	public Handler handler;
	
	boolean isThreadAlive = true;
	SendData_Center sendData_Center;
	DBProtocol_Center dBProtocol_Center;
	App app;
	
	/**
	 * When true, a successful login skips sending DB_Center_Black.
	 */
	public boolean isReconn = false;
	
	public CenterServerThread(Context context,Handler handler)
	{
		super();
		this.context = context;
		this.handler = handler;
		app = (App) context.getApplicationContext();
		sendData_Center = new SendData_Center(context,this);
		dBProtocol_Center = new DBProtocol_Center(context);
	}
	
	/**
	 * Synchronized so that sends from this thread and from others go through sendData_Center one
	 * at a time.
	 */
	public synchronized void onSendData(long cmdKey)
	{
		if(sendData_Center != null)
			sendData_Center.sendData(cmdKey);
	}
	
	public void setHandler(Handler handler)
	{
		if(handler != null)
		{
			synchronized (this) {
				this.handler = handler;
			}
		}
	}
	
	/**
	 * Two hex digits per byte with a trailing space, used in logs.
	 */
	public String toHexMore(byte[] arr) {
	   String hs="";
	   for (int n=0; n<arr.length; n++) {
	      String tmp=(java.lang.Integer.toHexString(arr[n]&0XFF)); 
	      if (tmp.length()==1) hs=hs+"0"+tmp+" "; 
		else hs=hs+tmp+" "; 
	   }
	   return hs;
	}
	
	@Override
	public void run() {
		sendData_Center.start(0);
		while (isThreadAlive) {
			// Blocks until a packet arrives or the wait is interrupted; a null, including after
			// cancel, just loops to check isThreadAlive again.
			byte[] packet = sendData_Center.socket.getData();
			if(packet != null)
			{
				FieldSet_Center fieldSet = dBProtocol_Center.Analyze(packet);
				if(fieldSet != null)
				{
					// 连接应答：判断登录是否成功
					if(fieldSet.cmdKey == DBCmdKey.U_DB_Center_Login_By_veh || fieldSet.cmdKey == DBCmdKey.U_DB_Center_Login || fieldSet.cmdKey == 224L)
					{
						// The heartbeat thread is started on every successful login, whether or
						// not this is a reconnection.
						if (fieldSet.isLoginSuc) {
							app.centerType = App.CenterType.ConneSuc;
							handlerData(HandlerData.CenterLoginSuc, null);
							if (!isReconn) {
								onSendData(DBCmdKey.DB_Center_Black);
							}
							sendData_Center.startHertThread();
							CrashHandler.saveFileError("中心连接成功..............");
						}else
						{
							app.centerType = App.CenterType.ConneFail;
							handlerData(HandlerData.CenterLoginFaile, null);
							CrashHandler.saveFileError("中心连接失败..............");
						}
					}else if(fieldSet.cmdKey == 169L)  // A9：位置数据接收完成
					{
						app.isReceA4Data = false;
						CrashHandler.saveFileError("接收位置数据完成...收到A9数据..........."+toHexMore(packet));
						Log.d(TAG,toHexMore(packet));
						handlerData(HandlerData.CenterDataOver, null);
					}else if(fieldSet.cmdKey == 187L)  // 更新已有终端数据的时间
					{
						// Only a terminal already stored under this ip gets the new time, and only
						// when its bean's posi is false; the stored entry is replaced by the new
						// field set carrying the old bean.
						FieldSet_Center park_fieldSet = app.center_data.get(fieldSet.ip);
						if(park_fieldSet != null)
						{
							CenterDataBean cdb = (CenterDataBean) park_fieldSet.FieldContext;
							if(cdb != null && fieldSet.currentTime != null)
							{
								if(!cdb.posi)
								{
									cdb.time = fieldSet.currentTime;
									fieldSet.FieldContext = cdb;
									app.addCenter_data(fieldSet);
								}
							}
						}
					}else if(fieldSet.cmdKey == 128L || fieldSet.cmdKey == 133L || fieldSet.cmdKey == 129L
							|| fieldSet.cmdKey == 163L || fieldSet.cmdKey == 130L || fieldSet.cmdKey == 170L
							|| fieldSet.cmdKey == 165L)
					{
						// A match on DB_Dianming_Nomal or isDianMing also posts DianMingSuc; the
						// packet is stored and posted either way.
						if(fieldSet.cmdKey == DBCmdKey.DB_Dianming_Nomal || fieldSet.isDianMing)
						{
							Log.v("JJ", "NomalServerThreadTask点名成功"+toHexMore(packet));
							handlerData(HandlerData.DianMingSuc, fieldSet.ip);
							CrashHandler.saveFileError(fieldSet.ip+" 点名数据成功返回..............");
						}
						app.addCenter_data(fieldSet);
						app.addWarn_data(fieldSet);
						handlerData(HandlerData.CenterHandlerData, fieldSet);
					}
				}
			}
		}
		super.run();
	}
	
	/**
	 * Posts the same what and data to the handler set by the constructor or setHandler and to
	 * app.mapHandler, skipping whichever is null.
	 */
	void handlerData(int what,Object data)
	{
		if(handler != null)
		{
			handler.sendMessage(handler.obtainMessage(what, data));
		}
		// Read once: the map screen clears app.mapHandler on the main thread when it is destroyed.
		Handler mapHandler = app.mapHandler;
		if(mapHandler != null)
		{
			mapHandler.sendMessage(mapHandler.obtainMessage(what, data));
		}
	}
	
	/**
	 * Clears the loop flag and closes the center connection, then interrupts so that a run loop
	 * waiting in getData wakes and exits.
	 */
	public void cancel()
	{
		try {
			isThreadAlive = false;
			if(sendData_Center != null)
				sendData_Center.closeCenter();
			synchronized (this) {
				interrupt();
			}
		} catch (Exception e) {
			Log.i("NomalServerThreadTask", "cancel......", e);
		}
	}

	@Override
	public void ConnectionHnadler(ConnectEnum conenctEnum) {
		switch (conenctEnum) {
		case ConnectTimeOut:
		{
			Log.e("ConnectionHnadler", "ConnectTimeOut.........");
			handlerData(HandlerData.CenterLoginFaile, null);
			cancel();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void ReadTimeOut(boolean isByLogin) {
		if (isByLogin) {
			handlerData(HandlerData.CenterLoginFaile, null);
			cancel();
		}else
		{
			handlerData(HandlerData.RECONN, null);
			cancel();
		}
	}

	@Override
	public void WriteDataError(byte[] data) {
		
	}
}
