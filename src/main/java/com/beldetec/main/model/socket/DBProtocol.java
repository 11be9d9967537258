/*
 * Encodes requests into, and decodes replies from, a big-endian frame laid out as follows: the
 * 0x12345678 header, total length, command key, record count, field count, one type word and one
 * length word per field, the field contents record by record, an XOR check byte, 0x01, and the
 * 0x87654321 trailer. GetCMDBytes builds a one-record frame, and GetCMDBytes_1 builds one record
 * per array in its list, both encoding each value through GetContextbytes. Analyze takes a
 * complete frame, such as CDBSplit.pdata, and fills a FieldSet through GetContextObj, which maps
 * the same type codes back to Java values.
 */
package com.beldetec.main.model.socket;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * DB协议编解码的通用类(大端字节序)
 * 
 */
public class DBProtocol {
	/**
	 * Emits the low 32 bits big-endian, so 0x1234 gives 00 00 12 34 and -1 gives FF FF FF FF.
	 */
	ArrayList<Byte> DWORD(long iULong) {
		ArrayList<Byte> result = new ArrayList<Byte>();
		result.add((byte) (iULong >> 24 & 0xff));
		result.add((byte) (iULong >> 16 & 0xff));
		result.add((byte) (iULong >> 8 & 0xff));
		result.add((byte) (iULong & 0xff));
		return result;
	}

	/**
	 * Reads four bytes big-endian. The products use int arithmetic, so a first byte of 0x80 or
	 * more gives a negative result; for example, FF FF 00 13 gives -65517.
	 */
	long UnDWORD(byte[] iULong) {
		long result = 0;
		{
			int n1 = iULong[0] & 0xff;
			int n2 = iULong[1] & 0xff;
			int n3 = iULong[2] & 0xff;
			int n4 = iULong[3] & 0xff;
			result += n1 * 256 * 256 * 256;
			result += n2 * 256 * 256;
			result += n3 * 256;
			result += n4;
		}
		return result;
	}

	public byte[] GetCMDBytes(long iDBCmdKey, String[] parms, int[] pType, int[] pLength) {
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		abyte.add((byte) 0x12);
		abyte.add((byte) 0x34);
		abyte.add((byte) 0x56);
		abyte.add((byte) 0x78);
		// Placeholder for the total frame length, patched once the size is known.
		abyte.add((byte) 0x0);
		abyte.add((byte) 0x0);
		abyte.add((byte) 0x0);
		abyte.add((byte) 0x0);

		abyte.addAll(DWORD(iDBCmdKey));

		ArrayList<Byte> aCount = new ArrayList<Byte>();
		aCount.add((byte) 0);
		aCount.add((byte) 0);
		aCount.add((byte) 0);
		aCount.add((byte) 1);

		abyte.addAll(aCount);

		abyte.addAll(DWORD(pType.length));

		for (int index = 0; index < pType.length; index++) {
			abyte.addAll(DWORD(pType[index]));
		}

		for (int index = 0; index < pType.length; index++) {
			abyte.addAll(DWORD(pLength[index]));

		}

		ArrayList<Byte> aContext = new ArrayList<Byte>();

		for (int index = 0; index < pType.length; index++) {
			// Content is written in field order with no separators, so each value must encode to
			// exactly its pLength bytes for Analyze to split it back correctly.
			aContext.addAll(GetContextbytes(pLength[index], pType[index], parms[index]));
		}

		byte[] tDate = new byte[aContext.size()];

		for (int index = 0; index < aContext.size(); index++) {
			tDate[index] = aContext.get(index);
		}

		aContext.clear();
		for (int index = 0; index < tDate.length; index++) {

			aContext.add(tDate[index]);
		}
		abyte.addAll(aContext);

		// At this point abyte ends at the content, and adding 6 covers the check byte, the 0x01
		// and the four trailer bytes. One string field "ab" of length 2 gives 30 bytes here and a
		// 36-byte frame.
		ArrayList<Byte> size = DWORD(abyte.size() + 6);

		abyte.set(4, size.get(0));
		abyte.set(5, size.get(1));
		abyte.set(6, size.get(2));
		abyte.set(7, size.get(3));

		byte check = 0;
		// XOR runs over every byte from the header through the content, including the patched
		// length, so the length must be set first; CDBSplit checks the same range.
		for (int i = 0; i < abyte.size(); i++)
			check = (byte) (check ^ abyte.get(i));

		abyte.add(check);

		abyte.add((byte) 0x01);
		abyte.add((byte) 0x87);
		abyte.add((byte) 0x65);
		abyte.add((byte) 0x43);
		abyte.add((byte) 0x21);

		tDate = new byte[abyte.size()];

		for (int index = 0; index < abyte.size(); index++) {
			tDate[index] = abyte.get(index);
		}

		return tDate;
	}

