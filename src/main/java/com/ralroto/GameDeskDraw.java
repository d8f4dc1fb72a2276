/*
 * Draws the mahjong table scene onto an Android Canvas, one piece per call: the background, each
 * seat's name, hand, discards, melds and face-down tiles, plus overlays such as the meld choice
 * panels, countdown, clock, compass and chat bubble. The class holds no state. Most methods read
 * positions and visibility flags from the objects passed in, call doDraw on tiles whose draw flag
 * is set and whose rid is non-zero, and rely on later draws covering earlier ones. When CUR_MODE
 * is 1, the per-seat, gang and chi methods swap in an identity matrix between save and restore. If
 * one of them throws, it resets the canvas matrix to a scale of xZoom by yZoom. Failures are
 * logged through Debugs instead of being thrown.
 */
package com.ralroto;

import static com.tools.ConstVar.CUR_MODE;
import static com.tools.ConstVar.xZoom;
import static com.tools.ConstVar.yZoom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bean.BaseMaJiong;
import com.bean.GameMap;
import com.bean.ShowTimer;
import com.zenvevan.CommonPlayer;
import com.zenvevan.MaJiong;
import com.tools.Debugs;
import com.tools.Tool;
import com.uimanager.DrawTip;
import com.uimanager.UIButton;

import java.util.Calendar;
import java.util.List;

public class GameDeskDraw {
	
	/**
	 * Picks the bubble position from the map's per-seat gang toast coordinates. Only seats 1 to 3
	 * are mapped; any other seat value, 0 included, leaves xx and yy at 0, so the bitmap is drawn
	 * at the canvas origin.
	 */
	public void drawqipao(Canvas canvas,byte seatindex,Bitmap qipao,GameMap gameMap)
	{
		try
		{
			float xx = 0;
			float yy = 0;
			switch (seatindex) 
			{
			case 1:
				xx = gameMap.player1_gangtoast_left;
				yy = gameMap.player1_gangtoast_top;
				break;
			case 2:
				xx = gameMap.player2_gangtoast_left;
				yy = gameMap.player2_gangtoast_top;
				break;
			case 3:
				xx = gameMap.player3_gangtoast_left;
				yy = gameMap.player3_gangtoast_top;
				break;
			default:
				break;
			} 
			canvas.drawBitmap(qipao, xx, yy, null);
		}catch(Exception e)
		{
			Debugs.debug("Exception in drawqipai err:" + e.toString());
		}
	}
	/**
	 * Draws the button only while it reports itself visible, at its own stored position.
	 */
	public void DrawRuleButton(Canvas canvas,UIButton exitRule)
	{
		if(exitRule.getVisible())
		{
			canvas.drawBitmap(exitRule.getRes(), exitRule.getX(), exitRule.getY(), null);
		}
	}
	public void DrawRule(Canvas canvas,Bitmap ruleimg)//绘制游戏规则
	{
		// Skips a null or recycled bitmap, because drawing a recycled bitmap throws. Otherwise the
		// image goes at a fixed (50,50).
		if(ruleimg != null && !ruleimg.isRecycled())
		{
			canvas.drawBitmap(ruleimg, 50, 50, null);
		}
	}
	/*****绘制操作按钮*****/
	public void DrawOptButtons(Canvas canvas,List<UIButton> opt)
	{
		try{
			// Buttons are drawn in list order, so a later button overlaps an earlier one. An
			// exception on any entry stops the remaining buttons for this frame.
			for(byte i=0;i<opt.size();i++)
			{
				if(opt.get(i).getVisible())//如果可见
				{
					canvas.drawBitmap(opt.get(i).getRes(), opt.get(i).getX(), opt.get(i).getY(), null);
				}
			}
		}catch(Exception e)
		{
			Debugs.debug("Exception in DrawOptButtons err:"+e.toString());
		}
	}
	//绘制游戏背景
	public void DrawBackGround(Canvas canvas,BaseMaJiong bg)
	{
		try
		{
			// A null background, or one with rid 0, is skipped.
			if(bg!=null && bg.rid!=0)
			{
				// The scale is applied around the origin for the background only and is undone by
				// restore, so later draws keep the transform they had before.
				canvas.save();
				canvas.scale(2.66666667f, 2.25f);
				bg.doDraw(canvas);
				canvas.restore();
			}
		}catch(Exception e)
		{
			// If drawing failed between save and restore, the background scale is still on the
			// canvas. In mode 1 the matrix is therefore replaced outright with the xZoom by yZoom
			// scale.
			if(CUR_MODE == 1)
			{
				Matrix mMatrix = new Matrix();
				mMatrix.setScale(xZoom,yZoom);
				canvas.setMatrix(mMatrix);
			}
			Debugs.debug("Exception in DrawBackGround err:" + e.toString());
		}
	}
	/*****绘制玩家****/
	public void DrawPlayer(Canvas canvas,CommonPlayer player,byte seat,boolean isGaming)
	{
		// Routes to the per-seat renderer; seat values outside 0 to 3 draw nothing.
		if(seat == 0)
		{
			drawPlayer0(canvas, player,isGaming);
		}else if(seat == 1)
		{
			drawPlayer1(canvas,player);
		}else if(seat == 2)
		{
			drawPlayer2(canvas,player);
		}else if(seat == 3)
		{
			drawPlayer3(canvas,player);
		}
	}
	
