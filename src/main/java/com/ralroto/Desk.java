/*
 * Runs one mahjong table on screen. Each frame, onDraw paints the state kept in deskInfo in a
 * fixed back-to-front order. onTouch splits touches into down, move and up handlers: these select
 * tiles or buttons, and on release they build byte messages with sendMsgGame and hand them to
 * OnSendMsgListener.SendMsg. DealMsg applies incoming server commands, mostly by passing them to
 * dealMsgGame and gameOpt. A single MyTimer countdown calls doEvent_step, and myTimer.eventType
 * picks the default move sent when time runs out. GameWallDraw calls gameBegin, wallOver,
 * rollOver, handoutMj and handoutOver to order the dealing, and several of these poll deskInfo
 * flags with 20 ms sleeps until another call clears them.
 */
package com.ralroto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.bean.Dormer;
import com.bean.DrawZhanJi;
import com.bean.GameMap;
import com.bean.MsgStyle;
import com.zenvevan.CommonPlayer;
import com.zenvevan.MaJiong;
import com.ralvatia.DealMsgGame;
import com.ralvatia.SendMsgGame;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.MyTimer;
import com.tools.Tool;
import com.uimanager.DrawTip;
import com.uimanager.UIButton;

/**
 * Acts as the listener for four helpers at once: timer ticks and expiry, server-message
 * notifications, wall and dice animation stages, and dormer button clicks all arrive here and
 * change the same deskInfo fields.
 */
