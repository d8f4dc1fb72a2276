/*
 * Loads the shop's goods list by running GetGoodsListTask with this object as its listener. On
 * failure it clears BuyUrl.shopLists and shows a blocking dialog whose button closes the hosting
 * PayHallActivity. On success it sorts each item in BuyUrl.shopLists into static per-payment lists
 * according to the bit flags in its itemid. All of this state is static in BuyUrl, so it is shared
 * across screens.
 */
package task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evrevan.BuyUrl;
import com.evrevan.PayHallActivity;

import java.util.ArrayList;

public class GetGoodsListAction implements GetGoodsListTask.GetGoodsListTaskListener {

	private Context m_Context = null;
	
	public GetGoodsListAction(Context context)
	{
		m_Context = context;
	}
	
	public void execute(String[] param)
	{
		// Each call starts a new task, and the result comes back through onFinished on the UI
		// thread.
		new GetGoodsListTask(m_Context, this).execute(param);
	}
	
	private void initEachGoodsList() 
	{
		// 初始化
		if (BuyUrl.shopLists != null)
		{
			int count = BuyUrl.shopLists.size();
			for (int i = 0; i < count; i++)
			{
				// itemid 第三段为支付方式的位标志
				String[] res = BuyUrl.shopLists.get(i).itemid.split("_");
				// Items with fewer than three underscore-separated parts get flags 0 and join no
				// list; a non-numeric third part throws NumberFormatException.
				int payFlags = 0;
				if(res != null && res.length > 2)
					payFlags = Integer.valueOf(res[2]);
				
				// 卡支付
				if ((payFlags & 1) != 0)
				{
					// Each list is created on first need and then only appended to, so every run
					// adds the items again to whatever the list already holds.
					if (BuyUrl.goodsCardPay == null) BuyUrl.goodsCardPay = new ArrayList<>();
					BuyUrl.goodsCardPay.add(BuyUrl.shopLists.get(i));
				}
				
				// 联通短信计费
				if ((payFlags & 2) != 0)
				{
					if (BuyUrl.goodsSmsPay_union == null) BuyUrl.goodsSmsPay_union = new ArrayList<>();
					BuyUrl.goodsSmsPay_union.add(BuyUrl.shopLists.get(i));
				}
				
				// 电信短信计费
				if ((payFlags & 4) != 0)
				{
					if (BuyUrl.goodsSmsPay_telecom == null) BuyUrl.goodsSmsPay_telecom = new ArrayList<>();
					BuyUrl.goodsSmsPay_telecom.add(BuyUrl.shopLists.get(i));
				}
				
				//AliPay 支付宝
				if ((payFlags & 8) != 0)
				{
					if (BuyUrl.goodsAliPay == null) BuyUrl.goodsAliPay = new ArrayList<>();
					BuyUrl.goodsAliPay.add(BuyUrl.shopLists.get(i));
				}
				
				// 移动短信计费
				if ((payFlags & 0x10) != 0)
				{
					if (BuyUrl.goodsSmsPay_mobile == null) BuyUrl.goodsSmsPay_mobile = new ArrayList<>();
					BuyUrl.goodsSmsPay_mobile.add(BuyUrl.shopLists.get(i));
				}
	        }//end for
		}// end if
	}

	@Override
	public void onFinished(int resultCode) {
		// Code 0 is the task's failure result; 1 means the parse succeeded.
		if(resultCode == 0){
			
			BuyUrl.shopLists = null;
			
			// The button casts m_Context to PayHallActivity, so any other context throws
			// ClassCastException when it is pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
			builder.setTitle("星河游戏中心");
			builder.setMessage("获取商品列表失败,请检查网络重试!");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((PayHallActivity)m_Context).finish();
				}
			}).show();
	
			
		}else{
			
			initEachGoodsList();
		}
	}

}
