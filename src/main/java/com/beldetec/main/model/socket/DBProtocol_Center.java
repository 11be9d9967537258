/*
 * Builds and parses the binary frames exchanged with a vehicle-tracking center over a socket, and
 * raises Android notifications for decoded alarms. Every outgoing builder follows one envelope:
 * two '-' bytes, a command byte, a two-byte big-endian length, a body, an XOR of every earlier
 * byte, and a carriage return (13). Analyze is the inbound entry point: it reads the command byte,
 * turns bytes 5 to 10 into a hex string, and hands the body to a decoder chosen by command and by
 * the vehicle model that isAo1G looks up in the App's vehicle set. Decoders fill a CenterDataBean
 * through shared bit, BCD and coordinate helpers, and Analyze then overwrites time, position,
 * speed and direction from getKindData for position reports.
 */
package com.beldetec.main.model.socket;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.beldetec.main.R;
import com.beldetec.main.exception.CrashHandler;
import com.beldetec.main.fragment.VehicleWarnFragment;
import com.beldetec.main.model.App;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FieldSet_Center;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.Vehicle;
import com.soldario.util.SoundPlay;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint({"SimpleDateFormat", "DefaultLocale", "UseValueOf"})
public class DBProtocol_Center {
	
	public static final String TAG = "DBProtocol_Center";
	
	HashMap<Integer, Integer> spMap = new HashMap<Integer, Integer>();
	
	Context context;
	// Set from the Context each time isAo1G or spit80 runs, just before the vehicle lookup.
	App app;
	VehicleWarnFragment vehicleWarnFragment;
	// Rounds coordinates to four decimals; results are parsed back to double, so 22.576116 becomes
	// 22.5761.
	DecimalFormat df = new DecimalFormat("0.0000");
	// Formats to a whole number with DecimalFormat's default half-even rounding; used for speed
	// and direction parsed from text.
	DecimalFormat df_int = new DecimalFormat("0");
	// Output format for decoded times; SimpleDateFormat keeps mutable state, so one instance must
	// not be used from two threads at once.
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// Compact twelve-digit input format that spitTQ2A parses before reformatting with format.
	SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
	Resources res;
	
	// Only the Resources are captured here; the App is fetched from the Context when a vehicle's
	// model is needed.
	public DBProtocol_Center(Context context) {
		this.context = context;
		res = context.getResources();
	}

	// Big-endian four-byte encoding: 0x12345678 gives 0x12, 0x34, 0x56, 0x78; bits above 32 are
	// dropped.
	ArrayList<Byte> DWORD(long obj) {
		ArrayList<Byte> result = new ArrayList<Byte>();
		result.add((byte) ((obj >> 24) & 0xFF));
		result.add((byte) ((obj >> 16) & 0xFF));
		result.add((byte) ((obj >> 8) & 0xFF));
		result.add((byte) (obj & 0xFF));
		return result;
	}

	// Keeps only the low byte, so 300 (0x12C) becomes 0x2C; used for the one-byte length prefix of
	// login parameters.
	ArrayList<Byte> DWORDto1(long obj) {
		ArrayList<Byte> result = new ArrayList<Byte>();
		result.add((byte) (obj & 0xFF));
		return result;
	}

	// Big-endian two-byte encoding used for the frame length field; 20 gives 0x00, 0x14.
	ArrayList<Byte> DWORDto2(long obj) {
		ArrayList<Byte> result = new ArrayList<Byte>();
		result.add((byte) ((obj >> 8) & 0xFF));
		result.add((byte) (obj & 0xFF));
		return result;
	}
	
	// Reads eight bytes little-endian into IEEE-754 double bits. Each step masks after OR-ing
	// because a cast byte is sign-extended; the mask clears those extra high ones, and only the
	// last byte may set the top bits.
	public double byteToDou(byte[] b) {
		long lon = b[0] & 0xFFL;
		lon = (lon | ((long)b[1]) << 8) & 0xFFFFL;
		lon = (lon | ((long)b[2]) << 16) & 0xFFFFFFL;
		lon = (lon | ((long)b[3]) << 24) & 0xFFFFFFFFL;
		lon = (lon | ((long)b[4]) << 32) & 0xFFFFFFFFFFL;
		lon = (lon | ((long)b[5]) << 40) & 0xFFFFFFFFFFFFL;
		lon = (lon | ((long)b[6]) << 48) & 0xFFFFFFFFFFFFFFL;
		lon |= ((long)b[7]) << 56;
		return Double.longBitsToDouble(lon);
	}
	
	// Big-endian four-byte decode: 0x00, 0x01, 0x02, 0x03 gives 66051.
	long UnDWORD(byte[] obj) {
		int result1 = obj[0] & 0xFF;
		int result2 = obj[1] & 0xFF;
		int result3 = obj[2] & 0xFF;
		int result4 = obj[3] & 0xFF;

		long result = 0;
		result += result1 * 256 * 256 * 256;
		result += result2 * 256 * 256;
		result += result3 * 256;
		result += result4;
		return result;
	}

	// Big-endian three-byte decode, e.g. 0x01, 0x00, 0x00 gives 65536.
	long UnDWORDto3(byte[] obj) {
		int result1 = obj[0] & 0xFF;
		int result2 = obj[1] & 0xFF;
		int result3 = obj[2] & 0xFF;

		long result = 0;
		result += result1 * 256 * 256;
		result += result2 * 256;
		result += result3;
		return result;
	}

	// Big-endian two-byte decode used for extension-block lengths and most two-byte counters here;
	// 0x01, 0x2C gives 300.
	long UnDWORDto2(byte[] obj) {
		int result1 = obj[0] & 0xFF;
		int result2 = obj[1] & 0xFF;

		long result = 0;
		result += result1 * 256;
		result += result2;
		return result;
	}
	
	// Little-endian short from the first two bytes: 0x34, 0x12 gives 0x1234.
	short byteToShort(byte[] b)
    {
        short result = (short)(b[0] & 0xFF);
        result |= (short)((b[1] & 0xFF) << 8);
        return result;
    }
	
	// Builds a login frame where each parameter is a one-byte length followed by its encoded
	// bytes. The declared length is 8 plus one per parameter plus the sum of pLength, which equals
	// the frame size minus the five header bytes when every parameter encodes to exactly pLength
	// bytes: six zero bytes, the parameters, checksum and terminator. Two parameters of lengths 4
	// and 6 give 8 + 2 + 10 = 20, written 0x00, 0x14. pType and pLength need at least as many
	// entries as parms.
	public byte[] GetCMDBytesForVehLogin(long iDBCmdKey, String ip,String[] vehIps, String[] parms, int[] pType, int[] pLength) {
		
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		int i = 0;
		abyte.add((byte) '-');
		abyte.add((byte) '-');
		abyte.add((byte) (iDBCmdKey & 0xFF));

		int dbLen = 8 + parms.length;
		for (i = 0; i < pLength.length; i++) {
			dbLen += pLength[i];
		}
		abyte.addAll(DWORDto2(dbLen));

		// Six zero bytes occupy positions 5 to 10, the same span Analyze reads into ip on inbound
		// frames.
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		
		ArrayList<Byte> aContext = new ArrayList<Byte>();
		for (i = 0; i < parms.length; i++) {
			ArrayList<Byte> con = GetContextbytes(pLength[i], pType[i],
					parms[i]);
			// A parameter whose type encodes to nothing (any type but 1 or 2) is left out
			// entirely, length prefix included.
			if (con.size() > 0) {
				aContext.addAll(DWORDto1(pLength[i]));

				aContext.addAll(con);
			}
		}

		abyte.addAll(aContext);

		// XOR of every byte so far, header included; for command 0xE0 the first three bytes give
		// 0x2D ^ 0x2D ^ 0xE0 = 0xE0.
		byte check = 0;
		for (i = 0; i < abyte.size(); i++) {
			check = (byte) (abyte.get(i) ^ check);
		}
		abyte.add(check);
		// Carriage return 13 ends every frame; it comes after the checksum and is not covered by
		// it.
		abyte.add((byte) 13);
		byte[] a = new byte[abyte.size()];
		for (i = 0; i < abyte.size(); i++) {
			a[i] = abyte.get(i);
		}
		return a;
	}
	
	// Builds a command frame whose parameters each occupy a 20-byte slot, so the declared length 8
	// + 20 per parameter matches six zero bytes, the slots, checksum and terminator. Three
	// parameters give 68, written 0x00, 0x44.
	public byte[] GetCMDBytes(long iDBCmdKey, String ip, String[] parms, int[] pType, int[] pLength) {
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		int i = 0;
		abyte.add((byte) '-');
		abyte.add((byte) '-');
		abyte.add((byte) (iDBCmdKey & 0xFF));

		
		int dbLen = 8 + parms.length * 20;
		abyte.addAll(DWORDto2(dbLen));

		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		
		ArrayList<Byte> aContext = new ArrayList<Byte>();
		for (i = 0; i < parms.length; i++) {
			ArrayList<Byte> con = GetContextbytes(pLength[i], pType[i],
					parms[i]);
			//强制数据长度为20
			for (int x = con.size(); x < 20; x++) {
				//用空格补齐20位
				con.add((byte) ' ');
			}
			aContext.addAll(con);
		}

		abyte.addAll(aContext);

		byte check = 0;
		for (i = 0; i < abyte.size(); i++) {
			check = (byte) (abyte.get(i) ^ check);
		}
		abyte.add(check);
		abyte.add((byte) 13);
		byte[] a = new byte[abyte.size()];
		for (i = 0; i < abyte.size(); i++) {
			a[i] = abyte.get(i);
		}
		return a;
	}
	
	// Heartbeat frame: the declared length 14 covers six zero bytes, the six-byte packed clock,
	// checksum and terminator; iDBCmdKey supplies the command byte.
	public byte[] GetHertBytes(long iDBCmdKey){
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		int i = 0;
		abyte.add((byte) '-');
		abyte.add((byte) '-');
		abyte.add((byte) (iDBCmdKey & 0xFF));
		int length = 14;
		abyte.addAll(DWORDto2(length));

		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		abyte.add((byte) 0);
		
		// The twelve clock digits are packed two per byte by hexStringToByte, so digits 123456
		// become 0x12, 0x34, 0x56; decimal digits are always found in toByte's table.
		String date = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		byte[] dateByes = hexStringToByte(date);
		for(int x=0;x<dateByes.length;x++){
			abyte.add(dateByes[x]);	
		}
		byte check = 0;
		for (i = 0; i < abyte.size(); i++) {
			check = (byte) (abyte.get(i) ^ check);
		}
		abyte.add(check);
		abyte.add((byte) 13);
		byte[] a = new byte[abyte.size()];
		for (i = 0; i < abyte.size(); i++) {
			a[i] = abyte.get(i);
		}
		return a;
	}

	// Type 1 encodes the string as GB2312 bytes, type 2 parses it as a decimal int and writes four
	// big-endian bytes (a non-numeric string throws NumberFormatException); other types yield an
	// empty list.
	ArrayList<Byte> GetContextbytes(int length, int type, String str) {
		ArrayList<Byte> contextArrary = new ArrayList<Byte>();
		switch (type) {
		case 1:
			contextArrary.addAll(StrToAscii(str));
			break;
		case 2:
				contextArrary.addAll(DWORD(Integer.parseInt(str)));
				break;
				default:
					break;
		}
		return contextArrary;
	}

	// Inverse of GetContextbytes for received fields: type 1 GB2312 text, 2 a four-byte big-endian
	// int, 4 an eight-byte little-endian double, 5 the lowest bit of the first byte. Any other
	// type returns a bare Object.
	Object GetContextObj(int type, byte[] buffer) {
		Object obj = new Object();
		switch (type) {
		case 1:
			obj = AsciiToStr(buffer);
			break;
		case 2:
			obj = (int) UnDWORD(buffer);
			break;
		case 4:
			obj = byteToDou(buffer);
			break;
		case 5:
			obj = byteToBoolean(buffer);
			break;
		}
		return obj;
	}

