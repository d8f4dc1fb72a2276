/*
 * Collects static helpers for bitmaps, toasts, connectivity, the device id, form POSTs, hex text,
 * tile names, seat numbering and little-endian byte conversion, plus a lazily created singleton
 * whose only instance method hands payment to CommonSDK. The frame helpers work in pairs:
 * converMsgStyleToByteArray writes MsgStyle fields with shortIntTobyteArray and intTobyteArray,
 * and converMsgArrayToMsgStyle reads them back with byteArrayToShortInt and byteArrayToInt. Both
 * use the same offsets, so a field moved in one must move in the other. The only mutable static
 * state besides the singleton is lastToast, which every makeToast call replaces.
 */
package com.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.bean.MsgStyle;
import com.evrevan.xunfeiSDK.CommonSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 工具类: 图片资源、提示、HTTP POST、座位换算以及272字节消息帧的打包/解包(小端)。
 * 帧格式: arr 0..255, cmd@256, cmdH@258, index@260, valueA@262, valueB@266, num@270, seat@271。
 */
public class Tool {
	/**
	 * 256 payload bytes, three shorts (6), two ints (8) and two single bytes (2) give 272.
	 */
	public static final int FRAME_LEN = 272;
	private static Tool instance;
	/**
	 * Holds only the most recent toast, so cancelLast can withdraw that one and no earlier ones.
	 */
	private static Toast lastToast;
	/**
	 * RANK is indexed by value - 1 for values 1..9, and HONOR for values 1..7.
	 */
	private static final String[] RANK = { "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] HONOR = { "东", "南", "西", "北", "红中", "发财", "白板" };

	public static Tool getInstance() {
		if (instance == null) {
			instance = new Tool();
		}
		return instance;
	}

	/** 短信支付, 交给讯飞计费SDK */
	public void doPay(Activity activity, String caption, String spid, String s, String price, String uname,
			CommonSDK.OnPayToHallListener listener) {
		CommonSDK.doPay(activity, caption, spid, s, price, uname, listener);
	}

	public static Bitmap CreateBitmapById(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	/** 解码并缩放到 w x h */
	public static Bitmap CreateBitmapById(Resources res, int id, int w, int h) {
		Bitmap src = BitmapFactory.decodeResource(res, id);
		// A missing resource or a non-positive size returns the decoded bitmap unscaled, which may
		// be null.
		if (src == null || w <= 0 || h <= 0) {
			return src;
		}
		Bitmap dst = Bitmap.createScaledBitmap(src, w, h, true);
		// createScaledBitmap may return the source itself when the size already matches, and
		// recycling it then would break the returned bitmap.
		if (dst != src) {
			src.recycle();
		}
		return dst;
	}

	/** 按名字取drawable资源id, 没有时为0 */
	public static int getResourceId(Context context, String name) {
		// getIdentifier gives 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** cancelLast为true时先撤掉上一条提示, 连续的状态提示不会排队 */
	public static void makeToast(Context context, String msg, int duration, boolean cancelLast) {
		if (cancelLast && lastToast != null) {
			lastToast.cancel();
		}
		lastToast = Toast.makeText(context, msg, duration);
		lastToast.show();
	}

	public static boolean isconnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline rather than throwing.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 设备号(IMEI), 取不到时用ANDROID_ID */
	public static String getImei(Context context) {
		String id = null;
		// A failure here, such as a null manager or a refused permission, is logged and falls
		// through to ANDROID_ID; a final null becomes the empty string.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			Debugs.debug("getImei err: " + e.toString());
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/** 表单POST, 返回读完的响应体; 失败返回null */
	public static InputStream getInputStreamByPost(String url, Map<String, String> params, String charset) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// A null map sends an empty body, and null values are sent as empty text; for example
			// {a="x y"} with UTF-8 becomes "a=x+y".
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					String v = e.getValue() == null ? "" : e.getValue();
					body.append(URLEncoder.encode(e.getKey(), charset)).append('=').append(URLEncoder.encode(v, charset));
				}
			}
			byte[] data = body.toString().getBytes(charset);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			// Sends a Content-Length header from the encoded byte count instead of buffering the
			// body.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Debugs.debug("post " + url + " code " + conn.getResponseCode());
				return null;
			}
			// The body is read fully into memory before the finally block disconnects, so the
			// returned stream stays readable after the connection is gone.
			return new ByteArrayInputStream(readAll(conn.getInputStream()));
		} catch (Exception e) {
			Debugs.debug("post " + url + " err: " + e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String InputStreamToString(InputStream in) {
		try {
			// readAll closes the stream; any failure, including a null stream, is logged and
			// yields null.
			return new String(readAll(in), "UTF-8");
		} catch (Exception e) {
			Debugs.debug("InputStreamToString err: " + e.toString());
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			// Reads until read reports no more bytes; the finally block closes the stream even
			// when a read throws.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return bos.toByteArray();
	}

	/** 字节 -> 小写十六进制文本 */
	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/** 十六进制文本 -> 字节 */
	public static byte[] fromHex(String hex) {
		// An odd length ignores the last character ("abc" gives one byte 0xab), and a non-hex pair
		// throws NumberFormatException.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** 记分牌上的牌名: value为点数, style为牌种 */
	public static String GetMaj(byte value, byte style) {
		// Style 1 uses HONOR for 1..7; styles 0, 2, 4 and 8 need 1..9 (value 3 with style 4 gives
		// "三条"); any other style or value gives "".
		if (style == 1) {
			return value >= 1 && value <= 7 ? HONOR[value - 1] : "";
		}
		if (value < 1 || value > 9) {
			return "";
		}
		switch (style) {
		case 0:
			return value == 9 ? "白砣" : "毛";
		case 2:
			return RANK[value - 1] + "万";
		case 4:
			return RANK[value - 1] + "条";
		case 8:
			return RANK[value - 1] + "筒";
		default:
			return "";
		}
	}

	/** 单个座位位(1,2,4,8)的位序号 */
	public static byte log2(byte seat) {
		int v = seat & 0xff;
		byte n = 0;
		// Counts right shifts until nothing is left, so 8 gives 3 and both 0 and 1 give 0; with
		// several bits set the highest one wins.
		while ((v >>= 1) != 0) {
			n++;
		}
		return n;
	}

	/** 服务器座位位 -> 客户端座位(0为自己) */
	public static byte seatToindex(byte seat, byte ownSeat) {
		// Adding 4 keeps the result non-negative before the modulo: own seat 2 (bit 1) and seat 8
		// (bit 3) give (1 + 4 - 3) % 4 = 2, and the own seat always maps to 0.
		return (byte) ((log2(ownSeat) + 4 - log2(seat)) % 4);
	}

	/** 把src从srcOff起的len个字节写进dest的destOff处(原地修改) */
	public static byte[] FillMsg(byte[] src, int srcOff, byte[] dest, int destOff, int len) {
		// Clamps len to what both arrays can hold from their offsets; a non-positive result copies
		// nothing and returns dest unchanged.
		len = Math.min(len, Math.min(src.length - srcOff, dest.length - destOff));
		if (len > 0) {
			System.arraycopy(src, srcOff, dest, destOff, len);
		}
		return dest;
	}

	/** 字符串按GB2312编码的字节数 */
	public static int strLength(String s) {
		try {
			// GB2312 takes two bytes per Chinese character and one per ASCII character, so "牌a"
			// gives 3; if the encoding is unavailable, the char count is used.
			return s.getBytes("GB2312").length;
		} catch (Exception e) {
			return s.length();
		}
	}

	/** off起至多max个字节中第一个0之前的字节数 */
	public static int Strlen(byte[] buf, int off, int max) {
		int n = 0;
		// Stops at the first zero byte, at max, or at the end of the buffer, whichever comes
		// first.
		while (n < max && off + n < buf.length && buf[off + n] != 0) {
			n++;
		}
		return n;
	}

	/** GBK解码, 遇到0结束 */
	public static String byteArrayToString(byte[] buf, int off, int len) {
		int n = Strlen(buf, off, len);
		try {
			return new String(buf, off, n, "GBK");
		} catch (Exception e) {
			// Falls back to the platform default charset over the same zero-terminated range.
			return new String(buf, off, n);
		}
	}

	public static short byteArrayToShortInt(byte[] b, int off) {
		// The high byte keeps its sign, but the short cast drops the extra bits: {0x34, 0x12}
		// gives 0x1234 and {0xff, 0xff} gives -1.
		return (short) ((b[off] & 0xff) | (b[off + 1] << 8));
	}

	public static int byteArrayToInt(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	public static long byteArrayTolong(byte[] b, short off) {
		long v = 0;
		// Reading from byte 7 down puts byte off in the lowest position (little-endian); the
		// offset is a short, unlike the other readers.
		for (int i = 7; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}

	/** 同8个字节按高位在前解码(调试对照用) */
	public static long byteArrayTolongLH(byte[] b, short off) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}

	public static byte[] intTobyteArray(byte[] dest, int off, int value) {
		for (int i = 0; i < 4; i++) {
			// Writes the low byte first: 0x12345678 is stored as 78 56 34 12.
			dest[off + i] = (byte) (value >> (8 * i));
		}
		return dest;
	}

	public static byte[] shortIntTobyteArray(byte[] dest, int off, short value) {
		dest[off] = (byte) value;
		dest[off + 1] = (byte) (value >> 8);
		return dest;
	}

	/** 消息 -> 272字节帧 */
	public static byte[] converMsgStyleToByteArray(MsgStyle msg) {
		// The frame starts zeroed, so an arr shorter than 256 leaves zero padding, and anything
		// past 256 bytes is dropped.
		byte[] frame = new byte[FRAME_LEN];
		if (msg.arr != null) {
			System.arraycopy(msg.arr, 0, frame, 0, Math.min(msg.arr.length, 256));
		}
		shortIntTobyteArray(frame, 256, msg.cmd);
		shortIntTobyteArray(frame, 258, msg.cmdH);
		shortIntTobyteArray(frame, 260, msg.index);
		intTobyteArray(frame, 262, msg.valueA);
		intTobyteArray(frame, 266, msg.valueB);
		frame[270] = msg.num;
		frame[271] = msg.seat;
		return frame;
	}

	/** 272字节帧 -> 填进传入的msg并返回它 */
	public static MsgStyle converMsgArrayToMsgStyle(MsgStyle msg, byte[] frame) {
		// A null msg gets a new one, and arr is replaced unless it is exactly 256 long; frame must
		// hold at least 272 bytes or the reads throw ArrayIndexOutOfBoundsException.
		if (msg == null) {
			msg = new MsgStyle();
		}
		if (msg.arr == null || msg.arr.length != 256) {
			msg.arr = new byte[256];
		}
		System.arraycopy(frame, 0, msg.arr, 0, 256);
		msg.cmd = byteArrayToShortInt(frame, 256);
		msg.cmdH = byteArrayToShortInt(frame, 258);
		msg.index = byteArrayToShortInt(frame, 260);
		msg.valueA = byteArrayToInt(frame, 262);
		msg.valueB = byteArrayToInt(frame, 266);
		msg.num = frame[270];
		msg.seat = frame[271];
		return msg;
	}
}