	public byte[] GetCMDBytes_1(long iDBCmdKey, List<String[]> parmsList, int[] pType, int[] pLength) {
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		abyte.add((byte) 0x12);
		abyte.add((byte) 0x34);
		abyte.add((byte) 0x56);
		abyte.add((byte) 0x78);
		abyte.add((byte) 0x0);
		abyte.add((byte) 0x0);
		abyte.add((byte) 0x0);
		abyte.add((byte) 0x0);
		abyte.addAll(DWORD(iDBCmdKey));
		// Record count is the number of arrays in parmsList, and every array is encoded against
		// the same pType and pLength.
		abyte.addAll(DWORD(parmsList.size()));
		abyte.addAll(DWORD(pType.length));

		for (int index = 0; index < pType.length; index++) {
			abyte.addAll(DWORD(pType[index]));
		}

		for (int index = 0; index < pType.length; index++) {
			abyte.addAll(DWORD(pLength[index]));
		}

		ArrayList<Byte> aContext = new ArrayList<Byte>();
		for (int j = 0; j < parmsList.size(); j++) {
			String[] parms = parmsList.get(j);
			for (int index = 0; index < pType.length; index++) {
				aContext.addAll(GetContextbytes(pLength[index], pType[index], parms[index]));
			}

		}

		byte[] tDate = new byte[aContext.size()];

		for (int index = 0; index < aContext.size(); index++) {
			tDate[index] = aContext.get(index);
		}

		aContext.clear();
		for (int index = 0; index < tDate.length; index++) {

			aContext.add(tDate[index]);
		}
		abyte.addAll(aContext);

		ArrayList<Byte> size = DWORD(abyte.size() + 6);

		abyte.set(4, size.get(0));
		abyte.set(5, size.get(1));
		abyte.set(6, size.get(2));
		abyte.set(7, size.get(3));

		byte check = 0;
		for (int i = 0; i < abyte.size(); i++)
			check = (byte) (check ^ abyte.get(i));

		abyte.add(check);

		abyte.add((byte) 0x01);
		abyte.add((byte) 0x87);
		abyte.add((byte) 0x65);
		abyte.add((byte) 0x43);
		abyte.add((byte) 0x21);

		tDate = new byte[abyte.size()];

		for (int index = 0; index < abyte.size(); index++) {
			tDate[index] = abyte.get(index);
		}

		return tDate;
	}

	/**
	 * Lowercase, two digits per byte with no separator: {0x0A, (byte) 0xFF} gives "0aff".
	 */
	public String toHexMore(byte[] arr) {
		String hs = "";

		for (int n = 0; n < arr.length; n++) {
			String tmp = (Integer.toHexString(arr[n] & 0xFF));
			if (tmp.length() == 1) {
				hs = hs + "0" + tmp;
			} else {
				hs = hs + tmp;
			}
		}
		return hs;
	}

