/*
 * Reassembles framed packets from a byte stream that arrives in arbitrary chunks. Each
 * SplitNewData call appends the chunk to m_abtBuffer and looks for the first 0x12345678 header. If
 * a whole frame with the 0x87654321 trailer and a matching XOR byte is present, it copies that
 * frame into pdata and keeps only the bytes after it. At most one frame is taken per call, so
 * further frames stay in m_abtBuffer until the next call, and Clear discards them.
 */
package com.beldetec.main.model.socket;

public class CDBSplit {
	public byte[] pdata = null;
	public byte[] m_abtBuffer = null;

	public Boolean SplitNewData(byte[] buff) {
		Boolean blnResult = false;
		try {
			byte[] temp;
			if (m_abtBuffer != null) {
				int tempLength = m_abtBuffer.length + buff.length;
				temp = new byte[tempLength];
				System.arraycopy(m_abtBuffer, 0, temp, 0, m_abtBuffer.length);
				System.arraycopy(buff, 0, temp, m_abtBuffer.length, buff.length);
			} else {
				temp = new byte[buff.length];
				System.arraycopy(buff, 0, temp, 0, buff.length);
			}
			// 未找到数据包头时缓存全部数据，等待后续数据
			m_abtBuffer = temp;

			// Stops 10 bytes short of the end, so the four header bytes and four length bytes at
			// i..i+7 can be read without leaving the array.
			for (int i = 0; i < temp.length - 10; i++) {
				// 如果数据包头
				if (temp[i] == 0x12 && temp[i + 1] == 0x34 && temp[i + 2] == 0x56 && temp[i + 3] == 0x78) {

					// Big-endian frame length counting everything from the header through the
					// trailer. A frame with no fields is 26 bytes, which puts the XOR byte at i+20
					// and the trailer at i+22..i+25.
					int nPackLength = (((int) temp[i + 4] & 0xFF) << 24);

					nPackLength += (((int) temp[i + 5] & 0xFF) << 16);

					nPackLength += (((int) temp[i + 6] & 0xFF) << 8);

					nPackLength += (((int) temp[i + 7] & 0xFF));

					if (i + nPackLength <= temp.length) {
						// 如果是数据包尾
						if ((temp[i + nPackLength - 4] << 24) + (temp[i + nPackLength - 3] << 16) + (temp[i + nPackLength - 2] << 8)
								+ (temp[i + nPackLength - 1]) == (int) 0x87654321) {
							// 如果是数据的校验权成功
							byte bXorValue = getXorValue(temp, i, i + nPackLength - 7);
							if (bXorValue == temp[i + nPackLength - 6]) {
								// 校验成功
								pdata = new byte[nPackLength];
								System.arraycopy(temp, i, pdata, 0, pdata.length);
								blnResult = true;
								// 判断剩余部分大小
								if (i + nPackLength < temp.length) {
									m_abtBuffer = new byte[temp.length - i - nPackLength];
									System.arraycopy(temp, i + nPackLength, m_abtBuffer, 0, m_abtBuffer.length);
								} else {
									m_abtBuffer = null;
								}
							} else {
								// 校验失败
								if (temp.length > 0) {
									// A frame whose XOR byte does not match is dropped whole,
									// together with any bytes before its header.
									m_abtBuffer = new byte[temp.length - nPackLength - i];
									System.arraycopy(temp, nPackLength + i, m_abtBuffer, 0, m_abtBuffer.length);
								}
							}
						} else {
							// 如果不是数据包尾部 则丢弃此包头，之后从其后查找
							if (temp.length > 0) {
								m_abtBuffer = new byte[temp.length - i - 1];
								System.arraycopy(temp, i + 1, m_abtBuffer, 0, m_abtBuffer.length);
							}
						}
					} else {
						// 如果总数据包长度不足 则缓存数据
						if (temp.length > 0) {
							m_abtBuffer = new byte[temp.length];
							System.arraycopy(temp, 0, m_abtBuffer, 0, m_abtBuffer.length);
						}
					}
					break;
				}
			}
		} catch (Exception ex) {
			System.out.println("123:" + ex.getMessage());
			blnResult = false;
		}

		return blnResult;
	}

	public void Clear() {
		m_abtBuffer = null;
	}

	/**
	 * XORs buff[nStartPos] through buff[nLength] inclusive, so nLength is a last index, not a
	 * count; returns 0 if the range leaves the array.
	 */
	private byte getXorValue(byte[] buff, int nStartPos, int nLength) {
		try {
			byte bValue = buff[nStartPos];

			for (int i = nStartPos + 1; i <= nLength; i++) {
				bValue ^= buff[i];
			}

			return bValue;
		} catch (Exception ex) {

		}
		return 0;
	}

}
