/*
 * Runs a landscape, full-screen payment hall that lets a user buy coins or a membership tier and
 * reports the outcome to whoever started it. onCreate reads the user name and current grade, fills
 * the member tables and shows the pay-type screen. From there, onClick swaps the content view
 * between cached screens: pay types, a goods list, and card entry. A goods-row tap comes back
 * through doButtonEvent, which picks a pay path by pay-type code. Each path ends in result(),
 * either directly, through handle_result, or through onActivityResult, and result() sets result
 * code 1000 and finishes the activity.
 */
package com.evrevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtaro.HallEvent;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.Tool;
import com.umeng.analytics.MobclickAgent;
import com.evrevan.alibaba.AlixPayBlock;
import com.evrevan.alibaba.AlixPayBlockMember;
import com.evrevan.allcardpay.CardPayController;
import com.evrevan.mobilecard.CardPay;
import com.evrevan.xqtsdk.XqtSDK;
import com.evrevan.xunfeiSDK.CommonSDK;
import com.ralroto.R;

import java.util.HashMap;
import java.util.List;

import task.GetGoodsListAction;

/**
 * Also serves as the adapter's notification listener, so list-row taps arrive in doButtonEvent
 * with the row position and the pay-type code the list was built with.
 */
public class PayHallActivity extends Activity implements View.OnClickListener,ListViewAdapter.OnNotificationListener{
	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy; xqtHandler
	 * uses it as the Toast context.
	 */
	public static PayHallActivity _instance = null;
	/**
	 * Matches the success code that checkCardInput returns and the message code that handle_result
	 * maps to result(true).
	 */
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAILED = 0;
	private ListView listView = null;
	/**
	 * Rebuilt on every loadGoodsListView call so it always wraps the goods list of the most
	 * recently chosen pay type.
	 */
	private ListViewAdapter listViewAdapter = null;
	private ListView weixinlistView = null;
	private ListViewAdapter weixinlistViewAdapter = null;
	//interfaces
	private RelativeLayout layout_buy = null;
	private LinearLayout layout_noGood = null;
	private Button buy = null;
	
	/**
	 * User name from the launching intent; it stays null when the "uname" extra is absent and is
	 * passed as-is to every pay path.
	 */
	private String uname = null;
	private RadioGroup group = null;
	
	private RelativeLayout layout_coin = null;
	private RelativeLayout layout_member = null;
	
	private LinearLayout layout_buycoin = null;
	private LinearLayout layout_buymember = null;
	
	private TextView memberDesc1 = null;
	private TextView memberDesc2 = null;
	private TextView memberDesc3 = null;
	private TextView memberDesc4 = null;
	
	private TextView gradeShow = null;
	
	/**
	 * Current membership grade: 0 means no membership, 1 to 6 map to memberName indexes 0 to 5. It
	 * also decides whether the open-membership button is enabled.
	 */
	private int grade = 0;
	
	private ImageButton open_member = null; 
	private ImageButton smsPay = null;
	private ImageButton aliPay = null;
	private ImageButton cardPay = null;
	private ImageButton xqtPay = null;
	private ImageButton allcardpay =null;
	private ImageButton close = null;
	/**
	 * Carrier code from CommonUtil; 1, 2 and 3 pick the SMS goods list, and 0 hides the SMS
	 * button.
	 */
	private int phoneStyle = 0;
	private CardPayController cardPayController = null;
	
	/**
	 * One image per membership tier, in the same index order as memberDetail and memberName.
	 */
	private final ImageView[] memberGroup = new ImageView[6];
	
	/**
	 * Tier index to four strings: three benefit lines, then the monthly price as a decimal string,
	 * which is parsed with Integer.valueOf when computing a cost.
	 */
	private final HashMap<Integer,String[]> memberDetail = new HashMap<Integer, String[]>();
	
	/**
	 * Radio-button position to number of months: positions 0 to 3 give 1, 2, 3 and 6 months.
	 */
	private final SparseArray<Integer> monthList = new SparseArray<Integer>();
	
	private final String[] memberName = new String[6];
	
	/**
	 * Tier currently highlighted; it starts at 2 when the pay-type screen is built and changes on
	 * each tier tap.
	 */
	private int selectMemberIndex = 0;
	