	/**
	 * The length argument is not used, and only types 1, 2 and 5 produce bytes; any other type
	 * adds nothing. Type 2 goes through Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException out of GetCMDBytes.
	 */
	ArrayList<Byte> GetContextbytes(int length, int iType, String strConext) {
		ArrayList<Byte> ContextArrary = new ArrayList<Byte>();
		switch (iType) {
		case 1:
			// 字符串
			ContextArrary.addAll(StrToAscii(strConext));
			break;

		case 2:
			// DWORD，用一个32位整形来接收
			ContextArrary.addAll(DWORD(Integer.parseInt(strConext)));
			break;
		case 5:
			// 布尔型数据
			// 一次性转换为int32长度的数据
			ContextArrary.addAll(BooleanTobyte(Boolean.parseBoolean(strConext)));
			break;

		}
		return ContextArrary;
	}

	/**
	 * Decodes one field value by type code; an unknown code yields the message string rather than
	 * an exception. Type 4 exists only on this decode side.
	 */
	Object GetContextObj(int iType, byte[] iValue) {
		Object result = "未找到解析类型！";
		switch (iType) {
		case 1:
			// 字符串
			result = AsciiToStr(iValue);
			break;

		case 2:
			// DWORD，用一个32位整形来接收
			result = (int) UnDWORD(iValue);
			break;
		case 4:
			// 双精度浮点
			result = byteToDou(iValue);
			break;
		case 5:
			// 布尔型数据
			result = byteToBoolean(iValue);
			break;

		}
		return result;
	}

