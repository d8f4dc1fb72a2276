/*
 * Posts a user id and an amount to an order endpoint in the background and passes the response
 * text to the listener as an order id. It uses BaseTask for the progress dialog and threading.
 */
package task;

import android.content.Context;

import com.tools.Debugs;
import com.tools.Tool;

import java.io.InputStream;
import java.util.HashMap;

public class AliPayGetOrderIDTask extends BaseTask{

	AliPayListener m_Listener = null;
	
	public interface AliPayListener{
		void onFinished(String result);
	}
	
	public AliPayGetOrderIDTask(Context context,AliPayListener listener) {
		super(context);

		m_Listener = listener;
	}
	
	
	/**
	 * Runs on the UI thread after BaseTask has dismissed the dialog.
	 */
	@Override
	protected void onTaskFinished(String result) {
		if(m_Listener != null){
			m_Listener.onFinished(result);
		}
		
	}


	@Override
	protected String performTask(String[] params) {
		// Called from the background thread; BaseTask.onProgressUpdate shows this text in the
		// dialog.
		super.publishProgress("正在获取订单号,请稍候...");
		String order_id = "0";
		String orderUrl = "http://pay.example:81/alipay_newpay/getorder.php";
		
		HashMap<String, String> uInfoMap = new HashMap<String, String>();  
		// Expects params[0] to be the user id and params[1] the amount; fewer than two elements
		// throws ArrayIndexOutOfBoundsException.
		uInfoMap.put("userid", params[0]);
		uInfoMap.put("money", params[1]);
		InputStream response = Tool.getInputStreamByPost(orderUrl, uInfoMap,"UTF-8");  // Post 请求
		
		// 网络失败时返回 "0"
		if (response != null)
		{
			order_id = Tool.InputStreamToString(response);
			Debugs.debug("订单号为：" + order_id);
		}
			
		// The result stays "0" only when no response stream was returned.
		return order_id;
	}

}