public class Desk implements MyTimer.OnTimerListener, DealMsgGame.OnNotificationListener, GameWallDraw.OnAnimListener,
		Dormer.OnDormerButtonClick {

	/**
	 * Holds the layout coordinates (hand top, window and chat toast positions). The same instance
	 * is handed to deskInfo, dormer and most gameOpt calls, so all of them measure against one
	 * layout.
	 */
	private GameMap gameMap;
	/**
	 * Holds the game state shared by every path in this class. Drawing reads it, while touch,
	 * message and timer handlers write it, often from different callbacks.
	 */
	public DeskInfo deskInfo;
	private GameDeskDraw gameDeskDraw;
	private Context context;
	private GameWallDraw gameWall;
	private GameOpt gameOpt;
	/**
	 * Stays null until command 0x0009 creates it, so every use outside that case first checks for
	 * null or runs after it.
	 */
	public DrawZhanJi drawZhanJi;
	private DealMsgGame dealMsgGame;
	private SendMsgGame sendMsgGame;
	private OnSendMsgListener listener;
	private DrawTip drawTip;
	/**
	 * Counts frames, from 0 to 79, for the animated dots of both waiting tips. It is set back to 0
	 * whenever a wait starts, at the begin and continue buttons and at timer event 10.
	 */
	byte waitDotsFrame = 0;
	private Dormer dormer = null;
	/**
	 * Runs the only countdown. This class sets eventType to 0, 10, 20 or 30, and doEvent_step also
	 * handles 40. Starting a new countdown replaces whatever default move the previous one would
	 * have sent.
	 */
	private MyTimer myTimer;

	/**
	 * Must be set before touches or server messages arrive. Most paths call listener.SendMsg or
	 * PlaySound without checking for null.
	 */
	public void setOnSendMsgListener(OnSendMsgListener thelistener) {
		this.listener = thelistener;
	}

	/**
	 * Lists the callbacks to the hosting screen. SendMsg carries the byte arrays built by
	 * sendMsgGame, and PlaySound receives the sound ids chosen in this class.
	 */
	public interface OnSendMsgListener {
		void SendMsg(byte[] msg);

		void showZhanji(StringBuffer[] info, int isUpdate);

		void updataCoins(long newCoin);

		void SettingButton();

		void BackButton();

		void ShowNotice(String str);

		void StopBackgroundSound();

		void Chat(byte seat);

		void PlaySound(short soundId);

		void UserExitTip();
	}

	/**
	 * Builds the helpers in dependency order: gameMap before deskInfo, and gameMap, gameOpt and
	 * deskInfo before dormer, because the DeskInfo and Dormer constructors take them. It then
	 * registers this object with dealMsgGame, gameWall, myTimer and dormer.
	 */
	public Desk(Context thecontext) {
		context = thecontext;
		dealMsgGame = new DealMsgGame(context);
		dealMsgGame.setNotification(this);
		sendMsgGame = new SendMsgGame();
		gameMap = new GameMap(context);
		deskInfo = new DeskInfo(context, gameMap);
		gameDeskDraw = new GameDeskDraw();
		gameWall = new GameWallDraw(context);
		gameWall.setListener(this);
		gameOpt = new GameOpt(context);
		myTimer = new MyTimer();
		myTimer.setOnTimerListener(this);
		drawTip = new DrawTip();
		dormer = new Dormer(context, gameMap, gameOpt, deskInfo);
		dormer.setListener(this);
	}

	/**
	 * Paints the layers back to front, so each later call covers the earlier ones. It also moves
	 * timed state forward: bubble expiry, the dormer auto-hide, chat toast expiry and the wait-dot
	 * counter. These timings therefore advance only while frames are drawn. Any exception is
	 * logged, and the rest of that frame is skipped.
	 */
	public void onDraw(Canvas canvas) {
		try {
			// Every coordinate drawn below is in the space set by deskInfo.mMatrix. The touch
			// handlers separately divide raw coordinates by ConstVar.xZoom and yZoom.
			canvas.setMatrix(deskInfo.mMatrix);
			// 绘画游戏背景
			gameDeskDraw.DrawBackGround(canvas, deskInfo.gameBackground);
			gameDeskDraw.drawClock(canvas);
			// 绘画player
			for (byte i = 3; i >= 0; i--) {
				// Players are drawn from index 3 down to 0, so index 0 (the local player, whose
				// serverseat the message code uses as its own) is painted last and sits on top.
				if (deskInfo.players[i].draw) {
					gameDeskDraw.DrawPlayer(canvas, deskInfo.players[i], i, deskInfo.isGameing);
				}
			}
			// 画准备部分
			for (byte i = 0; i < 4; i++) {
				if (deskInfo.ready[i].draw) {
					deskInfo.ready[i].doDraw(canvas);
				}
			}
			// 绘画roll
			if (deskInfo.rollFlag && !deskInfo.isBackGround) {
				// The dice animation is drawn only in the foreground. In the background,
				// checkNextThing and wallOver skip the roll instead.
				gameWall.Roll(canvas, deskInfo.sezhi, deskInfo.dice_anim, deskInfo.dice);
			}
			// 绘画码牌
			if (deskInfo.wallFlag && !deskInfo.isBackGround)
				gameWall.UpdataStack(deskInfo.MaJiongBack);
			// 绘画单个码牌
			gameWall.DrawWall(canvas, deskInfo.MaJiongBack);

			// 画扣牌
			if (deskInfo.handout_flag)
				gameWall.UpdataStack_GiveKou(deskInfo.start_point, deskInfo.seat_east, deskInfo.MaJiongBack,
						deskInfo.players, deskInfo);

			// 癞子皮
			if (deskInfo.laizipi_flag) {
				// The two laizi layers are drawn together and only while laizipi_flag is set. Both
				// read tiles held in deskInfo.
				gameDeskDraw.drawLaizipi(canvas, deskInfo.laizipi_wall);
				gameDeskDraw.drawLaizi(canvas, deskInfo.laizi, deskInfo.laizipi1, deskInfo.laizipi2,
						deskInfo.laiziBackground);
			}

			// 托管按钮
			if (dormer.tuoguan_flag || deskInfo.timeoutCount > 1) {
				// 绘画"取消托管按钮"
				dormer.drawCancelTuoGuan(canvas);
			}
			// 画到牌效果
			if (deskInfo.outcard_flag)
				gameWall.drawOutCard(canvas, deskInfo.outcard, deskInfo.outcard_animation);

			// 画杠
			if (deskInfo.gang_flag) {
				// Draws the gang choices while gang_flag is set. It is set in touchUpInButtons
				// case 3 and cleared by touchUpInGang or by timer event 30.
				gameDeskDraw.drawGang(canvas, deskInfo);
			}
			// 画选择按钮
			if (deskInfo.opt_flag) {
				// Draws the action buttons while opt_flag is set. touchDownInButton hit-tests the
				// same deskInfo.buttons list only under that flag.
				gameDeskDraw.DrawOptButtons(canvas, deskInfo.buttons);
			}
			// 吃牌
			if (deskInfo.chi_flag) {
				// Draws the chi choices while chi_flag is set. The flag is cleared by touchUpInChi
				// or by timer event 20.
				gameDeskDraw.drawChi(canvas, deskInfo);
			}
			// 画倒计时
			if (deskInfo.timer_flag) {
				// Draws showTimer, whose count doReduceTimer updates on each timer tick.
				gameDeskDraw.drawTimer(canvas, deskInfo.showTimer);
			}
			// 画提示消息
			if (drawTip.drawflag) {
				// Draws the tip text set in deskInfo.tip. Handlers set drawTip.drawflag after
				// filling tip, color and size.
				gameDeskDraw.drawTips(canvas, drawTip, deskInfo.tip, deskInfo);
			}

			// The begin and continue blocks both draw the back button, so it shows with either
			// one.
			if (deskInfo.begin_flag) {
				// 画开始按钮
				canvas.drawBitmap(deskInfo.beginButton.getRes(), deskInfo.beginButton.getX(),
						deskInfo.beginButton.getY(), null);
				// 画返回按钮
				canvas.drawBitmap(deskInfo.backButton.getRes(), deskInfo.backButton.getX(), deskInfo.backButton.getY(),
						null);
			}
			if (deskInfo.continue_flag) {
				// 画继续按钮
				canvas.drawBitmap(deskInfo.continueButton.getRes(), deskInfo.continueButton.getX(),
						deskInfo.continueButton.getY(), null);
				// 画返回按钮
				canvas.drawBitmap(deskInfo.backButton.getRes(), deskInfo.backButton.getX(), deskInfo.backButton.getY(),
						null);
			}

			// 画规则按钮
			gameDeskDraw.DrawRuleButton(canvas, deskInfo.ruleButton);

			// 画扣牌到牌铺(自己桌面最上层的牌)
			for (byte i = 3; i >= 0; i--) {
				if (deskInfo.players[i].draw) {
					gameDeskDraw.DrawKouPaiDaoPu(canvas, deskInfo.players[i], i);
				}
			}
			// 气泡动画
			for (byte i = 1; i < 4; i++) {
				if (deskInfo.qipao_flag[i] > 0) {
					// qipao_flag[i] is a 1-based index into qipao, and 0 means hidden. For
					// example, a flag of 2 draws qipao[1]. After 2000 ms since qipao_time[i], the
					// flag returns to 0. The loop starts at 1, so index 0 never shows a bubble
					// here.
					gameDeskDraw.drawqipao(canvas, i, deskInfo.qipao[deskInfo.qipao_flag[i] - 1], gameMap);
					if (System.currentTimeMillis() - deskInfo.qipao_time[i] > 2000) {
						deskInfo.qipao_flag[i] = 0;
					}
				}
			}

			// 等待其他用户加入游戏中
			if (deskInfo.wait_flag) {
				// waitDotsFrame cycles from 0 to 79. waitDotsFrame / 20 picks 0 to 3 dots, and each
				// state lasts 20 frames. The block below advances the same counter.
				if (waitDotsFrame / 20 == 0)
					gameDeskDraw.drawWaitTip(canvas, "等待其他用户进入游戏");
				else if (1 == waitDotsFrame / 20)
					gameDeskDraw.drawWaitTip(canvas, "等待其他用户进入游戏.");
				else if (2 == waitDotsFrame / 20)
					gameDeskDraw.drawWaitTip(canvas, "等待其他用户进入游戏..");
				else if (3 == waitDotsFrame / 20)
					gameDeskDraw.drawWaitTip(canvas, "等待其他用户进入游戏...");
				// The counter is a byte and would overflow past 127. Wrapping at 79 keeps
				// waitDotsFrame / 20 within 0 to 3, so one of the four branches always matches.
				if (79 == waitDotsFrame) {
					waitDotsFrame = 0;
				} else {
					waitDotsFrame++;
				}
			}

			// 等待其他用户重新开局中
			if (deskInfo.another_flag) {
				// Shares waitDotsFrame with the block above. If both flags were set in one frame,
				// the counter would advance twice.
				if (waitDotsFrame / 20 == 0)
					gameDeskDraw.drawWaitTip(canvas, "等待其他用户重新开局");
				else if (1 == waitDotsFrame / 20)
					gameDeskDraw.drawWaitTip(canvas, "等待其他用户重新开局.");
				else if (2 == waitDotsFrame / 20)
					gameDeskDraw.drawWaitTip(canvas, "等待其他用户重新开局..");
				else if (3 == waitDotsFrame / 20)
					gameDeskDraw.drawWaitTip(canvas, "等待其他用户重新开局...");
				if (79 == waitDotsFrame) {
					waitDotsFrame = 0;
				} else {
					waitDotsFrame++;
				}
			}

			// 罗盘
			if (deskInfo.compass.draw) {
				gameDeskDraw.drawCompass(canvas, deskInfo.compass, deskInfo.seat_east);
			}

			// 显示当前的奖池倍数
			if (deskInfo.curmutiple > 1) {
				// Draws only when curmutiple is at least 2, at fixed point (550, 280) in the
				// matrix space. A new Paint is made on every such frame.
				Paint paint = new Paint();
				paint.setColor(Color.YELLOW);
				paint.setTextSize(30f);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				canvas.drawText("财富加倍 × " + deskInfo.curmutiple, 550, 280, paint);
			}
			// 放炮指向
			if (deskInfo.direct_flag >= 0) {
				// A direct_flag of -1 hides the pointer. Commands 0x0002 and 0x0009 set it to -1.
				gameDeskDraw.drawDirect(canvas, deskInfo.direct, deskInfo.direct0, deskInfo.direct_flag);
			}

			// 绘画战绩信息
			if (drawZhanJi != null && drawZhanJi.draw && deskInfo.newGameFlag) {
				// The results reach the listener once per request, because newGameFlag is cleared
				// right after. isUpdate tells the host which path asked: 1 from results, 2 from
				// the dormer button, 3 from a game start or a no-money exit.
				listener.showZhanji(drawZhanJi.getZhanji(), drawZhanJi.isUpdate);
				deskInfo.newGameFlag = false;
			}

			// 绘制天窗开关按钮
			if (dormer.draw_flag) {
				// dormer.draw_flag is cleared here after the 5000 ms auto-hide, and also on a tap
				// outside the window, on any dormer button click and on command 0x0004.
				dormer.draw(canvas);
				if (dormer.touchCloseWindow_flag) {
					// A window opened from the close button hides itself 5000 ms after touchCloseWindow_time.
					if (System.currentTimeMillis() - dormer.touchCloseWindow_time > 5000) {
						dormer.touchCloseWindow_flag = false;
						dormer.draw_flag = false;
					}

				}
			} else {
				// When the window is closed, only its toggle is drawn. Its rectangle is the
				// gameMap.window_closeButoon_* area tested in dealTouchDownEvent.
				dormer.drawClose(canvas);
			}

			// 画游戏规则提示牌
			if (deskInfo.rule_flag) {
				gameDeskDraw.DrawRule(canvas, deskInfo.ruleBoard);
			}

			// 显示用户的聊天消息
			if (dormer.chattoast_flag) {
				// The expiry is checked before drawing, so the frame that crosses 3000 ms still
				// shows the toast, and the next frame hides it.
				if (System.currentTimeMillis() - dormer.curtime_chat > 3000) {
					dormer.chattoast_flag = false;
				}
				gameDeskDraw.drawChatToast(canvas, dormer.chatToast, dormer.chatStr);
			}
		} catch (Exception err) {
			Debugs.debug("in draw err:" + err.toString());
		}
	}

	/**
	 * Every touch first calls setF1(false), which sets timeoutCount to 0. That ends the state
	 * onDraw shows once timeoutCount is above 1. getAction is not masked, so pointer-specific
	 * actions and ACTION_CANCEL fall into default and are ignored.
	 */
	public void onTouch(MotionEvent event) {
		try {
			setF1(false);
			float touchx = event.getX();
			float touchy = event.getY();
			// 判断触摸事件类型
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 触摸按下事件
				dealTouchDownEvent(touchx, touchy);
				break;
			case MotionEvent.ACTION_UP:
				// 触摸抬起事件
				dealTouchUpEvent(touchx, touchy);
				break;
			case MotionEvent.ACTION_MOVE:
				// 触摸移动事件
				dealTouchMoveEvent(touchx, touchy);
				break;
			default:
				break;
			}
		} catch (Exception err) {
			Debugs.debug("err in onTouch:" + err.toString());
		}
	}

	/**
	 * Works in two coordinate sets: touchx_e and touchy_e are divided by the zoom, and in
	 * ConstVar.CUR_MODE 1 the tile and choice hit tests use the raw values instead. A touch counts
	 * as being in the hand area when y is below the top of a raised tile, player0_mj_inhand_top +
	 * 6 - MJ_UP. For example, with a top of 600 and MJ_UP of 20, any y above 586 qualifies.
	 */
	private void dealTouchDownEvent(float touchx, float touchy) {
		// 除了到牌界面和旋转屏的坐标换算不一样，其他控件不影响
		float touchx_e = touchx / ConstVar.xZoom;
		float touchy_e = touchy / ConstVar.yZoom;
		float y;
		// 到牌时
		if (1 == ConstVar.CUR_MODE) {
			y = touchy;
		} else {
			y = touchy_e;
		}

		// Any touch turns tuoguan off. onTouch has already set timeoutCount to 0, so the cancel
		// button disappears on the next frame.
		if (dormer.tuoguan_flag) {
			// 取消托管
			dormer.tuoguan_flag = false;
			setF1(false);
		}

		if (deskInfo.timeoutCount > 1) {
			// 取消托管
			setF1(false);
		}

		// A tap outside the open window rectangle closes it before any other check. A tap inside
		// leaves it open, so dormer.touchDownInButton below can take it.
		if (dormer.draw_flag) {
			if (!gameOpt.ControlInTouch(gameMap.window_open_left, gameMap.window_open_top, gameMap.window_open_width,
					gameMap.window_open_height, touchx_e, touchy_e)) {
				dormer.draw_flag = false;
			}
		}

		// Closing comes before toggling, and the two checks work as a pair. With the board open, a
		// tap on the rule button is not closed here but is toggled off below. A tap elsewhere is
		// closed here and not toggled.
		if (deskInfo.rule_flag) {
			if (!gameOpt.ControlInTouch(deskInfo.ruleButton.getX(), deskInfo.ruleButton.getY(),
					deskInfo.ruleButton.getWidth(), deskInfo.ruleButton.getHeight(), touchx_e, touchy_e)) {
				deskInfo.rule_flag = false;
			}
		}

		if (deskInfo.ruleButton.getVisible()) {
			if (gameOpt.ControlInTouch(deskInfo.ruleButton.getX(), deskInfo.ruleButton.getY(),
					deskInfo.ruleButton.getWidth(), deskInfo.ruleButton.getHeight(), touchx_e, touchy_e)) {
				deskInfo.rule_flag = !deskInfo.rule_flag;
			}
		}

		// Tile touches and button touches are exclusive. A touch in the hand area never reaches
		// the button, gang or chi handlers in the else branch.
		if (y > gameMap.player0_mj_inhand_top + 6 - ConstVar.MJ_UP) {
			Debugs.debug("touchDownEvent MaJiong Enter");
			if (1 == ConstVar.CUR_MODE) {
				// 到牌
				touchDownInMJ(touchx, touchy);
			} else {
				// 打谱、实际游戏
				touchDownInMJ(touchx_e, touchy_e);

			}

		} else {
			Debugs.debug("touchDownEvent Button Enter");
			// A touch outside the hand lowers the tile raised earlier. The < 14 bound keeps the
			// index inside the hand list. last_downy is cleared so that touchUpInMJ's swipe test,
			// which needs a nonzero last_downy, cannot fire.
			if (deskInfo.last_touchmj_index > -1 && deskInfo.last_touchmj_index < 14) {
				deskInfo.players[0].inHandMaJiong.get(deskInfo.last_touchmj_index).y = (short) (gameMap.player0_mj_inhand_top
						+ 6);
			}
			deskInfo.last_touchmj_index = -1;
			deskInfo.last_downy = 0;

			// Runs before the close-button test below. The tap that opens the window therefore
			// does not also press a window button.
			if (dormer.draw_flag) {
				dormer.touchDownInButton(touchx_e, touchy_e);
				Debugs.debug("触摸天窗down事件！");
			}

			// Opening from the close button calls closeClear first and then stamps
			// touchCloseWindow_time. onDraw uses that time to hide the window again after 5000 ms.
			if (!dormer.draw_flag) {
				if (gameOpt.ControlInTouch(gameMap.window_closeButoon_left, gameMap.window_closeButoon_top,
						gameMap.window_closeButoon_width, gameMap.window_closeButoon_height, touchx_e, touchy_e)) {
					dormer.closeClear();
					dormer.draw_flag = true;
					dormer.touchCloseWindow_flag = true;
					dormer.touchCloseWindow_time = System.currentTimeMillis();
					Debugs.debug("触发天窗关闭按钮！x = " + touchx_e + "   y = " + touchy_e);
				}
			}

			// The order matters. touchDownInButton sets selectButton to -1 when opt_flag is off,
			// and touchDownInButtonFor2 may then set it for begin, continue or back. In the
			// reverse order, that selection would be wiped.
			touchDownInButton(touchx_e, touchy_e);

			touchDownInButtonFor2(touchx_e, touchy_e);

			// When no gang chooser is shown, selectGang is reset, so a stale index cannot reach
			// touchUpInGang.
			if (deskInfo.showGang.draw) {
				if (1 == ConstVar.CUR_MODE) {
					// 到牌
					touchDownInGang(touchx, touchy);
				} else {
					touchDownInGang(touchx_e, touchy_e);

				}
			} else
				deskInfo.selectGang = -1;
			// When chi_flag is off, selectChi is reset, so dealTouchUpEvent does not call
			// touchUpInChi on a stale index.
			if (deskInfo.chi_flag) {
				if (1 == ConstVar.CUR_MODE) {
					// 到牌
					touchDownInChi(touchx, touchy);
				} else {
					touchDownInChi(touchx_e, touchy_e);

				}
			} else
				deskInfo.selectChi = -1;
		}
	}

	/**
	 * Each active selection is rechecked against the finger. The move handlers only cancel or
	 * transfer a selection. Nothing is sent until the finger lifts.
	 */
	private void dealTouchMoveEvent(float touchx, float touchy) {
		float touchx_e = touchx / ConstVar.xZoom;
		float touchy_e = touchy / ConstVar.yZoom;

		// For a tile drag, ConstVar.CUR_MODE 1 uses raw coordinates, the same choice
		// dealTouchDownEvent made when the tile was picked.
		if (deskInfo.last_touchmj_index != -1) {
			if (1 == ConstVar.CUR_MODE) {
				// 到牌
				touchMoveInMJ(touchx, touchy);
			} else {
				touchMoveInMJ(touchx_e, touchy_e);

			}
		}
		if (-1 != deskInfo.selectButton)
			touchMoveInButton(touchx_e, touchy_e);

		// Window buttons are tracked by dormer.selectButton, apart from deskInfo.selectButton, so
		// a move can affect both.
		if (dormer.draw_flag && -1 != dormer.selectButton) {
			dormer.touchMoveInButton(touchx_e, touchy_e);
			Debugs.debug("触摸天窗move事件  x= " + touchx_e + "    y = " + touchy_e);
		}

		if (-1 != deskInfo.selectGang && deskInfo.showGang.draw) {
			if (1 == ConstVar.CUR_MODE) {
				// 到牌
				touchMoveInGang(touchx, touchy);
			} else {
				touchMoveInGang(touchx_e, touchy_e);

			}
		}
		if (-1 != deskInfo.selectChi && deskInfo.chi_flag) {
			if (1 == ConstVar.CUR_MODE) {
				// 到牌
				touchMoveInChi(touchx, touchy);
			} else {
				touchMoveInChi(touchx_e, touchy_e);

			}
		}
	}

	/**
	 * Release order: first the tile gesture, then the pressed button (looked up by list index to
	 * get its id), then the gang choice, the chi choice and the window button. Each step runs only
	 * if its selection survived the move handlers.
	 */
	private void dealTouchUpEvent(float touchx, float touchy) {
		float touchx_e = touchx / ConstVar.xZoom;
		float touchy_e = touchy / ConstVar.yZoom;

		
		// The index is cleared only after touchUpInMJ has read it, so the next touch down starts
		// with no raised tile recorded.
		if (deskInfo.last_touchmj_index != -1) {
			if (1 == ConstVar.CUR_MODE) {
				// 到牌
				touchUpInMJ(touchx, touchy);
			} else {
				touchUpInMJ(touchx_e, touchy_e);

			}

			deskInfo.last_touchmj_index = -1;
		}
		// touchDownInButtonFor2 stores getId() - 1 for begin and continue and 11 for back. This
		// lookup reaches those buttons only when deskInfo.buttons holds them at those positions.
		if (-1 != deskInfo.selectButton) {

			touchUpInButtons(deskInfo.buttons.get(deskInfo.selectButton).getId());
		}
		if (-1 != deskInfo.selectGang)
			touchUpInGang();
		if (-1 != deskInfo.selectChi)
			touchUpInChi();

		// The window button is hit-tested again on release with the zoomed coordinates, so
		// releasing outside it can be handled by dormer.touchUpInButton.
		if (dormer.draw_flag && -1 != dormer.selectButton) {
			dormer.touchUpInButton(touchx / ConstVar.xZoom, touchy / ConstVar.yZoom);
			Debugs.debug("触摸天窗up事件！x =  " + touchx + "     y =  " + touchy);
		}

	}

	/**
	 * Turns a release into a discard, a lowered tile, or nothing. It acts only after the 13th
	 * 0x0001 message (seatKou >= 13) and within 4000 ms of the touch down recorded in last_time. A
	 * later release leaves the tile raised and sends nothing.
	 */
	private void touchUpInMJ(float touchx, float touchy) {
		if (deskInfo.isFinish == true)
			return;
		// seatKou counts 0x0001 messages in DealMsg. From 13 on, the 扣 phase is over and normal
		// play touches apply.
		if (deskInfo.seatKou >= 13 && System.currentTimeMillis() - deskInfo.last_time <= 4000) {// 扣牌完
			Debugs.debug("touchUpInMj 手上的牌数目 = "
					+ (deskInfo.players[0].inHandCount + deskInfo.players[0].kouCount - 2));
			// The finger is still on the touched tile. A tap on an already raised tile discards
			// it, and a downward drag of more than 20 px lowers it.
			if (gameOpt.touchInMj(
					deskInfo.players[0].inHandMaJiong.get(deskInfo.last_touchmj_index),
					touchx, touchy)) {
				if (deskInfo.players[0].inHandMaJiong
						.get(deskInfo.last_touchmj_index).y == gameMap.player0_mj_inhand_top
						+ 6 - ConstVar.MJ_UP) {
					// y grows downward, so touchy > last_downy + 20 means the finger moved down by
					// more than 20 px since the touch down.
					if (touchy > deskInfo.last_downy + 20) {
						deskInfo.players[0].inHandMaJiong
								.get(deskInfo.last_touchmj_index).y = (short) (gameMap.player0_mj_inhand_top + 6);
					} else {
						// A discard needs canOutmj and a hand count where (inHandCount + kouCount
						// - 2) % 3 == 0. For example, 14 tiles gives 12 % 3 = 0 and allows it,
						// while 13 tiles gives 11 % 3 = 2 and does not.
						if (deskInfo.canOutmj
								&& (deskInfo.players[0].inHandCount + deskInfo.players[0].kouCount - 2)
										% 3 == 0) {
							Debugs.debug("touchevent can outmj");
							deskInfo.outmj_index = deskInfo.last_touchmj_index;
							// Sends the pass message before the out-card message, then closes the
							// options and stops the countdown. The expiry handler therefore cannot
							// send a second discard.
							listener.SendMsg(sendMsgGame
									.SendPassMsg((short) 0x7,
											deskInfo.players[0].serverseat));
							listener.SendMsg(sendMsgGame
									.SendOutCardMsg(
											(short) 0x2,
											deskInfo.players[0].serverseat,
											deskInfo.players[0].inHandMaJiong
													.get(deskInfo.last_touchmj_index)
													.getmjValueWithStyle()));
							deskInfo.opt_flag = false;
							// 当前倒计时停止
							myTimer.stopTimer();
							deskInfo.timer_flag = false;
							deskInfo.canOutmj = false;
						}
					}
				}
			} else {
				// The finger has left the tile. A swipe up by more than 40 px from the touch down
				// discards it. last_downy != 0 excludes a y of 0 left by a touch that began
				// outside the hand.
				if (touchy < deskInfo.last_downy - 40 && deskInfo.last_downy != 0) {
					if (deskInfo.canOutmj
							&& (deskInfo.players[0].inHandCount + deskInfo.players[0].kouCount - 2)
									% 3 == 0) {
						deskInfo.outmj_index = deskInfo.last_touchmj_index;
						listener.SendMsg(sendMsgGame
								.SendPassMsg((short) 0x7,
										deskInfo.players[0].serverseat));
						listener.SendMsg(sendMsgGame
								.SendOutCardMsg(
										(short) 0x2,
										deskInfo.players[0].serverseat,
										deskInfo.players[0].inHandMaJiong
												.get(deskInfo.last_touchmj_index)
												.getmjValueWithStyle()));

						deskInfo.opt_flag = false;
						// 当前倒计时停止
						myTimer.stopTimer();
						deskInfo.timer_flag = false;
						deskInfo.canOutmj = false;
					} else {
						// The swipe was long enough, but a discard is not allowed now, so the tile
						// drops back into line.
						deskInfo.players[0].inHandMaJiong
								.get(deskInfo.last_touchmj_index).y = (short) (gameMap.player0_mj_inhand_top + 6);
					}
				} else if (touchy > deskInfo.last_downy + 20) {

					// A downward drag of more than 20 px, off the tile, lowers it. Smaller
					// movements leave it raised.
					Debugs.debug("else");
					deskInfo.players[0].inHandMaJiong
							.get(deskInfo.last_touchmj_index).y = (short) (gameMap.player0_mj_inhand_top + 6);
				}
			}
		}
	}

	/**
	 * Lowers every hand tile to the resting y. It does not clear isKou, so the selection flags
	 * stay as they were. The 扣, 明 and 放弃 buttons call it after sending.
	 */
	public void resetMaJiong() {
		for (byte i = 0; i < deskInfo.players[0].inHandCount; i++) {
			MaJiong mj = deskInfo.players[0].inHandMaJiong.get(i);
			mj.y = (short) (gameMap.player0_mj_inhand_top + 6);
		}
	}

	// 检索手上有几颗同样的牌
	private byte FindPeng(CommonPlayer player, short mj) {
		// Counts entries in kouMaJiong not marked isChiPengGang whose value with style equals mj.
		// Duplicate values each add 1.
		short mj_value;
		byte ret = 0;
		for (byte i = 0; i < player.kouMaJiong.size(); i++) {
			if (player.kouMaJiong.get(i).isChiPengGang == false) {
				mj_value = player.kouMaJiong.get(i).getmjValueWithStyle();
				if (mj_value == mj) {
					++ret;
				}

			}
		}
		return ret;
	}

	// 根据游戏规则判断‘吃碰’的状态
	private boolean Enable_ChiPeng(CommonPlayer player, MaJiong card,
			byte isPeng) {
		// true 可碰或可吃
		// false 不可吃碰
		boolean ret = true;
		// Decides by hand size. 0 tiles gives false, 3 or more gives true. With 1 or 2 tiles, a
		// matching peng or chi pattern stays true only if enough tiles back it.
		short mj_inhand0, mj_inhand1;
		byte i;
		short mj = card.getmjValueWithStyle();
		// Only the counts 0, 1 and 2 are examined in detail. Larger hands fall to default and
		// return true.
		switch (player.inHandCount) {
		case 2:
			mj_inhand0 = player.inHandMaJiong.get(0).getmjValueWithStyle();
			mj_inhand1 = player.inHandMaJiong.get(1).getmjValueWithStyle();
			switch (isPeng) {
			// For isPeng 1 with two tiles, a pair equal to the card needs at least one matching
			// unmarked kou tile from FindPeng. For example, a hand of 5, 5 with card 5 and no such
			// kou tile gives false.
			case 1:
				// 判断‘碰’状态
				// 判断手上的两张牌是否为对子
				if ((mj_inhand0 == mj_inhand1) && (mj == mj_inhand0)) {
					i = FindPeng(player, mj);
					if (i < 1)
						ret = false;
				}
				break;
			// For isPeng 2, the card must extend or fill a run with the two tiles. Examples: hand
			// 4, 5 with card 3 or 6, or hand 4, 6 with card 5. Find_Chi must then report at least
			// 2 options.
			case 2:
				// 判断‘吃’状态
				if (((mj_inhand1 == mj_inhand0 + 1) && ((mj == mj_inhand0 - 1) || (mj == mj_inhand1 + 1)))
						|| ((mj_inhand0 == mj_inhand1 + 1) && ((mj == mj_inhand1 - 1) || (mj == mj_inhand0 + 1)))
						|| ((Math.abs(mj - mj_inhand0) == 1)
								&& (Math.abs(mj - mj_inhand1) == 1))) {
					i = gameOpt.Find_Chi(card, deskInfo);
					if (i < 2)
						ret = false;
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			mj_inhand0 = player.inHandMaJiong.get(0).getmjValueWithStyle();
			switch (isPeng) {
			case 1:
				// With one tile left, a peng on an equal card needs at least 2 matching unmarked
				// kou tiles.
				if (mj == mj_inhand0) {
					i = FindPeng(player, mj);
					if (i < 2)
						ret = false;
				}
				break;
			case 2:
				// With one tile, any tile within 2 of the card counts as a chi pattern, and
				// Find_Chi must again return at least 2.
				if ((mj_inhand0 == mj - 1) || (mj_inhand0 == mj + 1) || (mj_inhand0 == mj - 2) || (mj_inhand0 == mj + 2)) {
					i = gameOpt.Find_Chi(card, deskInfo);
					if (i < 2)
						ret = false;
				}
				break;
			default:
				break;
			}
			break;
		case 0:
			ret = false;
			break;
		default:
			ret = true;
			break;
		}

		return ret;
	}

	/**
	 * Handles a released button by id. An id of -1 means the button cannot be clicked.
	 * selectButton is cleared first, so the press is used once. The action cases check opt_flag,
	 * which stops a release after the options have closed.
	 */
	private void touchUpInButtons(short id) {
		
		Debugs.debug("Touch id :" + id);
		if (-1 == id) {
			Debugs.debug("点击的按钮处于不可点击状态");
			return;
		}

		short mj1, mj2, mj3, mj4;
		byte length, i;
		mj1 = 0;
		mj2 = 0;
		mj3 = 0;
		mj4 = 0;
		deskInfo.selectButton = -1;
		switch (id) {
		// Before deciding, it closes the options, stops the countdown, sets kouNum to 0 and asks
		// gameOpt.Find_Chi how many chi options exist.
		case 1:
			// 吃牌
			if (deskInfo.opt_flag == true) {
				deskInfo.opt_flag = false;
				deskInfo.canOutmj = false;
				myTimer.stopTimer();
				deskInfo.timer_flag = false;
				deskInfo.kouNum = 0;
				length = gameOpt.Find_Chi(deskInfo.outcard, deskInfo);
				Debugs.debug("调用吃牌函数返回的吃牌种类    :" + length);
				// With several options, the chooser opens with a 15-step countdown of eventType
				// 20. If that runs out, doEvent_step sends a pass.
				if (length > 1) {
					deskInfo.chi_flag = true;
					deskInfo.showTimer.draw = true;
					myTimer.time_step = 15;
					myTimer.eventType = 20;
					myTimer.startTimer();
					deskInfo.timer_flag = true;
				} else if (1 == length) {
					// With exactly one option, it sends the first drawn ShowChi directly. A break
					// ends the loop on that option, so i < size afterward.
					for (i = 0; i < deskInfo.showChi.size(); i++) {
						ShowChi tmpchi = deskInfo.showChi.get(i);
						if (tmpchi.draw) {
							// Each tile keeps its low 12 bits, and the upper bits are replaced by
							// one of two markers chosen by isChi. Every tile with isChi false adds
							// 1 to kouNum.
							mj1 = tmpchi.chi1.getmjValueWithStyle();
							mj1 = (short) (tmpchi.chi1.isChi ? ((mj1 & 0x0fff) | 0x2800)
									: ((mj1 & 0x0fff) | 0x2000));
							if (tmpchi.chi1.isChi == false)
								deskInfo.kouNum++;
							mj2 = tmpchi.chi2.getmjValueWithStyle();
							mj2 = (short) (tmpchi.chi2.isChi ? ((mj2 & 0x0fff) | 0x2800)
									: ((mj2 & 0x0fff) | 0x2000));
							if (tmpchi.chi2.isChi == false)
								deskInfo.kouNum++;

							mj3 = tmpchi.chi3.getmjValueWithStyle();
							mj3 = (short) (tmpchi.chi3.isChi ? ((mj3 & 0x0fff) | 0x2800)
									: ((mj3 & 0x0fff) | 0x2000));
							if (tmpchi.chi3.isChi == false)
								deskInfo.kouNum++;
							// The claimed out card always gets the non-isChi marker.
							mj4 = deskInfo.outcard.getmjValueWithStyle();
							mj4 = (short) ((mj4 & 0x0fff) | 0x2000);
							// Refuses the chi when inHandCount - kouNum + 1 <= 0. For example, 2
							// tiles in hand with 3 non-isChi tiles gives 0, so a tip shows and a
							// pass is sent instead.
							if ((deskInfo.players[0].inHandCount - deskInfo.kouNum + 1) <= 0) {
								drawTip.drawflag = false;
								deskInfo.tip = "你的手上没有牌了,不允许吃牌";
								deskInfo.color = Color.RED;
								deskInfo.size = 64.0f;
								drawTip.drawflag = true;
								listener.SendMsg(sendMsgGame
										.SendPassMsg((short) 0x7,
												deskInfo.players[0].serverseat));
							} else {
								Debugs.debug("吃牌消息1: mj1 = "
										+ tmpchi.chi1.getmjValueWithStyle()
										+ "  mj2 = "
										+ tmpchi.chi2.getmjValueWithStyle()
										+ " mj3 = "
										+ tmpchi.chi3.getmjValueWithStyle()
										+ " outcard = "
										+ deskInfo.outcard
												.getmjValueWithStyle());
								listener.SendMsg(sendMsgGame.SendChiMsg(
										(short) 0x7,
										deskInfo.players[0].serverseat,
										(byte) 4, mj1, mj2, mj3, mj4));
							}
							break;
						}
					}
					// Reaching the end without a break means no option was drawn, so a pass goes
					// out.
					if (deskInfo.showChi.size() == i) {
						Debugs.debug("出错，没有找到吃的牌,直接发过");
						listener.SendMsg(sendMsgGame.SendPassMsg(
								(short) 0x7, deskInfo.players[0].serverseat));
					}
				} else {
					Debugs.debug("出错,后台给用户发送了可吃操作码,客户端不能吃牌,直接发过");
					listener.SendMsg(sendMsgGame.SendPassMsg(
							(short) 0x7, deskInfo.players[0].serverseat));
				}
			}
			break;
		// A peng checks can_Peng on the out card. kouNum is set to 0 just before, and the hand
		// check and SendOptMsg7 then read whatever count deskInfo holds after can_Peng returns.
		case 2:
			// 碰牌
			if (deskInfo.opt_flag == true) {
				deskInfo.opt_flag = false;
				deskInfo.canOutmj = false;
				myTimer.stopTimer();
				deskInfo.timer_flag = false;
				deskInfo.kouNum = 0;
				if (gameOpt.can_Peng(deskInfo.outcard.getmjValueWithStyle(),
						deskInfo.players[0], deskInfo)) {
					// Refuses when inHandCount - kouNum <= 0, showing a tip and passing.
					if ((deskInfo.players[0].inHandCount - deskInfo.kouNum) <= 0) {
						drawTip.drawflag = false;
						deskInfo.tip = "你的手上没牌了,不允许碰牌";
						deskInfo.size = 64.0f;
						deskInfo.color = Color.RED;
						drawTip.drawflag = true;
						listener.SendMsg(sendMsgGame
								.SendPassMsg((short) 0x7,
										deskInfo.players[0].serverseat));
					} else {
						listener.SendMsg(sendMsgGame.SendOptMsg7((short) 0x7,
								deskInfo.players[0].serverseat, (byte) (8),
								deskInfo.outcard.getmjValueWithStyle(), deskInfo.kouNum));
					}
				} else {
					Debugs.debug("出错,后台给用户发送了可碰操作码,客户端不能碰牌,直接发过!");
					listener.SendMsg(sendMsgGame
							.SendPassMsg((short) 0x7,
									deskInfo.players[0].serverseat));
				}
			}

			break;
		// The hand count chooses the kind of gang. (inHandCount + kouCount - 2) % 3 != 0 means the
		// tile has not just been drawn (13 tiles gives 11 % 3 = 2), so a gang on the out card is
		// checked. Otherwise (14 gives 0), Find_Gang lists gangs from the hand.
		case 3:
			// 杠牌
			if (deskInfo.opt_flag == true) {
				deskInfo.opt_flag = false;
				deskInfo.canOutmj = false;
				myTimer.stopTimer();
				deskInfo.timer_flag = false;
				if (((deskInfo.players[0].inHandCount + deskInfo.players[0].kouCount - 2) % 3) != 0) {
					if (gameOpt.can_MingGang(
							deskInfo.outcard.getmjValueWithStyle(),
							deskInfo.players[0], deskInfo)) {
						
						listener
								.SendMsg(sendMsgGame.SendOptMsg7((short) 0x7,
										deskInfo.players[0].serverseat,
										(byte) (16), deskInfo.outcard.getmjValueWithStyle(),deskInfo.kouNum));
					} else {
						Debugs.debug("出错,后台给用户发送了可杠操作码,客户端不能杠牌,直接发过!");
						listener.SendMsg(sendMsgGame
								.SendPassMsg((short) 0x7,
										deskInfo.players[0].serverseat));
					}
				} else {
					// More than one gang opens the chooser with a 15-step, eventType 30 countdown.
					length = gameOpt.Find_Gang(deskInfo);
					Debugs.debug("可以杠牌的方式有：" + length);
					if (length > 1) {
						deskInfo.showGang.draw = true;
						deskInfo.gang_flag = true;
						deskInfo.showTimer.draw = true;
						myTimer.time_step = 15;
						myTimer.eventType = 30;
						myTimer.startTimer();
						deskInfo.timer_flag = true;
					} else {
						// With one or no reported gang, the chooser still opens when the first
						// entry is drawn. Otherwise the first drawn entry is sent directly.
						if (deskInfo.showGang.gang.get(0).draw) {
							deskInfo.showGang.draw = true;
							deskInfo.gang_flag = true;
							deskInfo.showTimer.draw = true;
							myTimer.time_step = 15;
							myTimer.eventType = 30;
							myTimer.startTimer();
							deskInfo.timer_flag = true;
						} else {
							for (i = 0; i < deskInfo.showGang.gang
									.size(); i++) {
								if (deskInfo.showGang.gang.get(i).draw) {
									listener.SendMsg(sendMsgGame
											.SendOptMsg7(
													(short) 0x7,
													deskInfo.players[0].serverseat,
													deskInfo.showGang.gang
															.get(i).gang_type,
													deskInfo.showGang.gang
															.get(i)
															.getmjValueWithStyle(),
													deskInfo.kouNum));
									break;
								}
							}
							// When no entry is drawn, nothing is sent. The countdown restarts as
							// eventType 0 with canOutmj set, so the player can still discard, or
							// the timer discards for them.
							if (deskInfo.showGang.gang.size() == i) {
								Debugs.debug("出错，没有找到要杠的牌,直接发过");
								deskInfo.showTimer.draw = true;
								myTimer.time_step = 15;
								myTimer.eventType = 0;
								myTimer.startTimer();
								deskInfo.timer_flag = true;
								deskInfo.canOutmj = true;
							}
						}
					}
				}
			}
			break;
		// The pass stops the countdown only when the player cannot discard. On the player's own
		// turn the timer keeps running, so expiry can still discard the last tile.
		case 5:
			// 过牌
			if (deskInfo.opt_flag == true) {
				deskInfo.opt_flag = false;
				listener.SendMsg(sendMsgGame.SendPassMsg((short) 0x7,
						deskInfo.players[0].serverseat));
				if (!deskInfo.canOutmj) {
					myTimer.stopTimer();
					deskInfo.timer_flag = false;
				}
			}
			break;
		case 18:
		case 4:
			// 胡牌
			if (deskInfo.opt_flag == true) {
				// iszhahu picks the branch. 1 sends the hu message. 2 sends a pass only when the
				// tile has not just been drawn, and otherwise just shows the tip. 3 shows the tip
				// only. Other values do nothing but the state change below.
				if (1 == deskInfo.iszhahu) {
					deskInfo.opt_flag = false;
					deskInfo.canOutmj = false;
					myTimer.stopTimer();
					deskInfo.timer_flag = false;
					listener.SendMsg(sendMsgGame.SendHuMsg((short) 0x7,
							deskInfo.players[0].serverseat, (short) 0x0080));
				} else if (2 == deskInfo.iszhahu) {// 番数不够
					// 13 tiles gives (13 - 2) % 3 = 2 and takes this branch, while 14 tiles gives
					// 0 and keeps the options open with only the tip.
					if (((deskInfo.players[0].inHandCount + deskInfo.players[0].kouCount - 2) % 3) != 0) {// 不是摸牌
						deskInfo.opt_flag = false;
						deskInfo.canOutmj = false;
						myTimer.stopTimer();
						deskInfo.timer_flag = false;
						deskInfo.tip = "您的番数不够,不能胡牌";
						deskInfo.color = Color.RED;
						deskInfo.size = 32.0f;
						drawTip.drawflag = true;
						listener.SendMsg(sendMsgGame
								.SendPassMsg((short) 0x7,
										deskInfo.players[0].serverseat));
					} else {
						deskInfo.tip = "您的番数不够,不能胡牌";
						deskInfo.color = Color.RED;
						deskInfo.size = 32.0f;
						drawTip.drawflag = true;
					}
				} else {
					if (3 == deskInfo.iszhahu) {// 番数不够
						deskInfo.tip = "您的番数不够,不能胡牌";
						deskInfo.color = Color.RED;
						deskInfo.size = 32.0f;
						drawTip.drawflag = true;
					}
				}
				// State 2 makes touchDownInButton stop at this button without selecting it, so it
				// cannot be pressed again until something resets its state.
				deskInfo.huButton.setState((byte) 2);
			}
			break;
		// The begin button sends the ready message, hides begin and back, starts the wait tip with
		// its dot counter at 0, and shows the local ready marker.
		case 6:
			// 开始游戏按钮
			if (deskInfo.beginButton.getVisible()) {
				deskInfo.opt_flag = false;
				// 当前倒计时停止
				myTimer.stopTimer();
				deskInfo.timer_flag = false;
				listener.SendMsg(sendMsgGame.SendBeginGame((short) 0x0010,
						deskInfo.players[0].serverseat, (byte) 1));
				deskInfo.begin_flag = false;
				deskInfo.beginButton.setVisible(false);
				deskInfo.backButton.setVisible(false);
				deskInfo.wait_flag = true;
				waitDotsFrame = 0;
				deskInfo.ready[0].draw = true;
			}
			break;
		case 7:
			// 在玩一局按钮
			if (deskInfo.continueButton.getVisible()) {
				deskInfo.opt_flag = false;
				// 当前倒计时停止
				myTimer.stopTimer();
				deskInfo.timer_flag = false;
				// The state is reinitialised and the ready message sent only outside a game. The
				// 30 ms sleep between them blocks the thread handling the touch.
				if (!deskInfo.isGameing) {
					deskInfo.reInit(gameMap);
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					listener.SendMsg(sendMsgGame.SendBeginGame((short) 0x0010,
							deskInfo.players[0].serverseat, (byte) 1));
				}
				deskInfo.beginButton.setVisible(false);
				deskInfo.continueButton.setVisible(false);
				deskInfo.backButton.setVisible(false);
				deskInfo.continue_flag = false;
				// another_flag selects the second wait tip in onDraw. Setting eventType to 0 stops
				// a pending expiry from restarting the game again.
				deskInfo.another_flag = true;
				waitDotsFrame = 0;
				myTimer.eventType = 0;
				deskInfo.ready[0].draw = true;
			}
			break;
		// The back button's state is reset before the host is told, so it is not left showing as
		// pressed.
		case 19:
			// 返回按钮
			deskInfo.backButton.setState((byte) 0);
			listener.BackButton();
			break;
		// 扣牌
		case 0x08:
			// Continues only while the options are open or an earlier selection left kouNum above
			// 0. Otherwise a stray release does nothing.
			if (!deskInfo.opt_flag && deskInfo.kouNum <= 0)
				return;
			deskInfo.kouNum = 0;
			deskInfo.opt_flag = false;
			deskInfo.kouButton.setVisible(false);
			deskInfo.mingButton.setVisible(false);
			deskInfo.fangqiButton.setVisible(false);
			deskInfo.showTimer.draw = false;
			myTimer.stopTimer();
			deskInfo.timer_flag = false;
			// Collects the values of up to four tiles marked isKou, but kouPaiCardNum counts every
			// marked tile. For example, 5 marked tiles store 4 values and count 5.
			byte kouPaiCardNum = 0;
			short mj_value, mj[] = { 0, 0, 0, 0 };
			for (i = 0; i < deskInfo.players[0].inHandCount; i++) {
				mj_value = deskInfo.players[0].inHandMaJiong.get(i)
						.getmjValueWithStyle();
				if (deskInfo.players[0].inHandMaJiong.get(i).isKou
						&& mj_value != 0) {
					if (kouPaiCardNum < mj.length)
						mj[kouPaiCardNum] = mj_value;
					kouPaiCardNum++;
				}
			}

			Debugs.debug("TouchUpInButton kouPaiCardNum:" + kouPaiCardNum
					+ "canKouCardNum = " + deskInfo.canKouCardNum);
			Debugs.debug("TouchUpInButton mj[0]:" + mj[0] + "mj[1]:" + mj[1]
					+ "mj[2]" + mj[2] + "mj[3]:" + mj[3]);
			// A count within canKouCardNum sends the stored values and the count, when at least
			// one tile is marked, and records it in kouNum. A count above the limit sends an empty
			// message and sets kouNum to 0.
			if (kouPaiCardNum <= deskInfo.canKouCardNum) {
				if (kouPaiCardNum > 0) {
					listener.SendMsg(sendMsgGame.SendKouCardMsg((short) 0x0001,
							deskInfo.players[0].serverseat, mj[0], mj[1], mj[2],
							mj[3], kouPaiCardNum, (short) 0x79));
					deskInfo.kouNum = kouPaiCardNum;
				}
				// The selection sound plays only while seatKou is below 5.
				if (deskInfo.seatKou < 5)
					selectSound((byte) 0, (short) 0, (short) 0x0001);
			} else {
				listener.SendMsg(sendMsgGame.SendKouCardMsg((short) 0x0001,
						deskInfo.players[0].serverseat, (short) 0, (short) 0,
						(short) 0, (short) 0, (byte) 0, (short) 0));
				deskInfo.kouNum = 0;
			}

			resetMaJiong();
			break;
		// Collects the marked tiles like case 8, and also builds the mingfeng bitmask from tiles
		// whose second nibble is 1.
		case 9:
			// 明风
			if (!deskInfo.opt_flag && deskInfo.kouNum <= 0)
				return;
			deskInfo.opt_flag = false;
			deskInfo.kouNum = 0;
			deskInfo.showTimer.draw = false;
			myTimer.stopTimer();
			deskInfo.timer_flag = false;
			deskInfo.kouButton.setVisible(false);
			deskInfo.mingButton.setVisible(false);
			deskInfo.fangqiButton.setVisible(false);
			byte mingPaiCardNum = 0;
			short ming_mj_value, mj_kou[] = { 0, 0, 0, 0 }, mask;
			mask = 0x0000;
			short mingfeng = 0;
			for (i = 0; i < deskInfo.players[0].inHandCount; i++) {
				ming_mj_value = deskInfo.players[0].inHandMaJiong.get(i)
						.getmjValueWithStyle();
				if (deskInfo.players[0].inHandMaJiong.get(i).isKou
						&& ming_mj_value != 0) {
					if (mingPaiCardNum < mj_kou.length)
						mj_kou[mingPaiCardNum] = ming_mj_value;
					mingPaiCardNum++;
					// 风牌: 同一张风牌选了两次则不算明风
					if (1 == ((ming_mj_value >> 4) & 0x000f)) {
						// Each such tile sets bit 2^(low nibble - 1). A bit already present goes
						// into mask. For example, low nibbles 2, 2 and 3 give mingfeng 6 and mask
						// 2, so 4 is sent.
						short mj_value_bin = (short) Math
								.pow(2, (ming_mj_value & 0x000f) - 1);
						if (mj_value_bin == (mingfeng & mj_value_bin))
							mask |= mj_value_bin;
						mingfeng = (short) (mingfeng | mj_value_bin);
					}
				}
			}
			// Removes every bit chosen twice or more, so only single picks stay in mingfeng.
			mingfeng = (short) (mingfeng & ~mask);
			Debugs.debug(
					"TouchUpInButton kouPaiCardNum:" + mingPaiCardNum);
			Debugs.debug("TouchUpInButton mj[0]:" + mj_kou[0] + "mj[1]:"
					+ mj_kou[1] + "mj[2]" + mj_kou[2] + "mj[3]:" + mj_kou[3]
					+ "mingfeng = " + mingfeng);
			// Sends only when 1 to canKouCardNum tiles are marked. The count argument is the
			// constant 4, while kouNum records mingPaiCardNum.
			if (mingPaiCardNum > 0 && mingPaiCardNum <= deskInfo.canKouCardNum) {
				listener.SendMsg(sendMsgGame.SendKouCardMsg((short) 0x0001,
						deskInfo.players[0].serverseat, mj_kou[0], mj_kou[1], mj_kou[2],
						mj_kou[3], (byte) 4, mingfeng));
				deskInfo.kouNum = mingPaiCardNum;
				selectSound((byte) 0, (short) 0, (short) 0x0002);
			} else {
				deskInfo.kouNum = 0;
				Debugs.debug("出错  没有选择明风,就直接点明风!");
			}
			resetMaJiong();
			break;
		// Gives up the choice: it closes the three buttons and the countdown and sends an empty
		// kou message with count 0.
		case 16:
			// 放弃
			if (!deskInfo.opt_flag && deskInfo.kouNum <= 0)
				return;
			deskInfo.opt_flag = false;
			deskInfo.kouNum = 0;
			deskInfo.showTimer.draw = false;
			myTimer.stopTimer();
			deskInfo.timer_flag = false;
			deskInfo.kouButton.setVisible(false);
			deskInfo.mingButton.setVisible(false);
			deskInfo.fangqiButton.setVisible(false);
			listener.SendMsg(sendMsgGame.SendKouCardMsg((short) 0x0001,
					deskInfo.players[0].serverseat, (short) 0, (short) 0,
					(short) 0, (short) 0, (byte) 0, (short) 0));
			resetMaJiong();
			break;
		default:
			break;
		}
	}

	/**
	 * Behaves by phase. While seatKou is 5 to 12, touching a tile flips its isKou selection and
	 * raises or lowers it, unless the tile is already isKoued. From 13 on, the touched tile is
	 * raised and recorded for touchUpInMJ, and every other tile is lowered. Below 5, nothing
	 * happens.
	 */
	private void touchDownInMJ(float touchx, float touchy) {
		if (deskInfo.isFinish == true) {
			return;
		} else {
				if (deskInfo.seatKou < 13) {
					if (deskInfo.seatKou >= 5) {
						for (byte i = 0; i < deskInfo.players[0].inHandCount; i++) {
							if (gameOpt.touchInMj(deskInfo.players[0].inHandMaJiong
									.get(i), touchx, touchy)) {
								MaJiong mj;
								mj = deskInfo.players[0].inHandMaJiong.get(i);
								// Returns at an isKoued tile, so no later tile in the loop is
								// examined.
								if (mj.isKoued)
									return;
								if (mj.isKou == false) {
									mj.y = (short) (gameMap.player0_mj_inhand_top
											+ 6 - ConstVar.MJ_UP);
									mj.isKou = true;
								} else {
									mj.y = (short) (gameMap.player0_mj_inhand_top + 6);
									mj.isKou = false;
								}
							}
						}
					}
				} else {
					// 不在扣牌
					for (byte i = 0; i < deskInfo.players[0].inHandCount; i++) {
						// Records the touch-down y, the index and the time. touchUpInMJ measures
						// the swipe and the 4000 ms window from these values.
						if (gameOpt.touchInMj(deskInfo.players[0].inHandMaJiong
								.get(i), touchx, touchy)) {
							deskInfo.last_downy = (short) touchy;
							deskInfo.players[0].inHandMaJiong.get(i).y = (short) (gameMap.player0_mj_inhand_top + 6 - ConstVar.MJ_UP);
							deskInfo.last_touchmj_index = i;
							deskInfo.last_time = System.currentTimeMillis();
						} else {
							deskInfo.players[0].inHandMaJiong.get(i).y = (short) (gameMap.player0_mj_inhand_top + 6);
						}
					}
				}
				return;
		}
	}

	/**
	 * Selects the first drawn gang option under the touch. Reaching i == len means no hit, so the
	 * selection is cleared.
	 */
	private void touchDownInGang(float x, float y) {
		byte len;
		byte i;
		if (deskInfo.gang_flag) {
			len = (byte) deskInfo.showGang.gang.size();
			for (i = 0; i < len; i++) {
				if (deskInfo.showGang.gang.get(i).draw) {
					if (gameOpt.touchInMj(deskInfo.showGang.gang.get(i), x, y)) {
						deskInfo.selectGang = i;
						break;
					}
				}
			}
			if (i == len) {
				deskInfo.selectGang = -1;
			}
			Debugs.debug("selectGang = " + deskInfo.selectGang);
		} else
			deskInfo.selectGang = -1;
	}

	/**
	 * Moving off the chosen option cancels it, so the release sends nothing.
	 */
	private void touchMoveInGang(float x, float y) {
		MaJiong mj;
		mj = deskInfo.showGang.gang.get(deskInfo.selectGang);
		if (!gameOpt.touchInMj(mj, x, y)) {
			deskInfo.selectGang = -1;
		}
	}

	/**
	 * Sends the chosen option's gang_type and value, together with the current kouNum. Afterwards,
	 * rid and isGang are cleared on that option if both were set. The countdown stops and the
	 * chooser closes, so expiry cannot also send a pass.
	 */
	private void touchUpInGang() {
		Debugs.debug("touchUpInGang : gang_value = "
				+ deskInfo.showGang.gang.get(deskInfo.selectGang)
						.getmjValueWithStyle() + " gang_type = "
				+ deskInfo.showGang.gang.get(deskInfo.selectGang).gang_type);
		
		listener.SendMsg(sendMsgGame.SendOptMsg7(
				(short) 0x7,
				deskInfo.players[0].serverseat,
				deskInfo.showGang.gang.get(deskInfo.selectGang).gang_type,
				deskInfo.showGang.gang.get(deskInfo.selectGang).getmjValueWithStyle(),
				deskInfo.kouNum));
		if (deskInfo.showGang.gang.get(deskInfo.selectGang).isGang == true
				&& deskInfo.showGang.gang.get(deskInfo.selectGang).rid != 0) {
			deskInfo.showGang.gang.get(deskInfo.selectGang).rid = 0;
			deskInfo.showGang.gang.get(deskInfo.selectGang).isGang = false;
		}

		myTimer.stopTimer();
		deskInfo.timer_flag = false;
		myTimer.eventType = 0;
		deskInfo.selectGang = -1;
		deskInfo.showGang.draw = false;
		deskInfo.gang_flag = false;
	}

	/**
	 * Hit-tests each drawn chi option by its rectangle and keeps the first match. If none matches,
	 * selectChi returns to -1.
	 */
	private void touchDownInChi(float x, float y) {

		byte len, i;

		len = (byte) deskInfo.showChi.size();
		for (i = 0; i < len; i++) {
			if (deskInfo.showChi.get(i).draw) {
				ShowChi tmpchi = deskInfo.showChi.get(i);
				if (gameOpt.touchInChi(tmpchi.x, tmpchi.y, tmpchi.width, tmpchi.height, x, y)) {
					deskInfo.selectChi = i;
					break;
				}
			}
		}
		if (i == len) {
			deskInfo.selectChi = -1;
		}
		Debugs.debug("selectChi = " + deskInfo.selectChi);
	}

	/**
	 * Leaving the chosen option's rectangle cancels the selection.
	 */
	private void touchMoveInChi(float x, float y) {
		ShowChi tmpchi = deskInfo.showChi.get(deskInfo.selectChi);
		if (!gameOpt.touchInChi(tmpchi.x, tmpchi.y, tmpchi.width, tmpchi.height, x, y)) {
			deskInfo.selectChi = -1;
		}
	}

	/**
	 * Encodes the chosen option with the same marker rule as the single-option path of case 1. num
	 * counts the tiles whose isChi is false.
	 */
	private void touchUpInChi() {

		ShowChi tmpchi = deskInfo.showChi.get(deskInfo.selectChi);
		Debugs.debug("吃牌消息2: mj1 = "
				+ tmpchi.chi1.getmjValueWithStyle()
				+ "  mj2 = "
				+ tmpchi.chi2.getmjValueWithStyle()
				+ " mj3 = "
				+ tmpchi.chi3.getmjValueWithStyle());
		short mj1, mj2, mj3, mj4;
		short num = 0;
		mj1 = tmpchi.chi1.getmjValueWithStyle();
		mj1 = (short) (tmpchi.chi1.isChi ? ((mj1 & 0x0fff) | 0x2800)
				: ((mj1 & 0x0fff) | 0x2000));
		if (tmpchi.chi1.isChi == false)
			num = 1;
		mj2 = tmpchi.chi2.getmjValueWithStyle();
		mj2 = (short) (tmpchi.chi2.isChi ? ((mj2 & 0x0fff) | 0x2800)
				: ((mj2 & 0x0fff) | 0x2000));
		if (tmpchi.chi2.isChi == false)
			num++;
		mj3 = tmpchi.chi3.getmjValueWithStyle();
		mj3 = (short) (tmpchi.chi3.isChi ? ((mj3 & 0x0fff) | 0x2800)
				: ((mj3 & 0x0fff) | 0x2000));
		if (tmpchi.chi3.isChi == false)
			num++;
		mj4 = deskInfo.outcard.getmjValueWithStyle();
		mj4 = (short) ((mj4 & 0x0fff) | 0x2000);
		// Refuses when inHandCount - num + 1 <= 0. For example, chi1.isChi true and the other two
		// false gives num 2, so a hand of 1 tile gives 0 and is refused with a pass.
		if ((deskInfo.players[0].inHandCount - num + 1) <= 0) {
			drawTip.drawflag = false;
			deskInfo.tip = "你的手上没有牌了,不允许吃牌";
			deskInfo.color = Color.RED;
			deskInfo.size = 64.0f;
			drawTip.drawflag = true;
			listener.SendMsg(sendMsgGame
					.SendPassMsg((short) 0x7,
							deskInfo.players[0].serverseat));
		} else
			listener.SendMsg(sendMsgGame.SendChiMsg((short) 0x7,
					deskInfo.players[0].serverseat, (byte) 4, mj1, mj2, mj3,
					mj4));
		// 根据选择的吃牌，修改吃牌标识
		if (tmpchi.chi1.isChi == true) {
			// The message has already used these flags. After sending, rid and isChi are cleared
			// only on tiles that had both set.
			if (tmpchi.chi1.rid != 0) {
				tmpchi.chi1.rid = 0;
				tmpchi.chi1.isChi = false;
			}
		}
		if (tmpchi.chi2.isChi == true) {
			if (tmpchi.chi2.rid != 0) {
				tmpchi.chi2.rid = 0;
				tmpchi.chi2.isChi = false;
			}
		}
		if (tmpchi.chi3.isChi == true) {
			if (tmpchi.chi3.rid != 0) {
				tmpchi.chi3.rid = 0;
				tmpchi.chi3.isChi = false;
			}
		}
		// Stopping the countdown and clearing chi_flag keeps timer event 20 from sending a pass
		// after the chi.
		myTimer.stopTimer();
		deskInfo.timer_flag = false;
		myTimer.eventType = 0;
		deskInfo.chi_flag = false;
		deskInfo.selectChi = -1;
	}

	/**
	 * Skipped while action buttons or the rule board are showing, so the begin, continue and back
	 * buttons cannot be pressed under them.
	 */
	private void touchDownInButtonFor2(float x, float y) {
		if (deskInfo.opt_flag || deskInfo.rule_flag)
			return;
		Debugs.debug("touchDownInButtonFor2 Enter");
		if (drawZhanJi != null) {
			Debugs.debug("touchDownInButtonFor2 drawZhanJi.draw = "
					+ drawZhanJi.draw);
		}

		Debugs
				.debug("deskInfo.beginButton.getVisible() = "
						+ deskInfo.beginButton.getVisible());
		if (deskInfo.beginButton.getVisible()) {
			if (gameOpt.ControlInTouch(deskInfo.beginButton.getX(),
					deskInfo.beginButton.getY(), deskInfo.beginButton
							.getWidth(), deskInfo.beginButton.getHeight(), x,
					y)) {
				// Only an idle button (state 0) is pressed. Its list index is taken as getId() -
				// 1, and dealTouchUpEvent uses that index to find the id.
				if (deskInfo.beginButton.getState() == 0) {
					deskInfo.selectButton = (short) (deskInfo.beginButton
							.getId() - 1);
					deskInfo.beginButton
							.setState((byte) 1);
				}
			}
		}
		Debugs.debug("deskInfo.continueButton.getVisible() = "
				+ deskInfo.continueButton.getVisible());
		if (deskInfo.continueButton.getVisible()) {
			if (gameOpt.ControlInTouch(deskInfo.continueButton.getX(),
					deskInfo.continueButton.getY(), deskInfo.continueButton
							.getWidth(), deskInfo.continueButton.getHeight(),
					x, y)) {
				Debugs.debug("deskInfo.continueButton.getState() = "
						+ deskInfo.continueButton.getState());
				if (deskInfo.continueButton.getState() == 0) {
					deskInfo.selectButton = (short) (deskInfo.continueButton
							.getId() - 1);
					deskInfo.continueButton
							.setState((byte) 1);
				}
			}
		}

		Debugs.debug("deskInfo.backButton.getVisible() = "
				+ deskInfo.backButton.getVisible());
		if (deskInfo.backButton.getVisible()) {
			if (gameOpt.ControlInTouch(deskInfo.backButton.getX(),
					deskInfo.backButton.getY(),
					deskInfo.backButton.getWidth(),
					deskInfo.backButton.getHeight(), x, y)) {
				Debugs.debug("deskInfo.backButton.getState() = "
						+ deskInfo.backButton.getState());
				if (deskInfo.backButton.getState() == 0) {
					deskInfo.backButton.setState((byte) 1);
					// The back button records the fixed index 11 instead of deriving it from its
					// id.
					deskInfo.selectButton = 11;
				}
			}
		}
	}

	/**
	 * Scans the visible option buttons in list order and stops at the first one under the touch.
	 * State 2 stops the scan without selecting. State 0 selects the button and sets it to state 1.
	 * A button in state 1 lets the scan go on.
	 */
	private void touchDownInButton(float x, float y) {
		Debugs.debug("touchDownInButton Enter");

		if (deskInfo.opt_flag) {
			UIButton tmpbutton;
			short i, len = (short) deskInfo.buttons.size();
			for (i = 0; i < len; i++) {
				tmpbutton = deskInfo.buttons.get(i);
				Debugs.debug("visible = " + tmpbutton.getVisible() + 
						"state = " + tmpbutton.getState() + "x = " + tmpbutton.getX() + "y = " + 
						tmpbutton.getY() + "width = " + tmpbutton.getWidth() + "height = " + tmpbutton.getHeight() +
						"touchx = " + x + "touchy = " + y	+ "\n");
				if (tmpbutton.getVisible()) {
					if (gameOpt.ControlInTouch(tmpbutton.getX(), tmpbutton.getY(),tmpbutton.getWidth(), tmpbutton.getHeight(), x, y)) {
                        if(2 == tmpbutton.getState())
                        	break;
						else if (tmpbutton.getState() == 0) {
							deskInfo.selectButton = i;
							tmpbutton.setState((byte) 1);
							break;
						}
					}
				}
			}
			Debugs.debug("selectButton = " + deskInfo.selectButton);
		}
		else
			deskInfo.selectButton = -1;
	}

	/**
	 * Drags during play and during the 扣 selection. Touches above the hand are ignored in both
	 * phases.
	 */
	private void touchMoveInMJ(float touchx, float touchy) {
		if (deskInfo.isFinish == true)
			return;

		if (deskInfo.seatKou < 13) {

			// In the 扣 phase, every move event inside a tile flips that tile's isKou again, the
			// same way a touch down does.
			if (deskInfo.seatKou >= 5
					&& touchy > gameMap.player0_mj_inhand_top + 6
							- ConstVar.MJ_UP) {
				for (byte i = 0; i < deskInfo.players[0].inHandCount; i++) {
					if (gameOpt.touchInMj(deskInfo.players[0].inHandMaJiong
							.get(i), touchx, touchy)) {
						MaJiong mj;
						mj = deskInfo.players[0].inHandMaJiong.get(i);
						if (mj.isKoued)
							return;
						if (mj.isKou == false) {
							mj.y = (short) (gameMap.player0_mj_inhand_top
									+ 6 - ConstVar.MJ_UP);
							mj.isKou = true;
						} else {
							mj.y = (short) (gameMap.player0_mj_inhand_top + 6);
							mj.isKou = false;
						}
					}
				}
			}
		} else {
			// 不在扣牌
			if (touchy > gameMap.player0_mj_inhand_top + 6
					- ConstVar.MJ_UP) {
				for (byte i = 0; i < deskInfo.players[0].inHandCount; i++) {
					// In play, moving onto a different tile raises it and moves last_downy and
					// last_time to it, so the swipe distance is measured from where the finger
					// entered that tile.
					if (deskInfo.last_touchmj_index != i) {
						if (gameOpt.touchInMj(
								deskInfo.players[0].inHandMaJiong.get(i),
								touchx, touchy)) {
							deskInfo.players[0].inHandMaJiong.get(i).y = (short) (gameMap.player0_mj_inhand_top
									+ 6 - ConstVar.MJ_UP);

							deskInfo.last_downy = (short) touchy;
							deskInfo.last_touchmj_index = i;
							deskInfo.last_time = System.currentTimeMillis();
						} else {
							deskInfo.players[0].inHandMaJiong.get(i).y = (short) (gameMap.player0_mj_inhand_top + 6);
						}
					}
				}
			}
		}
	}

	/**
	 * Leaving the pressed button clears the selection and returns the button to state 0, so the
	 * release does nothing.
	 */
	private void touchMoveInButton(float x, float y) {
		Debugs.debug("selectButton 2= " + deskInfo.selectButton);
		if (-1 != deskInfo.selectButton) {
			UIButton tmpbutton = deskInfo.buttons.get(deskInfo.selectButton);
			if (tmpbutton != null) {
				if (!gameOpt.ControlInTouch(tmpbutton.getX(), tmpbutton.getY(),
						tmpbutton.getWidth(), tmpbutton.getHeight(), x, y)) {
					deskInfo.selectButton = -1;
					tmpbutton
							.setState((byte) 0);
				}
			}
		}
	}

	/**
	 * Dispatches a server message by msg.cmd. The low 4 bits of msg.seat carry a seat bit, and
	 * Tool.seatToindex maps it against players[0].serverseat to the players index used here.
	 * Exceptions are logged with the command number, and the rest of that message is dropped.
	 */
	public void DealMsg(MsgStyle msg) {
		short cmd = 0;
		try {
			byte clientSeat;
			cmd = msg.cmd;
			Debugs.debug("Game cmd = 0x" + Integer.toHexString(msg.cmd));
			switch (cmd) {
			case 0x0001:
				// 显示扣牌（对家和上家）

				deskInfo.seatKou++;
				// seatKou counts every 0x0001 message. The first 12 are handled only for the local
				// seat, and from the 13th on every seat's message is handled.
				if (deskInfo.seatKou > 12) {
					dealMsgGame.DealMsg1(msg, deskInfo, gameMap, gameWall,
							myTimer, gameOpt);
				} else if ((msg.seat & 0x0F) == deskInfo.players[0].serverseat) {
					dealMsgGame.DealMsg1(msg, deskInfo, gameMap, gameWall,
							myTimer, gameOpt);
				}

				break;
			case 0x0002:
				// 出牌消息
				deskInfo.direct_flag = -1;
				// Clears the pointer and places the card from the low byte of valueB. The sound id
				// is that byte for role 0, or the byte plus 0x300 otherwise. For example, card
				// 0x15 plays 0x315 for role 1.
				dealMsgGame.DealMsg2(msg, deskInfo);
				try {
					gameOpt.outCard((byte) (msg.seat & 0x0F),
							(short) (msg.valueB & 0xFF), deskInfo, gameMap);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Debugs
						.debug("role = "
								+ deskInfo.players[Tool.seatToindex(
										(byte) (msg.seat & 0x0F),
										deskInfo.players[0].serverseat)].role);
				if (deskInfo.players[Tool.seatToindex(
						(byte) (msg.seat & 0x0F),
						deskInfo.players[0].serverseat)].role == 0) {
					listener.PlaySound((short) (msg.valueB & 0xFF));
				} else {
					short soundindex = (short) ((msg.valueB & 0xFF) + (0x300));
					Debugs.debug("soundindexaaaa = " + soundindex);
					listener.PlaySound(soundindex);
				}
				break;
			case 0x0008:
				// 补摸牌
				byte serverSeat = (byte) ((msg.valueA>>24) & 0xFF);
				// 补牌标志, 8为扣牌
				byte isKouFlag = (byte)(((msg.valueB >>24) & 0xFF) % 16);
				// 旧牌
				short oldcard = (short)(((msg.valueB >>16) & 0xFF) % 16);
				// 摸牌
				short newcard = (short)(msg.valueB & 0xFF);
				// The server seat comes from the top byte of valueA. The flag is the top byte of
				// valueB mod 16, the old card is its third byte mod 16, and the new card is its
				// low byte. A flag of 8 takes the 扣 path, and any other value takes the bu path.
				byte seat = Tool.seatToindex((byte) (serverSeat & 0x0F),
						deskInfo.players[0].serverseat);
				Debugs.debug("补牌 8号指令 seat = " + seat + "isKouFlag = " + isKouFlag
						+ " oldcard = " + oldcard + " newcard = " + newcard);
				switch (isKouFlag) {
				case 8:
					gameOpt.showKouFanDao(deskInfo, seat, oldcard);
					gameOpt.jiepai_back(deskInfo);
					gameOpt.jiepai_kou(seat, deskInfo, newcard, gameMap);
					break;
				default:
					gameOpt.ShowHuaGang(deskInfo, seat, oldcard);
					gameOpt.jiepai_back(deskInfo);
					gameOpt.jiepai_bu(seat, deskInfo, oldcard, newcard, gameMap);
					break;
				}
				Debugs.debug("seat = "
						+ seat
						+ " card num = "
						+ (deskInfo.players[seat].inHandCount + deskInfo.players[seat].kouCount));
				// Only the local hand is re-sorted: a 13-tile total uses Sort, and any other total
				// uses Sort_New.
				if (deskInfo.players[0].serverseat == (serverSeat & 0x0F)) {
					if (13 == (deskInfo.players[0].inHandCount + deskInfo.players[0].kouCount)) {
						gameOpt.Sort(deskInfo.players[0]);
					} else {
						gameOpt.Sort_New(deskInfo.players[0]);
					}
				}
				// Calls the overload that takes gameOpt. oldcard is below 16 after the mod, so
				// that overload always sees style 0 and always shows a bubble with a sound.
				selectSound(seat, oldcard, gameOpt);
				break;
			case 0x0003:
				// 游戏开始
				if (null != deskInfo && !deskInfo.reinit_flag) {
					// reinit_flag is cleared when four 0x0009 results have arrived, so the next
					// game start reinitialises deskInfo only once.
					deskInfo.reInit(gameMap);
				}
				dealMsgGame.DealMsg3(msg, deskInfo);
				break;
			case 0x0004:
				dormer.draw_flag = false;
				dealMsgGame.DealMsg4(msg, deskInfo.players);

				// Records the server seat from msg.seat as seat_east. onDraw passes it with the
				// compass, and handoutMj maps it to the index dealing starts from.
				deskInfo.seat_east = (byte) (msg.seat & 0x0F);

				deskInfo.compass.draw = true;

				Debugs.debug("庄家座位号为: seat_east = " + deskInfo.seat_east);
				listener.StopBackgroundSound();
				if (deskInfo.isBackGround)
					listener.ShowNotice("游戏开始了...");
				break;
			case 0x0005:

				// Blocks this thread, polling every 20 ms, until handoutOver clears handout_flag.
				// The card is placed only after the deal animation has finished.
				while (deskInfo.handout_flag) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				jiepai((byte) (msg.seat & 0x0F), msg.valueB);
				break;
			case 0x0006:
				// Restarts the countdown from showTimer.count with eventType 0, so expiry discards
				// or passes for the player. The results button is enabled only when results
				// already exist.
				dealMsgGame.DealMsg6(msg, deskInfo, gameMap);
				// 设置战绩按钮状态
				if (drawZhanJi != null) {

					dormer.zhanjiButton.setState((byte) 0);

				} else {

					dormer.zhanjiButton
							.setState((byte) 2);

				}
				myTimer.time_step = deskInfo.showTimer.count;
				myTimer.eventType = 0;
				myTimer.startTimer();
				deskInfo.timer_flag = true;
				if (deskInfo.isBackGround
						&& (msg.seat & 0x0F) == deskInfo.players[0].serverseat)
					listener.ShowNotice("轮到您操作了...");

				break;
			case 0x0007:

				// Places the shown tiles, then plays the sound for type valueA >> 16 and card
				// valueB & 0xFFF, using the selectSound overload that switches on type.
				gameOpt.daoPu(
						Tool.seatToindex((byte) (msg.seat & 0x0F),
								deskInfo.players[0].serverseat), msg.valueA,
						msg.valueB, msg.arr[1], gameMap, deskInfo,
						(byte) (msg.seat & 0x0F));

				selectSound(
						Tool.seatToindex((byte) (msg.seat & 0x0F),
								deskInfo.players[0].serverseat),
						(short) (msg.valueB & 0xFFF), (short) (msg.valueA >> 16));

				break;
			// Each seat sends one result message. drawZhanJi is rebuilt unless initZhanJiFlag is
			// still set from this round. The fourth message (score_count 4) finishes the round,
			// copies names and coins, refreshes the 4 by 27 Gang table from ConstVar and resets
			// the counters.
			case 0x0009:
				deskInfo.isGameing = false;
				deskInfo.direct_flag = -1;
				deskInfo.timeoutCount = 0;
				deskInfo.isFinish = true;
				dormer.tuoguan_flag = false;
				if ((msg.seat & 0x0F) == deskInfo.players[0].serverseat) {
					gameOpt.jiepai_front(deskInfo);
				}

				if (!deskInfo.initZhanJiFlag && drawZhanJi != null) {

					drawZhanJi.draw = false;
					drawZhanJi.releaseMem();
					drawZhanJi = null;
				}
				Debugs.debug("发送胡牌算分9号指令");
				if (drawZhanJi == null) {
					drawZhanJi = new DrawZhanJi(context, gameMap, deskInfo,
							deskInfo.players[0].serverseat);

					deskInfo.initZhanJiFlag = true;
				}

				deskInfo.score_count++;
				dealMsgGame.DealMsg9(
						msg,
						drawZhanJi.zhanji[Tool.seatToindex(
								(byte) (msg.seat & 0x0F),
								deskInfo.players[0].serverseat)]);
				if (4 == deskInfo.score_count) {
					// All four totals being zero marks a round without payment, and only then is
					// the display requested from this command. Otherwise, the display comes from
					// command 17.
					if (drawZhanJi.zhanji[0].totalmoney == 0
							&& drawZhanJi.zhanji[1].totalmoney == 0
							&& drawZhanJi.zhanji[2].totalmoney == 0
							&& drawZhanJi.zhanji[3].totalmoney == 0) {// 荒庄

						drawZhanJi.draw = true;
						drawZhanJi.huangzhuang = true;
						drawZhanJi.isUpdate = 1;
						deskInfo.newGameFlag = true;
						if (deskInfo.isBackGround)
							listener.ShowNotice("游戏结束了...");
					}

					drawZhanJi.mutiple = deskInfo.curmutiple;
					for (int i = 0; i < 4; i++) {

						drawZhanJi.zhanji[i].name = deskInfo.players[i].nickname;
						drawZhanJi.zhanji[i].startMoney = deskInfo.players[i].coin;
					}
					for (byte i = 0; i < 4; i++) {
						for (byte j = 0; j < 27; j++) {
							deskInfo.Gang[i][j] = ConstVar.Gang[i][j];
						}
					}
					deskInfo.score_count = 0;
					deskInfo.reinit_flag = false;
				}
				break;
			case 0x000E:
				break;
			case 0x000F:
				Debugs.debug("15号指令");
				clientSeat = Tool.seatToindex((byte) (msg.seat & 0x0f),
						deskInfo.players[0].serverseat);
				// The 4 by 15 array is allocated on first use and then kept for later rounds.
				if (deskInfo.daopumj == null) {
					deskInfo.daopumj = new short[4][15];
				}
				gameOpt.showLeftMJ(clientSeat, msg.valueA, msg.valueB, deskInfo,
						deskInfo.mjname, deskInfo.mjpre, gameMap);
				break;
			case 16:
				dealMsgGame.DealMsg16(msg, deskInfo.players, deskInfo);
				break;
			// Each seat sends one detail message. A positive arr[42] replaces gang_value, and
			// deFen is added to that player's coin. This needs drawZhanJi from 0x0009; if it is
			// missing, the exception is logged. The fourth message shows the results and resets
			// the count.
			case 17:
				// 胡牌详细信息
				Debugs.debug("发送胡牌详细信息17号指令");
				deskInfo.result_count++;
				Debugs.debug("deskInfo.result_count11111 = " + deskInfo.result_count);
				clientSeat = Tool.seatToindex((byte) (msg.seat & 0x0F),
						deskInfo.players[0].serverseat);
				if (msg.arr[42] > 0) {
					drawZhanJi.gang_value = msg.arr[42];
				}
				drawZhanJi.deskInfo = deskInfo;
				dealMsgGame.DealMsg17(msg, drawZhanJi.zhanji[clientSeat]);
				deskInfo.players[clientSeat].coin += drawZhanJi.zhanji[clientSeat].deFen;
				if (4 == deskInfo.result_count) {
					Debugs.debug("result_count222 = " + deskInfo.result_count);
					drawZhanJi.draw = true;
					drawZhanJi.isUpdate = 1;
					deskInfo.newGameFlag = true;
					deskInfo.opt_flag = false;
					deskInfo.result_count = 0;
					dormer.zhanjiButton.setState((byte) 0);
					if (deskInfo.isBackGround)
						listener.ShowNotice("游戏结束了...");
				}
				break;
			case 19:
				// 聊天消息
				// 自定义消息
				Debugs.debug("收到聊天消息 seat=" + (msg.seat & 0x0F)
						+ "value(0)=" + (msg.valueA >> 16) + " value(3)="
						+ ((msg.valueB >> 16) & 0xFF) + " valueB="
						+ msg.valueB);
				String chatText;
				// Server seat 0 always carries free text. Other seats with valueA >> 16 equal to 1
				// or 2 carry a 1-based phrase index in the low byte of valueB: 1 selects
				// CHATMSG1[0]. Free text is read up to its terminator within 200 bytes.
				if (0 != (msg.seat & 0x0F)) {
					if ((msg.valueA >> 16) == 1 || (msg.valueA >> 16) == 2) {
						chatText = ConstVar.CHATMSG1[((msg.valueB) & 0xFF) - 1];
						Debugs.debug("收到聊天消息:短语消息为" + chatText);
					} else {
						chatText = Tool.byteArrayToString(msg.arr, 0,
								Tool.Strlen(msg.arr, 0, 200));
					}
				} else {
					chatText = Tool.byteArrayToString(msg.arr, 0,
							Tool.Strlen(msg.arr, 0, 200));
					Debugs.debug("收到聊天消息:自定义消息为"
							+ chatText);
				}

				Debugs.debug("收到聊天消息:消息为"
						+ Tool.byteArrayToString(msg.arr, 0,
								Tool.Strlen(msg.arr, 0, 200)));
				byte st = (byte) (msg.seat & 0x0F);
				byte chatseat = Tool.seatToindex(st, deskInfo.players[0].serverseat);
				Debugs.debug("收到聊天消息:座位号为 st = " + st + "  chatseat=" + chatseat);
				// The toast shows only for single-bit seats 1, 2, 4 and 8. The local index chooses
				// which of the four gameMap positions it appears at.
				if (st == 0x01 || st == 0x02 || st == 0x04 || st == 0x08) {// 庄家，上家，对家和下家都显示
					dormer.chatStr = chatText.trim();
					Debugs.debug("收到聊天消息:显示的聊天消息为 " + dormer.chatStr.trim());
					dormer.curtime_chat = System.currentTimeMillis();
					dormer.chattoast_flag = true;
					switch (chatseat) {
					case 0:
						dormer.chatToast.x = gameMap.player0_chattoast_left;
						dormer.chatToast.y = gameMap.player0_chattoast_top;
						break;
					case 1:
						dormer.chatToast.x = gameMap.player1_chattoast_left;
						dormer.chatToast.y = gameMap.player1_chattoast_top;
						break;
					case 2:
						dormer.chatToast.x = gameMap.player2_chattoast_left;
						dormer.chatToast.y = gameMap.player2_chattoast_top;
						break;
					case 3:
						dormer.chatToast.x = gameMap.player3_chattoast_left;
						dormer.chatToast.y = gameMap.player3_chattoast_top;
						break;
					default:
						break;
					}
				}
				break;
			case 20:
				// 倍数信息
				if(deskInfo.mutiple == null)
						deskInfo.mutiple = new int[4];
				// Seats are remapped only when the local serverseat is nonzero. The multiplier
				// array is allocated once, before DealMsg20 fills it.
				if(deskInfo.players[0].serverseat != 0){
					gameOpt.mapServerSeatToClientSeat(deskInfo.players);
				}
				dealMsgGame.DealMsg20(msg, deskInfo.players, deskInfo);
				break;
			case 21:
				// 清除玩家
				// 清除玩家角色
				dealMsgGame.DealMsg21(msg, deskInfo);
				drawTip.drawflag = true;
				Debugs.debug("清除玩家21号指令");
				break;
			case 22:
				// 广播用户退出游戏
				dealMsgGame.DealMsg22(msg, deskInfo);
				Debugs.debug("发送玩家退出22号指令");
				break;
			case 23:
				// 广播玩家点击OK按钮
				dealMsgGame.DealMsg23(msg, deskInfo);
				Debugs.debug("广播玩家点击OK按钮23号指令");
				break;
			case 0x5b:
				dealMsgGame.DealMsg91(msg, deskInfo);
				Debugs.debug("金币变化91号指令");
				break;
			case 0x5c:
				dealMsgGame.DealMsg92(msg, deskInfo);
				Debugs.debug("金币变化92号指令");
				break;
			case 851:
				dealMsgGame.DealMsg353(msg, deskInfo);
				break;
			default:
				Debugs.debug("收到未定义的指令，指令号为cmd = " + cmd);
				break;
			}
		} catch (Exception err) {
			Debugs.debug("Exception in desk dealmsg err:" + err.toString()
					+ " cmd = " + cmd);
		}
	}

	/**
	 * Intentionally empty. Only doEvent_step and doReduceTimer respond to the timer.
	 */
	@Override
	public void doEvent_around(byte type) {
		
	}

	/**
	 * Acts only while timer_flag is set, so a countdown stopped by a touch does nothing here. It
	 * clears every selection, then sends the default move for eventType, and finally hides and
	 * stops the countdown.
	 */
	@Override
	public void doEvent_step(byte type) {
		try {
			Debugs.debug("计时器超时! type = " + (type));
			if (deskInfo.timer_flag) {
				deskInfo.selectButton = -1;
				deskInfo.selectGang = -1;
				deskInfo.selectChi = -1;
				deskInfo.last_touchmj_index = -1;
				switch (type) {
				case 0:

					deskInfo.opt_flag = false;
					// Type 0: on the player's own turn, it sends a pass and then discards the last
					// hand tile. For example, with 14 tiles it discards inHandMaJiong[13].
					// Otherwise it only passes.
					if (deskInfo.canOutmj
							&& (deskInfo.players[0].inHandCount + deskInfo.players[0].kouCount - 2) % 3 == 0) {
						listener.SendMsg(sendMsgGame.SendPassMsg(
								(short) 0x7, deskInfo.players[0].serverseat));
						deskInfo.outmj_index = (byte)(deskInfo.players[0].inHandCount - 1);
						listener.SendMsg(sendMsgGame.SendOutCardMsg((short) 0x2,
								deskInfo.players[0].serverseat,
								deskInfo.players[0].inHandMaJiong.get(
										deskInfo.players[0].inHandCount-1)
										.getmjValueWithStyle()));
						deskInfo.canOutmj = false;
					} else
						listener.SendMsg(sendMsgGame.SendPassMsg(
								(short) 0x7, deskInfo.players[0].serverseat));
					// Each timeout that plays for the user adds 1 to timeoutCount. When it passes 1, onDraw
					// shows the cancel-auto button, and any touch sets it back to 0.
					setF1(true);

					break;
				case 10:
					// Type 10 restarts the game the same way the continue button does, including
					// the 30 ms sleep. It does not count as a timeout for setF1.
					deskInfo.reInit(gameMap);
					Thread.sleep(30);
					listener.SendMsg(sendMsgGame.SendBeginGame((short) 0x0010,
							deskInfo.players[0].serverseat, (byte) 1));
					deskInfo.beginButton.setVisible(false);
					deskInfo.continueButton.setVisible(false);
					deskInfo.backButton.setVisible(false);
					deskInfo.continue_flag = false;
					deskInfo.another_flag = true;
					waitDotsFrame = 0;
					break;
				case 40:
					deskInfo.kouButton.setVisible(false);
					deskInfo.mingButton.setVisible(false);
					deskInfo.fangqiButton.setVisible(false);
					deskInfo.opt_flag = false;

					// Type 40 sends an empty 扣 message only when no count has been recorded yet in
					// kouNum.
					if (deskInfo.kouNum <= 0)
						listener.SendMsg(sendMsgGame.SendKouCardMsg(
								(short) 0x0001, deskInfo.players[0].serverseat,
								(short) 0, (short) 0, (short) 0, (short) 0,
								(byte) 0, (short) 0));
					break;
				case 30:
					// Type 30: on the player's own turn (14 tiles gives 12 % 3 = 0), it passes and
					// discards the last tile. Otherwise it passes and closes the gang chooser.
					if (((deskInfo.players[0].inHandCount + deskInfo.players[0].kouCount - 2) % 3) == 0) {
						listener.SendMsg(sendMsgGame.SendPassMsg(
								(short) 0x7, deskInfo.players[0].serverseat));
						listener.SendMsg(sendMsgGame.SendOutCardMsg(
								(short) 0x2,
								deskInfo.players[0].serverseat,
								deskInfo.players[0].inHandMaJiong.get(
										deskInfo.players[0].inHandCount - 1)
										.getmjValueWithStyle()));

					} else {
						listener.SendMsg(sendMsgGame.SendPassMsg(
								(short) 0x7, deskInfo.players[0].serverseat));
					}
					deskInfo.gang_flag = false;
					deskInfo.selectGang = -1;
					setF1(true);
					break;
				// Type 20 refuses the chi with a pass and closes the chooser.
				case 20:
					listener.SendMsg(sendMsgGame.SendPassMsg(
							(short) 0x7, deskInfo.players[0].serverseat));
					deskInfo.chi_flag = false;
					deskInfo.selectChi = -1;
					setF1(true);
					break;
				default:
					break;
				}
				deskInfo.showTimer.draw = false;
				myTimer.eventType = 0;
				deskInfo.timer_flag = false;
				myTimer.stopTimer();
			}
		} catch (Exception err) {
			
			Debugs.debug("Exception in desk doEvent_step err:" + err.toString());
		}
	}

	private void setF1(boolean flag) {
		// Caps the timeout counter. At 0x7F it restarts from 1, so a true call then gives 2 and
		// the auto-play state stays on (timeoutCount > 1).
		if (0x7F == deskInfo.timeoutCount) {
			deskInfo.timeoutCount = 1;
		}
		if (flag) {
			deskInfo.timeoutCount++;
		} else {
			deskInfo.timeoutCount = 0;
		}
	}

	/**
	 * Updates the shown count on each tick. For eventType 10, the display is count - 2, clamped at
	 * 0, with a tick sound while it is positive and count is below 7. For example, count 6 shows 4
	 * with a sound, and count 2 shows 0 in silence. This matches time_step 22 against the 20
	 * shown.
	 */
	@Override
	public void doReduceTimer(byte count) {
		try {
			if ((deskInfo == null) || (!deskInfo.timer_flag))
				return;
			if (10 == myTimer.eventType) {
				deskInfo.showTimer.count = (byte) (count - 2);
				if (deskInfo.showTimer.count > 0) {
					if (count < 7) {
						listener.PlaySound((short) 0x0122);
					}
				} else {
					deskInfo.showTimer.count = 0;
				}
				return;
			}
			// Other countdowns show the raw count and tick once it drops below 5.
			deskInfo.showTimer.count = count;
			if(count < 5){
				listener.PlaySound((short)0x0122);
			}
		} catch (Exception err) {
			Debugs.debug("Exception in desk doReduceTimer  err:" + err.toString());
		}
	}

	/**
	 * Intentionally empty. This class keeps no per-loop timer work.
	 */
	@Override
	public void doLooperEvent() {

	}

	/**
	 * Switches on type. seat arrives as 15 minus a seat bitmask, so 15 - seat recovers the bits.
	 * For example, 13 gives bit 2.
	 */
	@Override
	public void userQuit(byte type, byte seat) {
		byte seatindex;
		if (1 == type) {
			Debugs.debug("询问游戏是否开始");
			String tips = "";
			seatindex = Tool.seatToindex((byte) (15 - seat),
					deskInfo.players[0].serverseat);
			Debugs.debug("userQuit seatindex = " + seatindex + " seat = " + seat);
			// For type 1, the names are collected only when the first bit maps to a seat other
			// than the local one. The other three players are hidden either way.
			if (0 != seatindex) {
				byte j = 1;
				// j walks the bits 1, 2, 4 and 8. Each set bit adds that player's nickname and a
				// comma to the tip.
				byte bit = (byte) ((15 - seat) & 0x0F);

				// All four seat bits are checked. Each set bit adds that player's nickname to the
				// tip.
				for (byte i = 0; i < 4; i++) {
					if ((bit & j) > 0) {
						seatindex = Tool.seatToindex((byte) j,
								deskInfo.players[0].serverseat);
						tips += deskInfo.players[seatindex].nickname + ",";
					}
					j *= 2;
				}
			}

			deskInfo.tip = ("用户" + tips + "退出了游戏");
			deskInfo.color = Color.WHITE;
			deskInfo.size = 32.0f;
			for (byte i = 1; i < 4; i++) {
				deskInfo.players[i].draw = false;
			}
			drawTip.drawflag = true;
		} else if (2 == type) {
			String tips = " ";
			byte noMoneySeat = (byte) ((15 - seat) & 0x0F);
			Debugs.debug("noMoneySeat = " + noMoneySeat);
			// For type 2, if the local bit is in the mask, the local player is the one leaving.
			// The host is told through UserExitTip, and results are requested with isUpdate 3.
			if ((deskInfo.players[0].serverseat & noMoneySeat) == deskInfo.players[0].serverseat) {
				tips = tips + "  " + deskInfo.players[0].nickname;
				deskInfo.tip = ("您的金币不够房间下限,退出了房间!");
				drawTip.drawflag = true;
				if (drawZhanJi != null) {

					drawZhanJi.draw = true;
					drawZhanJi.isUpdate = 3;
					deskInfo.newGameFlag = true;
				}
				listener.UserExitTip();
			} else {
				// If other players leave, continue and back are offered together with a 22-step
				// countdown of eventType 10, which restarts the game on expiry.
				if (null != deskInfo.continueButton) {
					deskInfo.continueButton
							.setState((byte) 0);
					deskInfo.continueButton.setVisible(true);
					deskInfo.backButton
							.setState((byte) 0);
					deskInfo.backButton.setVisible(true);
					deskInfo.continue_flag = true;
				}
				deskInfo.showTimer.count = 20;
				deskInfo.showTimer.draw = true;
				myTimer.time_step = 22;
				myTimer.eventType = 10;
				myTimer.startTimer();
				deskInfo.timer_flag = true;
				if (noMoneySeat > 0) {
					byte j = 0;
					byte st;
					for (byte i = 0; i < 4; i++) {
						j = (byte) (1 << i);
						if (j == deskInfo.players[0].serverseat)
							continue;
						if ((noMoneySeat & j) == j) {
							// Maps bit i to a local index by ((log2(own serverseat) + 4) - i) % 4.
							// For example, own serverseat 1 with i = 1 gives index 3.
							st = (byte) (((Tool
									.log2(deskInfo.players[0].serverseat) + 4) - i) % 4);
							tips = tips + deskInfo.players[st].nickname
									+ "  ";
						}
					}
				}
				deskInfo.tip = ("用户" + tips
						+ "的金币不够房间下限,退出了房间");
				drawTip.drawflag = true;

			}
		} else if (3 == type) {
			// 用户准备开始
			deskInfo.tip = "游戏开始了";
			// For type 3, the begin button and both wait tips are hidden and the start tip is
			// shown.
			deskInfo.begin_flag = false;
			deskInfo.beginButton.setVisible(false);
			deskInfo.wait_flag = false;
			deskInfo.another_flag = false;
			drawTip.drawflag = true;
		} else if(0 == type){
			// For type 0, continue and back are offered with the same 20-count restart timer as
			// type 2.
			deskInfo.continue_flag = true;
			deskInfo.continueButton
					.setState((byte) 0);
			deskInfo.continueButton.setVisible(true);
			deskInfo.backButton
					.setState((byte) 0);
			deskInfo.backButton.setVisible(true);
			deskInfo.showTimer.count = 20;
			deskInfo.showTimer.draw = true;
			myTimer.time_step = 22;
			myTimer.eventType = 10;
			myTimer.startTimer();
			deskInfo.timer_flag = true;
		}
	}

	/* deskInfo控制的动画检测码 */
	public void checkNextThing() {
		// When in the background, runs the wall and deal updates in tight loops without drawing,
		// and drops the dice roll. In this class, wallFlag changes only in gameBegin and wallOver,
		// and handout_flag only in handoutMj and handoutOver, so the loops end when gameWall
		// reports completion. Exceptions are swallowed.
		try {
			while (deskInfo.isBackGround && deskInfo.wallFlag) {
				gameWall.UpdataStack(deskInfo.MaJiongBack);
			}
			if (deskInfo.isBackGround && deskInfo.rollFlag) {
				deskInfo.rollFlag = false;
				Thread.sleep(20);
				deskInfo.releaseSezi();
			}
			while (deskInfo.handout_flag && deskInfo.isBackGround) {
				gameWall.UpdataStack_GiveKou(deskInfo.start_point,
						deskInfo.seat_east, deskInfo.MaJiongBack,
						deskInfo.players, deskInfo);
			}
		}catch (Exception e){
			
		}
	}

	/**
	 * Starts a hand. It requests the previous results with isUpdate 3, clears the wait and ready
	 * markers, cancels any continue countdown, stores the dice value and starts the wall
	 * animation.
	 */
	@Override
	public void gameBegin(int sezhi) {
		if (drawZhanJi != null) {
			drawZhanJi.draw = true;
			drawZhanJi.isUpdate = 3;
			deskInfo.newGameFlag = true;
		}
		deskInfo.isGameing = true;
		deskInfo.wait_flag = false;
		myTimer.eventType = 0;
		for (byte i = 0; i < 4; i++) {
			deskInfo.ready[i].draw = false;
		}

		if (deskInfo.continue_flag) {
			deskInfo.continue_flag = false;
			deskInfo.continueButton.setVisible(false);
			deskInfo.beginButton.setVisible(false);
			deskInfo.another_flag = false;
			myTimer.stopTimer();
			deskInfo.timer_flag = false;
			deskInfo.backButton.setVisible(false);
		}
		deskInfo.sezhi = sezhi;

		// 执行roll函数,再摸牌函数,发牌函数
		deskInfo.wallFlag = true;
		listener.PlaySound((short) 0x0121);
		// In the background, the wall is advanced right here until wallOver clears wallFlag. In
		// the foreground, onDraw advances it frame by frame.
		while (deskInfo.isBackGround && deskInfo.wallFlag) {
			gameWall.UpdataStack(deskInfo.MaJiongBack);
		}
	}

	/**
	 * Called when the dice finish. The 20 ms pause before releaseSezi happens after rollFlag is
	 * updated, so the next frame sees the new flag first.
	 */
	@Override
	public void rollOver(boolean flag) {
		deskInfo.rollFlag = flag;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		deskInfo.releaseSezi();
	}

	/**
	 * In the foreground, it waits in 20 ms steps until deskInfo reports the dice ready, then turns
	 * that flag off and starts the roll with a sound. In the background, the roll is skipped.
	 * wallFlag is set last, which releases the loops waiting on it. Exceptions are swallowed.
	 */
	@Override
	public void wallOver(boolean flag) {
		try {
			if (!deskInfo.isBackGround) {
				deskInfo.initSezi();
				while (!deskInfo.initSeziFlag) {
					Thread.sleep(20);
				}
				deskInfo.initSeziFlag = false;
				deskInfo.rollFlag = true;
				listener.PlaySound((short) 0x0120);
			} else {
				deskInfo.rollFlag = false;
			}
			deskInfo.wallFlag = flag;
		} catch (Exception e) {
			
		}
	}

	@Override
	public void handoutOver(boolean flag) {
		deskInfo.handout_flag = flag;
	}

	@Override
	public void refreshMjFPoint(short point) {
		deskInfo.mjFirst = point;
	}

	/**
	 * Waits until both the roll and the wall have finished, then works out from the dealer index
	 * and dice value where dealing starts. It sets handout_flag so that onDraw, or the loop below
	 * in the background, animates the deal.
	 */
	@Override
	public void handoutMj() {
		while (deskInfo.rollFlag || deskInfo.wallFlag) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		byte dataSeat = Tool.seatToindex(deskInfo.seat_east,
				deskInfo.players[0].serverseat);
		gameOpt.DealSeatAndIndex(dataSeat, deskInfo.sezhi, deskInfo);
		deskInfo.handout_flag = true;
		while (deskInfo.isBackGround && deskInfo.handout_flag) {

			gameWall.UpdataStack_GiveKou(deskInfo.start_point,
					deskInfo.seat_east, deskInfo.MaJiongBack, deskInfo.players,
					deskInfo);

		}
	}

	/**
	 * style is (mj >> 4) & 0xf0, so any mj below 0x100 gives style 0 and shows a bubble. A value
	 * of 9 picks bubble 0x09 and any other value picks 0x08, with the sound chosen by role.
	 */
	private void selectSound(byte seatindex, short mj, GameOpt gameOpt) {
		byte style = (byte) ((mj >> 4) & 0xf0);
		byte value = (byte) (mj & 0x0f);
		if (style == 0) {
			if (9 == value) {
				// 招牌动作
				gameOpt.ShowQiPao(deskInfo, seatindex, (byte) 0x09);
				if (deskInfo.players[seatindex].role == 0) {// 男的
					listener.PlaySound((short) 0x0123);
				} else {// 女的
					listener.PlaySound((short) 0x0210);
				}
			} else {
				// 手势动作
				gameOpt.ShowQiPao(deskInfo, seatindex, (byte) 0x08);
				if (deskInfo.players[seatindex].role == 0) {// 男的
					listener.PlaySound((short) 0x0124);
				} else {// 女的
					listener.PlaySound((short) 0x0211);
				}
			}
		}
	}

	/**
	 * type is a single bit from the message. Each known bit picks a sound by role, and unknown
	 * types stay silent.
	 */
	private void selectSound(byte seatindex, short mj, short type) {
		switch (type) {
		case 0x0001:
			// 选择音效
			if (deskInfo.players[seatindex].role == 0)
				listener.PlaySound((short) 0x0125);
			else
				listener.PlaySound((short) 0x0212);
			break;
		case 0x0002:
			// 明风音效
			if (deskInfo.players[seatindex].role == 0)
				listener.PlaySound((short) 0x0126);
			else
				listener.PlaySound((short) 0x0213);
			break;
		case 0x0004:
			// 吃牌音效
			if (deskInfo.players[seatindex].role == 0)
				listener.PlaySound((short) 0x0100);
			else
				listener.PlaySound((short) 0x0200);
			break;
		case 0x0008:
			// 碰牌音效
			if (deskInfo.players[seatindex].role == 0)
				listener.PlaySound((short) 0x0101);
			else
				listener.PlaySound((short) 0x0201);
			break;
		case 0x0010:
			// 杠牌音效
			if (deskInfo.players[seatindex].role == 0)
				listener.PlaySound((short) 0x0102);
			else
				listener.PlaySound((short) 0x0202);
			break;
		case 0x0020:
			// 补杠音效
			if (deskInfo.players[seatindex].role == 0)
				listener.PlaySound((short) 0x0102);
			else
				listener.PlaySound((short) 0x0202);
			break;
		// For a drawn tile, the laizi value gets its own sound, the laizipi values play nothing,
		// and 21 chooses by optCount. Every other tile falls back to the gang sounds.
		case 0x0040:
			// 摸牌音效
			if (mj == deskInfo.laizi.getmjValueWithStyle()) {// 拿到癞子
				if (deskInfo.players[seatindex].role == 0)
					listener.PlaySound((short) 0x0104);
				else
					listener.PlaySound((short) 0x0204);
			} else if (mj == deskInfo.laizipi1.getmjValueWithStyle()
					|| mj == deskInfo.laizipi2.getmjValueWithStyle()) {
				// 癞子皮不播放音效
			} else if (mj == 21) {
				if (deskInfo.players[seatindex].optCount == 0) {
					if (deskInfo.players[seatindex].role == 0)
						listener.PlaySound((short) 0x0107);
					else
						listener.PlaySound((short) 0x0207);
				} else {
					if (deskInfo.players[seatindex].role == 0)
						listener.PlaySound((short) 0x0103);
					else
						listener.PlaySound((short) 0x0203);
				}
			} else {
				if (deskInfo.players[seatindex].role == 0)
					listener.PlaySound((short) 0x0102);
				else
					listener.PlaySound((short) 0x0202);
			}
			break;
		case 0x0080:
			// 胡牌音效
			if (deskInfo.players[seatindex].role == 0)
				listener.PlaySound((short) 0x0106);
			else
				listener.PlaySound((short) 0x0206);
			break;
		default:
			break;
		}
	}

	/**
	 * Places a drawn card for seat. While the previous discard is still shown, this thread sleeps
	 * for a random delay first. Exceptions are swallowed, so a failure leaves the card unplaced
	 * with no log entry.
	 */
	public void jiepai(byte seat, int valueB) {
		try {

			// 出牌仍在显示时, 随机延迟500~800毫秒再接牌
			if (-1 != deskInfo.last_outmj_index
					&& deskInfo.outcard.draw) {
				// Math.random() * 1000 is clamped to 500 to 800. For example, 0.3 gives 300,
				// raised to 500, and 0.95 gives 950, lowered to 800, so half of all draws wait
				// exactly 500 ms.
				short wait_time = (short) (1000 * Math.random());
				if (wait_time < 500) {
					wait_time = 500;
				}

				if (wait_time > 800) {
					wait_time = 800;
				}
				Thread.sleep(wait_time);
			}
			// 判断界面牌的显示方式(正或反)
			if (1 == deskInfo.jp_mode) {
				// jp_mode 1 shows the wall face up and 2 face down. Any other value changes
				// neither.
				gameOpt.jiepai_front(deskInfo);
			} else if (2 == deskInfo.jp_mode) {
				gameOpt.jiepai_back(deskInfo);
			}
			gameOpt.jiepai(seat, deskInfo, valueB, gameMap);
			// The local hand is sorted once it reaches 13 tiles in hand and kou together.
			if (deskInfo.players[0].serverseat == seat) {// 玩家的牌
				if (13 == (deskInfo.players[0].inHandCount + deskInfo.players[0].kouCount)) {// 接牌
					gameOpt.Sort(deskInfo.players[0]);
				}
			}

		} catch (Exception e) {
			
		}
	}

	/**
	 * Releases each helper's resources and then nulls its field. The timer's eventType is set to
	 * -1 before it stops, so an expiry already in progress matches no case in doEvent_step. After
	 * this, most methods would hit null fields, and only their catch blocks would log it.
	 */
	public void destroyDesk() {
		try {

		if (dormer != null) {
			dormer.releaseDormerInfo();
			dormer = null;
		}
		if (myTimer != null) {
			myTimer.eventType = -1;
			myTimer.stopTimer();
			myTimer = null;
		}
		if (drawZhanJi != null) {
			drawZhanJi.releaseMem();
			drawZhanJi = null;
		}
		if (drawTip != null) {
			drawTip = null;
		}

		if (gameOpt != null) {
			gameOpt.releaseMem();
			gameOpt = null;
		}
		if (gameMap != null) {
			gameMap.releaseMem();
			gameMap = null;
		}

		if (gameWall != null) {
			gameWall.releaseMem();
			gameWall = null;
		}
		if (gameDeskDraw != null) {
			gameDeskDraw = null;
		}
		if (sendMsgGame != null) {
			sendMsgGame = null;
		}
		if (dealMsgGame != null) {
			dealMsgGame.releaseMem();
			dealMsgGame = null;
		}
		if (listener != null) {
			listener = null;
		}
		if (deskInfo != null) {
			deskInfo.releaseDeskInfo();
			deskInfo = null;
		}
		if (context != null) {
			context = null;
		}
		}catch (Exception e){
			Debugs.debug("Exception in destroyDesk err:" + e.toString());
		}
	}

	/**
	 * Handles a window button by id, 257 to 261. Each known id hides the window and returns its
	 * button to state 0. For 260, the button is set to state 2 when no results exist.
	 * dormer.selectButton is cleared first, so the click is used once.
	 */
	@Override
	public void dormerButtonClick(short id) {
		Debugs.debug("Touch id :" + id);
		if (-1 == id) {
			Debugs.debug("点击的按钮处于不可点击状态");
			return;
		}
		dormer.selectButton = -1;
		switch (id) {
		case 257:
			// 聊天
			Debugs.debug("触发聊天按钮！");
			dormer.draw_flag = false;
			dormer.chatButton.setState((byte) 0);
			listener.Chat(deskInfo.players[0].serverseat);
			break;
		case 258:
			// 托管
			Debugs.debug("触发托管按钮！");
			dormer.draw_flag = false;
			dormer.tuoGuanButton.setState((byte) 0);
			// Toggles auto play. Turning it off sets timeoutCount to 0, and turning it on sets it
			// to 2, the same value two timer expiries would reach.
			if (!dormer.tuoguan_flag) {
				// 开启托管
				dormer.tuoguan_flag = true;
				// Setting timeoutCount to 2 makes onDraw show the cancel-auto button right away, since it
				// draws it when timeoutCount > 1.
				deskInfo.timeoutCount = 2;
			} else {
				dormer.tuoguan_flag = false;
				deskInfo.timeoutCount = 0;
			}
			break;
		case 259:
			// 设置
			Debugs.debug("触发设置按钮！");
			dormer.draw_flag = false;
			dormer.settingButton.setState((byte) 0);
			listener.SettingButton();
			break;
		// Requests the results with isUpdate 2. The button is disabled with state 2 when no
		// results exist yet, but it stays visible either way.
		case 260:
			// 战绩
			Debugs.debug("触发战绩按钮！");
			dormer.draw_flag = false;
			if (drawZhanJi != null) {
				drawZhanJi.draw = true;
				drawZhanJi.isUpdate = 2;
				deskInfo.newGameFlag = true;
				dormer.zhanjiButton.setState((byte) 0);
			} else {
				dormer.zhanjiButton.setState((byte) 2);
			}
			dormer.zhanjiButton.setVisible(true);
			break;
		case 261:
			// 返回
			Debugs.debug("触发返回按钮！");
			dormer.draw_flag = false;
			dormer.backButton.setState((byte) 0);
			break;
		default:
			break;
		}
	}
}
