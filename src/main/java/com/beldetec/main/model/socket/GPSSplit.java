/*
 * Splits a byte stream into frames that start with two 0x2D bytes, carry a big-endian length at
 * offsets 3 and 4, and end with CR or LF at offset length + 4. Each call joins the leftovers in
 * TcpBuff with the new chunk, appends every complete frame to list, and returns true if any frame
 * was found. Nothing here removes entries from list, so it grows across calls.
 */
package com.beldetec.main.model.socket;

import java.util.ArrayList;
import java.util.List;

/*
 *gps数据拆包类
 */
public class GPSSplit {
	byte[] TcpBuff;//tcp临时数据
	int iLenght = 0;
	int iLen = 0;
	public byte[] Tbuff;//GPS数据包
	public List<byte[]> list = new ArrayList<byte[]>();//所有GPS数据包集合
	//拆包方法
	public Boolean SplitNewData(byte[] nNewData) {
		Boolean IsAll = false;
		try {
			byte[] AllBuff;
			/*---------------合并字节数组-----------------*/
			if (TcpBuff != null && TcpBuff.length > 0) {
				int allLength = TcpBuff.length + nNewData.length;
				AllBuff = new byte[allLength];//合并数组
				System.arraycopy(TcpBuff, 0, AllBuff, 0, TcpBuff.length);
				System.arraycopy(nNewData, 0, AllBuff, TcpBuff.length, nNewData.length);
			} else {
				AllBuff = nNewData;
			}
			/*-----------------------------------------*/
			for (int iIndex = 1; iIndex <= AllBuff.length; iIndex++) {
				iLenght = AllBuff.length - iIndex + 1;//剩余数据长度
				if (iLenght >= 6) {
					if (AllBuff[iIndex - 1] == 0x2D && AllBuff[iIndex] == 0x2D) {//判断gps数据格式为 --然后是长度。
						// The whole frame is packLength + 5 bytes counted from the first 0x2D;
						// with packLength 10, the end byte sits at offset 14.
						int packLength = (AllBuff[iIndex + 2] & 0xFF) * 256 + (AllBuff[iIndex + 3] & 0xFF);
						if (AllBuff.length - iIndex >= packLength + 4) {

							if (AllBuff[packLength + iIndex + 3] == 0x0D | AllBuff[packLength + iIndex + 3] == 0x0A)//判断包尾
							{
								Tbuff = new byte[packLength + 5];//包长度加上5个附加字节
								for (iLen = 1; iLen <= Tbuff.length; iLen++)
									Tbuff[iLen - 1] = AllBuff[iLen + iIndex - 2];
								list.add(Tbuff);
								// Moves iIndex so that, after the loop increment, scanning resumes
								// at the byte right after this frame.
								iIndex = Tbuff.length + iIndex - 1;
								TcpBuff = new byte[AllBuff.length - iIndex];/*得到tcp剩余数据*/
								for (iLen = 0; iLen < TcpBuff.length; iLen++)
									TcpBuff[iLen] = AllBuff[iLen + iIndex];
								IsAll = true;
							}
						} else {
							// An incomplete frame is kept from its first 0x2D only if it would fit
							// in 1024 bytes; otherwise scanning continues past it.
							if (packLength + 4 <= 1024) {
								if (iLenght > 0) {
									TcpBuff = new byte[iLenght];
									for (iLen = 1; iLen <= iLenght; iLen++)
										TcpBuff[iLen - 1] = AllBuff[iLen + iIndex - 2];
								} else {
									TcpBuff = new byte[1];
								}
								break;
							}
						}
					}
				} else {
					if (iLenght > 0) {
						TcpBuff = new byte[iLenght];
						for (iLen = 1; iLen <= iLenght; iLen++)
							TcpBuff[iLen - 1] = AllBuff[iLen + iIndex - 2];
					}
					break;
				}
			}
		} catch (Exception e) {
			// A failure drops all buffered bytes.
			TcpBuff = null;
			System.out.println("gpssplit:" + e);
			IsAll = false;
		}
		return IsAll;
	}
}