	// GB2312 gives one byte per ASCII character and two per Chinese character; if the charset is
	// unavailable the list comes back empty.
	ArrayList<Byte> StrToAscii(String str) {
		ArrayList<Byte> asclist = new ArrayList<Byte>();
		try {

			byte[] bbtes = str.getBytes("GB2312"); 
			for (byte b : bbtes)
				asclist.add(b);
			return asclist;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return asclist;
	}

	// Decodes GB2312 and trims leading and trailing characters up to space, which removes both the
	// space padding GetCMDBytes adds and any zero bytes.
	public  String AsciiToStr(byte[] tRecvCount) {
		String nRcvString = "123";
		try {
			nRcvString = new String(tRecvCount, "GB2312");
		} catch (UnsupportedEncodingException e) {

		}
		return nRcvString.trim();
	}
	
	// Combines the first four bytes little-endian and reinterprets the resulting long's bits as a
	// double.
	public double byteToDou4(byte[] b) {
		long lon = b[0] & 0xFF;
		lon = lon | (((long)b[1]) << 8) & 0xFFFF;
		lon |= (((long)b[2]) << 16) & 0xFFFFFF;
		lon |= (((long)b[3]) << 24) & 0xFFFFFFFF;
		return Double.longBitsToDouble(lon);
	}
	
	// toBinaryString is most-significant bit first, so index 7 is the lowest bit: 0x03 gives true,
	// 0x02 false.
	public boolean byteToBoolean(byte[] b){
		String result = toBinaryString(b[0]);
		boolean bresult = false;
		if(result.substring(7).equals("1")){
			bresult = true;
		}
		return bresult;
	}
	
	// Maps the TaxiNo of the vehicle stored under the hex address to a decoder family: 1 for the
	// two A01G spellings, 2 for the two GPRS_12 spellings, 3 for any name containing GPRS_BD, and
	// 0 for everything else, including an address not in the set.
	int isAo1G(String ip){
		app = (App)context.getApplicationContext();
		Vehicle veh = app.GetVehSet().get(ip);
		if(veh!=null&&(veh.TaxiNo.equals("GPRS_A01G型")||veh.TaxiNo.equals("GPRS_A01G"))){
			return 1;
		}else if(veh!=null&&(veh.TaxiNo.equals("GPRS_12型")||veh.TaxiNo.equals("GPRS_12"))){
			return 2;
		}else if(veh!=null&&veh.TaxiNo.indexOf("GPRS_BD")>-1){
			return 3;
		}else{
			return 0;
		}
	}
	
	// Expects a whole frame with the command at index 2; 0xA9 returns only the command key. The
	// result carries a login flag, a BB time pair, or a decoded CenterDataBean in FieldContext,
	// and beans with isWarn set raise a notification before returning.
	public FieldSet_Center Analyze(byte[] buff) {
		FieldSet_Center fieldSet = new FieldSet_Center();

		fieldSet.cmdKey = buff[2] & 0x0FF;

		if (fieldSet.cmdKey != 0xA9) {

			// Login replies: byte 5, the first byte after the length, is 1 on success; nothing
			// else is parsed, so ip stays unset.
			if (fieldSet.cmdKey == 0xE3 || fieldSet.cmdKey == 0xE0) {
				if ((buff[5] & 0xFF) == 1) {
					fieldSet.isLoginSuc = true;
				} else {
					fieldSet.isLoginSuc = false;
				}
			} else {
				StringBuffer sb = new StringBuffer();
				// Bytes 5 to 10 become twelve lowercase hex characters, the key isAo1G uses to
				// find the vehicle.
				byte[] newb = new byte[6];
				newb[0] = buff[5];
				newb[1] = buff[6];
				newb[2] = buff[7];
				newb[3] = buff[8];
				newb[4] = buff[9];
				newb[5] = buff[10];
				sb.append(toHexMore(newb));
				fieldSet.ip = sb.toString();
				//数据上传
				if (fieldSet.cmdKey == 0xBB) {
					// The BB decoder indexes the full frame, with the two '-' bytes still in
					// front, unlike the branches below.
					FieldSet_Center fieldSet1 = spitBBData(buff);
					fieldSet.currentTime = fieldSet1.currentTime;
					fieldSet.park_time = fieldSet1.park_time;
					fieldSet.isParking = fieldSet1.isParking;
				} else {
					// Dropping the two '-' bytes puts the command at index 0, the address at 3 to
					// 8 and the first body byte at 9; every decoder below uses these shifted
					// offsets.
					byte[] newBuffer = new byte[buff.length - 2];
					System.arraycopy(buff, 2, newBuffer, 0, newBuffer.length);
					//登陆
					if (fieldSet.cmdKey == 0xBA) {
						// Login succeeds only when the first body byte is 0xFF; any other value
						// leaves isLoginSuc untouched.
						if((newBuffer[9] & 0xFF)==0xFF){
							fieldSet.isLoginSuc = true;
						}else{
							if (newBuffer[9] == 0x00) {
							} else if (newBuffer[9] == 0x01) {
							} else if (newBuffer[9] == 0x02) {
							} else if (newBuffer[9] == 0x03) {
							} else {
							}
						}
					} else if (fieldSet.cmdKey == 0x80) {
						// getKindData decodes the common time and position block; the model
						// decoder supplies status and alarms, then its time, position, speed and
						// direction are overwritten from pc1, so the decoder must run first.
						CenterDataBean pc1 = getKindData(newBuffer);
						CenterDataBean pc;
						// Only the BD family (type 3) uses spit0x80 for command 0x80; every other
						// model, A01G included, goes to spit80.
						if(isAo1G(fieldSet.ip)==3){
							pc = spit0x80(newBuffer);
						}else{
							pc = spit80(newBuffer,fieldSet.ip);
						}
						pc.ip = sb.toString();
						pc.time = pc1.time;
						pc.lat = pc1.lat;
						pc.lon = pc1.lon;
						pc.speed = pc1.speed;
						pc.dir = pc1.dir;
						pc.ZhengfanzhuangDJ = "";
						fieldSet.FieldContext = pc;
					}  else if (fieldSet.cmdKey == 0x85 || fieldSet.cmdKey == 0x81) {
						CenterDataBean pc1 = getKindData(newBuffer);
						CenterDataBean pc;
						// For 0x85 and 0x81 the A01G and GPRS_12 families get their own decoders;
						// BD and unknown models fall back to spit80, which receives the address so
						// it can check for BD309.
						int type = isAo1G(fieldSet.ip);
						if(type==1){
							pc = spitA01G_80(newBuffer);
						}else if(type==2){
							pc = spit80_12E(newBuffer);
						}else{
							pc = spit80(newBuffer,fieldSet.ip);
						}
						pc.ip = sb.toString();
						pc.time = pc1.time;
						pc.lat = pc1.lat;
						pc.lon = pc1.lon;
						pc.speed = pc1.speed;
						pc.dir = pc1.dir;
						pc.ZhengfanzhuangDJ = "";
						fieldSet.FieldContext = pc;
					} else if (fieldSet.cmdKey == 0x82) {

						CenterDataBean pc1 = getKindData(newBuffer);
						CenterDataBean pc;
						// Alarm decoders for 0x82 are picked by the same family code; BD and
						// unknown models use spit82.
						int type = isAo1G(fieldSet.ip);
						if(type==1){
							pc = spitA01G_82(newBuffer);
						}else if(type==2){
							pc = spit82_12E(newBuffer);
						}else{
							pc = spit82(newBuffer);
						}
						pc.ip = sb.toString();
						pc.time = pc1.time;
						pc.lat = pc1.lat;
						pc.lon = pc1.lon;
						pc.speed = pc1.speed;
						pc.dir = pc1.dir;
						fieldSet.FieldContext = pc;
					} 
					else if (fieldSet.cmdKey == 0xAA) {
						// For 0xAA, body byte 9 is a sub-type and bytes 11 and 12 tell two
						// roll-call reply layouts apart; sub-type 1 picks a TQ decoder by byte 10.
						if ((newBuffer[9] & 0xFF) == 0x05 && (newBuffer[11] & 0xFF) == 0x02 && (newBuffer[12] & 0xFF) == 0x00) {
							//补报命令回复
							CenterDataBean pc = splitBuBiao(newBuffer);
							pc.ip = sb.toString();
							pc.position_what = res.getString(R.string.bean_position_bubiao);
							fieldSet.FieldContext = pc;
						}else if ((newBuffer[9] & 0xFF) == 0x05 && (newBuffer[11] & 0xFF) == 0x02 && (newBuffer[12] & 0xFF) == 0x01) {
							//7E补报命令回复
							byte[] gbBuffer = new byte[newBuffer.length - 2];
							System.arraycopy(newBuffer, 2, gbBuffer, 0, gbBuffer.length);
							CenterDataBean pc = splitBuBiao(gbBuffer);
							pc.ip = sb.toString();
							pc.position_what = res.getString(R.string.bean_position_bubiao);
							fieldSet.isDianMing = true;
							fieldSet.FieldContext = pc;
						}else if((newBuffer[9] & 0xFF) == 0x01){
							// Byte 10 selects the text form (0x2A, spitTQ2A) or the binary form
							// (0x24, spitTQ24); any other value leaves FieldContext null.
							if((newBuffer[10] & 0xFF) == 0x2A){
								CenterDataBean pc = spitTQ2A(newBuffer);
								pc.ip = sb.toString();
								pc.position_what = res.getString(R.string.bean_position_tq);
								fieldSet.FieldContext = pc;
							}else if((newBuffer[10] & 0xFF) == 0x24){
								CenterDataBean pc = spitTQ24(newBuffer);
								pc.ip = sb.toString();
								pc.position_what = res.getString(R.string.bean_position_tq);
								fieldSet.FieldContext = pc;
							}
						}
					}else if(fieldSet.cmdKey == 0xA5){
						// DB44 bodies are decoded only when body byte 29 is zero; otherwise
						// FieldContext stays null and no notification follows.
						if((newBuffer[29] & 0xFF) == 0x00){
							CenterDataBean pc = spitDB44(newBuffer);
							pc.ip = sb.toString();
							pc.position_what = res.getString(R.string.bean_position_db44);
							fieldSet.FieldContext = pc;
						}
					}
					// Logs address and time to the crash log; with a null FieldContext reading
					// time throws, and the catch keeps the parse going.
					try {
						CrashHandler.saveFileError("IP 时间...》" + fieldSet.ip + "  "
								+ ((CenterDataBean) fieldSet.FieldContext).time);
					} catch (Exception e) {

					}
					// Boolean.TRUE.equals yields false for null, so an unset isWarn raises
					// nothing; alarmSound picks the sound from the alarm text.
					if (fieldSet.FieldContext != null && Boolean.TRUE.equals(((CenterDataBean) fieldSet.FieldContext).isWarn)) {
						String warn = ((CenterDataBean) fieldSet.FieldContext).warn_State;
						addNotification(warn, alarmSound(warn));
					}
				}
			}
		}

		return fieldSet;
	}
	
	// Absolute value; applied to the parsed high nibble of a type 0x04 oil field.
	int setInt(int x){
		if(x<0){
			return -x;
		}
		return x;
	}
	
	// Bytes 11 to 16 of the full frame are the current time and, when the frame exceeds 25 bytes,
	// byte 17 is a parking flag and 18 to 23 the parking time. Each time byte is BCD printed as
	// two hex digits, so 0x59 prints as 59, and the parts are joined with - : and space without
	// validation.
	FieldSet_Center spitBBData(byte[] buff){
		FieldSet_Center fieldSet = new FieldSet_Center();
		StringBuffer sb_time = new StringBuffer();
		byte[] b = { buff[11] };
		sb_time.append(toHexMore(b));
		sb_time.append("-");
		b = new byte[] { buff[12] };
		sb_time.append(toHexMore(b));
		sb_time.append("-");
		b = new byte[] { buff[13] };
		sb_time.append(toHexMore(b));
		sb_time.append(" ");
		b = new byte[] { buff[14] };
		sb_time.append(toHexMore(b));
		sb_time.append(":");
		b = new byte[] { buff[15] };
		sb_time.append(toHexMore(b));
		sb_time.append(":");
		b = new byte[] { buff[16] };
		sb_time.append(toHexMore(b));
		fieldSet.currentTime = sb_time.toString();
		if(buff.length>25){
			// A zero flag byte means parking; any other value leaves isParking unchanged.
			if(buff[17] == 0){
				fieldSet.isParking = true;
			}
			StringBuffer park_time = new StringBuffer();
			b = new byte[] { buff[18] };
			park_time.append(toHexMore(b));
			park_time.append("-");
			b = new byte[] { buff[19] };
			park_time.append(toHexMore(b));
			park_time.append("-");
			b = new byte[] { buff[20] };
			park_time.append(toHexMore(b));
			park_time.append(" ");
			b = new byte[] { buff[21] };
			park_time.append(toHexMore(b));
			park_time.append(":");
			b = new byte[] { buff[22] };
			park_time.append(toHexMore(b));
			park_time.append(":");
			b = new byte[] { buff[23] };
			park_time.append(toHexMore(b));
			fieldSet.park_time = park_time.toString();
		}
			
		return fieldSet;
	}
	
	// Decodes the common block of a shifted body: BCD time in 9 to 14, latitude in 15 to 18,
	// longitude in 19 to 22, BCD speed in 23 and 24, and direction in 25 and 26.
	CenterDataBean getKindData(byte[] buff){
		CenterDataBean pc = new CenterDataBean();
		StringBuffer sb_time = new StringBuffer();
		byte[] b = new byte[] { buff[9] };
		sb_time.append(toHexMore(b));
		sb_time.append("-");
		b = new byte[] { buff[10] };
		sb_time.append(toHexMore(b));
		sb_time.append("-");
		b = new byte[] { buff[11] };
		sb_time.append(toHexMore(b));
		sb_time.append(" ");
		b = new byte[] { buff[12] };
		sb_time.append(toHexMore(b));
		sb_time.append(":");
		b = new byte[] { buff[13] };
		sb_time.append(toHexMore(b));
		sb_time.append(":");
		b = new byte[] { buff[14] };
		sb_time.append(toHexMore(b));
		pc.time = sb_time.toString();
		
		boolean isSouthLat = false;
		byte firbyte = buff[15];
		// The top bit of the first coordinate byte is a sign flag: it is cleared before the digits
		// are read and the result negated. 0x82 0x23 0x45 0x67 reads as 02234567, i.e. 22 degrees
		// 34.567 minutes = 22.5761, stored as -22.5761.
		if((buff[15] & 0xFF)>=128){
			firbyte = (byte) (buff[15]-128);
			isSouthLat = true;
		}
		String latString = toHexMore(new byte[]{firbyte,buff[16],buff[17],buff[18]});
		Double lat = toLatLon(latString);
		if(isSouthLat){
		pc.lat = -Double.parseDouble(df.format(lat));
		}else{
		pc.lat = Double.parseDouble(df.format(lat));
		}
		firbyte = buff[19];
		boolean isSouthLon = false;
		if((buff[19] & 0xFF)>=128){
			firbyte = (byte) (buff[19]-128);
			isSouthLon = true;
		}
		String lonString = toHexMore(new byte[]{firbyte,buff[20],buff[21],buff[22]});
		Double lon = toLatLon(lonString);
		if(isSouthLon){
			pc.lon = -Double.parseDouble(df.format(lon));
		}else{
			pc.lon = Double.parseDouble(df.format(lon));
		}

		int speed = 0;
		// Speed is four BCD digits, 0x00 0x65 giving 65; a byte with a hex letter fails parseInt
		// and speed stays 0.
		try {
			String sp = toHexMore(new byte[] { buff[23], buff[24] });
			speed = Integer.parseInt(sp);
		} catch (Exception e) {
			System.out.println(e);
		}
		pc.speed = speed;
		
		int dir = 0;
		// Direction follows the same BCD rule, so 0x01 0x80 gives 180.
		try {
			String sp = toHexMore(new byte[] { buff[25], buff[26] });
			dir = Integer.parseInt(sp);
		} catch (Exception e) {
			System.out.println(e);
		}
		pc.dir = dir;
		return pc;
	}
	
	// Keywords of SoundPlay's nine sounds, in its order: 1 speeding … 9 overtime parking.
	private static final String[][] ALARM_SOUNDS = { { "超速" }, { "越界", "围栏" }, { "震动" }, { "断电" },
			{ "劫警" }, { "位移" }, { "油量" }, { "温度" }, { "超时停车" } };

	// The SoundPlay sound that the alarm text names, or 0 for the system sound.
	static int alarmSound(String warn_State) {
		// Groups are tried in array order and the first keyword found wins, so text holding both
		// the speeding and the shock keyword plays sound 1; a null text yields 0.
		for (int i = 0; warn_State != null && i < ALARM_SOUNDS.length; i++)
			for (String key : ALARM_SOUNDS[i])
				if (warn_State.contains(key))
					return i + 1;
		return 0;
	}

	// which comes from alarmSound. A nonzero value plays that clip through SoundPlay and keeps
	// only the vibrate default; zero swaps the default to the system notification sound. The
	// legacy fields only stage values that the Builder copies.
	private void addNotification(String warn_State,int which){
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		
		 notification.icon = R.drawable.icon;
		 notification.tickerText = "报警通知";
		 notification.defaults = Notification.DEFAULT_VIBRATE;
		 // A one-second delay, then two one-second buzzes separated by a one-second pause.
		 long[] vibrate = { 1000, 1000, 1000, 1000, 1000 };
		 notification.vibrate = vibrate;

		 if(which != 0){
				SoundPlay.getInstance().play(which);
			}else{
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.audioStreamType = -1;
			}
 		 
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT);
		
		notification = new Notification.Builder(context).setSmallIcon(notification.icon)
				.setTicker(notification.tickerText).setDefaults(notification.defaults).setVibrate(notification.vibrate)
				.setContentTitle("报警内容").setContentText(warn_State).setContentIntent(pendingIntent).build();
		// Using the icon resource as the notification id means each alarm replaces the one before
		// it instead of stacking.
		manager.notify(R.drawable.icon, notification);
	}
	