	private TextView noGoods_tip = null;
	private TextView goodsList_title = null;
	
	private TextView wxnoGoods_tip = null;
	private TextView wxgoodsList_title = null;
	private TextView wxtip = null;
	
	private RelativeLayout layout_goodList = null;
	private RelativeLayout wxlayout_goodList = null;
	
	private ImageButton goodsList_close = null;
	private ImageButton wxgoodsList_close = null;
	private EditText cardNum = null;
	private EditText cardPwd = null;
	private ImageButton cardpay_back = null;
	
	private RelativeLayout layout_paytype = null;	//支付方式
	private RelativeLayout layout_cardPay = null;	//充值卡充值
	
	/**
	 * Receives outcome messages from the Alix, card and controller pay paths: what 0 means failure
	 * and 1 means success, and both end in result().
	 */
	private Handler handle_result = null;
	private HallEvent hall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before any setContentView call, because window features
		// can only be requested before content is added.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		// Set before the XqtSDK init below, which receives this instance.
		_instance = this;
		Intent intent = getIntent();
		if(intent.hasExtra("uname")){
			uname = intent.getStringExtra("uname");
		}
		if(intent.hasExtra("grade")){
			grade = intent.getIntExtra("grade", -1);
		}
		Debugs.debug("server grade = "+grade);
		initHandler();
		hall = new HallEvent(this);
		
		XqtSDK.getInstance().initSDK(_instance);
		
