/*
 * Sends card payment data to the server, logging the raw reply and the message for status 1. The
 * "status|message" reply is encoded as a leading digit plus the message, and that string is
 * decoded again on the UI thread for the listener.
 */
package task;

import android.content.Context;

import com.tools.Debugs;
import com.evrevan.CommonUtil;

import java.io.InputStream;
import java.util.HashMap;

public class CardPayTask extends BaseTask {
	
	CardPayTaskListener m_listener = null;
	
	public interface CardPayTaskListener
	{
		void onFinished(int resultCode,String message);	
	}

	public CardPayTask(Context context, CardPayTaskListener listener) {
		super(context);
		m_listener = listener;
	}
	
	@Override
	protected void onTaskFinished(String result) {
		if(m_listener != null)
		{
            // Each return in performTask starts with "0" or "1", so this parses; for example,
            // "0abc" gives (0, "abc").
            final int resultcode = Integer.valueOf(result.substring(0, 1));
            final String message = result.substring(1);
            m_listener.onFinished(resultcode, message);
		}	
	}

	@Override
	protected String performTask(String[] params)
	{
		super.publishProgress("正在支付,请稍候...");
		String payUrl = "http://pay.example:81/androidinterface/dopostdata.php";
		// Returned whenever the reply cannot be mapped: no stream, fewer than two pipe-separated
		// fields, a non-numeric status, or a status other than 0 or 1.
		String result = "0充值失败,请检查网络重试!";
		
		
		HashMap<String, String> uInfoMap = new HashMap<String, String>();  
		uInfoMap.put("userid", params[0]); 
		uInfoMap.put("goodsid", params[1]);
		uInfoMap.put("cardinfo", params[2]);
		uInfoMap.put("msg", params[3]);
		

		InputStream reg = CommonUtil.getInputStreamByPost(payUrl, uInfoMap,"UTF-8");  // Post 请求
		
		if (reg != null)
		{   
			String regstr = CommonUtil.InputStreamToString(reg);
			Debugs.debug("regstr = " + regstr);
			// Splits on a literal pipe; for example, "1|abc" gives the fields "1" and "abc".
			String[] regstate = regstr.split("[|]");
			if(regstate != null && regstate.length >= 2)
			{
				try
				{
					if(Integer.parseInt(regstate[0]) == 0)
					{
						// Server status 0 maps to code 1; status 1 below maps to code 0.
						return  "1" + regstate[1]; 
					}
					else if(1 == Integer.parseInt(regstate[0]))
					{
						Debugs.debug("regstate[1] = " + regstate[1]);
						return  "0" + regstate[1]; 
					}		
				}
				catch (NumberFormatException e)
				{
					// 状态不是数字(如出错页面): 充值失败
				}
			}
		}
	   
		return result;

	}

}
