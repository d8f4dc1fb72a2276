/*
 * Asks the server for an order id by posting a user id and an amount, and reports either the id
 * text or "0" to the listener. Every failure path, including any exception, ends in "0".
 */
package task;

import android.content.Context;

import com.tools.Debugs;
import com.tools.Tool;
import com.evrevan.CommonUtil;

import java.io.InputStream;
import java.util.HashMap;

public class MobilePayGetOrderIdTask extends BaseTask
{
	
	private Listener m_Listener = null;
	
	public interface Listener{
		void onFinished(String result);
	}
	
	public MobilePayGetOrderIdTask(Context context,Listener listener) 
	{
		super(context);
		m_Listener = listener;
	}
	
	protected void onTaskFinished(String result) 
	{
		if(m_Listener != null){
			m_Listener.onFinished(result);
		}
	}
	
	@Override
	protected String performTask(String[] params) 
	{
		try
		{
			super.publishProgress("正在获取订单号,请稍候...");
			String orderUrl = "http://pay.example:81/mmmobile/getorder.php";
			HashMap<String, String> uInfoMap = new HashMap<String, String>();  
			// Needs at least two params; a shorter array throws an exception, which the catch
			// below turns into "0".
			uInfoMap.put("userid", params[0]);
			uInfoMap.put("money", params[1]);
	
			InputStream result = CommonUtil.getInputStreamByPost(
					orderUrl, uInfoMap, "utf-8"); // Post 请求
			// 如果到达服务器正确连接
			if (result != null) 
			{
				// 读取订单号
				String resultstr = Tool.InputStreamToString(result);
	
				// A response that is blank after trimming, or exactly "0", gives "0"; any other
				// text is returned untrimmed.
				if (result != null && resultstr.trim().length() > 0)
				{
					if(resultstr.compareTo("0")!=0)
					{
						Debugs.debug("resultstr = " + resultstr);
						return resultstr ;
					}
					else
					{
						return "0" ;
					}
				}
				else 
				{
					return "0";
				}
			}
		}
		catch (Exception e) 
		{
			// Exceptions from the request or the read are only logged, and execution falls through
			// to the "0" below.
			Debugs.debug("err:" + e.toString());
		}
		return "0";
	}

}