		// The member tables must be filled before loadPaytypeView, because initButtons reads
		// memberDetail.get(2) and initTextView reads memberName.
		initMemberDetail();
		initMonthList();
		initMemberName();
		BuyUrl.xZoom =ConstVar.xZoom;
		BuyUrl.yZoom = ConstVar.yZoom;
		// Read before loadPaytypeView so that initButtons can hide the SMS button when no carrier
		// is recognised.
		phoneStyle = CommonUtil.getPhoneCardStyle(this);
		loadPaytypeView();
		// The goods catalogue lives in static BuyUrl fields, so it is fetched only while no list
		// is cached yet. Later activity instances reuse it.
		if(BuyUrl.shopLists==null){
			getGoodsList();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);		
	}
	
	
	private void initMemberName(){
		memberName[0]="初级会员";
		memberName[1]="高级会员";
		memberName[2]="白银会员";
		memberName[3]="黄金会员";
		memberName[4]="铂金会员";
		memberName[5]="钻石会员";
	}
	
	private void initMonthList(){
		monthList.put(0, 1);
		monthList.put(1, 2);
		monthList.put(2, 3);
		monthList.put(3, 6);
	}
	
	/**
	 * Keys run 0 to 5 through the post-incremented index, so the tier order matches memberName and
	 * memberGroup.
	 */
	private void initMemberDetail(){
		int index=0;
		String[] desc = {"1.立即赠送:100000金币","2.白色vip标志,炫彩会员昵称",
											"3.未赢牌有10%几率开奖(香烟)","5"};
		memberDetail.put(index++, desc);
		desc = new String[]{"1.立即赠送:200000金币","2.金色vip标志,炫彩会员昵称",
											"3.未赢牌有15%几率开奖(香烟)","10"};
		memberDetail.put(index++, desc);
		desc = new String[]{"1.立即赠送:400000金币","2.白银vip标志,炫彩会员昵称",
											"3.未赢牌有20%几率开奖(香烟)","20"};
		memberDetail.put(index++, desc);
		desc = new String[]{"1.立即赠送:1000000金币","2.黄金vip标志,炫彩会员昵称",
											"3.未赢牌有30%几率开奖(香烟)","50"};
		memberDetail.put(index++, desc);
		desc = new String[]{"1.立即赠送:2000000金币","2.蓝钻vip标志,炫彩会员昵称",
											"3.未赢牌有40%几率开奖(香烟)","100"};
		memberDetail.put(index++, desc);
		desc = new String[]{"1.立即赠送:10000000金币","2.紫钻vip标志,炫彩会员昵称",
											"3.未赢牌有50%几率开奖(香烟)","500"};
		memberDetail.put(index++, desc);
	}
	
	/**
	 * The handler is created on the thread running onCreate, the main thread, so result() and
	 * finish() run there even when a pay path posts from elsewhere. Codes other than 0 and 1 are
	 * ignored.
	 */
	private void initHandler(){
		handle_result = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 0:
						Debugs.debug("购买失败");
						result(false);
						break;
					case 1:
						Debugs.debug("购买成功");
						result(true);
						break;
				}
			}
		};
	}
	
	 /**
	  * Asks for confirmation before a membership purchase. Only the confirm button starts
	  * AlixPayBlockMember, which receives handle_result, so its outcome ends in result().
	  */
	 private void createDialog(String content,Context context,final String goodName,final String money,final String month,final String grade) {      
		 new AlertDialog.Builder(context).setTitle("会员购买提示").setMessage(content)      
		  .setNegativeButton("取消", new DialogInterface.OnClickListener() {      
		  public void onClick(DialogInterface dialog, int which) {      
		   dialog.dismiss();
		  }      
		  })      
		  .setPositiveButton("确认", new DialogInterface.OnClickListener() {      
		   public void onClick(DialogInterface dialog, int whichButton) {      
		    
		    AlixPayBlockMember aliPay = new AlixPayBlockMember(PayHallActivity.this,uname,money,goodName,month,grade,handle_result);
			aliPay.getOrderID();
		   }      
		  }).show();      
	 }    
	 
	 /**
	  * Confirmation dialog whose install button calls hall.InstallHall(); cancel only dismisses
	  * the dialog.
	  */
	 private void createDialogHall(String content,Context context) {      
		 new AlertDialog.Builder(context).setTitle("安装大厅提示").setMessage(content)      
		  .setNegativeButton("取消", new DialogInterface.OnClickListener() {      
		  public void onClick(DialogInterface dialog, int which) {      
		   dialog.dismiss();
		  }      
		  })      
		  .setPositiveButton("安装", new DialogInterface.OnClickListener() {      
		   public void onClick(DialogInterface dialog, int whichButton) {      
		    
		    hall.InstallHall();
		   }      
		  }).show();      
	 }  
	 
	 /**
	  * Inflates the pay-type screen once and caches it; later calls just reattach the cached view.
	  * initTextView must run before initButtons, because initButtons writes the memberDesc views
	  * that initTextView looks up.
	  */
	 private void loadPaytypeView(){
		 if(layout_paytype == null){
				layout_paytype = (RelativeLayout)getLayoutInflater().inflate(R.layout.paytype, null);
				setContentView(layout_paytype);
				initTextView();
				initButtons();
				initLayouts();
				initOthers();
		}else{
				setContentView(layout_paytype);
		}
	 }
	 
	 public void changeViewToPayType(){
		 loadPaytypeView();
	 }
	 
	 private void loadCardPayView(){
		 // On first use the views are looked up. On reuse the card number and password fields are
		 // cleared, so earlier input is not shown again.
		 if(layout_cardPay==null){
			 layout_cardPay = (RelativeLayout)getLayoutInflater().inflate(R.layout.cardpay, null);
			 setContentView(layout_cardPay);
			 initCardPayComponents();
		 }else{
			 
			 cardNum.setText("");
			 cardPwd.setText("");
			 
			 setContentView(layout_cardPay);
		 }
		 
		// Shows the buy form only when card goods exist; an empty or null card list shows the
		// no-goods panel instead.
		List<ShopListInfo> tmpgoods = BuyUrl.goodsCardPay;
		if(tmpgoods!=null && tmpgoods.size()>0){
			layout_noGood.setVisibility(View.GONE);
			layout_buy.setVisibility(View.VISIBLE);
		}else{
			layout_noGood.setVisibility(View.VISIBLE);
			layout_buy.setVisibility(View.GONE);
		}
	 }
	 
	 private void initCardPayComponents(){
		layout_noGood = (LinearLayout)findViewById(R.id.linear_noGood);
		layout_buy = (RelativeLayout)findViewById(R.id.linear_buy);
		 buy = (Button)findViewById(R.id.buy);
		 buy.setOnClickListener(this);
		 cardpay_back = (ImageButton)findViewById(R.id.cardpay_back);
		 cardpay_back.setOnClickListener(this);
		 cardNum = (EditText)findViewById(R.id.cardnum);
		 cardPwd = (EditText)findViewById(R.id.cardpwd);
	 }
	 
	 /**
	  * Maps the pay button type to a goods list and a pay-type code: type 1 gives carrier codes 1
	  * to 3 by phoneStyle, 2 gives 4, 3 gives 5 and 4 gives 6. That code is handed to the adapter
	  * and comes back in doButtonEvent.
	  */
	 public void loadGoodsListView(final int type){
		 	if(listViewAdapter != null){
		 		listViewAdapter = null;
		 	}
		 	if(layout_goodList==null){
		 		layout_goodList = (RelativeLayout)getLayoutInflater().inflate(R.layout.goodlist, null);
		 		setContentView(layout_goodList);
		 		listView = (ListView)findViewById(R.id.goodList); 
		 		goodsList_close = (ImageButton)findViewById(R.id.close);
		 		goodsList_close.setOnClickListener(this);
		 		goodsList_title = (TextView) findViewById(R.id.goodList_title);
		 		noGoods_tip = (TextView)findViewById(R.id.noGoods_Tip);
		 	}else{
		 		setContentView(layout_goodList);
		 	}
		 	
		 	List<ShopListInfo> tmpgoods=null;
			int tmppaytype=0;
		 	// With type 1 and phoneStyle 0, tmpgoods stays null, so the no-goods tip is shown.
		 	if(1==type){
		 		if(1==phoneStyle){
					tmpgoods = BuyUrl.goodsSmsPay_mobile;
					goodsList_title.setText("移动短信充值");
					tmppaytype=1;
				}else if(2==phoneStyle){
					tmpgoods = BuyUrl.goodsSmsPay_union;
					goodsList_title.setText("联通短信充值");
					tmppaytype=2;
				}else if(3==phoneStyle){
					tmpgoods = BuyUrl.goodsSmsPay_telecom;
					goodsList_title.setText("电信短信充值");
					tmppaytype=3;
				}
			}else if(2==type){
				tmpgoods = BuyUrl.goodsAliPay;
				goodsList_title.setText("支付宝充值");
				tmppaytype=4;
			}else if(3==type){
				tmpgoods = BuyUrl.goodsCardPay;
				goodsList_title.setText("神州行充值");
				tmppaytype=5;
			}else if(4==type){
				tmpgoods = XqtSDK.getInstance().goodsXqtPay;
				goodsList_title.setText("微信充值");
				tmppaytype = 6;
			}
			// A null or empty list hides the ListView and shows the tip; no adapter is created in
			// that case.
			if(tmpgoods!=null && tmpgoods.size()>0){
				noGoods_tip.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listViewAdapter = new ListViewAdapter(PayHallActivity.this,tmpgoods,tmppaytype);
				listViewAdapter.setNotification(PayHallActivity.this);
				listView.setAdapter(listViewAdapter);
			}else{
				listView.setVisibility(View.GONE);
				noGoods_tip.setVisibility(View.VISIBLE);
			}
	 }
	 
	 /**
	  * Same flow as loadGoodsListView, but with its own cached layout and adapter. Only type 4
	  * fills the list, so any other type shows the no-goods tip.
	  */
	 public void loadWxGoodlistView(final int type){
		 	if(weixinlistViewAdapter != null){
		 		weixinlistViewAdapter = null;
		 	}
		 	if(wxlayout_goodList==null){
		 		wxlayout_goodList = (RelativeLayout)getLayoutInflater().inflate(R.layout.weixingoodlist, null);
		 		setContentView(wxlayout_goodList);
		 		weixinlistView = (ListView)findViewById(R.id.goodList); 
		 		wxgoodsList_close = (ImageButton)findViewById(R.id.close);
		 		wxgoodsList_close.setOnClickListener(this);
		 		wxgoodsList_title = (TextView) findViewById(R.id.goodList_title);
		 		wxnoGoods_tip = (TextView)findViewById(R.id.noGoods_Tip);
		 		wxtip = (TextView)findViewById(R.id.infotip);
		 	}else{
		 		setContentView(wxlayout_goodList);
		 	}
		 	
		 	List<ShopListInfo> tmpgoods=null;
			int tmppaytype=0;
		 	if(4==type){
				tmpgoods = XqtSDK.getInstance().goodsXqtPay;
				wxgoodsList_title.setText("微信充值");
				tmppaytype = 6;
			}
			if(tmpgoods!=null && tmpgoods.size()>0){
				wxnoGoods_tip.setVisibility(View.GONE);
				weixinlistView.setVisibility(View.VISIBLE);
				weixinlistViewAdapter = new ListViewAdapter(PayHallActivity.this,tmpgoods,tmppaytype);
				weixinlistViewAdapter.setNotification(PayHallActivity.this);
				weixinlistView.setAdapter(weixinlistViewAdapter);
			}else{
				weixinlistView.setVisibility(View.GONE);
				wxnoGoods_tip.setVisibility(View.VISIBLE);
			}
	 }
	 
	 private void initButtons(){
		 smsPay = (ImageButton)findViewById(R.id.pay1);
		 smsPay.setOnClickListener(this);
		 // no recognized carrier: SMS payment is not offered
		 if(phoneStyle==0){
			 smsPay.setVisibility(View.GONE);
		 }
		 aliPay = (ImageButton)findViewById(R.id.pay2);
		 aliPay.setOnClickListener(this);
		 allcardpay = (ImageButton)findViewById(R.id.pay3);
		 allcardpay.setOnClickListener(this);
		 cardPay = (ImageButton)findViewById(R.id.pay4);
		 xqtPay = (ImageButton)findViewById(R.id.pay5);
		 xqtPay.setOnClickListener(this);
		 cardPay.setOnClickListener(this);
		 close = (ImageButton)findViewById(R.id.back);
		 close.setOnClickListener(this);
		 open_member = (ImageButton) findViewById(R.id.imgBuyMember);
		 open_member.setOnClickListener(this);
		 // The default selection below is tier index 2, which is grade 3. A grade above 3
		 // therefore means the user already exceeds that tier, so the button starts disabled,
		 // matching the grade > selectMemberIndex + 1 rule in onClick.
		 if(grade>3){
			 open_member.setBackgroundResource(R.drawable.open_member_press);
			 open_member.setClickable(false);
		 }
		 memberGroup[0] =(ImageView) findViewById(R.id.member1);
		 memberGroup[1] =(ImageView) findViewById(R.id.member2);
		 memberGroup[2] =(ImageView) findViewById(R.id.member3);
		 memberGroup[2].setBackgroundResource(R.drawable.member_select);
		 // Preselects tier index 2; for example, its price string "20" is shown as "20元/月".
		 String[] desc = memberDetail.get(2);
		 selectMemberIndex = 2;
		 memberDesc1.setText(desc[0]);
		 memberDesc2.setText(desc[1]);
		 memberDesc3.setText(desc[2]);
		 memberDesc4.setText(desc[3]+"元/月");
		 memberGroup[2].setBackgroundResource(R.drawable.member_select);
		 memberGroup[3] =(ImageView) findViewById(R.id.member4);
		 memberGroup[4] =(ImageView) findViewById(R.id.member5);
		 memberGroup[5] =(ImageView) findViewById(R.id.member6);
		 // All six images must be assigned by this point, because this loop and the member branch
		 // of onClick dereference every entry.
		 for(int i=0;i<memberGroup.length;i++){
			 memberGroup[i].setOnClickListener(this);
		 }
	 }
	 
	 private void initOthers(){
		 group = (RadioGroup)findViewById(R.id.monthGroup);
		 // Checking the first radio makes one month the default duration (monthList position 0).
		 RadioButton radio = (RadioButton) group.getChildAt(0); 
		 radio.setChecked(true);
	 }
	 
	 private void initTextView(){
		 memberDesc1 = (TextView)findViewById(R.id.testDesc1);
		 memberDesc2 = (TextView)findViewById(R.id.testDesc2);
		 memberDesc3 = (TextView)findViewById(R.id.testDesc3);
		 memberDesc4 = (TextView)findViewById(R.id.moneyShow);
		 gradeShow = (TextView)findViewById(R.id.textGrade);
		 // Grade 0 gets a fixed label; any other grade indexes memberName at grade - 1, so grade 3
		 // shows memberName[2].
		 if(grade==0){
			 gradeShow.setText("您当前是  芸芸众生");
		 }else{
			 gradeShow.setText("您当前是  "+memberName[grade-1]);
		 }
	 }
	 
	 /**
	  * The coin tab starts active and the member panel hidden; the two tab branches in onClick
	  * toggle these same four views.
	  */
	 private void initLayouts(){
		 layout_coin = (RelativeLayout) findViewById(R.id.layout_buyCoin);
		 layout_member = (RelativeLayout) findViewById(R.id.layout_buyMember);
		 layout_coin.setBackgroundResource(R.drawable.select_down);
		 layout_member.setBackgroundResource(R.drawable.select_normal);
		 layout_coin.setOnClickListener(this);
		 layout_member.setOnClickListener(this);
		 layout_buycoin = (LinearLayout) findViewById(R.id.linear_coin_center);
		 layout_buymember = (LinearLayout) findViewById(R.id.linear_member_center);
		 layout_buycoin.setVisibility(View.VISIBLE);
		 layout_buymember.setVisibility(View.GONE);
	 }
	 
	/**
	 * Fetches the goods catalogue in the background with GetGoodsListAction; only data[0] is set,
	 * and data[1] is passed as null.
	 */
	private void getGoodsList(){
		GetGoodsListAction gAction = new GetGoodsListAction(this);
		String [] data = new String[2];
		data[0] = "http://config.gameshop.example:81/gameshop_xunfei.xml";
		gAction.execute(data);
	}
	
	/**
	 * Maps success to 0 and failure to 1 in the "result" extra, then finishes with result code
	 * 1000.
	 */
	public void result(boolean res){
		Intent intent = new Intent();
		int rescode = 0;
		if(res){
			rescode = 0;
		}else{
			rescode = 1;
		}
		intent.putExtra("result", rescode);
		this.setResult(1000, intent);
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_instance = null;
	}
	
	/**
	 * Returns the child position whose id matches. If no child matches, the loop runs out and it
	 * returns getChildCount().
	 */
	private int getIndexOfCheckedRadio(int id){
		int i=0;
		for( ; i<group.getChildCount();i++){
			if(id != group.getChildAt(i).getId()){
				continue;
			}else{
				break;
			}
		}
		return i;
	}
	
	/**
	 * Returns PAY_SUCCESS only when both strings are non-null and non-blank after trim; a null or
	 * whitespace-only value returns PAY_FAILED.
	 */
	private int checkCardInput(String cardNum,String cardPwd){
		int type = PAY_FAILED;
		if(cardNum!=null && cardPwd!=null){
			if(cardNum.trim().length() < 1 || cardPwd.trim().length() < 1){
				type = PAY_FAILED;
			}else{
				type = PAY_SUCCESS;
			}
		}
		return type;
	}
	
	/**
	 * Returns silently when the package has no launch intent. Otherwise it starts the package with
	 * request code 1000, whose reply onActivityResult handles.
	 */
	public void startHallForBuy(String uname,String pkName){
		PackageManager pm = getPackageManager();  
		Intent newIntent = pm.getLaunchIntentForPackage(pkName);
		if(newIntent == null){
			return;
		}
		newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		newIntent.putExtra("uname",uname);
		startActivityForResult(newIntent,1000);
	}
	
	@Override
	public void onClick(View v) {
		// Each branch checks its view for null first, because the views belong to layouts that are
		// inflated only when first shown.
		int tid = v.getId();
		if(smsPay!=null && tid == smsPay.getId()){
			Debugs.debug("短信充值");
			loadGoodsListView(1);
		}else if(aliPay!=null && tid == aliPay.getId()){
			Debugs.debug("支付宝充值");
			loadGoodsListView(2);
		}else if(allcardpay!=null && tid == allcardpay.getId()){
            // The controller is created lazily and kept, so repeated taps reuse one instance bound
            // to handle_result.
            if(cardPayController==null){
            	cardPayController = new CardPayController(this,uname,handle_result);
            }
            cardPayController.showCardPayView();
		}else if(cardPay!=null && tid == cardPay.getId()){
			Debugs.debug("神州行充值卡充值");
			loadCardPayView();
		}else if(xqtPay!=null && tid==xqtPay.getId()){
			XqtSDK.getInstance().showGoodsListView(4);
		}else if(close!=null && tid == close.getId()){
			finish();
		}else if(goodsList_close != null && tid == goodsList_close.getId()){
			setContentView(layout_paytype);
		}else if(wxgoodsList_close != null && tid == wxgoodsList_close.getId()){
			setContentView(layout_paytype);
		}else if(layout_coin!=null && tid == layout_coin.getId()){
			// Changes state only when the coin panel is hidden, so tapping the active tab does
			// nothing.
			if(layout_buycoin.getVisibility()!=View.VISIBLE){
				layout_buycoin.setVisibility(View.VISIBLE);
				layout_buymember.setVisibility(View.GONE);
				layout_coin.setBackgroundResource(R.drawable.select_down);
				layout_member.setBackgroundResource(R.drawable.select_normal);
			}
		}else if(layout_member!=null && tid == layout_member.getId()){
			if(layout_buymember.getVisibility()!=View.VISIBLE){
				layout_buymember.setVisibility(View.VISIBLE);
				layout_buycoin.setVisibility(View.GONE);
				layout_coin.setBackgroundResource(R.drawable.select_normal);
				layout_member.setBackgroundResource(R.drawable.select_down);
			}
		}else if(open_member!=null && tid == open_member.getId()){
			// Total cost is the monthly price times the months. For example, tier index 2 ("20")
			// with radio position 3 (6 months) gives 120, and createDialog then receives "20", "6"
			// and grade "3".
			int checkId = group.getCheckedRadioButtonId();
			int index = getIndexOfCheckedRadio(checkId);
			Debugs.debug("开通会员月份为:"+monthList.get(index)+" 选中的会员为:"+memberName[selectMemberIndex]+"总花费:"+Integer.valueOf(memberDetail.get(selectMemberIndex)[3]).intValue()*monthList.get(index));
			
			checkId = group.getCheckedRadioButtonId();
			index = getIndexOfCheckedRadio(checkId);
			String month = String.valueOf(monthList.get(index));
			String gname = memberName[selectMemberIndex];
			int total_cost = Integer.valueOf(Integer.valueOf(memberDetail.get(selectMemberIndex)[3]).intValue()*monthList.get(index));
			String content = "您确定要购买"+month+"个月的【"+gname+"】总共花费￥"+total_cost+"元";
			createDialog(content,this,memberName[selectMemberIndex], memberDetail.get(selectMemberIndex)[3],String.valueOf(monthList.get(index)),String.valueOf(selectMemberIndex+1));
		}else if(cardpay_back!=null && tid == cardpay_back.getId()){
			setContentView(layout_paytype);
		}else if(buy!=null && tid == buy.getId()){
			//check
			String cardnum = cardNum.getText().toString();
			String cardpwd = cardPwd.getText().toString();
			// The result is compared with 1, the value of PAY_SUCCESS. CardPay is started with
			// handle_result, so its outcome also ends in result().
			if(1==checkCardInput(cardnum, cardpwd)){
				CardPay cardPay = new CardPay(this,uname,0,handle_result,cardnum,cardpwd);
				cardPay.startPay();
			}else{
				Toast.makeText(this, "卡号或者密码不能为空", Toast.LENGTH_SHORT).show();
			}
		}else{
			// Any click that matches none of the named views is checked against the tier images.
			boolean isMemberClick = false;
			for(int i=0;i<memberGroup.length;i++){
				if(tid == memberGroup[i].getId()){
					isMemberClick = true;
					break;
				}
			}
			if(isMemberClick){
				Debugs.debug("click member!");
				// A single pass highlights the tapped tier, resets the others and sets the open
				// button. It is disabled when the current grade is above the tapped tier's grade;
				// for example, grade 4 tapping index 2 gives 4 > 3, so it is disabled.
				for(int i=0;i<memberGroup.length;i++){
					if(tid == memberGroup[i].getId()){
						String[] desc = memberDetail.get(i);
						selectMemberIndex = i;
						memberDesc1.setText(desc[0]);
						memberDesc2.setText(desc[1]);
						memberDesc3.setText(desc[2]);
						memberDesc4.setText(desc[3]+"元/月");
						Debugs.debug("i = "+i+" grade = "+grade);
						memberGroup[i].setBackgroundResource(R.drawable.member_select);
						if(grade>(selectMemberIndex+1)){
							open_member.setBackgroundResource(R.drawable.open_member_press);
							open_member.setClickable(false);
						}else{
							open_member.setBackgroundResource(R.drawable.open_member);
							open_member.setClickable(true);
						}
					}else{
						memberGroup[i].setBackgroundResource(R.drawable.member_normal);
					}
				}
			}
		}
	}
	
	@Override
	public void doButtonEvent(int position,int paytype) {
		Debugs.debug("paytype = "+paytype);
		switch(paytype){
		case 1:
			// The SDK listener reports the outcome directly: success shows a Toast and calls
			// result(true), and failure calls result(false).
			Tool.getInstance().doPay(this, ConstVar.GAMECAPTION, String.valueOf(ConstVar.spid), "0", BuyUrl.goodsSmsPay_mobile.get(position).prize, uname, new CommonSDK.OnPayToHallListener() {
				@Override
				public void onPaySuccess() {
					Toast.makeText(PayHallActivity.this, "充值成功,请稍候查询!", Toast.LENGTH_SHORT).show();
					result(true);
				}
				
				@Override
				public void onPayFail() {
					Debugs.debug("yidong fail");
					result(false);
				}
			});
			break;
		case 2:
			Tool.getInstance().doPay(this, ConstVar.GAMECAPTION, String.valueOf(ConstVar.spid), "0", BuyUrl.goodsSmsPay_union.get(position).prize, uname, new CommonSDK.OnPayToHallListener() {
				@Override
				public void onPaySuccess() {
					Toast.makeText(PayHallActivity.this, "充值成功,请稍候查询!", Toast.LENGTH_SHORT).show();
					result(true);
				}
				
				@Override
				public void onPayFail() {
					Debugs.debug("liantong fail");
					result(false);
				}
			});
			break;
		case 3:
			Tool.getInstance().doPay(this, ConstVar.GAMECAPTION, String.valueOf(ConstVar.spid), "0", BuyUrl.goodsSmsPay_telecom.get(position).prize, uname, new CommonSDK.OnPayToHallListener() {
				@Override
				public void onPaySuccess() {
					Toast.makeText(PayHallActivity.this, "充值成功,请稍候查询!", Toast.LENGTH_SHORT).show();
					result(true);
				}
				
				@Override
				public void onPayFail() {
					Debugs.debug("dianxin fail");
					result(false);
				}
			});
			break;
		case 4:
			// The Alix pay path reports through handle_result rather than a listener, ending in
			// the same result().
			AlixPayBlock aliPay = new AlixPayBlock(PayHallActivity.this,uname,position,handle_result);
			aliPay.getOrderID();
			break;
			
		case 6:
			XqtSDK.getInstance().doPay(uname, position);
			break;
		}
	}
	
	/**
	 * Message codes from the XqtSDK flow: 1 and 2 show failure Toasts, and 3 continues to
	 * XqtSDK.goToPay(). Any other code is ignored.
	 */
	public Handler xqtHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					Toast.makeText(_instance, "获取订单失败", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(_instance, "购买失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					XqtSDK.getInstance().goToPay();
					break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1000 is the one startHallForBuy uses. A missing "result" extra defaults to
		// 1, which is treated as failure and only shows a Toast, so the activity stays open.
		if(requestCode==1000){
			if(data!=null){
				int result = data.getIntExtra("result", 1);
				if(result==0){
					result(true);
				}else{
					String error = data.getStringExtra("errorstr");
					Toast.makeText(this, error+",购买失败", Toast.LENGTH_LONG).show();
				}
			}
		}else{
			// Every other request code is passed to XqtSDK to handle its own activity results.
			XqtSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
}