	// Status decoder for BD-family 0x80 reports, given the shifted body. It reads status byte 27,
	// mileage, vehicle byte 31, rotation byte 34, a terminal alarm code near the end, an alarm id
	// at byte 46 and extension blocks from byte 43.
	CenterDataBean spit0x80(byte[] buff){
		CenterDataBean pc = new CenterDataBean();
		// Index 0 (mask 0x80) set means a fix; the bit pairs at indices 1,2 and 3,4 each select
		// one of the status texts below.
		String str = toBinaryString(buff[27]);
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_Warn = new StringBuffer();// 报警内容
		String sAlertOption = App.sAlertOption;// 报警选项
		if (str.subSequence(0, 1).equals("1")) {
			sb.append(res.getString(R.string.bean_position)).append(" ");
			pc.posi = true;
		} else {
			sb.append(res.getString(R.string.bean_noposition)).append(" ");
			pc.posi = false;
		}
		if (str.subSequence(1, 2).equals("1") && str.subSequence(2, 3).equals("1")) {
			sb.append(res.getString(R.string.gps_nomal)).append(" ");
		} else if (str.subSequence(1, 2).equals("0") && str.subSequence(2, 3).equals("1")) {
			sb.append(res.getString(R.string.gps_open)).append(" ");
			// App.sAlertOption is a string of flags: character 1 enables alerting for gps_open and
			// character 2 for power_error, while power_lower always alerts.
			if (sAlertOption.startsWith("1", 1)) {
				sb_Warn.append(res.getString(R.string.gps_open)).append(" ");
				pc.isWarn = true;
			}
		}

		if (str.subSequence(3, 4).equals("1") && str.subSequence(4, 5).equals("1")) {
			sb.append(res.getString(R.string.power_nomal)).append(" ");
		} else if (str.subSequence(3, 4).equals("1") && str.subSequence(4, 5).equals("0")) {
			sb.append(res.getString(R.string.power_error)).append(" ");
			if (sAlertOption.startsWith("1", 2)) {
				sb_Warn.append(res.getString(R.string.power_error)).append(" ");
				pc.isWarn = true;
			}
		} else if (str.subSequence(3, 4).equals("0") && str.subSequence(4, 5).equals("1")) {
			sb.append(res.getString(R.string.power_lower)).append(" ");
			sb_Warn.append(res.getString(R.string.power_lower)).append( " ");
			pc.isWarn = true;
		}
		pc.state = sb.toString();
		pc.warn_State = sb_Warn.toString();
		// Mileage is big-endian with the top three bytes at 28 to 30 and the lowest byte taken
		// from seven bytes before the end of the body.
		long s_mile = UnDWORD(new byte[] { buff[28], buff[29], buff[30],
				buff[buff.length - 7] });
		pc.mile = s_mile;
		// 其他状态(车状态)
		str = toBinaryString(buff[31]);
		sb = new StringBuffer();

		// Byte 31: index 0 set chooses acc_off, index 2 adds a stopped text, index 5 chooses
		// oil_on over oil_off; byte 34 indices 1 and 2 as 11 or 10 add one of two rotation texts.
		if (str.subSequence(0, 1).equals("1")) {
			sb.append(res.getString(R.string.acc_off)).append(" ");
		} else {
			sb.append(res.getString(R.string.acc_on)).append(" ");
		}
		if (str.subSequence(2, 3).equals("1")) {
			sb.append("停转").append( " ");
		}
		if (str.subSequence(5, 6).equals("1")) {
			sb.append(res.getString(R.string.oil_on)).append(" ");
		} else {
			sb.append(res.getString(R.string.oil_off)).append( " ");
		}
		str = toBinaryString(buff[34]);
		if (str.subSequence(1, 2).equals("1")
				&& str.subSequence(2, 3).equals("1")) {
			sb.append("正转").append(" ");
		} else if (str.subSequence(1, 2).equals("1")
				&& str.subSequence(2, 3).equals("0")) {
			sb.append("反转").append( " ");
		}
		pc.veh_State = sb.toString();
		
		// The terminal alarm code is indices 2 to 4 (mask 0x38) of the third byte from the end:
		// 100, 001, 010 and 011 each append an alarm, 000 adds nothing, other values are only
		// logged. 0x20 gives 100.
		byte byteTer = buff[buff.length - 3];
		String byteTer_str = toBinaryString(byteTer);
		if (byteTer_str.substring(2, 5).equals("100")) {
			pc.warn_State += "劫警报警  ";
			pc.isWarn = true;
		} else if (byteTer_str.substring(2, 5).equals("001")) {
			// 震动
			pc.warn_State += "震动报警  ";
			pc.isWarn = true;
		} else if (byteTer_str.substring(2, 5).equals("010")) {
			// 断电
			pc.warn_State += "断电报警  ";
			pc.isWarn = true;
		} else if (byteTer_str.substring(2, 5).equals("011")) {
			// 低电
			pc.warn_State += "低电报警 ";
			pc.isWarn = true;
		} else if (byteTer_str.substring(2, 5).equals("000")) {

		} else {
			Log.v("JJ","未知情况");
		}
		
		// Hex characters 92 and 93 of the whole body are byte 46, in the lowercase form toHexMore
		// produces, which is why ids 0a to 0f are compared in lowercase. The body must hold at
		// least 47 bytes or substring throws.
		String sTaxiYyZxZId = toHexMore(buff).substring(92, 94);

		// Each id appends its alarm only if warn_State does not already hold that keyword, so an
		// alarm reported both by the terminal bits and by this id appears once; both chains test
		// one value, so at most one id applies.
		if (sTaxiYyZxZId.equals("01")) {
			if (!(pc.warn_State.indexOf("劫警") > -1)) {
				pc.warn_State += "劫警报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("02")) {
			if (!(pc.warn_State.indexOf("断电") > -1)) {
				pc.warn_State += "断电报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("03")) {
			if (!(pc.warn_State.indexOf("震动") > -1)) {
				pc.warn_State += "震动报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("04")) {
			if (!(pc.warn_State.indexOf("进围栏报警") > -1)) {
				pc.warn_State += "进围栏报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("05")) {
			if (!(pc.warn_State.indexOf("出围栏报警") > -1)) {
				pc.warn_State += "出围栏报警 ";
				pc.isWarn = true;
			}
		}

		if (sTaxiYyZxZId.equals("06")) {
			if (!(pc.warn_State.indexOf("超速") > -1)) {
				pc.warn_State += "超速报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("09")) {
			if (!(pc.warn_State.indexOf("位移") > -1)) {
				pc.warn_State += "位移报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("0a")) {
			if (!(pc.warn_State.indexOf("进GPS盲区报警") > -1)) {
				pc.warn_State += "进GPS盲区报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("0b")) {
			if (!(pc.warn_State.indexOf("出GPS盲区报警") > -1)) {
				pc.warn_State += "出GPS盲区报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("0c")) {
			if (!(pc.warn_State.indexOf("开机报警") > -1)) {
				pc.warn_State += "开机报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("0d")) {
			if (!(pc.warn_State.indexOf("GPS第一次定位报警") > -1)) {
				pc.warn_State += "GPS第一次定位报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("0e")) {
			if (!(pc.warn_State.indexOf("低电") > -1)) {
				pc.warn_State += "低电报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("0f")) {
			if (!(pc.warn_State.indexOf("外电低电保护报警") > -1)) {
				pc.warn_State += "外电低电保护报警 ";
				pc.isWarn = true;
			}
		}

		// Extension blocks start at body byte 43: a two-byte length, a two-byte type, then data.
		// The walk advances one byte at a time until it recognises a type, and a block is only
		// examined while at least seven bytes remain from the index.
		int iExtendIndex = 43;
		try{
			while (buff.length > iExtendIndex + 6) {
					try{
					int iExendLen = (int) (UnDWORDto2(new byte[] { buff[iExtendIndex], buff[iExtendIndex +1] }));
					
					// A zero length is treated as padding and skipped one byte at a time.
					if (iExendLen == 0) {
						iExtendIndex += 1;
						continue;
					}

					// Types 0x0001 and 0x0004 carry fuel in bytes +4 and +5 and a BCD fraction in
					// byte +6; the cursor then jumps seven bytes.
					if ((buff[iExtendIndex + 2] == 0 && buff[iExtendIndex + 3] == 0x01) || 
							(buff[iExtendIndex + 2] == 0 && buff[iExtendIndex + 3] == 0x04)) {

						// Byte +6 is read as two decimal digits; a byte with a hex letter leaves
						// decimals at 0.
						int decimals = 0;
						try {
							decimals = Integer.parseInt(toHexMore(new byte[] { buff[iExtendIndex + 6] }));
						} catch (Exception e) {
						}

						// Type 0x0001: the two-byte integer and the BCD fraction are joined as
						// text, so 0x01 0x2C with fraction byte 0x05 gives 300.5 and OilType 2.
						if (buff[iExtendIndex + 3] == 0x01) {
							long oilUse = UnDWORDto2(new byte[] {
									buff[iExtendIndex + 4], buff[iExtendIndex + 5] });
							double oil = Double.parseDouble(Long.toString(oilUse)
									+ "." + decimals);
							pc.oilUse = oil;
							pc.OilType = 2;
						} else {
							// Type 0x0004 is packed BCD: the high nibble is the integer digit, the
							// low nibble the first decimal and byte +5 two more decimals. 0x37
							// 0x25 gives 3 from 0x30 (30 / 10), 7 from 0x07, then 25, i.e. 3.725
							// with OilType 3.
							int high4 = setInt(Integer.parseInt(toHexMore(new byte[] { (byte) (buff[iExtendIndex + 4] & 0xF0) })) / 10);
							int lower4 = Integer.parseInt(toHexMore(new byte[] { (byte) (buff[iExtendIndex + 4] & 0x0F) }));
							double oil = Double.parseDouble( 
									Integer.toString(high4)
										+ "." + Integer.toString(lower4)
										+ toHexMore(new byte[] { buff[iExtendIndex + 5] }));
							pc.oilUse = oil;
							pc.OilType = 3;
						}
						iExtendIndex = iExtendIndex + 7;
						continue;
					} else if (buff[iExtendIndex + 2] == 0 && buff[iExtendIndex + 3] == 0x23) {
						// 有扩展信息
						if (iExendLen == 6) {
							// Type 0x0023 holds the value as GB2312 text: length 6 means four
							// characters at +4 to +7 and a ten-byte step, length 8 six characters
							// and a twelve-byte step, any other length a one-byte step. Text 45.6
							// parses to 45.6 and sets isRatio; OilType becomes 1 whichever length
							// applies.
							double oil = Double.parseDouble(AsciiToStr(new byte[] {
									buff[iExtendIndex + 4],
									buff[iExtendIndex + 5],
									buff[iExtendIndex + 6],
									buff[iExtendIndex + 7] }));
							pc.oilUse = oil;
							pc.isRatio = true;
							iExtendIndex = iExtendIndex + 6 + 4;
						} else if (iExendLen == 8) {
							double oil = Double.parseDouble(AsciiToStr(new byte[] {
									buff[iExtendIndex + 4],
									buff[iExtendIndex + 5],
									buff[iExtendIndex + 6],
									buff[iExtendIndex + 7],
									buff[iExtendIndex + 8],
									buff[iExtendIndex + 9] }));
							pc.oilUse = oil;
							pc.isRatio = true;
							iExtendIndex = iExtendIndex + 6 + 6;
						}else{
							iExtendIndex++;
						}
						pc.OilType = 1;
						continue;
					}
					iExtendIndex++;
					
				}catch(Exception e){
					// An exception inside a block, such as a short body or non-numeric text,
					// advances one byte and the walk continues.
					iExtendIndex++;
					e.printStackTrace();
				}
			
			}			
				
		}catch(Exception e){
			e.printStackTrace();
		}				
		
		return pc;
	}
	
	// Decoder for most status reports, with the layout of spit0x80, except that a vehicle whose
	// TaxiNo contains the BD309 model name gets another fix text and has its alarm code read from
	// the fourth byte from the end with a larger table.
	CenterDataBean spit80(byte[] buff,String ip_str) {
		app = (App) context.getApplicationContext();
		Vehicle veh = app.GetVehSet().get(ip_str);
		CenterDataBean pc = new CenterDataBean();
		String str = toBinaryString(buff[27]);
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_Warn = new StringBuffer();// 报警内容
		String sAlertOption = App.sAlertOption;// 报警选项
		if(veh!=null&&veh.TaxiNo.indexOf("GPRS_BD309型")>-1){
			// 定位状态
			if (str.subSequence(0, 1).equals("1")) {
				sb.append(res.getString(R.string.bean_positionjj)).append(" ");
				pc.posi = true;
			} else {
				sb.append(res.getString(R.string.bean_noposition)).append(" ");
				pc.posi = false;
			}
		}else{
			if (str.subSequence(0, 1).equals("1")) {
				sb.append(res.getString(R.string.bean_position)).append(" ");
				pc.posi = true;
			} else {
				sb.append(res.getString(R.string.bean_noposition)).append(" ");
				pc.posi = false;
			}
		}
		if (str.subSequence(1, 2).equals("1")
				&& str.subSequence(2, 3).equals("1")) {
			sb.append(res.getString(R.string.gps_nomal)).append(" ");
		} else if (str.subSequence(1, 2).equals("0")
				&& str.subSequence(2, 3).equals("1")) {
			sb.append(res.getString(R.string.gps_open)).append(" ");
			if (sAlertOption.startsWith("1", 1)) {
				sb_Warn.append(res.getString(R.string.gps_open)).append(
						" ");
				pc.isWarn = true;
			}
		}

		if (str.subSequence(3, 4).equals("1")
				&& str.subSequence(4, 5).equals("1")) {
			sb.append(res.getString(R.string.power_nomal)).append(" ");
		} else if (str.subSequence(3, 4).equals("1")
				&& str.subSequence(4, 5).equals("0")) {
			sb.append(res.getString(R.string.power_error)).append(" ");
			if (sAlertOption.startsWith("1", 2)) {
				sb_Warn.append(res.getString(R.string.power_error))
						.append(" ");
				pc.isWarn = true;
			}
		} else if (str.subSequence(3, 4).equals("0")
				&& str.subSequence(4, 5).equals("1")) {
			sb.append(res.getString(R.string.power_lower)).append(" ");
			sb_Warn.append(res.getString(R.string.power_lower)).append(
					" ");
			pc.isWarn = true;
		}
		pc.state = sb.toString();
		pc.warn_State = sb_Warn.toString();

		long s_mile = UnDWORD(new byte[] { buff[28], buff[29], buff[30],
				buff[buff.length - 7] });
		pc.mile = s_mile;

		// 其他状态(车状态)
		str = toBinaryString(buff[31]);
		sb = new StringBuffer();

		if (str.subSequence(0, 1).equals("1")) {
			sb.append(res.getString(R.string.acc_off)).append(" ");
		} else {
			sb.append(res.getString(R.string.acc_on)).append(" ");
		}
		if (str.subSequence(2, 3).equals("1")) {
			sb.append("停转").append(" ");
		}
		if (str.subSequence(5, 6).equals("1")) {
			sb.append(res.getString(R.string.oil_on)).append(" ");
		} else {
			sb.append(res.getString(R.string.oil_off)).append(" ");
		}
		str = toBinaryString(buff[34]);
		if (str.subSequence(1, 2).equals("1")
				&& str.subSequence(2, 3).equals("1")) {
			sb.append("正转").append(" ");
		} else if (str.subSequence(1, 2).equals("1")
				&& str.subSequence(2, 3).equals("0")) {
			sb.append("反转").append(" ");
		}
		pc.veh_State = sb.toString();
		// BD309 alarm codes use the same bits (indices 2 to 4) with a different meaning for each
		// value, and all seven nonzero values set isWarn.
		if(veh!=null&&veh.TaxiNo.indexOf("GPRS_BD309型")>-1){
			byte byteTer = buff[buff.length - 4];
			String byteTer_str = toBinaryString(byteTer);
			if (byteTer_str.substring(2, 5).equals("100")) {
				pc.warn_State += "SOS报警  ";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("001")) {
				pc.warn_State += "  ";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("010")) {
				pc.warn_State += "开机报警";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("011")) {
				pc.warn_State += "低电报警 ";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("101")) {
				pc.warn_State += "进入围栏报警";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("110")) {
				pc.warn_State += "出电子围栏";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("111")) {
				pc.warn_State += "关机报警 ";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("000")) {

			} else {
				Log.v("JJ","未知情况");
			}
		}else{
			// Other models read the code from the third byte from the end with the four-entry
			// table of spit0x80.
			byte byteTer = buff[buff.length - 3];
			String byteTer_str = toBinaryString(byteTer);
			if (byteTer_str.substring(2, 5).equals("100")) {
				pc.warn_State += "劫警报警  ";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("001")) {
				// 震动
				pc.warn_State += "震动报警  ";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("010")) {
				// 断电
				pc.warn_State += "断电报警  ";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("011")) {
				// 低电
				pc.warn_State += "低电报警 ";
				pc.isWarn = true;
			} else if (byteTer_str.substring(2, 5).equals("000")) {

			} else {
				Log.v("JJ","未知情况");
			}
			Log.v("JJ","DBProtocol_Center<未知情况>" + pc.warn_State);
		}

		// Byte 46 again, compared in lowercase, with the same rule of appending an alarm only when
		// its keyword is absent.
		String sTaxiYyZxZId = toHexMore(buff).substring(92, 94);

		if (sTaxiYyZxZId.equals("01")) {

			if (!(pc.warn_State.indexOf("劫警") > -1)) {
				pc.warn_State += "劫警报警 ";
				pc.isWarn = true;

			}
		} else if (sTaxiYyZxZId.equals("02")) {

			if (!(pc.warn_State.indexOf("断电") > -1)) {
				pc.warn_State += "断电报警 ";
				pc.isWarn = true;

			}
		} else if (sTaxiYyZxZId.equals("03")) {

			if (!(pc.warn_State.indexOf("震动") > -1)) {
				pc.warn_State += "震动报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("04")) {

			if (!(pc.warn_State.indexOf("进围栏报警") > -1)) {
				pc.warn_State += "进围栏报警 ";
				pc.isWarn = true;

			}
		} else if (sTaxiYyZxZId.equals("05")) {

			if (!(pc.warn_State.indexOf("出围栏报警") > -1)) {
				pc.warn_State += "出围栏报警 ";
				pc.isWarn = true;

			}
		}

		if (sTaxiYyZxZId.equals("06")) {

			if (!(pc.warn_State.indexOf("超速") > -1)) {
				pc.warn_State += "超速报警 ";
				pc.isWarn = true;

			}
		} else if (sTaxiYyZxZId.equals("09")) {

			if (!(pc.warn_State.indexOf("位移") > -1)) {
				pc.warn_State += "位移报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("0a")) {

			if (!(pc.warn_State.indexOf("进GPS盲区报警") > -1)) {
				pc.warn_State += "进GPS盲区报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("0b")) {

			if (!(pc.warn_State.indexOf("出GPS盲区报警") > -1)) {
				pc.warn_State += "出GPS盲区报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("0c")) {

			if (!(pc.warn_State.indexOf("开机报警") > -1)) {
				pc.warn_State += "开机报警 ";
				pc.isWarn = true;

			}
		} else if (sTaxiYyZxZId.equals("0d")) {

			if (!(pc.warn_State.indexOf("GPS第一次定位报警") > -1)) {
				pc.warn_State += "GPS第一次定位报警 ";
				pc.isWarn = true;

			}
		} else if (sTaxiYyZxZId.equals("0e")) {

			if (!(pc.warn_State.indexOf("低电") > -1)) {
				pc.warn_State += "低电报警 ";
				pc.isWarn = true;
			}
		} else if (sTaxiYyZxZId.equals("0f")) {

			if (!(pc.warn_State.indexOf("外电低电保护报警") > -1)) {
				pc.warn_State += "外电低电保护报警 ";
				pc.isWarn = true;
			}
		}

		// 扩展信息
		int iExtendIndex = 43;
		try{
			
			// Extension walk identical to spit0x80: same block types, steps, and one-byte recovery
			// after any exception.
			while (buff.length > iExtendIndex + 6) {
				try{
				int iExendLen = (int) (UnDWORDto2(new byte[] { buff[iExtendIndex], buff[iExtendIndex + 1] }));
				if (iExendLen == 0) {
					iExtendIndex += 1;
					continue;
				}
				if ((buff[iExtendIndex + 2] == 0 && buff[iExtendIndex + 3] == 0x01) || 
						(buff[iExtendIndex + 2] == 0 && buff[iExtendIndex + 3] == 0x04)) {
					int decimals = 0;
					try {
						decimals = Integer.parseInt(toHexMore(new byte[] { buff[iExtendIndex + 6] }));
					} catch (Exception e) {
					}
					if (buff[iExtendIndex + 3] == 0x01) {
						long oilUse = UnDWORDto2(new byte[] {buff[iExtendIndex + 4], buff[iExtendIndex + 5] });
						double oil = Double.parseDouble(
								Long.toString(oilUse) + "." + decimals);
						pc.oilUse = oil;
						pc.OilType = 2;
					} else {
						int high4 = setInt(Integer.parseInt(toHexMore(new byte[] { (byte) (buff[iExtendIndex + 4] & 0xF0) }))/ 10);
						int lower4 = Integer.parseInt(toHexMore(new byte[] { (byte) (buff[iExtendIndex + 4] & 0x0F) }));
						double oil = Double.parseDouble( 
								Integer.toString(high4)
									+ "." + Integer.toString(lower4)
									+ toHexMore(new byte[] { buff[iExtendIndex + 5] }));
						pc.oilUse = oil;
						pc.OilType = 3;
					}
					iExtendIndex = iExtendIndex + 7;
					continue;
				} else if (buff[iExtendIndex + 2] == 0 && buff[iExtendIndex + 3] == 0x23) {
					if (iExendLen == 6) {
						double oil = Double.parseDouble(AsciiToStr(new byte[] {
								buff[iExtendIndex + 4],
								buff[iExtendIndex + 5],
								buff[iExtendIndex + 6],
								buff[iExtendIndex + 7] }));
						pc.oilUse = oil;
						pc.isRatio = true;
						iExtendIndex = iExtendIndex + 6 + 4;
					} else if (iExendLen == 8) {
						double oil = Double.parseDouble(AsciiToStr(new byte[] {
								buff[iExtendIndex + 4],
								buff[iExtendIndex + 5],
								buff[iExtendIndex + 6],
								buff[iExtendIndex + 7],
								buff[iExtendIndex + 8],
								buff[iExtendIndex + 9] }));
						pc.oilUse = oil;
						pc.isRatio = true;
						iExtendIndex = iExtendIndex + 6 + 6;
					}else{
						iExtendIndex++;
					}
					pc.OilType = 1;
					continue;
				}
				iExtendIndex++;
			}catch(Exception e){
				iExtendIndex++;
				e.printStackTrace();
			}
		 }
			
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		return pc;
	}
	
	// Like toHexMore but each byte is followed by a space, so 0x0A 0xFF gives 0a ff with a
	// trailing space.
	public String toHexMore_split(byte[] arr) {
		String hs = "";
		for (int n = 0; n < arr.length; n++) {
			String tmp = Integer.toHexString(arr[n] & 0xff);
			if (tmp.length() == 1) {
				hs = hs + "0" + tmp + " ";
			} else {
				hs = hs + tmp + " ";
			}
		}
		return hs;
	}
	
	// GPRS_12 status for 0x81 and 0x85: only the fix bit (0x80) of byte 27 is read, into state and
	// posi; no alarms are produced.
	CenterDataBean spit80_12E(byte[] buff) {
		CenterDataBean pc = new CenterDataBean();
		String str = toBinaryString(buff[27]);
		StringBuffer sb = new StringBuffer();
		if (str.subSequence(0, 1).equals("1")) {
			sb.append(res.getString(R.string.bean_position));	
			pc.posi = true;
		} else {
			sb.append(res.getString(R.string.bean_noposition));
			pc.posi = false;
		}
		pc.state = sb.toString();
		return pc;
	}
	
	// Decodes alarm flag bytes 30..32; each set bit adds its array entry to warn_State, and the
	// byte-30 area alarms are followed by the area number from byte 33. The arrays need at least
	// 8 entries.
	CenterDataBean spit82(byte[] buff) {
		CenterDataBean pc = new CenterDataBean();
		String str;
		String message;
		str = toBinaryString(buff[30]);
		String[] msg0 = res.getStringArray(R.array.warn_82_1);
		String quyu = getStringSpit(str, msg0, null);
		// Byte 33 is printed as two hex digits, so 0x0C appears as 0c after the area alarm text.
		String fenquID = toHexMore(new byte[] { buff[33] });
		if (!quyu.equals("")) {
			quyu += "[编号：" + fenquID + "] ";
			pc.warn_State += quyu;
			pc.isWarn = true;
		}
		str = toBinaryString(buff[31]);
		String[] msg = res.getStringArray(R.array.warn_82_2);
		message = getStringSpit(str, msg, null);
		if (!message.equals("")) {
			pc.warn_State += message;
			pc.isWarn = true;
		}

		str = toBinaryString(buff[32]);
		String[] msg1 = res.getStringArray(R.array.warn_82_3);
		message = getStringSpit(str, msg1, null);
		if (!message.equals("")) {
			pc.warn_State += message;
			pc.isWarn = true;
		}
		return pc;
	}
	
	// GPRS_12 variant of spit82: bytes 30 and 31 only, each set bit adding its entry, with no area
	// number.
	CenterDataBean spit82_12E(byte[] buff) {
		CenterDataBean pc = new CenterDataBean();
		String str;
		String message;
		str = toBinaryString(buff[30]);
		String[] msg0 = res.getStringArray(R.array.warn_82_12e_1);
		String quyu = getStringSpit(str, msg0, null);
		if (!quyu.equals("")) {
			pc.warn_State += quyu;
			pc.isWarn = true;
		}
		str = toBinaryString(buff[31]);
		String[] msg = res.getStringArray(R.array.warn_82_12e_2);
		message = getStringSpit(str, msg, null);
		if (!message.equals("")) {
			pc.warn_State += message;
			pc.isWarn = true;
		}
		return pc;
	}

	

	// Decodes a roll-call reply body. Bytes 23 to 26 are alarm flags whose set bits add text and
	// mark a warning. If the body exceeds 27 bytes, byte 30 adds status and positioning-mode text,
	// bytes 27 to 29 vehicle text, followed by coordinates, mileage, speed, direction, time and an
	// optional rotation block.
	CenterDataBean splitBuBiao(byte[] buff) {
		CenterDataBean pc = new CenterDataBean();
		String message;
		String[] msg_23 = res.getStringArray(R.array.bubiao_23);
		message = getStringSpit(toBinaryString(buff[23]), msg_23, null);
		if (!message.equals("")) {
			pc.warn_State += message;
			pc.isWarn = true;
		}

		String[] msg_24 = res.getStringArray(R.array.bubiao_24);
		message = getStringSpit(toBinaryString(buff[24]), msg_24, null);
		if (!message.equals("")) {
			pc.warn_State += message;
			pc.isWarn = true;
		}

		String[] msg_25 = res.getStringArray(R.array.bubiao_25);
		message = getStringSpit(toBinaryString(buff[25]), msg_25, null);
		if (!message.equals("")) {
			pc.warn_State += message;
			pc.isWarn = true;
		}

		String[] msg_26 = res.getStringArray(R.array.bubiao_26);
		message = getStringSpit(toBinaryString(buff[26]), msg_26, null);
		if (!message.equals("")) {
			pc.warn_State += message;
			pc.isWarn = true;
		}

		if (buff.length > 27) {
			String str = toBinaryString(buff[30]);
			String[] msg_27_0 = res.getStringArray(R.array.bubiao_27_0);
			String[] msg_27_1 = res.getStringArray(R.array.bubiao_27_1);
			// Both polarities are decoded, so each of the eight bits contributes one entry and
			// empty entries add nothing. The presence of entry 6 of the zero array marks no fix;
			// entry 7 of whichever array matched goes to veh_State.
			message = getStringSpit(str, msg_27_1, msg_27_0);
			if (!message.equals("")) {
				if (message.contains(msg_27_0[6])) {
					pc.posi = false;
				} else {
					pc.posi = true;
				}
				if (message.contains(msg_27_0[7])) {
					pc.veh_State += msg_27_0[7] + " ";
				} else if (message.contains(msg_27_1[7])) {
					pc.veh_State += msg_27_1[7] + " ";
				}

				message = message.substring(0, message.length() - 5);
				pc.state += message;
			}

			// Indices 0 and 1 of byte 30 (masks 0x80 and 0x40) select single_dipper for 01,
			// single_gps for 10 and double_mode for 11; 00 adds nothing.
			if (str.subSequence(1, 2).toString().equals("1")
					&& str.subSequence(0, 1).toString().equals("0")) {
				pc.state += res.getString(R.string.single_dipper);
			} else if (str.subSequence(1, 2).toString().equals("0")
					&& str.subSequence(0, 1).toString().equals("1")) {
				pc.state += res.getString(R.string.single_gps);
			} else if (str.subSequence(1, 2).toString().equals("1")
					&& str.subSequence(0, 1).toString().equals("1")) {
				pc.state += res.getString(R.string.double_mode);
			}

			String[] msg_28_0 = res.getStringArray(R.array.bubiao_28_0);
			String[] msg_28_1 = res.getStringArray(R.array.bubiao_28_1);
			// The bubiao_28 arrays decode byte 29, bubiao_29 byte 28 and bubiao_30 byte 27.
			message = getStringSpit(toBinaryString(buff[29]), msg_28_1,
					msg_28_0);
			if (!message.equals("")) {
				pc.veh_State += message;
			}

			String[] msg_29_0 = res.getStringArray(R.array.bubiao_29_0);
			String[] msg_29_1 = res.getStringArray(R.array.bubiao_29_1);
			message = getStringSpit(toBinaryString(buff[28]), msg_29_1,
					msg_29_0);
			if (!message.equals("")) {
				pc.veh_State += message;
			}

			String[] msg_30_0 = res.getStringArray(R.array.bubiao_30_0);
			String[] msg_30_1 = res.getStringArray(R.array.bubiao_30_1);
			message = getStringSpit(toBinaryString(buff[27]), msg_30_1,
					msg_30_0);
			if (!message.equals("")) {
				pc.veh_State += message;
			}

			// Coordinates are unsigned big-endian millionths of a degree: 22576116 gives
			// 22.576116, stored without the four-decimal rounding used elsewhere.
			Double lat = UnDWORD(new byte[] { buff[31], buff[32],
					buff[33], buff[34] }) / 1e6;
			pc.lat = lat;

			Double lon = UnDWORD(new byte[] { buff[35], buff[36],
					buff[37], buff[38] }) / 1e6;
			pc.lon = lon;

			long mile = 0;
			// Mileage is the two bytes six and five from the end, times 100: 0x01 0x2C gives
			// 30000; a failure leaves 0.
			try {
				// 里程
				mile = UnDWORDto2(new byte[] { buff[buff.length - 6],
						buff[buff.length - 5] });
				mile = 100L * mile;
			} catch (Exception e) {
				System.out.println("里程" + e);
			}
			pc.mile = mile;

			try {
				// 速度
				long speed = UnDWORDto2(new byte[] { buff[41], buff[42] });
				// Integer division drops the tenths, so 653 becomes 65; the df_int round trip
				// leaves a whole long unchanged.
				speed /= 10;
				speed = Long.parseLong(df_int.format(speed));
				pc.speed = (int) speed;
			} catch (Exception e) {
				System.out.println("速度" + e);
			}

			int dir = 0;
			try {
				dir = (int) UnDWORDto2(new byte[] { buff[43], buff[44] }); // 方向
			} catch (Exception e) {
				System.out.println("方向" + e);
			}
			pc.dir = dir;

			StringBuffer sb_time = new StringBuffer();
			byte[] b = { buff[45] };
			sb_time.append(toHexMore(b));
			sb_time.append("-");
			b = new byte[] { buff[46] };
			sb_time.append(toHexMore(b));
			sb_time.append("-");
			b = new byte[] { buff[47] };
			sb_time.append(toHexMore(b));
			sb_time.append(" ");
			b = new byte[] { buff[48] };
			sb_time.append(toHexMore(b));
			sb_time.append(":");
			b = new byte[] { buff[49] };
			sb_time.append(toHexMore(b));
			sb_time.append(":");
			b = new byte[] { buff[50] };
			sb_time.append(toHexMore(b));
			pc.time = sb_time.toString();

			// Optional block: when the body exceeds 55 bytes and byte 51 is 0x04, byte 53 being 1
			// or 0 adds one of two rotation texts.
			if (buff.length > 55) {
				if (buff[51] == 0x04) {
					if (buff[53] == 0x01) {
						pc.veh_State += (" 正转");
					} else if (buff[53] == 0x00) {
						pc.veh_State += (" 反转");
					}
				}
			}
		}
		return pc;
	}

	// A01G status for 0x81 and 0x85: the fix bit of byte 27, then bytes 28 and 29 decoded in both
	// polarities into state; warn_State is set to empty text.
	CenterDataBean spitA01G_80(byte[] buff) {
		CenterDataBean pc = new CenterDataBean();
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_Warn = new StringBuffer();// 报警内容

		String str = toBinaryString(buff[27]);
		if (str.subSequence(0, 1).equals("1")) {
			sb.append(res.getString(R.string.bean_position));
			pc.posi = true;
		} else {
			sb.append(res.getString(R.string.bean_noposition));
			pc.posi = false;
		}

		String[] msg_28_0 = res.getStringArray(R.array.a01g_80_28_0);
		String[] msg_28_1 = res.getStringArray(R.array.a01g_80_28_1);
		sb.append(getStringSpit(toBinaryString(buff[28]), msg_28_1, msg_28_0));

		String[] msg_29_0 = res.getStringArray(R.array.a01g_80_29_0);
		String[] msg_29_1 = res.getStringArray(R.array.a01g_80_29_1);
		sb.append(getStringSpit(toBinaryString(buff[29]), msg_29_1, msg_29_0));

		pc.state = sb.toString();
		pc.warn_State = sb_Warn.toString();

		if (buff.length > 37) {
			long special_flag = UnDWORDto2(new byte[] { buff[32], buff[33] });
			// Mileage is read only when the body exceeds 37 bytes and bytes 32 and 33 equal 136
			// (0x00 0x88); it is then bytes 34 to 37 big-endian, cast to int.
			if (special_flag == 136) {
				long s_mile = UnDWORD(new byte[] { buff[34], buff[35],
						buff[36], buff[37] });
				pc.mile = (int) s_mile;
			}
		}
		return pc;
	}
	
	// A01G alarms for 0x82: each set bit of bytes 30 and 31 adds its entry and marks a warning.
	CenterDataBean spitA01G_82(byte[] buff) {
		CenterDataBean pc = new CenterDataBean();
		String str;
		String message;
		str = toBinaryString(buff[30]);
		String[] msg0 = res.getStringArray(R.array.a01g_82_0);
		String quyu = getStringSpit(str, msg0, null);
		
		if (!quyu.equals("")) {
			pc.warn_State += quyu;
			pc.isWarn = true;
		}
		str = toBinaryString(buff[31]);
		String[] msg = res.getStringArray(R.array.a01g_82_1);
		message = getStringSpit(str, msg, null);
		if (!message.equals("")) {
			pc.warn_State += message;
			pc.isWarn = true;
		}
		return pc;
	}
	
	// Decodes a DB44 body: BCD time at 30 to 35, then longitude at 36 to 39 before latitude at 40
	// to 43, each in the degree-minute digits toLatLon reads, with no sign handling.
	CenterDataBean spitDB44(byte[] buff){
		CenterDataBean pc = new CenterDataBean();
		StringBuffer sb_time = new StringBuffer();
		byte[] b = { buff[30] };
		sb_time.append(toHexMore(b));
		sb_time.append("-");
		b  = new byte[] { buff[31] };
		sb_time.append(toHexMore(b));
		sb_time.append("-");
		b  = new byte[] { buff[32] };
		sb_time.append(toHexMore(b));
		sb_time.append(" ");
		b  = new byte[] { buff[33] };
		sb_time.append(toHexMore(b));
		sb_time.append(":");
		b  = new byte[] { buff[34] };
		sb_time.append(toHexMore(b));
		sb_time.append(":");
		b  = new byte[] { buff[35] };
		sb_time.append(toHexMore(b));
		pc.time = sb_time.toString();
		
		String lonString = toHexMore(new byte[]{buff[36],buff[37],buff[38],buff[39]});
		Double lon = toLatLon(lonString);
		pc.lon = Double.parseDouble(df.format(lon));
		String latString = toHexMore(new byte[]{buff[40],buff[41],buff[42],buff[43]});
		Double lat = toLatLon(latString);
		pc.lat = Double.parseDouble(df.format(lat));
		
		int speed = 0;
		try {
			// Speed and direction are single unsigned bytes, so 0xC8 gives 200.
			speed = buff[44] & 0xFF;
		} catch (Exception e) {
			System.out.println(e);
		}
		pc.speed = speed;
		
		int dir = 0;
		try {
			dir = buff[45] & 0xFF;
		} catch (Exception e) {
			System.out.println(e);
		}
		pc.dir = dir;
		
		double mile = 0;
		try {
			// Mileage is eight BCD digits times 100: 0x00 0x01 0x23 0x45 gives 12345, stored as
			// 1234500; a hex letter leaves 0.
			String sp = toHexMore(new byte[] { buff[48], buff[49], buff[50],buff[51] });
			mile = Double.parseDouble(sp);
			mile = mile*100;
		} catch (Exception e) {
			System.out.println(e);
		}
		pc.mile = mile;
		
		
		// Byte 52 set bits are alarms; bytes 53 and 55 go to veh_State and byte 54 to state, each
		// decoded in both polarities.
		String str = toBinaryString(buff[52]);
		String[] msg0 = res.getStringArray(R.array.db44_msg_0);
		String quyu = getStringSpit(str, msg0, null);
		
		if (!quyu.equals("")) {
			pc.warn_State += quyu;
			pc.isWarn = true;
		}
		
		str = toBinaryString(buff[53]);
		String[] msg_32_0 = res.getStringArray(R.array.db44_msg_32_0);
		String[] msg_32_1 = res.getStringArray(R.array.db44_msg_32_1);
		String message = getStringSpit(str, msg_32_1, msg_32_0);
		pc.veh_State += message;
		
		str = toBinaryString(buff[54]);
		String[] msg_33_0 = res.getStringArray(R.array.db44_msg_33_0);
		String[] msg_33_1 = res.getStringArray(R.array.db44_msg_33_1);
		message = getStringSpit(str, msg_33_1, msg_33_0);
		if (!message.equals("")) {
			pc.state += message;
		}
		
		str = toBinaryString(buff[55]);
		String[] msg_34_0 = res.getStringArray(R.array.db44_msg_34_0);
		String[] msg_34_1 = res.getStringArray(R.array.db44_msg_34_1);
		message = getStringSpit(str, msg_34_1, msg_34_0);
		if (!message.equals("")) {
			pc.veh_State += message;
		}
		
		// Index 4 of byte 55 (mask 0x08) also raises the fatigue alarm.
		if(str.substring(4, 5).equals("1")){
			pc.warn_State += res.getString(R.string.fatigue);
			pc.isWarn = true;
		}
	
		return pc;
	}
	
	// Decodes the binary TQ24 body: BCD time in bytes 16 to 18 with 8 added to the hour, date
	// digits in 19 to 21, BCD coordinates, speed and direction, and status bits in bytes 35 to 38.
	CenterDataBean spitTQ24(byte[] buff){
		CenterDataBean pc= new CenterDataBean();
		String time = toHexMore(new byte[]{buff[16],buff[17],buff[18]});
		 // Only the hour changes: 023015 becomes 103015; an hour of 16 or more gives 24 or higher,
		 // which the default lenient SimpleDateFormat rolls into the next day when parsing.
		 time=setTime(Integer.parseInt(time.subSequence(0, 2).toString())+8+"")+time.subSequence(2, time.length()).toString();
		 
		 String date = toHexMore(new byte[]{buff[19],buff[20],buff[21]});
		 // The three two-digit pairs are reversed, so digits ab cd ef become ef cd ab before the
		 // time is appended.
		 date =date.subSequence(4, 6).toString()+date.subSequence(2, 4).toString()+date.subSequence(0, 2).toString();       
		 time = date+time;
		 
		 
		 SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		 // On a parse failure time keeps the raw twelve digits.
		 try {
			 time = format.format(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
				
		 pc.time = time;
		 String latString=toHexMore(new byte[]{buff[22],buff[23],buff[24],buff[25]});
		 // Latitude has eight digits and gets a leading zero to fill toLatLon's three-digit degree
		 // field: 22345678 reads as 22 degrees 34.5678 minutes.
		 latString = "0"+latString;
		 Double lat = toLatLon(latString);
		 String lonString=toHexMore(new byte[]{buff[27],buff[28],buff[29],buff[30],buff[31]});
		 // Longitude takes five bytes (ten digits) and drops the last digit, leaving nine for
		 // toLatLon.
		 lonString = lonString.substring(0, lonString.length()-1);
		 Double lon = toLatLon(lonString);
		 
		 String speedAndDir = toHexMore(new byte[]{buff[32],buff[33],buff[34]});
		 pc.lat = Double.parseDouble(df.format(lat));
		 pc.lon = Double.parseDouble(df.format(lon));
		 int speed = 0;
		 int dir = 0;
		try {
		 // Six BCD digits: the first three are speed, the last three direction, so 065180 gives 65
		 // and 180; a failure keeps whatever was parsed before it.
		 speed = Integer.parseInt(speedAndDir.subSequence(0, 3).toString());
		 dir = Integer.parseInt(speedAndDir.subSequence(3, 6).toString());
		} catch (Exception e) {
		}
		 pc.speed = speed;	
	     pc.dir = dir;
	     
	     String message;
	     String message35 = toBinaryString(buff[35]);
	     String[] msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
	     // msg1 is null, so only cleared bits add text, and any such text marks a warning.
	     message = getStringSpit(message35, null, msg_35_0);
	     
	     if(!message.equals("")){
	    	 pc.warn_State += message;
	    	 pc.isWarn = true;
	     }
	     
	     //GPS状态
	     String str36 = toBinaryString(buff[36]);
	     String[] msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
	     message = getStringSpit(toBinaryString(buff[36]), null, msg_36_0);
	     pc.state += message;
	  
	     String[] msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
	     String[] msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
	     message = getStringSpit(toBinaryString(buff[37]), msg_37_1, msg_37_0);
	     pc.veh_State += message;
	     
	     String message38 = toBinaryString(buff[38]);
	     String[] msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
	     message = getStringSpit(message38, null, msg_38_0);
	     if(!message.equals("")){
	    	 pc.warn_State += message;
	    	 pc.isWarn = true;
	     }
	     
	     // Indices 1 and 2 of byte 36 as 00 add gps_error as a warning, 11 gps_nomal, 01 gps_short
	     // and 10 gps_open to state.
	     if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0")){
	    	 pc.warn_State += res.getString(R.string.gps_error)+" ";
	    	 pc.isWarn = true;
	     }else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1")){
	    	 pc.state += res.getString(R.string.gps_nomal)+" ";
	     }else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0")){
	    	 pc.state += res.getString(R.string.gps_short)+" ";
	     }else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1")){
	    	 pc.state += res.getString(R.string.gps_open)+" ";
	     } 
	     
	     // Indices 3 and 4 as 00 add battery_error and 11 battery_nomal to veh_State, while 01 and
	     // 10 add battery_error1 and battery_error2 as warnings.
	     if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0")){
	    	 pc.veh_State += res.getString(R.string.battery_error)+" ";
	     }else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1")){
	    	 pc.veh_State += res.getString(R.string.battery_nomal)+" ";
	     }else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0")){
	    	 pc.warn_State += res.getString(R.string.battery_error1)+" ";
	    	 pc.isWarn = true;
	     }else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1")){
	    	 pc.warn_State += res.getString(R.string.battery_error2)+" ";
	    	 pc.isWarn = true;
	     }
	     
	     
	     Log.i("24veh_State", pc.veh_State);
	     Log.i("24State", pc.state);
	     Log.i("24报警", pc.warn_State + "");
		
		return pc;	
	}
	
	// Decodes the text TQ form: drops the first ten and last two bytes, decodes GB2312, strips one
	// character at each end and splits on commas, or on spaces when there is no comma. Field 2
	// names the layout, V1 or V4; any other value returns an empty bean.
	CenterDataBean spitTQ2A(byte[] buff){
		CenterDataBean pc= new CenterDataBean();
		String str;
		byte[] newByte = new byte[buff.length-12];
		System.arraycopy(buff, 10, newByte, 0, newByte.length);
		
		str = AsciiToStr(newByte);
		str = str.substring(1,str.length()-1);
		
		String[] strSplit ;
		if(str.indexOf(",") != -1 ){
			strSplit = str.split(",");
		}else{
			strSplit = str.split(" ");
		}
		
		// V1 fields: 3 time, 5 latitude, 7 longitude, 9 speed, 10 direction, 11 date, 12 status;
		// V4 uses the same order three fields later.
		if(strSplit[2].equals("V1")){
			// Dots are removed, so 2234.5678 becomes 022345678 and reads as 22 degrees 34.5678
			// minutes; longitude gets no leading zero, so it needs three degree digits as sent.
			Double lat = toLatLon("0"+strSplit[5].replace(".", ""));
			Double lon = toLatLon(strSplit[7].replace(".", ""));
			pc.lat = lat;
			pc.lon = lon;
			
			int speed = 0;
			if(!strSplit[9].equals("")){
				// Empty text keeps 0; otherwise the value is rounded to a whole number, 12.6
				// giving 13.
				speed = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[9]))+"");
			}
			pc.speed = speed;
		
			int dir = 0;
			if(!strSplit[10].equals("")){
				dir = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[10]))+"");
			}
			pc.dir = dir;
			
			String time = strSplit[3];
			// Adds 8 to the hour as in spitTQ24 and keeps minutes and seconds, so the field needs
			// at least six characters.
			time=setTime(Integer.parseInt(time.substring(0, 2))+8+"")+time.substring(2, 6);
	
			String date = strSplit[11];
			// An all-zero date substitutes the current time, already in the output format, in
			// place of the received time.
			if(date.equals("000000")){
				date = format.format(new Date());
			}else{
				date = date.subSequence(4, 6).toString()+date.subSequence(2, 4).toString()+date.subSequence(0, 2).toString();
				date = date+time;
				
				try {
					date = format.format(sdf.parse(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
				
			pc.time = date;
			
			// The status field needs at least eight uppercase hex characters; its four bytes are
			// decoded like bytes 35 to 38 of spitTQ24.
			byte[] stateByte = hexStringToByte(strSplit[12]);
			String message;
			
			String message35 = toBinaryString(stateByte[0]);
		    String[] msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
		    message = getStringSpit(message35, null, msg_35_0);
		    if(!message.equals("")){
		    	pc.warn_State += message;
		    	pc.isWarn = true;
		    }
	     

		    String str36 = toBinaryString(stateByte[1]);
		    String[] msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
		    message = getStringSpit(str36, null, msg_36_0);
		    pc.state += message;	    
		    
		    String[] msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
		    String[] msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
		    message = getStringSpit(toBinaryString(stateByte[2]), msg_37_1, msg_37_0);
		    pc.veh_State += message;
		    
		    String message38 = toBinaryString(stateByte[3]);
		    String[] msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
		    message = getStringSpit(message38, null, msg_38_0);
		    if(!message.equals("")){
		    	 pc.warn_State += message;
		    	 pc.isWarn = true;
		     }
	     
	      //GPS状态
		    
		    if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0")){
		    	 pc.warn_State += res.getString(R.string.gps_error)+" ";
		    	 pc.isWarn = true;
		     }else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1")){
		    	 pc.state += res.getString(R.string.gps_nomal)+" ";
		     }else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0")){
		    	 pc.state += res.getString(R.string.gps_short)+" ";
		     }else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1")){
		    	 pc.state += res.getString(R.string.gps_open)+" ";
		     }
		    
		    if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0")){
		    	 pc.veh_State += res.getString(R.string.battery_error)+" ";
		     }else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1")){
		    	 pc.veh_State += res.getString(R.string.battery_nomal)+" ";
		     }else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0")){
		    	 pc.warn_State += res.getString(R.string.battery_error1)+" ";
		    	 pc.isWarn = true;
		     }else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1")){
		    	 pc.warn_State += res.getString(R.string.battery_error2)+" ";
		    	 pc.isWarn = true;
		     }
	     	
		
		}else if(strSplit[2].equals("V4")){
			
			Double lat = toLatLon("0"+strSplit[8].replace(".", ""));
			Double lon = toLatLon(strSplit[10].replace(".", ""));
			pc.lat = lat;
			pc.lon = lon;
			
			int speed = 0;
			if(!strSplit[12].equals("")){
				speed = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[12]))+"");
			}
			pc.speed = speed;
		
			int dir = 0;
			if(!strSplit[13].equals("")){
				dir = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[13]))+"");
			}
			pc.dir = dir;
			
			String time = strSplit[6];
			time=setTime(Integer.parseInt(time.substring(0, 2))+8+"")+time.substring(2, 6);
	
			String date = strSplit[14];
			if(date.equals("000000")){
				date = format.format(new Date());
			}else{
				date = date.subSequence(4, 6).toString()+date.subSequence(2, 4).toString()+date.subSequence(0, 2).toString();
				date = date+time;
				try {
					date = format.format(sdf.parse(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			pc.time = date;
			
			byte[] stateByte = hexStringToByte(strSplit[15]);
			String message;
			
			String message35 = toBinaryString(stateByte[0]);
		    String[] msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
		    message = getStringSpit(message35, null, msg_35_0);
		    if(!message.equals("")){
		    	pc.warn_State += message;
		    	pc.isWarn = true;
		    }
	     

		    String str36 = toBinaryString(stateByte[1]);
		    String[] msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
		    message = getStringSpit(str36, null, msg_36_0);
		    pc.state += message;	    
		    
		    String[] msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
		    String[] msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
		    message = getStringSpit(toBinaryString(stateByte[2]), msg_37_1, msg_37_0);
		    pc.veh_State += message;
		    
		    String message38 = toBinaryString(stateByte[3]);
		    String[] msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
		    message = getStringSpit(message38, null, msg_38_0);
		    if(!message.equals("")){
		    	 pc.warn_State += message;
		    	 pc.isWarn = true;
		     }
	     
	      //GPS状态
		    
		    if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0")){
		    	 pc.warn_State += res.getString(R.string.gps_error)+" ";
		    	 pc.isWarn = true;
		     }else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1")){
		    	 pc.state += res.getString(R.string.gps_nomal)+" ";
		     }else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0")){
		    	 pc.state += res.getString(R.string.gps_short)+" ";
		     }else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1")){
		    	 pc.state += res.getString(R.string.gps_open)+" ";
		     }
		    
		    if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0")){
		    	 pc.veh_State += res.getString(R.string.battery_error)+" ";
		     }else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1")){
		    	 pc.veh_State += res.getString(R.string.battery_nomal)+" ";
		     }else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0")){
		    	 pc.warn_State += res.getString(R.string.battery_error1)+" ";
		    	 pc.isWarn = true;
		     }else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1")){
		    	 pc.warn_State += res.getString(R.string.battery_error2)+" ";
		    	 pc.isWarn = true;
		     }
			
		}
		
		return pc;
	}
	
	// Left-pads a one-character hour to two digits, so 9 becomes 09; longer text is returned
	// unchanged.
	String setTime(String time){
		if(time.length()<2)
			time = "0"+time;
		return time;
	}
	
	// Walks the eight-character bit string MSB first: a 1 at index x appends msg1[x], a 0 appends
	// msg0[x], and a null array silences that polarity. Each non-empty entry is followed by a
	// space. With 10000001, msg1 of A, six empty entries and H, and msg0 null, the result is A H
	// plus a trailing space; arrays need an entry for every index.
	String getStringSpit(String str,String[] msg1,String[] msg0){
		String message = "";
		for(int x=0;x<str.length();x++){
    		 String msg;
    		 if(new Character(str.charAt(x)).toString().equals("1")){
    			 if(msg1!=null){//msg1为“是”“开”，msg0为“否”“关”
    				 msg = msg1[x];
    				 message +=msg;
    				 if(!msg.equals("")){
    					 message+=" ";
    				 }
    			 }
    		 }else{
    			 if(msg0!=null){
    				 msg = msg0[x];
    				 message +=msg;
    				 if(!msg.equals("")){
    					 message+=" ";
    				 }
    			 }
    		 }
    	 }
		return message;
	}
	
	
	
	// Packs pairs of hex digits into bytes, 1A2B giving 0x1A 0x2B; an odd final digit is ignored.
	// Digits must be 0-9 or uppercase A-F, since toByte searches an uppercase table.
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
  

	// Index of c in the uppercase hex table, or -1 when it is not there.
	byte toByte(char c) { 
        return (byte) "0123456789ABCDEF".indexOf(c); 
    } 
	
	// Always eight characters, MSB first: 0x05 gives 00000101, and the byte is masked first, so -1
	// gives 11111111.
	String toBinaryString(byte b){
		String str = Integer.toBinaryString(b&0xFF);
		int length = 8-str.length();
		if(length<8){
			for(int i=0;i<length;i++){
				str = "0"+str;
			}
		}
		return str;
	}
	
	// Two lowercase hex digits per byte, no separators: 0x0A 0xFF gives 0aff. Decoders rely on
	// this to read BCD values and to compare against lowercase ids.
	public String toHexMore(byte[] arr) {
		String hs = "";
		for (int n = 0; n < arr.length; n++) {
			String tmp = Integer.toHexString(arr[n] & 0xff);
			if (tmp.length() == 1) {
				hs = hs + "0" + tmp;
			} else {
				hs = hs + tmp;
			}
		}
		return hs;
	}
	
	
	// Parses DDDMMmmmm digits: three characters of degrees, two of whole minutes and the rest as
	// minute fraction. 022345678 gives 22 + 34.5678 / 60 = 22.5761 after rounding to four
	// decimals; a string that is too short or not numeric yields 0.0.
	Double toLatLon(String str) {
		Double dou0 = (double) 0;
		Double dou1 = (double) 0;
		try {
			dou0 = Double.valueOf(0);
			dou1 = Double.valueOf(0);
			
			dou1 = Double.parseDouble(str.subSequence(0, 3).toString());

			dou0 = Double.parseDouble(str.subSequence(3, 5).toString() + "."
					+ str.substring(5));
			dou0 = dou0 / 60;

			double dou = dou1 + Double.parseDouble(dou0.toString());
			
			dou1 = Double.parseDouble(df.format(dou));

		} catch (Exception e) {
			dou1 = 0.0;

		}
		return dou1;
	}
	
	// Builds a roll-call frame whose layout depends on the vehicle's TaxiNo: a GB form embedding a
	// 0x7e-delimited inner frame, a DB44 form embedding a fixed 26-byte inner frame, or a plain
	// 13-byte request. sIpAddress must be uppercase hex of at most six bytes.
	public byte[] GetDianMing(TreeNode node){
		byte[] buffer;
		if(node.getVehcile().TaxiNo.equals("GPRS_GB") || node.getVehcile().TaxiNo.equals("GPRS_GB型")){//国标点名
			// 29 bytes with declared length 0x18 = 24, the size minus the five header bytes; the
			// inner frame fills bytes 12 to 26, the outer checksum 27 and the terminator 28.
			buffer = new byte[29];
			buffer[0] = (byte) '-';
			buffer[1] = (byte) '-';
			buffer[2] = (byte) 0xAA;
			buffer[3] = 0;
			buffer[4] = 0x18;
			String ip = node.getVehcile().sIpAddress;
			byte[] ips = hexStringToByte(ip);
			for(int x=0;x<ips.length;x++){
				buffer[x+5] = ips[x];
			}
			buffer[11] = 0x05;
			buffer[buffer.length-2] = 0;
			buffer[buffer.length-1] = (byte) 0x0D;
			
			byte[] byteFor7E = new byte[15];
			byteFor7E[0] = 0x7e;
			byteFor7E[1] = (byte) 0x82;
			byteFor7E[2] = 0x01;
			byteFor7E[3] = 0x00;
			byteFor7E[4] = 0x00;
			// The leading 0 pads a terminal number with an odd digit count to whole bytes; its
			// bytes start at index 5 and must end before index 13, the inner checksum slot.
			byte[] codeByte = hexStringToByte("0"+node.getVehcile().sTerminalNo);
			System.arraycopy(codeByte, 0, byteFor7E, 5, codeByte.length);
			byteFor7E[byteFor7E.length-2] = 0x00;
			byteFor7E[byteFor7E.length-1] = 0x7e;
			
			// The inner checksum XORs all fifteen inner bytes while slot 13 is still zero, so that
			// slot contributes nothing, and is then stored there.
			byte check = 0;
			for(int x=0;x<byteFor7E.length;x++){
				check = (byte) (byteFor7E[x]^check);
			}
			byteFor7E[byteFor7E.length-2] = check;
			
			System.arraycopy(byteFor7E, 0, buffer, 12, byteFor7E.length);
		
			
			// The outer checksum covers everything before it, inner frame included, so it must be
			// computed after the copy.
			check = 0;
			for(int x=0;x<buffer.length-2;x++){
				check = (byte) (buffer[x]^check);
			}
			buffer[buffer.length-2] = check;
			
		}else if(node.getVehcile().TaxiNo.equals("GPRS_DB44") || node.getVehcile().TaxiNo.equals("GPRS_DB44型")){//DB44点名
			// 39 bytes with declared length 0x22 = 34; the 26-byte inner frame is copied to bytes
			// 11 to 36, after the address at 5 to 10, followed by checksum 37 and terminator 38.
			buffer = new byte[39];
			buffer[0] = (byte) '-';
			buffer[1] = (byte) '-';
			buffer[2] = (byte) 0xA6;
			buffer[3] = 0;
			buffer[4] = 0x22;
			String ip = node.getVehcile().sIpAddress;
			byte[] ips = hexStringToByte(ip);
			for(int x=0;x<ips.length;x++){
				buffer[x+5] = ips[x];
			}
			buffer[buffer.length-2] = 0;
			buffer[buffer.length-1] = (byte) 0x0D;
			
			byte[] byteFor7E = new byte[26];
			byteFor7E[0] = 0x7e;
			byteFor7E[1] = 0x47;
			byteFor7E[2] = 0x00;
			byteFor7E[3] = 0x00;
			byteFor7E[4] = 0x10;
			// Terminal number bytes start at inner index 5 and must end before index 11, where the
			// fixed tail begins.
			byte[] codeByte = hexStringToByte("0"+node.getVehcile().sTerminalNo);
			System.arraycopy(codeByte, 0, byteFor7E, 5, codeByte.length);
			byteFor7E[byteFor7E.length-15] = 0x00;
			byteFor7E[byteFor7E.length-14] = 0x00;
			byteFor7E[byteFor7E.length-13] = 0x00;
			byteFor7E[byteFor7E.length-12] = 0x00;
			byteFor7E[byteFor7E.length-11] = 0x00;
			byteFor7E[byteFor7E.length-10] = 0x00;
			byteFor7E[byteFor7E.length-9] = 0x00;
			byteFor7E[byteFor7E.length-8] = 0x00;
			byteFor7E[byteFor7E.length-7] = 0x00;
			byteFor7E[byteFor7E.length-6] = 0x02;
			byteFor7E[byteFor7E.length-5] = 0x44;
			byteFor7E[byteFor7E.length-4] = 0x01;
			byteFor7E[byteFor7E.length-3] = 0x00;
			byteFor7E[byteFor7E.length-2] = 0x00;
			byteFor7E[byteFor7E.length-1] = 0x7f;
			
            System.arraycopy(byteFor7E, 0, buffer, 11, byteFor7E.length);
		
			byte check = 0;
			for(int x=0;x<buffer.length-2;x++){
				check = (byte) (buffer[x]^check);
			}
			buffer[buffer.length-2] = check;
		}else{
			// Default form: the command byte is the character '0', declared length 8 = 13 - 5,
			// address at 5 to 10, checksum 11, terminator 12.
			buffer = new byte[13];
			buffer[0] = (byte) '-';
			buffer[1] = (byte) '-';
			buffer[2] = (byte) '0';
			buffer[3] = 0;
			buffer[4] = 0x08;
			String ip = node.getVehcile().sIpAddress;
			byte[] ips = hexStringToByte(ip);
			for(int x=0;x<ips.length;x++){
				buffer[x+5] = ips[x];
			}
			buffer[11] = 0;
			buffer[12] = (byte) 0x0D;
			
			byte check = 0;
			for(int x=0;x<buffer.length-2;x++){
				check = (byte) (buffer[x]^check);
			}
			buffer[11] = check;
		}
		return buffer;
	}
	
	// Power-mode frame: command 0xFD, declared length 9 = 14 - 5, six zero bytes, mode byte 0x02
	// when isOn or 0x03 otherwise, then checksum and terminator.
	public byte[] getPowerModel(boolean isOn){
		byte[] buffer = new byte[14];
		buffer[0] = (byte) '-';
		buffer[1] = (byte) '-';
		buffer[2] = (byte) 0xFD;
		buffer[3] = 0;
		buffer[4] = 0x09;
		buffer[5] = 0x00;
		buffer[6] = 0x00;
		buffer[7] = 0x00;
		buffer[8] = 0x00;
		buffer[9] = 0x00;
		buffer[10] = 0x00;
		if(isOn){
			buffer[11] = 0x02;
		}else{
			buffer[11] = 0x03;
		}
		buffer[12] = 0;
		buffer[13] = (byte) 0x0D;
		
		byte check = 0;
		for(int x=0;x<buffer.length-2;x++){
			check = (byte) (buffer[x]^check);
		}
		buffer[12] = check;
		
		return buffer;
	}
	
	// 正反转电机命令，命令字由iDoType决定
	public byte[] getZhengfanzhuangDJ(TreeNode node,int iDoType){
		// iDoType 1 selects 0x87, 2 selects 0x88 and any other value 0x89; the rest is the 13-byte
		// address frame of the default roll-call form, with length 8, address at 5 to 10, checksum
		// 11 and terminator 12.
		byte[] buffer = new byte[13];
		buffer[0] = (byte) '-';
		buffer[1] = (byte) '-';
		if(iDoType==1){
			buffer[2] = (byte) 0x87;
		}else if(iDoType==2){
			buffer[2] = (byte) 0x88;
		}else{
			buffer[2] = (byte) 0x89;
		}
		buffer[3] = 0;
		buffer[4] = 0x08;
		String ip = node.getVehcile().sIpAddress;
		byte[] ips = hexStringToByte(ip);
		for(int x=0;x<ips.length;x++){
			buffer[x+5] = ips[x];
		}
		buffer[11] = 0;
		buffer[12] = (byte) 0x0D;
		
		byte check = 0;
		for(int x=0;x<buffer.length-2;x++){
			check = (byte) (buffer[x]^check);
		}
		buffer[11] = check;
		return buffer;
	}
	

}
