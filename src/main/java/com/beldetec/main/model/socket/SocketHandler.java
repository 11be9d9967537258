/*
 * Callbacks through which the socket layer reports connection state, read timeouts and failed
 * writes.
 */
package com.beldetec.main.model.socket;

public interface SocketHandler {
	   
	   /** socket连接状态 */
	   public void ConnectionHnadler(ConnectEnum connState);
		/** 是否读取读数超时 */
		public void ReadTimeOut(boolean readTimeOut);
		/** 数据写入错误 */
		public void WriteDataError(byte []writeData);
		
}
