/*
 * Posts the user ID, amount and product ID to an order server when the first parameter is "1", and
 * passes the response text (or "0") to the listener.
 */
package task;

import android.content.Context;

import com.tools.Debugs;
import com.tools.Tool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TelecomGetOrderTask extends BaseTask{
	private TelecomListener m_Listener;
	public interface TelecomListener{
		void onFinished(String orderID);
	}
	
	public TelecomGetOrderTask(Context context,TelecomListener listener){
		super(context);
		m_Listener = listener;
	}

	@Override
	protected void onTaskFinished(String result) {
		// With no listener, the result is dropped.
		if(m_Listener != null)
			m_Listener.onFinished(result);
	}

	@Override
	protected String performTask(String[] params) {
		// Stays "0" when the mode is not "1" or the post returns no stream.
		String result = "0";
		// In this mode, params needs at least four entries because indexes 1 to 3 fill the form.
		if(params[0].compareTo("1") == 0){
			publishProgress("正在获取订单号,请稍候...");
			Map<String,String> map = new HashMap<String,String>();
			map.put("action", "1");
			map.put("userid",params[1]);
			map.put("money", params[2]);
			map.put("proid",params[3]);
			InputStream is = Tool.getInputStreamByPost("http://orders.example:81/huajian/getorder.php", map, "UTF-8");
			if(is != null){
				result = Tool.InputStreamToString(is);
				Debugs.debug("订单号为："+result);
				if(result.compareTo("0") ==0)
					result = "0";
			}
		}
		return result;
	}
}
