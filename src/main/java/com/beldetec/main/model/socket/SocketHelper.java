/*
 * Manages one TCP connection to HOST:PORT. A reader thread splits incoming bytes into packets and
 * queues them in rBuff, and a sender thread, when started, writes out the byte arrays queued in
 * listSouce. Consumers block in getData and producers call addSendData; each queue is guarded by
 * synchronizing on the list itself and signalled with notifyAll. Connect failures, read errors and
 * a missing first reply are reported to the registered SocketHandler. Type 0 splits with CDBSplit
 * and starts its sender only through startSendThread; any other type splits with GPSSplit and
 * starts the sender together with the connection.
 */
package com.beldetec.main.model.socket;

import android.content.Context;
import android.util.Log;

import com.beldetec.main.exception.CrashHandler;
import com.beldetec.main.model.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SocketHelper {

    public final static String TAG = "SocketHelper";
	
	/**
	 * Replaced on each start or connSocket and set to null by dismissConn.
	 */
	Socket socket;
    InputStream in;
    OutputStream out;
    
    String HOST;// 链接IP地址
    int PORT;// 端口号
    InetSocketAddress isa = null;
    /**
     * In milliseconds; used both as the connect timeout and as the delay before the first-read
     * timer fires.
     */
    int TIMEOUT = 70000;// 连接的超时时间
    /**
     * Failed attempts since the last successful connect; compared against reConnCounts.
     */
    int reIndex;// 重连次数
    int reConnCounts = 3;// 重连次数

    /**
     * Complete packets from the reader thread, taken oldest first by getData.
     */
    List<byte[]> rBuff = new ArrayList<byte[]>();// 缓冲
    /**
     * Outgoing frames queued by addSendData, taken oldest first by getSendData.
     */
    List<byte[]> listSouce = new ArrayList<byte[]>();

    DataHandlerThread dataHandlerThread;
    
    /**
     * Stop flag shared by the worker thread loops; volatile so that a change made by dismissConn
     * on another thread is seen by them.
     */
    volatile boolean isThreadAlive;
    Context context;
    int type;
    SocketHandler sockethandler;
    
    TimerRunnable timerRunnable;
    
    SendDataThread nomalSendThread;
    SendDataThread centerSendThread;
    
    DataHandlerThread centerDataHandlerThread;
    DataHandlerThread nomalDataHandlerThread;
    
    App app;
    
    public SocketHelper(Context context_,String HOST,int PORT,int type)
    {
    	this.context = context_;
    	this.HOST = HOST;
    	this.PORT = PORT;
    	this.type = type;
    	app = (App) context.getApplicationContext();
    }
    
    /**
     * 注册连接句柄
     * @param handler
     */
    public void RegistSocketHandler(SocketHandler handler)
    {
    	this.sockethandler = handler;
    }
    
    /**
     * Connects and launches the worker threads for this type; a connected socket is torn down
     * first. On failure it calls itself again, so with reConnCounts 3 there are four attempts in
     * all (reIndex 0, 1, 2, 3) before ConnectTimeOut is reported.
     */
    public void start()
    {
    	Log.i(TAG, "start................");
    	if (socket != null && socket.isConnected()) {
			dismissConn();
		}
        Log.i(TAG, "new Socket()................");
        try {
        	socket = new Socket();
        	isa = new InetSocketAddress(HOST, PORT);
			socket.connect(isa,TIMEOUT);
			in = socket.getInputStream();
            out = socket.getOutputStream();
            // Set before the threads start, since their loops exit at once while it is false.
            isThreadAlive = true;
            reIndex = 0;
            if(socket != null && socket.isConnected())
            {
            	if(type == 0)
            	{
            		nomalDataHandlerThread = new DataHandlerThread();//接数线程
                	nomalDataHandlerThread.start();
            	}else
            	{
            		centerSendThread = new SendDataThread();
                	centerSendThread.start();
                	centerDataHandlerThread = new DataHandlerThread();//接数线程
                	centerDataHandlerThread.start();
            	}
            }
			
		} catch (Exception e) {
			isThreadAlive = false;
			System.out.println("超时："+reIndex+" "+e);
			if(reIndex < reConnCounts)
			{
				reIndex ++;
				start();
			}else
			{
				if(sockethandler != null)
					sockethandler.ConnectionHnadler(ConnectEnum.ConnectTimeOut);
			}
		}
    }
    
    /**
     * Only type 0 uses this; other types start their sender inside start().
     */
    public void startSendThread()
    {
    	if(type == 0)
    	{
    		nomalSendThread = new SendDataThread();
        	nomalSendThread.start();
    	}
    }
    
    /**
     * Does the same connect step as start without launching threads; on failure it falls back to
     * start(), which does launch them.
     */
    public void connSocket()
    {
    	try {
        	socket = new Socket();
        	isa = new InetSocketAddress(HOST, PORT);
			socket.connect(isa,TIMEOUT);
			in = socket.getInputStream();
            out = socket.getOutputStream();
            isThreadAlive = true;
            reIndex = 0;
		} catch (IOException e) {
			isThreadAlive = false;
			System.out.println("超时："+reIndex+" "+e);
			if(reIndex < reConnCounts)
			{
				reIndex ++;
				start();
			}else
			{
				if(sockethandler != null)
					sockethandler.ConnectionHnadler(ConnectEnum.ConnectTimeOut);
			}
		}
    }
    
    /**
     * Stops every worker and releases the connection. isThreadAlive is cleared first, so a reader
     * whose read fails as the socket closes takes its error path without calling ReadTimeOut.
     * Pending outgoing frames are dropped; rBuff is left as it is.
     */
    public void dismissConn()
    {
    	Log.e(TAG, "dismissConn.......");
    	isThreadAlive = false;
    	if(nomalDataHandlerThread != null)
    	{
    		nomalDataHandlerThread.cancel();
    		nomalDataHandlerThread = null;
    	}
    	if(centerDataHandlerThread != null)
    	{
    		centerDataHandlerThread.cancel();
    		centerDataHandlerThread = null;
    	}
    	if(nomalSendThread != null)
    	{
    		nomalSendThread.cancel();
    		nomalSendThread = null;
    	}
    	if(centerSendThread != null)
    	{
    		centerSendThread.cancel();
    		centerSendThread = null;
    	}
		reIndex = 0;
		synchronized (listSouce) {
			listSouce.clear();
		}
		
		try {
			if(in != null)
			{
				in.close();
				in = null;
			}
		} catch (Exception e) {
			System.out.println("关闭Socket连接 Error :"+e);
			e.printStackTrace();
		}
		try {
			if(out != null)
			{
				out.close();
				out = null;
			}
		} catch (Exception e) {
			System.out.println("关闭Socket连接 Error :"+e);
			e.printStackTrace();
		}
		// Closing the socket makes a read blocked on it throw, which lets the reader thread leave
		// its loop.
		try {
			if(socket != null && !socket.isClosed())
				socket.close();
			socket = null;
		} catch (Exception e) {
			System.out.println("关闭Socket连接 Error :"+e);
			e.printStackTrace();
		}
	}
    
    /**
     * Formats each byte as two lowercase hex digits followed by a space, e.g. {0x0A, (byte) 0xFF}
     * gives "0a ff ".
     */
    public String toHexMoreForPrint(byte[] arr) {
        String hs="";
        for (int n=0; n<arr.length; n++) {
        	String tmp=(java.lang.Integer.toHexString(arr[n]&0xFF)); 
            if (tmp.length()==1) hs=hs+"0"+tmp+" "; 
            else hs=hs+tmp+" "; 
        }
        return hs;
    }
    
    /**
     * Writes on the caller's thread. Returns false when there is no stream or the write fails; a
     * failure while the connection is meant to be alive is reported as ReadTimeOut(false).
     */
    public boolean sendData(byte[] by)
    {
    	if(out != null)
    	{
    		try {
        		out.write(by);
        		return true;
        	} catch (IOException e) {
        		if(sockethandler != null && isThreadAlive)
        		{
        			Log.v("JJ", "SocketHelper发送数据Error,重新连接....");
        			sockethandler.ReadTimeOut(false);
        		}
        	}
    	}
    	return false;		
    }
    
    public void mysleep(long timeout)
    {
    	try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 添加发送数据
     * @param by
     */
    public void addSendData(byte[] by)
    {
    	// Appends under the queue lock and wakes any sender waiting in getSendData.
    	synchronized (listSouce) {
    		listSouce.add(by);
    		Log.d(TAG, "添加发送的数据...."+listSouce.size());
    		listSouce.notifyAll();
		}
    }
    
    /**
     * 获取发送的数据
     */
    public byte[] getSendData()
    {
    	// Returns null instead of an item when the queue was empty: it waits until notified or
    	// interrupted and does not check again, so callers must loop. An interrupt is how cancel()
    	// wakes a waiting sender.
    	synchronized (listSouce) {
			byte[] by = null;
			if(listSouce.size() > 0)
			{
				by = listSouce.get(0);
				listSouce.remove(0);
			}else
			{
				try {
					listSouce.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return by;
		}
    }
    
	/**
	 * 从Socket中读取的一条数据信息
	 */
    public byte[] getData()
    {
    	// Same contract as getSendData for received packets: it returns null after waiting, so a
    	// woken caller gets the packet on its next call.
    	synchronized(rBuff)
		{
			byte[] by = null;
			if(rBuff.size()>0)
			{
				by = rBuff.get(0);
				rBuff.remove(0);
			}else
			{
				try {
					rBuff.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return by;
		}
    }
    
    /**
     * Reader loop: blocks on the socket, splits what arrives into packets and queues them in rBuff
     * until it is cancelled or stopped, or the stream fails.
     */
    class DataHandlerThread extends Thread {
        CDBSplit cbdSplit;
        GPSSplit gpsSplit;
        // Set by cancel(), so a reader left from before a new start() does not go on with its stream.
        volatile boolean isCancelled;

        public DataHandlerThread() {
            // Drops a first-read timer still pending from an earlier reader, so that it cannot
            // fire for this connection.
            cancelTimerRunnable();
            cbdSplit = new CDBSplit();
            gpsSplit = new GPSSplit();
        }

        public void run() {
            int dlen;
            byte[] buffer = new byte[4096];
            byte[] received;
            if (app.handler != null) {
                // If no data arrives within TIMEOUT, the timer reports ReadTimeOut(true); the
                // first read that returns cancels it.
                timerRunnable = new SocketHelper.TimerRunnable();
                app.handler.postDelayed(timerRunnable, TIMEOUT);
            }
            while (isThreadAlive && !isCancelled) {
                try {
                    dlen = SocketHelper.this.in.read(buffer);
                    if (timerRunnable != null && app.handler != null) {
                        app.handler.removeCallbacks(timerRunnable);
                        timerRunnable = null;
                    }
                    if (dlen != -1) {
                        received = new byte[dlen];
                        System.arraycopy(buffer, 0, received, 0, dlen);
                        if (type == 0) {
                            // A chunk may hold only part of a frame, and the splitter keeps
                            // partial data. A packet is taken only when a complete pdata is
                            // reported; pdata and m_abtBuffer are then cleared for the next frame.
                            if (cbdSplit.SplitNewData(received) && cbdSplit.pdata != null) {
                                Log.e("拆包Suc..", "保存数据.....");
                                // Waiters wake only after this block releases the lock, by which
                                // time the packet is already queued.
                                synchronized (rBuff) {
                                    rBuff.notifyAll();
                                    rBuff.add(cbdSplit.pdata);
                                    cbdSplit.pdata = null;
                                    cbdSplit.m_abtBuffer = null;
                                }
                            }
                        } else {
                            // One chunk can yield several packets. They are moved into rBuff and
                            // the splitter's list is cleared, so none is queued twice.
                            gpsSplit.SplitNewData(received);
                            List<byte[]> listByte = gpsSplit.list;
                            if (listByte != null && !listByte.isEmpty()) {
                                synchronized (rBuff) {
                                    rBuff.notifyAll();
                                    rBuff.addAll(listByte);
                                    gpsSplit.list.clear();
                                }
                            }
                        }
                        SocketHelper.this.mysleep(10L);
                    } else {
                        // The server closed the connection: handled as a read error.
                        throw new IOException("end of stream");
                    }
                } catch (Exception e) {
                    Log.e("Sockethelper " + type, "服务器接收数据Error:" + e);
                    CrashHandler.saveFileError("服务器接收数据Error  " + type);
                    // Errors after cancel or dismissConn are expected and are not reported.
                    if (sockethandler != null && isThreadAlive && !isCancelled) {
                        Log.e("Sockethelper", "连接终端重新连接....");
                        sockethandler.ReadTimeOut(false);
                    }
                    // The stream has failed or ended, so reading it again cannot succeed.
                    break;
                }
            }
            super.run();
        }

        public void cancel() {
            try {
                // The loop itself ends through isCancelled or isThreadAlive.
                isCancelled = true;
                // This does not unblock a pending socket read; dismissConn closing the socket does
                // that.
                interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Sender loop: takes queued frames and writes them, pausing 30 ms after each pass, until it is
     * cancelled or stopped.
     */
    class SendDataThread extends Thread
    {
    	volatile boolean isCancelled;

    	public void run() {
    		
    		while (isThreadAlive && !isCancelled) {
    			byte[] by = getSendData();
    			// Null means the wait ended without an item, so the loop only checks its flags
    			// again.
    			if(by != null)
    				sendData(by);
    			mysleep(30);
			}
			super.run();
    	}
    	
    	public void cancel()
    	{
    		try {
    			isCancelled = true;
    			interrupt();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
	/**
	 * Runs on app.handler's thread when no data has arrived within TIMEOUT after the reader
	 * started.
	 */
	class TimerRunnable implements Runnable {
		@Override
		public void run() {
			Log.e("TimerRunnable", "ReadTimeOut...............");
			if (sockethandler != null) {
				sockethandler.ReadTimeOut(true);
			}
			synchronized (this) {
				timerRunnable = null;
			}
		}
	}
    
    /**
     * Does nothing when no timer is pending or app.handler is null.
     */
    public void cancelTimerRunnable()
    {
    	if(timerRunnable != null && app.handler != null)
    	{
    		app.handler.removeCallbacks(timerRunnable);
    		timerRunnable = null;
    	}
    }

    public interface AsyncTaskImpl
    {
    	public void CancellTask();
    }
}