	/**
	 * Encodes as GB2312, so a Chinese character takes two bytes; if the charset is unsupported,
	 * the list comes back empty.
	 */
	List<Byte> StrToAscii(String iStr) {
		List<Byte> asclist = new ArrayList<Byte>();
		try {
			byte[] bytes = iStr.getBytes("GB2312");
			for (byte b : bytes) {
				asclist.add(b);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return asclist;
	}

	public String AsciiToStr(byte[] tRecvCount) {
		String nRcvString = "123";

		try {
			nRcvString = (new String(tRecvCount, "GB2312"));
		} catch (UnsupportedEncodingException e) {

		}
		// trim strips leading and trailing characters up to space, including zero bytes, so
		// trailing zeros in a fixed-length field do not appear in the result.
		return nRcvString.trim();
	}

	/**
	 * Assembles eight bytes little-endian, opposite to the DWORD order, and each mask clears the
	 * sign extension of the byte just ORed in. Bytes 00 00 00 00 00 00 F0 3F give 1.0.
	 */
	public double byteToDou(byte[] b) {
		long lon = b[0];

		lon &= 0xff;
		lon |= ((long) b[1] << 8);
		lon &= 0xffff;
		lon |= ((long) b[2] << 16);
		lon &= 0xffffff;
		lon |= ((long) b[3] << 24);
		lon &= 0xffffffffl;
		lon |= ((long) b[4] << 32);
		lon &= 0xffffffffffl;
		lon |= ((long) b[5] << 40);
		lon &= 0xffffffffffffl;
		lon |= ((long) b[6] << 48);
		lon &= 0xffffffffffffffl;
		lon |= ((long) b[7] << 56);
		return Double.longBitsToDouble(lon);
	}

	/**
	 * Only the lowest bit of the first byte counts.
	 */
	public boolean byteToBoolean(byte[] b) {
		return ((b[0] & 1) == 1);
	}

	/**
	 * Four bytes: 00 00 00 01 for true, all zero for false.
	 */
	public List<Byte> BooleanTobyte(boolean i) {
		List<Byte> list = new ArrayList<Byte>();
		list.add((byte) 0);
		list.add((byte) 0);
		list.add((byte) 0);
		if (i) {
			list.add((byte) 1);
		} else {
			list.add((byte) 0);
		}
		return list;
	}

	/**
	 * Reads two characters per byte and ignores a trailing odd character, so "0A1" gives the
	 * single byte 0x0A.
	 */
	byte[] hexStringToByte(String hex) {
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		char[] achar = hex.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
		}
		return result;
	}

	/**
	 * Only uppercase hex digits map to 0 to 15; any other character yields -1.
	 */
	byte toByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Expects a whole frame starting at the header. The command key, record count and field count
	 * are read from fixed offsets, and the length word at bytes 4 to 7 is not consulted.
	 */
	public FieldSet Analyze(byte[] tbuff) {
		// 12 34 56 78 | 长度 4 | CMDKey 4 | 记录数 4 | 字段数 4 | 然后是字段类型、字段长度和内容

		long recordCount = UnDWORD(new byte[] { tbuff[12], tbuff[13], tbuff[14], tbuff[15] });
		long fieldCount = UnDWORD(new byte[] { tbuff[16], tbuff[17], tbuff[18], tbuff[19] });
		// Rejects a field count whose type and length words could not fit in the bytes after the
		// 20-byte head.
		if (fieldCount > (tbuff.length - 20) / 8) {
			throw new IllegalArgumentException("field count out of range: " + fieldCount);
		}
		int lengthStart = 20 + (int) fieldCount * 4;
		long recordLength = 0;
		for (int i = 0; i < fieldCount; i++) {
			recordLength += UnDWORD(new byte[] { tbuff[lengthStart + i * 4 + 0], tbuff[lengthStart + i * 4 + 1], tbuff[lengthStart + i * 4 + 2], tbuff[lengthStart + i * 4 + 3] });
		}
		long contextLength = tbuff.length - 20 - fieldCount * 8;
		// Rejects a record count the content region cannot hold, and keeps fieldCount *
		// recordCount within int for the FieldContext array.
		if ((recordLength > 0 && recordCount > contextLength / recordLength) || fieldCount * recordCount > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("record count out of range: " + recordCount);
		}
		FieldSet fieldSet = new FieldSet((int) fieldCount, (int) recordCount);
		fieldSet.Count = (int) recordCount;
		fieldSet.cmdKey = UnDWORD(new byte[] { tbuff[8], tbuff[9], tbuff[10], tbuff[11] });
		// Starts one before the type words; after the loop and the increment below, it equals
		// lengthStart, 20 + 4 * fieldCount.
		int index = 19;
		// 取Field类型
		for (int i = 0; i < fieldCount; i++) {
			fieldSet.FieldType[i] = (int) UnDWORD(new byte[] { tbuff[i * 4 + 20 + 0], tbuff[i * 4 + 20 + 1], tbuff[i * 4 + 20 + 2], tbuff[i * 4 + 20 + 3] });
			index += 4;
		}
		index += 1;

		// 取Field长度
		int lengIndexCount = 0;
		for (int i = 0; i < fieldCount; i++) {
			fieldSet.FieldLength[i] = (int) UnDWORD(new byte[] { tbuff[i * 4 + index + 0], tbuff[i * 4 + index + 1], tbuff[i * 4 + index + 2], tbuff[i * 4 + index + 3] });
			lengIndexCount += 4;

		}
		index += lengIndexCount;
		int contextIndex = 0;
		// context also contains the check byte and trailer, but the records consume only
		// recordCount times the summed field lengths from its start.
		byte[] context = new byte[tbuff.length - index];
		System.arraycopy(tbuff, index, context, 0, context.length);
		for (int i = 0; i < recordCount; i++) {

			for (int j = 0; j < fieldSet.FieldLength.length; j++) {
				byte[] currentContext = new byte[fieldSet.FieldLength[j]];
				System.arraycopy(context, contextIndex, currentContext, 0, currentContext.length);
				// Stored row-major: with 3 fields, record 2 field 1 lands at index 7.
				fieldSet.FieldContext[fieldSet.FieldLength.length * i + j] = GetContextObj(fieldSet.FieldType[j], currentContext);
				Log.i("DB", "....................................." + j);
				Log.d("DB--" + fieldSet.FieldType[j], "" + GetContextObj(fieldSet.FieldType[j], currentContext));

				contextIndex += fieldSet.FieldLength[j];
			}
			Log.d("DB", "------------" + fieldSet.FieldLength.length);

		}

		return fieldSet;
	}

}
