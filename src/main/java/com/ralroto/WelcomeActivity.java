/*
 * Shows a full-screen landscape splash, then opens LoginActivity after 1.5 seconds, or at once
 * when the screen is touched. Before that, initPm compares the display size with a 1280x720 design
 * size and stores the ratios in ConstVar.xZoom and ConstVar.yZoom. Layout code can then scale
 * design-time dimensions by these ratios. The touched flag is shared by the touch handler and the
 * delayed runnable, so login is started only once.
 */
package com.ralroto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tools.ConstVar;

public class WelcomeActivity extends Activity {
	private boolean touched = false;
	private TextView shenpibanhao;
	private TextView wangluobanhao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.welcome);
		
		// Runs before anything reads ConstVar.xZoom or ConstVar.yZoom, so those ratios are set
		// first.
		initPm() ;
		
		new Handler().postDelayed(new Runnable() 
		{  
            @Override  
            public void run() 
            {  
            	// If a touch has already opened LoginActivity and finished this activity, the
            	// runnable must not start a second one.
            	if(!touched)
            	{
                    Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);  
            		startActivity(intent);  
            		finish(); 
            	}
            }  
        }, 1500); 
		
	}
	
	private void initPm()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width =dm.widthPixels;
		int height = dm.heightPixels;
		int X = 0,Y = 0;
		// The longer side is always treated as the width, so the ratios match the landscape design
		// size even if the metrics arrive in portrait order.
		if(height<width)
		{
			X = width;
			Y = height;
		}
		else
		{
			X = height;
			Y = width;
		}
		// For example, a 1920x1080 display gives xZoom 1.5 and yZoom 1.5, and an 800x480 display
		// gives 0.625 and about 0.667.
		ConstVar.xZoom = (float)(X/1280.00);
		ConstVar.yZoom = (float)(Y/720.00);
	}
	
	private void initText()
	{
		shenpibanhao = (TextView)findViewById(R.id.shenpiwenhao) ;
		shenpibanhao.setTextSize(12f);
		
		wangluobanhao = (TextView)findViewById(R.id.chubanhao) ;
		wangluobanhao.setTextSize(12f);
		
		Resources res = getResources();
		RelativeLayout.LayoutParams lp_shenpibanhao = (RelativeLayout.LayoutParams) shenpibanhao.getLayoutParams();
		// Margins are dimension resources scaled by the zoom ratios, so the two text views keep
		// their design-time positions on any screen size.
		int top = (int)(ConstVar.yZoom*(res.getDimension(R.dimen.r_shenpiwenhao_margintop)));
		int left = (int)(ConstVar.xZoom*(res.getDimension(R.dimen.r_shenpiwenhao_marginleft)));
		lp_shenpibanhao.setMargins(left, top, 0, 0);
		
		RelativeLayout.LayoutParams lp_wangluobanhao = (RelativeLayout.LayoutParams) wangluobanhao.getLayoutParams();
		top = (int)(ConstVar.yZoom*(res.getDimension(R.dimen.r_wangluobanhao_margintop)));
		left = (int)(ConstVar.xZoom*(res.getDimension(R.dimen.r_wangluobanhao_marginleft)));
		lp_wangluobanhao.setMargins(left, top, 0, 0);
	}
	
	// 触屏后，直接进入登录界面
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) 
		{
			// Set before finish so the pending delayed runnable sees it and does not start
			// LoginActivity again.
			touched = true;
			Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);  
    		startActivity(intent);  
    		finish(); 
		}
		// Returning false means the event is reported as not consumed.
		return false;
	}
}
