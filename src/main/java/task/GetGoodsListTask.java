/*
 * Fills BuyUrl.shopLists by SAX-parsing the shop XML through MyContentHandler, and reports "1" on
 * success or "0" on failure to the listener. The XML comes first from a bundled raw resource; the
 * network fetch runs only if that stream is null. The listener is called with the parsed integer
 * on the UI thread.
 */
package task;

import android.content.Context;

import com.tools.Debugs;
import com.tools.Tool;
import com.evrevan.BuyUrl;
import com.evrevan.CommonUtil;
import com.evrevan.MyContentHandler;
import com.ralroto.R;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GetGoodsListTask extends BaseTask {

	private GetGoodsListTaskListener m_listener = null;
			
	public interface GetGoodsListTaskListener
	{
		void onFinished(int resultCode);	
	}

	public GetGoodsListTask(Context context, GetGoodsListTaskListener listener) 
	{
		super(context);
		m_listener = listener;
	}
	
	@Override
	protected void onTaskFinished(String result) 
	{
		Debugs.debug("data = " + result);
		// Unlike the other tasks, there is no null check, so a null listener throws here; the
		// result is always "0" or "1".
		m_listener.onFinished(Integer.valueOf(result));	
		
	}

	@Override
	protected String performTask(String[] params) 
	{
		super.publishProgress("正在获取商品列表,请稍候...");
		InputStream data = m_Context.getResources().openRawResource(R.raw.gameshop_xunfei);
		byte trycount = 0;
		// The loop runs only while data is null, making at most six tries with trycount 0 through
		// 5; if the raw resource opens, trycount stays 0.
		while(data == null && trycount <= 5)
		{
			data = CommonUtil.getInputStreamByPost("http://pay.example:81/gameshop_xunfei.xml", null, "utf-8");
			trycount++;
		}
		// A trycount above 5 means six fetch attempts were made, and the task reports "0" without
		// parsing.
		if(trycount > 5)
		{
			Debugs.debug("获取商城有效信息失败，请重试！");
			return "0";
		}
		else
		{
			String resultstr = Tool.InputStreamToString(data);
			Debugs.debug("shoplistInit resultstr = " + resultstr);
			try
			{
				XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

				// 不解析外部实体
				try
				{
					// Turns off fetching of external general and parameter entities, so the parse
					// reads only the given text.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (Exception ignored)
				{
					// 解析器不支持这些特性
				}
	
				// A new list is assigned before parsing, so a parse error leaves it partly filled
				// while the task returns "0".
				BuyUrl.shopLists = new ArrayList<>();
	
				xr.setContentHandler(new MyContentHandler(BuyUrl.shopLists));
	
				xr.parse(new InputSource(new StringReader(resultstr)));
					
				Debugs.debug("shoplistInit ShopLists.size() = " + BuyUrl.shopLists.size());			
			}
	
			catch (Exception e)
			{
				Debugs.debug("Exception in shoplistInit err:"+e.toString());
				
				return "0";
			}
           return "1";
		}
	}

}