	/*****渲染扣牌倒谱*****/
	public void DrawKouPaiDaoPu(Canvas canvas,CommonPlayer player,byte seat)
	{
		// Seats 0 to 2 draw the face-down tiles from first to last, and seat 3 from last to first,
		// so at seat 3 the lower-indexed tiles end up on top where they overlap. Any other seat
		// value draws nothing.
		switch (seat) 
		{
			case 0:
			case 1:
			case 2:
			{
				try
				{
					for(byte i=0;i<player.daopuKouMaJiong.size();i++)
					{
						if(player.daopuKouMaJiong.get(i).draw && player.daopuKouMaJiong.get(i).rid!=0)
						{
							player.daopuKouMaJiong.get(i).doDraw(canvas);
						}
					}
				}catch(Exception e)
				{
					Debugs.debug("Exception drawKouPaiDaoPu Err:"+e.toString());
				}
			}break;
			case 3:
			{
				try
				{
					// The byte cast of size minus one gives -1 for an empty list, so the loop body
					// never runs.
					for(byte i=(byte)(player.daopuKouMaJiong.size()-1);i>-1;i--)
					{
						if(player.daopuKouMaJiong.get(i).draw && player.daopuKouMaJiong.get(i).rid!=0)
						{
							player.daopuKouMaJiong.get(i).doDraw(canvas);
						}
					}
				}catch(Exception e)
				{
					Debugs.debug("Exception drawKouPaiDaoPu Err:"+e.toString());
				}
			}break;
		}
	}
	private void drawPlayer0(Canvas canvas,CommonPlayer player0,boolean gamestate)//绘制自己
	{
		try
		{
			// Name and coin total are drawn in yellow, with the player's x,y as the start of the
			// text baseline.
			if(player0.nickname != null)
			{
				Paint paint = new Paint();
				paint.setColor(Color.YELLOW);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setTextSize(24);
				canvas.drawText(player0.nickname+" <金币:"+player0.coin+">", player0.x, player0.y, paint);
			}
			// In mode 1 the current transform is saved and replaced by an identity matrix, so the
			// tile coordinates below are used as raw canvas pixels. The matching restore is at the
			// end of the try block.
			if(CUR_MODE == 1)
			{
				canvas.save();
				Matrix mMatrix = new Matrix();
				mMatrix.setScale(1.0f,1.0f);
				canvas.setMatrix(mMatrix);
			}
			// Each group loop runs up to its count field, not the list size, so each count must
			// not exceed its list's length. An out-of-range index throws and ends this player's
			// drawing for the frame.
			byte tmpcount = player0.laiziCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player0.laiziMaJiong.get(i).draw && player0.laiziMaJiong.get(i).rid!=0)
				{
					player0.laiziMaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player0.hongzhongCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player0.hongzhongMaJiong.get(i).draw && player0.hongzhongMaJiong.get(i).rid!=0)
				{
					player0.hongzhongMaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player0.pizi1Count;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player0.pizi1MaJiong.get(i).draw && player0.pizi1MaJiong.get(i).rid!=0)
				{
					player0.pizi1MaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player0.pizi2Count;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player0.pizi2MaJiong.get(i).draw && player0.pizi2MaJiong.get(i).rid!=0)
				{
					player0.pizi2MaJiong.get(i).doDraw(canvas);
				}
			}
			for(byte i=0;i<player0.kouMaJiong.size();i++)
			{
				if(player0.kouMaJiong.get(i).draw && player0.kouMaJiong.get(i).rid!=0)
				{
					player0.kouMaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player0.inHandCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player0.inHandMaJiong.get(i).draw && player0.inHandMaJiong.get(i).rid!=0)
				{
					player0.inHandMaJiong.get(i).doDraw(canvas);
				}
			}
			//绘制出去的麻将
			for(byte i=(byte)(player0.outCount-1);i>=0;i--)
			{
				if(player0.outMaJiong.get(i).draw && player0.outMaJiong.get(i).rid!=0)
				{
					player0.outMaJiong.get(i).doDraw(canvas);
				}
			}
			//绘制所有吃碰杠
			tmpcount = player0.optCount;
			// Each meld's tiles are repositioned on every call from the meld's anchor x,y, and the
			// new coordinates are written back onto the tile objects.
			for(byte i=0;i<tmpcount;i++)
			{
				if(player0.optMaJiong.get(i).draw)
				{
					//设置第一个坐标
					short x = player0.optMaJiong.get(i).x;
					short y = player0.optMaJiong.get(i).y;
					//绘制第一个麻将
					if(player0.optMaJiong.get(i).mj1!=null && player0.optMaJiong.get(i).mj1.rid!=0)
					{
						player0.optMaJiong.get(i).mj1.getWidth();
						player0.optMaJiong.get(i).mj1.x = x;
						player0.optMaJiong.get(i).mj1.y = y;
						player0.optMaJiong.get(i).mj1.doDraw(canvas);
					}
					if(player0.optMaJiong.get(i).mj2!=null && player0.optMaJiong.get(i).mj2.rid!=0)
					{
						// The second tile sits one tile width minus one pixel to the right. With a
						// width of 60 it lands at x+59 and the third at x+118, so neighbours
						// overlap by one pixel.
						short width = player0.optMaJiong.get(i).mj2.getWidth();
						player0.optMaJiong.get(i).mj2.x = (short) (x+width-1);
						player0.optMaJiong.get(i).mj2.y = y;
						player0.optMaJiong.get(i).mj2.doDraw(canvas);
					}
					if(player0.optMaJiong.get(i).mj3!=null && player0.optMaJiong.get(i).mj3.rid!=0)
					{
						short width = player0.optMaJiong.get(i).mj3.getWidth();
						player0.optMaJiong.get(i).mj3.x = (short) (x+(width-1)*2);
						player0.optMaJiong.get(i).mj3.y = y;
						player0.optMaJiong.get(i).mj3.doDraw(canvas);
					}
					// The fourth tile is drawn only when the meld's mj_value is non-zero. It uses
					// its own stored x4,y4, not an offset from the anchor.
					if(player0.optMaJiong.get(i).mj4!=null && player0.optMaJiong.get(i).mj4.rid!=0 && player0.optMaJiong.get(i).mj_value!=0)
					{
						player0.optMaJiong.get(i).mj4.x = player0.optMaJiong.get(i).x4;
						player0.optMaJiong.get(i).mj4.y = player0.optMaJiong.get(i).y4;
						player0.optMaJiong.get(i).mj4.doDraw(canvas);
					}
				}
			}
			if(CUR_MODE == 1)
			{
				canvas.restore();
			}
		}catch(Exception e)
		{
			// On failure the restore above is skipped, so the matrix is rebuilt here as the global
			// xZoom by yZoom scale instead of being left at identity.
			if(CUR_MODE == 1)
			{
				Matrix mMatrix = new Matrix();
				mMatrix.setScale(xZoom,yZoom);
				canvas.setMatrix(mMatrix);
			}
			Debugs.debug("Exception in drawPlayer0 :err:" + e.toString());
		}

	}
	
	private void drawPlayer1(Canvas canvas,CommonPlayer player1)//绘制自己左手玩家
	{
		try
		{
			if(player1.nickname != null)
			{
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setTextSize(24);
				// The name is rotated 90 degrees about its own start point, and the rotation is
				// undone right after, so it affects only this text.
				canvas.save();
				canvas.rotate(90, player1.x, player1.y);
				canvas.drawText(player1.nickname+" <金币:"+player1.coin+">", player1.x, player1.y, paint);
				canvas.restore();//恢复幕布
			}
			// When cut equals 1, a disconnect notice is drawn at a fixed position for this seat.
			if(1==player1.cut)
			{
				Paint paint = new Paint();
				paint.setColor(Color.YELLOW);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setTextSize(24);
				canvas.drawText("掉线中..."	, 14, 134, paint);
			}
			if(CUR_MODE == 1)
			{
				canvas.save();
				Matrix mMatrix = new Matrix();
				mMatrix.setScale(1.0f,1.0f);
				canvas.setMatrix(mMatrix);
			}
			//绘制出去的麻将
			byte tmpcount = player1.outCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player1.outMaJiong.get(i).draw && player1.outMaJiong.get(i).rid!=0)
				{
					player1.outMaJiong.get(i).doDraw(canvas);
				}
			}
			// These locals hide the statically imported xZoom and yZoom for the rest of the try
			// block. The catch block is outside their scope and uses the static values.
			float xZoom=1.0f,yZoom=1.0f;
			int dis1=3,dis2=32;
			// In mode 1 the step between meld tiles is shrunk by fixed ratios of 0.625 and about
			// 0.667. dis1 of 3 becomes round(1.875) = 2, and dis2 of 32 becomes round(21.33) = 21.
			if (CUR_MODE == 1)
			{
				xZoom = (float) (1280 / 2048.0);
				yZoom = (float) (800 / 1200.0);
				dis1 = Math.round(dis1*xZoom);
				dis2 = Math.round(dis2*yZoom);
			}
			//绘制吃碰杠
			tmpcount = player1.optCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player1.optMaJiong.get(i).draw)
				{
					//设置第一个坐标
					short x = player1.optMaJiong.get(i).x;
					short y = player1.optMaJiong.get(i).y;
					//绘制第一个麻将
					if(player1.optMaJiong.get(i).mj1!=null && player1.optMaJiong.get(i).mj1.rid!=0)
					{
						player1.optMaJiong.get(i).mj1.x = x;
						player1.optMaJiong.get(i).mj1.y = y;
						player1.optMaJiong.get(i).mj1.doDraw(canvas);
					}
					if(player1.optMaJiong.get(i).mj2!=null && player1.optMaJiong.get(i).mj2.rid!=0)
					{
						// Meld tiles run down the screen, each one dis2 lower and dis1 further
						// left than the one before.
						player1.optMaJiong.get(i).mj2.x = (short) (x-dis1);
						player1.optMaJiong.get(i).mj2.y = (short) (y+dis2);
						player1.optMaJiong.get(i).mj2.doDraw(canvas);
					}
					if(player1.optMaJiong.get(i).mj3!=null && player1.optMaJiong.get(i).mj3.rid!=0)
					{
						player1.optMaJiong.get(i).mj3.x = (short) (x-dis1*2);
						player1.optMaJiong.get(i).mj3.y = (short) (y+dis2*2);
						player1.optMaJiong.get(i).mj3.doDraw(canvas);
					}
					if(player1.optMaJiong.get(i).mj4!=null && player1.optMaJiong.get(i).mj4.rid!=0 && player1.optMaJiong.get(i).mj_value!=0)
					{
						player1.optMaJiong.get(i).mj4.x = player1.optMaJiong.get(i).x4;
						player1.optMaJiong.get(i).mj4.y = player1.optMaJiong.get(i).y4;
						player1.optMaJiong.get(i).mj4.doDraw(canvas);
					}
				}
			}
			// For this seat, discards and melds are drawn before the face-down, hand and
			// special-tile groups, so those later groups cover them where they overlap.
			for(byte i=0;i<player1.kouMaJiong.size();i++)
			{
				if(player1.kouMaJiong.get(i).draw && player1.kouMaJiong.get(i).rid!=0)
				{
					player1.kouMaJiong.get(i).doDraw(canvas);
				}
			}

			tmpcount = player1.inHandCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player1.inHandMaJiong.get(i).draw && player1.inHandMaJiong.get(i).rid!=0)
				{
					player1.inHandMaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player1.laiziCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player1.laiziMaJiong.get(i).draw && player1.laiziMaJiong.get(i).rid!=0)
				{
					player1.laiziMaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player1.hongzhongCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player1.hongzhongMaJiong.get(i).draw && player1.hongzhongMaJiong.get(i).rid!=0)
				{
					player1.hongzhongMaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player1.pizi1Count;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player1.pizi1MaJiong.get(i).draw && player1.pizi1MaJiong.get(i).rid!=0)
				{
					player1.pizi1MaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player1.pizi2Count;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player1.pizi2MaJiong.get(i).draw && player1.pizi2MaJiong.get(i).rid!=0)
				{
					player1.pizi2MaJiong.get(i).doDraw(canvas);
				}
			}
			// This restore pairs with the mode-1 save above. Both are keyed on CUR_MODE, so it
			// must read the same value throughout one call.
			if(CUR_MODE == 1)
			{
				canvas.restore();
			}
	}catch(Exception e)
	{
		if(CUR_MODE == 1)
		{
			Matrix mMatrix = new Matrix();
			mMatrix.setScale(xZoom,yZoom);
			canvas.setMatrix(mMatrix);
		}
		Debugs.debug("Exception in drawPlayer1 err:" + e.toString());
	}
	}
	
	private void drawPlayer2(Canvas canvas,CommonPlayer player2)//对面
	{
		try
		{
			if(player2.nickname != null)
			{
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setTextSize(24);
				canvas.drawText(player2.nickname+" <金币:"+player2.coin+">", player2.x, player2.y, paint);
			}
			if(1==player2.cut)
			{
				Paint paint = new Paint();
				paint.setColor(Color.YELLOW);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setTextSize(24);
				canvas.drawText("掉线中..."	, 922, 25, paint);
			}
			if(CUR_MODE == 1)
			{
				canvas.save();
				Matrix mMatrix = new Matrix();
				mMatrix.setScale(1.0f,1.0f);
				canvas.setMatrix(mMatrix);
			}
		//玩家2绘制顺序：扣牌,左向右
			for(byte i=0;i<player2.kouMaJiong.size();i++)
			{
				if(player2.kouMaJiong.get(i).draw && player2.kouMaJiong.get(i).rid!=0)
				{
					player2.kouMaJiong.get(i).doDraw(canvas);
				}
			}
			byte tmpcount = player2.inHandCount;
			for(byte j=0;j<tmpcount;j++)
			{
				if(player2.inHandMaJiong.get(j).draw && player2.inHandMaJiong.get(j).rid!=0)
				{
					player2.inHandMaJiong.get(j).doDraw(canvas);
				}
			}
			//绘制出去的麻将
			tmpcount = player2.outCount;
			// Discards follow the hand on this seat, so they paint over it where they overlap.
			for(byte i=0;i<tmpcount;i++)
			{
				if(player2.outMaJiong.get(i).draw && player2.outMaJiong.get(i).rid!=0)
				{
					player2.outMaJiong.get(i).doDraw(canvas);
				}
			}
		
			//绘制吃碰杠
			tmpcount = player2.optCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player2.optMaJiong.get(i).draw)
				{
					//设置第一个坐标
					short x = player2.optMaJiong.get(i).x;
					short y = player2.optMaJiong.get(i).y;
					//绘制第一个麻将
					if(player2.optMaJiong.get(i).mj1!=null && player2.optMaJiong.get(i).mj1.rid!=0)
					{
						player2.optMaJiong.get(i).mj1.x = x;
						player2.optMaJiong.get(i).mj1.y = y;
						player2.optMaJiong.get(i).mj1.doDraw(canvas);
					}
					if(player2.optMaJiong.get(i).mj2!=null && player2.optMaJiong.get(i).mj2.rid!=0)
					{
						// This seat lays melds out leftward: with a width of 60 the second tile
						// goes to x-59 and the third to x-118.
						short width = player2.optMaJiong.get(i).mj2.getWidth();
						player2.optMaJiong.get(i).mj2.x = (short) (x-(width-1));
						player2.optMaJiong.get(i).mj2.y = y;
						player2.optMaJiong.get(i).mj2.doDraw(canvas);
					}
					if(player2.optMaJiong.get(i).mj3!=null && player2.optMaJiong.get(i).mj3.rid!=0)
					{
						short width = player2.optMaJiong.get(i).mj3.getWidth();
						player2.optMaJiong.get(i).mj3.x = (short) (x-(width-1)*2);
						player2.optMaJiong.get(i).mj3.y = y;
						player2.optMaJiong.get(i).mj3.doDraw(canvas);
					}
					if(player2.optMaJiong.get(i).mj4!=null && player2.optMaJiong.get(i).mj4.rid!=0 && player2.optMaJiong.get(i).mj_value!=0)
					{
						player2.optMaJiong.get(i).mj4.x = player2.optMaJiong.get(i).x4;
						player2.optMaJiong.get(i).mj4.y = player2.optMaJiong.get(i).y4;
						player2.optMaJiong.get(i).mj4.doDraw(canvas);
					}
				}
			}
			tmpcount = player2.laiziCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player2.laiziMaJiong.get(i).draw && player2.laiziMaJiong.get(i).rid!=0)
				{
					player2.laiziMaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player2.hongzhongCount;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player2.hongzhongMaJiong.get(i).draw && player2.hongzhongMaJiong.get(i).rid!=0)
				{
					player2.hongzhongMaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player2.pizi1Count;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player2.pizi1MaJiong.get(i).draw && player2.pizi1MaJiong.get(i).rid!=0)
				{
					player2.pizi1MaJiong.get(i).doDraw(canvas);
				}
			}
			tmpcount = player2.pizi2Count;
			for(byte i=0;i<tmpcount;i++)
			{
				if(player2.pizi2MaJiong.get(i).draw && player2.pizi2MaJiong.get(i).rid!=0)
				{
					player2.pizi2MaJiong.get(i).doDraw(canvas);
				}
			}
			if(CUR_MODE == 1)
			{
				canvas.restore();
			}
	}catch(Exception e)
	{
		if(CUR_MODE == 1)
		{
			Matrix mMatrix = new Matrix();
			mMatrix.setScale(xZoom,yZoom);
			canvas.setMatrix(mMatrix);
		}
		Debugs.debug("Exceptin err in drawPlayer2 err:"+e.toString());
	}
	}
	private void drawPlayer3(Canvas canvas,CommonPlayer player3)//自己的右手
	{
		try
		{
			if(player3.nickname != null)
			{
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setTextSize(24);
				canvas.save();
				canvas.rotate(90, player3.x, player3.y);
				canvas.drawText(player3.nickname+" <金币:"+player3.coin+">", player3.x, player3.y, paint);
				canvas.restore();//恢复面布
			}
			if(1==player3.cut)
			{
				Paint paint = new Paint();
				paint.setColor(Color.YELLOW);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setTextSize(24);
				canvas.drawText("掉线中..."	, 1176, 150, paint);
			}
			// As on the other side seat, these locals shadow the static zoom values. In mode 1,
			// dis1 of 2 becomes round(1.25) = 1 and dis2 of 36 becomes round(24.0) = 24.
			float xZoom=1.0f,yZoom=1.0f;
			int dis1=2,dis2=36;
			if (CUR_MODE == 1)
			{
				xZoom = (float) (1280 / 2048.0);
				yZoom = (float) (800 / 1200.0);
				dis1 = Math.round(dis1*xZoom);
				dis2 = Math.round(dis2*yZoom);
			}
			if(CUR_MODE == 1)
			{
					canvas.save();
					Matrix mMatrix = new Matrix();
					mMatrix.setScale(1.0f,1.0f);
					canvas.setMatrix(mMatrix);
			}
		byte tmpcount = player3.inHandCount;
		// Hand tiles are drawn from the last index down to 0. A zero count gives a start of -1 and
		// no iterations.
		for(byte i=(byte)(tmpcount-1);i>=0;i--)
		{
			if(player3.inHandMaJiong.get(i).draw && player3.inHandMaJiong.get(i).rid!=0)
			{
				player3.inHandMaJiong.get(i).doDraw(canvas);
			}
		}
		tmpcount = player3.outCount;
		// Discards are drawn in rows of nine: the rows go in order, but each row runs from its
		// highest index down. With outCount 20 the order is 8..0, then 17..9, then 19..18; with 12
		// it is 8..0, then 11..9.
		if(tmpcount>9)
		{
			for(byte i=8;i>=0;i--)
			{
				if(player3.outMaJiong.get(i).draw && player3.outMaJiong.get(i).rid!=0)
				{
					player3.outMaJiong.get(i).doDraw(canvas);
				}
			}
			if(tmpcount>18)
			{
				for(byte i=17;i>=9;i--)
				{
					if(player3.outMaJiong.get(i).draw && player3.outMaJiong.get(i).rid!=0)
					{
						player3.outMaJiong.get(i).doDraw(canvas);
					}
				}
				for(byte i=(byte)(tmpcount-1);i>=18;i--)
				{
					if(player3.outMaJiong.get(i).draw && player3.outMaJiong.get(i).rid!=0)
					{
						player3.outMaJiong.get(i).doDraw(canvas);
					}
				}
			}else
			{
				for(byte i=(byte)(tmpcount-1);i>=9;i--)
				{
					if(player3.outMaJiong.get(i).draw && player3.outMaJiong.get(i).rid!=0)
					{
						player3.outMaJiong.get(i).doDraw(canvas);
					}
				}
			}
		}else
		{
			for(byte i=(byte)(tmpcount-1);i>=0;i--)
			{
				if(player3.outMaJiong.get(i).draw && player3.outMaJiong.get(i).rid!=0)
				{
					player3.outMaJiong.get(i).doDraw(canvas);
				}
			}
		}
		
		// Melds are walked from last to first. Within a meld the third tile is drawn before the
		// second and first, so the first tile, at the anchor, ends up on top.
		for(byte i=(byte)(player3.optCount-1);i>-1;i--)
		{
			if(player3.optMaJiong.get(i).draw)
			{
				//设置第一个坐标
				short x = player3.optMaJiong.get(i).x;
				short y = player3.optMaJiong.get(i).y;
				
				if(player3.optMaJiong.get(i).mj3!=null && player3.optMaJiong.get(i).mj3.rid!=0)
				{
					player3.optMaJiong.get(i).mj3.x = (short) (x-dis1*2);
					// Tiles step upward from the anchor; with dis2 at 24, the third tile sits 48
					// pixels above it.
					player3.optMaJiong.get(i).mj3.y = (short) (y-dis2*2);
					player3.optMaJiong.get(i).mj3.doDraw(canvas);
				}
				if(player3.optMaJiong.get(i).mj2!=null && player3.optMaJiong.get(i).mj2.rid!=0)
				{
					player3.optMaJiong.get(i).mj2.x = (short) (x-dis1);
					player3.optMaJiong.get(i).mj2.y = (short) (y-dis2);
					player3.optMaJiong.get(i).mj2.doDraw(canvas);
				}
				if(player3.optMaJiong.get(i).mj1!=null && player3.optMaJiong.get(i).mj1.rid!=0)
				{
					player3.optMaJiong.get(i).mj1.x = x;
					player3.optMaJiong.get(i).mj1.y = y;
					player3.optMaJiong.get(i).mj1.doDraw(canvas);
				}
				if(player3.optMaJiong.get(i).mj4!=null && player3.optMaJiong.get(i).mj4.rid!=0 && player3.optMaJiong.get(i).mj_value!=0)
				{
					player3.optMaJiong.get(i).mj4.x = player3.optMaJiong.get(i).x4;
					player3.optMaJiong.get(i).mj4.y = player3.optMaJiong.get(i).y4;
					player3.optMaJiong.get(i).mj4.doDraw(canvas);
				}
			}
		}
		//扣牌从大到小,两个一组
		byte length = (byte)Math.floor(player3.kouMaJiong.size()/2);
		length *= 2;
		for(byte i=(byte)(length-1);i>0;i-=2)
		{
			if(i<player3.kouMaJiong.size()+1 && player3.kouMaJiong.get(i-1).draw && player3.kouMaJiong.get(i-1).rid!=0)
			{
				player3.kouMaJiong.get(i-1).doDraw(canvas);
			}
			if(i<player3.kouMaJiong.size() && player3.kouMaJiong.get(i).draw && player3.kouMaJiong.get(i).rid!=0)
			{
				player3.kouMaJiong.get(i).doDraw(canvas);
			}
		}
		// On this seat the special groups are drawn in the reverse of seat 0's group order: pizi2,
		// pizi1, hongzhong, then laizi.
		tmpcount = player3.pizi2Count;
		for(byte i=0;i<tmpcount;i++)
		{
			if(player3.pizi2MaJiong.get(i).draw && player3.pizi2MaJiong.get(i).rid!=0)
			{
				player3.pizi2MaJiong.get(i).doDraw(canvas);
			}
		}
		tmpcount = player3.pizi1Count;
		for(byte i=0;i<tmpcount;i++)
		{
			if(player3.pizi1MaJiong.get(i).draw && player3.pizi1MaJiong.get(i).rid!=0)
			{
				player3.pizi1MaJiong.get(i).doDraw(canvas);
			}
		}
		tmpcount = player3.hongzhongCount;
		for(byte i=0;i<tmpcount;i++)
		{
			if(player3.hongzhongMaJiong.get(i).draw && player3.hongzhongMaJiong.get(i).rid!=0)
			{
				player3.hongzhongMaJiong.get(i).doDraw(canvas);
			}
		}
		
		tmpcount = player3.laiziCount;
		for(byte i=0;i<tmpcount;i++)
		{
			if(player3.laiziMaJiong.get(i).draw && player3.laiziMaJiong.get(i).rid!=0)
			{
				player3.laiziMaJiong.get(i).doDraw(canvas);
			}
		}
			if(CUR_MODE == 1)
			{
				canvas.restore();
			}
	}catch(Exception e)
	{
		if(CUR_MODE == 1)
		{
			Matrix mMatrix = new Matrix();
			mMatrix.setScale(xZoom,yZoom);
			canvas.setMatrix(mMatrix);
		}
		Debugs.debug("Exception in drawPlayer3 err:" + e.toString());
	}
	}
	
	
	public void drawLaizipi(Canvas canvas,MaJiong laizipi)
	{
		try
		{
			// A null tile, a cleared draw flag or rid 0 each skip drawing.
			if(laizipi!=null && laizipi.draw && laizipi.rid!=0)
			{
				laizipi.doDraw(canvas);
			}
		}catch(Exception e)
		{
			Debugs.debug("Exception in drawLaizipi err:"+e.toString());
		}
	}
	public void drawGang(Canvas canvas,DeskInfo deskInfo) {
		try {
			// 绘制杠多操作
			if (deskInfo.showGang.draw) {
				if (CUR_MODE == 1) {
					canvas.save();
					Matrix mMatrix = new Matrix();
					mMatrix.setScale(1.0f, 1.0f);
					canvas.setMatrix(mMatrix);
				}

				// 绘制背景
				canvas.drawBitmap(deskInfo.showGang.background,
						deskInfo.showGang.x, deskInfo.showGang.y, null);
				// 绘制麻将
				for (byte i = 0; i < 7; i++) {
					if (deskInfo.showGang.gang.get(i).draw && deskInfo.showGang.gang.get(i).rid != 0) {
						deskInfo.showGang.gang.get(i).doDraw(canvas);
					}
				}
				if (CUR_MODE == 1) {
					canvas.restore();
				}
			}
		} catch (Exception e) {
			if (CUR_MODE == 1) {
				Matrix mMatrix = new Matrix();
				mMatrix.setScale(xZoom, yZoom);
				canvas.setMatrix(mMatrix);
			}
			Debugs.debug("Exception in drawGang err:" + e.toString());
		}
	}
	
	public void drawChi(Canvas canvas,DeskInfo deskInfo)
	{
		try {
				// Unlike drawGang, the mode-1 matrix swap here happens even when no chi panel is
				// visible.
				if (CUR_MODE == 1) 
				{
					canvas.save();
					Matrix mMatrix = new Matrix();
					mMatrix.setScale(1.0f, 1.0f);
					canvas.setMatrix(mMatrix);
				}
				// Every chi panel with its draw flag set shows its background, then up to three
				// tiles at their own stored positions; each tile is skipped when its rid is 0.
				for(byte j=0;j<deskInfo.showChi.size();j++)
				{	
					if (deskInfo.showChi.get(j).draw) 
					{
						// 绘制背景
						canvas.drawBitmap(deskInfo.showChi.get(j).background,
								deskInfo.showChi.get(j).x, deskInfo.showChi.get(j).y, null);
						if (deskInfo.showChi.get(j).chi1.rid != 0) 
						{
							deskInfo.showChi.get(j).chi1.doDraw(canvas);
						}
						if (deskInfo.showChi.get(j).chi2.rid != 0) 
						{
							deskInfo.showChi.get(j).chi2.doDraw(canvas);
						}
						if (deskInfo.showChi.get(j).chi3.rid != 0) 
						{
							deskInfo.showChi.get(j).chi3.doDraw(canvas);
						}
					}
				}
				if (CUR_MODE == 1) 
				{
					canvas.restore();
				}	
		} catch (Exception e) {
			if (CUR_MODE == 1) {
				Matrix mMatrix = new Matrix();
				mMatrix.setScale(xZoom, yZoom);
				canvas.setMatrix(mMatrix);
			}
			Debugs.debug("Exception in drawChi err:" + e.toString());
		}
	}
	public void drawTimer(Canvas canvas,ShowTimer timer)
	{
		try
		{
			if(timer.draw)
			{
				Paint paint = new Paint();
				paint.setTextSize(38);
				paint.setColor(Color.WHITE);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				
				//绘制背景
				canvas.drawBitmap(timer.background, timer.x, timer.y, null);
				// Counts below 10 get a leading zero, and counts below 5 turn red. So 3 shows as a
				// red 03, 7 as a white 07 and 12 as a white 12.
				if(timer.count<10)
						{
							if(timer.count<5)
							{
								paint.setColor(Color.RED);
							}
							canvas.drawText("0"+Byte.toString(timer.count), timer.x1, timer.y1, paint);
						}else
						{
							canvas.drawText(Byte.toString(timer.count), timer.x1, timer.y1, paint);
						}
	
			}
		}catch(Exception e)
		{
			Debugs.debug("Exception in drawTimer err:" + e.toString());
		}
	}
	
	public void drawTips(Canvas canvas,DrawTip drawTip,String tips,DeskInfo deskInfo)
	{
		try {
			Paint paint = new Paint();
			paint.setColor(deskInfo.color);
			paint.setTextSize(deskInfo.size);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			// Colour and size come from deskInfo, and the text is handed to DrawTip at a fixed
			// point of (560,260).
			drawTip.drawStringTip(canvas, tips, 560, 260, paint);
		} catch (Exception e) {
			Debugs.debug("Exception in drawTips err:" + e.toString());
		}
	}
	/**
	 * The wait tip and the F1 tip both use white text of size 28 at a fixed baseline; only the
	 * position differs.
	 */
	public void drawWaitTip(Canvas canvas,String tips)
	{
		try {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextSize(28);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			canvas.drawText(tips, 500, 360, paint);
		} catch (Exception e) {
			Debugs.debug("Exception in drawWaitTip err:" + e.toString());
		}
	}
	public void drawF1Tip(Canvas canvas,String tips)
	{
		try {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextSize(28);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			canvas.drawText(tips, 900, 565, paint);
		} catch (Exception e) {
			Debugs.debug("Exception in drawF1Tip err:" + e.toString());
		}
		
	}
	public void drawLaizi(Canvas canvas,MaJiong laizi,MaJiong laizipi1,MaJiong laizipi2,BaseMaJiong back)
	{
		try {
			// The canvas is halved around the origin for these four draws and restored at the end.
			// Each drawn tile keeps its scale field set to 2.0 after this call.
			canvas.save();
			canvas.scale(0.5f,0.5f);
			// back is drawn first so the three tiles appear above it.
			if(back.draw && back.rid!=0)
			{
				back.scale = 2.0f;
				back.doDraw(canvas);
				
			}
			if(laizi.draw && laizi.rid!=0)
			{
				laizi.scale=2.0f;
				laizi.doDraw(canvas);
			}
			if(laizipi1.draw && laizipi1.rid!=0)
			{
				laizipi1.scale=2.0f;
				laizipi1.doDraw(canvas);
			}
			if(laizipi2.draw && laizipi2.rid!=0)
			{
				laizipi2.scale=2.0f;
				laizipi2.doDraw(canvas);
			}
			canvas.restore();
		} catch (Exception e) {
			Debugs.debug("Exception in drawLaizi err:" + e.toString());
		}
	}
	public void drawCompass(Canvas canvas,BaseMaJiong compass,byte zhuang_seat)
	{
		try {
			if(compass.rid!=0)
			{
				compass.doDraw(canvas);
				// A zhuang_seat of 0 draws no banker label. Otherwise one character of the fixed
				// direction string is chosen by Tool.log2(zhuang_seat) and drawn 15 pixels right
				// of the compass and 20 pixels below its bottom edge.
				if(zhuang_seat!=0)
				{
					Paint paint = new Paint();
					paint.setColor(Color.YELLOW);
					paint.setTextSize(24);
					paint.setFlags(Paint.ANTI_ALIAS_FLAG);
					canvas.drawText("庄家:"+"北西南东北西南".charAt(Tool.log2(zhuang_seat)), compass.x+15, compass.y+compass.getHeight()+20, paint);
				}
			}else
			{
				Debugs.debug("compass is null!");
			}
		} catch (Exception e) {
			Debugs.debug("Exception in drawCompass err:"+e.toString());
		}
	}
	public void drawDirect(Canvas canvas,Bitmap bitmap,Bitmap bitmap0,byte seatindex)
	{
		try {
			canvas.save();
			// Seat 0 draws bitmap0 unrotated. Seats 1 and 3 draw bitmap rotated by -90 and 90
			// degrees about (640,300), seat 2 draws it unrotated, and any other seat draws
			// nothing. The save and restore keep the rotation from reaching later draws.
			switch (seatindex) {
			case 0:
				canvas.drawBitmap(bitmap0,611f,315f, null);
				break;
			case 1:
				canvas.rotate(-90, 640, 300);
				canvas.drawBitmap(bitmap, 615, 240, null);
				break;
			case 2:
				canvas.drawBitmap(bitmap, 620,250, null);
				break;
			case 3:
				canvas.rotate(90,640,300);
				canvas.drawBitmap(bitmap, 625, 240, null);
				break;
			}
			canvas.restore();
		} catch (Exception e) {
			Debugs.debug("Exception in drawDirect err:"+e.toString());
		}
	}
	public void drawClock(Canvas canvas)
	{
		try {
			Calendar c = Calendar.getInstance();
			byte hour = (byte)c.get(Calendar.HOUR_OF_DAY);
			byte minute = (byte)c.get(Calendar.MINUTE);
			Paint paint = new Paint();
			paint.setTextSize(24);
			paint.setColor(Color.WHITE);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			String clock = "";
			// The 24-hour hour and the minute are each zero-padded to two digits, so 9:05 becomes
			// 09:05, drawn bottom-right at (1210,720).
			if(hour<10)
			{
				clock+="0"+Byte.toString(hour)+":";
			}else
			{
				clock+=Byte.toString(hour)+":";
			}
			if(minute<10)
			{
				clock+="0"+Byte.toString(minute);
			}else
			{
				clock+=Byte.toString(minute);
			}
			canvas.drawText(clock, 1210, 720, paint);
		} catch (Exception e) {
			Debugs.debug("Exception in drawClock err:"+e.toString());
		}
	}
	public void drawChatToast(Canvas canvas,BaseMaJiong chatToast,String chatStr)
	{
		try {
			Paint paint = new Paint();
			paint.setTextSize(34);
			paint.setColor(Color.BLACK);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			// The bubble is drawn before the text so the text sits on top, and the text offsets
			// are taken from chatToast's x and y.
			if(chatToast!=null && chatToast.rid!=0)
			{
				chatToast.doDraw(canvas);
			}
			if(chatStr!=null)
			{
				// Text is cut into lines of twelve characters. Up to 12 characters fit on one line
				// at y+55. Longer text puts the first 12 at y+50 and the rest at y+85, and past 24
				// characters that second line shows characters 12 to 23 followed by three dots. So
				// 30 characters give characters 12 to 23 plus dots, while 20 give characters 12 to
				// 19.
				if(chatStr.length()>12)
				{
					canvas.drawText(chatStr.substring(0,12), chatToast.x+10, chatToast.y+50, paint);
					if(chatStr.length()-12>12)
					{
						canvas.drawText(chatStr.substring(12,24)+"...", chatToast.x+10, chatToast.y+85, paint);
					}else
					{
						canvas.drawText(chatStr.substring(12,chatStr.length()), chatToast.x+10, chatToast.y+85, paint);
					}
				}else
				{
					canvas.drawText(chatStr, chatToast.x+10, chatToast.y+55, paint);
				}
			}

		} catch (Exception e) {
			Debugs.debug("Exception in drawChatToast err:"+e.toString());
		}
	}
}
