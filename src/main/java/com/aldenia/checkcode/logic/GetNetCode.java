/*
 * A singleton that fetches a phone number and verification code from the server on a background
 * thread, keyed by a random number in 0 to 999999 that getRand exposes. The reply is either a
 * status "0" or "1", or two DES-encrypted fields split by "|". The fields are decrypted into
 * number and code and handed to the listener on the worker thread. A successful fetch arms a
 * one-shot timer that clears code after 840000 ms (14 minutes), after which isCodeOk is false.
 * release clears all state and drops the singleton.
 */
package com.aldenia.checkcode.logic;

import com.aldenia.checkcode.des.DES;
import com.tools.Debugs;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GetNetCode {
	private TimerTask timerTask;
	private Timer timer;
	private int rand = 0;
	private String number = null;
	private String code = null;
	public static GetNetCode instance = null;
	public OnNetCodeListener listener;

	public void setOnNetCodeListener(OnNetCodeListener listener) {
		this.listener = listener;
	}

	public static synchronized GetNetCode getInstance() {
		if (instance == null)
			instance = new GetNetCode();
		return instance;
	}

	/**
	 * A listener must be set before this is called, because every outcome calls
	 * listener.netCodeResult.
	 */
	public void getNetCode() {
		rand = new SecureRandom().nextInt(1000000);
		new Thread() {
			@Override
			public void run() {
				Map<String, String> uInfoMap = new HashMap<String, String>();
				uInfoMap.put("randnum", rand + "");
				InputStream reg = HttpResult
						.getInstance()
						.getInputStreamByPost(
								"http://func.regserver.example:81/reg/mobile_reg_recv_code_nmde.php",
								uInfoMap, "UTF-8");
				int sum = 0;
				// As in the other requests, up to 6 retries follow the first attempt.
				while (reg == null && sum <= 5) {
					reg = HttpResult
							.getInstance()
							.getInputStreamByPost(
									"http://func.regserver.example:81/reg/mobile_reg_recv_code_nmde.php",
									uInfoMap, "UTF-8");
					sum++;
				}
				if (reg == null) {
					number = null;
					code = null;
					Debugs.debug("getNetCode 超时");
					listener.netCodeResult(number, code);
				} else {
					String regstr = HttpResult.getInstance().InputStreamToString(reg);
					System.out.println("getNetCode-- " + regstr);
					// A status reply is passed as code with a null number.
					if (regstr.compareTo("0") == 0 || regstr.compareTo("1") == 0) {
						number = null;
						code = null;
						listener.netCodeResult(number, regstr);
					} else {
						String[] result = regstr.split("[|]");
						number = DES.decrypt(result[0], "PLACEHOLDER_DES_KEY_1");
						code = DES.decrypt(result[1], "PLACEHOLDER_DES_KEY_1");
						System.out.println("getNetCode--number=" + number);
						listener.netCodeResult(number, code);
						startTime();
					}
				}
			}
		}.start();
	}

	protected void stoptime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	protected void startTime() {
		// Stopping first means each successful fetch restarts the full 14-minute window.
		stoptime();
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					code = null;
					System.out.println("验证码过期");
					timer.cancel();
					timerTask.cancel();
				}
			};
		}
		if (timer != null && timerTask != null) {
			// The task is scheduled once with no period, so it fires a single time.
			timer.schedule(timerTask, 840000L);
		}
	}

	public int getRand() {
		return rand;
	}

	public String getNumber() {
		return number;
	}

	public String getCode() {
		return code;
	}

	public boolean isCodeOk() {
		return code != null;
	}

	public void release() {
		code = null;
		number = null;
		rand = 0;
		stoptime();
		instance = null;
	}

	public interface OnNetCodeListener {
		public void netCodeResult(String number, String code);
	}
}
