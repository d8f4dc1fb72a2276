/*
 * Runs the frame-by-frame table animations for a mahjong game: building the wall, dealing hands,
 * redealing with face-down tiles, the discard effect and the dice roll. The game loop calls one
 * Updata* or Roll method once per frame. Each call advances a private step counter, changes the
 * draw flags on wall tiles and hand tiles, and resets its counters when it reaches the last step.
 * It then reports completion through OnAnimListener, so setListener must be called before any
 * animation finishes. UpdataStack_Give and UpdataStack_GiveKou share updatastack_give_count and
 * cardnum_inhand, so only one of them may run at a time. DrawWall then paints whatever the flags
 * allow.
 */
package com.ralroto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.bean.Animation;
import com.bean.BaseMaJiong;
import com.zenvevan.CommonPlayer;
import com.zenvevan.MaJiong;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.Tool;

/**
 * 游戏中的动画都被画到了这里
 *
 */
public class GameWallDraw {

	/**
	 * Frame counter for Roll, from 0 up to the frame limit, then reset to 0.
	 */
	private byte dicecount = 0;// 用于用户掷色子用，根据该值做动画
	/**
	 * Counts UpdataStack calls; its value modulo 4 picks which side of the wall grows on this
	 * frame.
	 */
	private byte updatastack_count = 0;// 根据这个值来画麻将墙
	/**
	 * Step counter shared by UpdataStack_Give and UpdataStack_GiveKou; each call adds one and the
	 * finishing step resets it to 0.
	 */
	private byte updatastack_give_count = 0;// 根据这个值来分牌
	/**
	 * Visible tile count for each of the four wall sides, capped at 36.
	 */
	private byte[] num;// 每一墩的值 由这个值控制墙减少 这个值是麻将的个数
	private OnAnimListener listener;
	/**
	 * Offset from start of the next tile UpdataStack_GiveKou hides; it persists between calls
	 * until the redeal ends.
	 */
	private short kou_count = 0;// 用于刷牌的叠加值
	/**
	 * Wall index just past the tiles hidden so far; the last steps of dealing use it to find the
	 * first tile left in the wall.
	 */
	private short tempend = 0; // 保存初始值

	/**
	 * Indexed by seat; each deal step raises one entry by 4, capped at 12.
	 */
	private byte[] cardnum_inhand = new byte[4];// 分牌的时候，保存每个玩家手上原始张数
	// Context 引用，用于获取资源
	Context context;

	public GameWallDraw(Context thecontext) {
		// num is allocated here and cardnum_inhand at its declaration; releaseMem nulls both, and
		// any later Updata call then only logs the caught exception.
		num = new byte[4];
		this.context = thecontext;
	}

	// 释放内存
	public void releaseMem() {
		if (num != null) {
			num = null;
		}
		if (cardnum_inhand != null) {
			cardnum_inhand = null;
		}
		// 释放内存
		if (listener != null) {
			listener = null;
		}

		if (context != null) {
			context = null;
		}
	}

	/**
	 * 前台和服务间交互用
	 * */
	public void setListener(OnAnimListener thelistener) {
		this.listener = thelistener;
	}

	/**
	 * 画麻将墙
	 * 
	 * @param canvas
	 *            : 画布
	 * @param wall
	 *            : 麻将数组
	 * */
	public void DrawWall(Canvas canvas, BaseMaJiong[] wall) {
		// 这里是根据每一叠的起始值画
		// 做一个判断，如果draw为true，则说明有权限画这个麻将
		// 左下起
		for (int j = 35; j > -1; j--) {
			// The wall array needs at least 146 entries: 0 to 143 are the four sides of 36 tiles
			// each and 144 to 145 sit on top. A tile is painted only when draw is set and it has a
			// nonzero resource id. The canvas paints later tiles over earlier ones, so the loop
			// order decides which tiles overlap which.
			if (wall[j].draw == true) {
				if (0 != wall[j].rid)
					wall[j].doDraw(canvas);
			}
		}
		// 左上起
		for (int j = 71; j > 35; j--) {
			if (wall[j].draw == true) {
				if (0 != wall[j].rid)
					wall[j].doDraw(canvas);
			}
		}
		// 右上起
		for (int j = 107; j > 71; j--) {
			if (wall[j].draw == true) {
				if (0 != wall[j].rid)
					wall[j].doDraw(canvas);
			}
		}
		// 右下起
		for (int j = 108; j < 144; j += 3) {
			// On this side each group of three indices is painted from the highest to the lowest,
			// so wall[j] ends up on top of j+1 and j+2.
			if (wall[j + 2].draw == true) {
				if (0 != wall[j + 2].rid)
					wall[j + 2].doDraw(canvas);
			}
			if (wall[j + 1].draw == true) {
				if (0 != wall[j + 1].rid)
					wall[j + 1].doDraw(canvas);
			}
			if (wall[j].draw == true) {
				if (0 != wall[j].rid)
					wall[j].doDraw(canvas);
			}
		}
		// 色子上
		for (int j = 145; j > 143; j--) {
			// The two tiles on top are painted last, 145 before 144.
			if (wall[j].draw == true) {
				if (0 != wall[j].rid)
					wall[j].doDraw(canvas);
			}
		}
	}

	/**
	 * 改变每一墩的值 这里是每次叠加8个
	 * */
	public void UpdataStack(BaseMaJiong[] wall) {
		try {
			// Each call grows one side by 8 tiles, so the four sides fill in turn. The loops for
			// sides 1 to 3 reveal num[0] tiles starting at 36, 72 and 108.
			if (updatastack_count % 4 == 0) {
				num[0] += 8;
				// 如果值大于36 因为最后两枚保存哪张杠牌里摸下来的牌 不应该被显示
				if (num[0] > 36) {
					num[0] = 36;
				}

				for (byte i = 0; i < num[0]; i++) {
					wall[i].draw = true;
				}
			}
			if (updatastack_count % 4 == 1) {
				num[1] += 8;
				if (num[1] > 36) {
					num[1] = 36;
				}
				for (int i = 36; i < (num[0] + 36); i++) {
					wall[i].draw = true;
				}
			}
			if (updatastack_count % 4 == 2) {
				num[2] += 8;
				if (num[2] > 36) {
					num[2] = 36;
				}
				for (int i = 72; i < (num[0] + 72); i++) {
					wall[i].draw = true;
				}
			}
			if (updatastack_count % 4 == 3) {
				num[3] += 8;
				if (num[3] > 36) {
					num[3] = 36;
				}
				for (int i = 108; i < (num[0] + 108); i++) {
					wall[i].draw = true;
				}
			}
			// Worked count: num[3] goes 8, 16, 24, 32, then 40 clamped to 36. That happens on the
			// 20th call (updatastack_count 19), which shows tiles 144 to 145, calls
			// wallOver(false) and zeroes every counter.
			updatastack_count++;

			// 这4的顺序不能变，否则就乱了
			if (num[3] > 35) {
				for (int i = 144; i < 146; i++) {
					wall[i].draw = true;
				}
				listener.wallOver(false);

				updatastack_count = 0;

				for (byte i = 0; i < 4; i++) {
					num[i] = 0;
				}
			}
		} catch (Exception e) {
			// Any exception, including a null listener, is only logged; if it happens before the
			// reset, the counters keep their values.
			Debugs.debug("Exception in UpdateStack err:" + e.toString());
		}
	}

	/**
	 * 分牌
	 * 
	 * @param start
	 *            : 每一墩的起始值
	 * @param seat
	 *            : 第几座
	 * @param wall
	 *            : 麻将数组
	 * @param players
	 *            : 玩家数组
	 * 
	 * @remark 这个函数有个问题，当用户为下门（东）时，其分牌顺序为正确顺序。当用户为右门（南）时，其发牌顺序应该从上家（即对家位置）开始发。所以，
	 *         由这个原因引起了一下代码的变化，如有要修改的地方，请注意这里的不同
	 * */
	public void UpdataStack_Give(short start, byte seat, BaseMaJiong[] wall,
			CommonPlayer[] players) {
		try {
			// 这个用于文件后，结束位置
			short end;
			// Dealing takes 14 calls, steps 0 to 13. Steps 0 to 11 each hide the wall range from
			// start up to end, which grows by 4 per step. For example, start 10 at step 2 gives
			// end 22, so tiles 10 to 21 become hidden; indices wrap modulo 146.
			if (updatastack_give_count < 16) {
				end = (short) (start + 4 + updatastack_give_count * 4);
				// 第一圈
				if (updatastack_give_count > -1 && updatastack_give_count < 12) {
					for (short i = start; i < end; i++) {
						wall[i % 146].draw = false;
					}
					tempend = end;
				}
				// 剩余两张为单张叠加到一起
				if (updatastack_give_count > 11 && updatastack_give_count < 16) {
					// Only steps 12 and 13 reach this branch, so point is tempend or tempend+1.
					// Both go to refreshMjFPoint, and the other tile of the same even/odd pair is
					// hidden.
					short point = (short) ((tempend + (updatastack_give_count - 12)
							* 1) % 146);
					listener.refreshMjFPoint(point);
					// 设置为不显示 这里这个判断是为了下一步寻找有效值，这里只是一个优化
					if (point % 2 == 0) {
						wall[point + 1].draw = false;
					} else {
						wall[point - 1].draw = false;
					}
				}
				/*****************************************************************************************/
				if (updatastack_give_count % 4 == 0) {

					// Steps rotate through seat, seat+3, seat+2, seat+1 (mod 4). Over steps 0 to
					// 11 each player gets three raises to 12 visible hand tiles; at steps 12 and
					// 13 the cap keeps the count at 12.
					cardnum_inhand[seat % 4] += 4;
					if (cardnum_inhand[seat % 4] > 12) {
						cardnum_inhand[seat % 4] = 12;
					}

					for (byte i = 0; i < cardnum_inhand[seat % 4]; i++) {
						players[seat % 4].inHandMaJiong.get(i).draw = true;
					}
				} else if (updatastack_give_count % 4 == 1) {
					cardnum_inhand[(seat + 3) % 4] += 4;
					if (cardnum_inhand[(seat + 3) % 4] > 12) {
						cardnum_inhand[(seat + 3) % 4] = 12;
					}

					for (int i = 0; i < cardnum_inhand[(seat + 3) % 4]; i++) {
						players[(seat + 3) % 4].inHandMaJiong.get(i).draw = true;
					}
				} else if (updatastack_give_count % 4 == 2) {
					cardnum_inhand[(seat + 2) % 4] += 4;
					if (cardnum_inhand[(seat + 2) % 4] > 12) {
						cardnum_inhand[(seat + 2) % 4] = 12;
					}

					for (byte i = 0; i < cardnum_inhand[(seat + 2) % 4]; i++) {
						players[(seat + 2) % 4].inHandMaJiong.get(i).draw = true;
					}
				} else if (updatastack_give_count % 4 == 3) {
					cardnum_inhand[(seat + 1) % 4] += 4;
					if (cardnum_inhand[(seat + 1) % 4] > 12) {
						cardnum_inhand[(seat + 1) % 4] = 12;
					}

					for (byte i = 0; i < cardnum_inhand[(seat + 1) % 4]; i++) {
						players[(seat + 1) % 4].inHandMaJiong.get(i).draw = true;
					}
				}
			}

			// Step 12 moves every tile of player 0 down 6 pixels.
			if (updatastack_give_count == 12) {
				for (byte i = 0; i < players[0].inHandMaJiong.size(); i++) {
					players[0].inHandMaJiong.get(i).y += 6;
				}
			}
			/*****************************************************************************************/
			// 初始为0的圆筒位置发生变化 例如 从0圆筒 变为 1万 之类的
			// 这也是这个处理方式的一个弊端 可能会有延时
			if (updatastack_give_count == 13) {
				// Step 13 gives each tile of player 0 with a nonzero value its face image. The
				// name is "o" plus 100+value, with an "s" prefix when CUR_MODE is 1, so value 5
				// gives "o105" or "so105"; the id is then looked up through Tool.getResourceId.
				for (byte i = 0; i < players[0].inHandMaJiong.size(); i++) {
					if (players[0].inHandMaJiong.get(i).getmjValueWithStyle() != 0) {
						Debugs.debug("mj = "
								+ players[0].inHandMaJiong.get(i)
										.getmjValueWithStyle() + " i = " + i
								+ "inHandCount = " + players[0].inHandCount
								+ "\n");
						String picname = "o"
								+ Short.toString((short) (100 + players[0].inHandMaJiong
										.get(i).getmjValueWithStyle()));
						if (1 == ConstVar.CUR_MODE) {
							picname = "s" + picname;
						}
						Debugs.debug("updateStack picname = " + picname);
						int rid = Tool.getResourceId(context, picname);
						Debugs.debug("updateStack rid = " + rid);
						players[0].inHandMaJiong.get(i).rid = rid;
						players[0].inHandMaJiong.get(i).draw = true;
					}
				}
			}

			updatastack_give_count++;

			// 分牌结束，重置状态
			if (updatastack_give_count > 13) {
				listener.handoutOver(false);

				updatastack_give_count = 0;
				tempend = 0;
				for (byte i = 0; i < 4; i++) {
					cardnum_inhand[i] = 0;
				}
			}
		} catch (Exception e) {
			Debugs.debug("Exception in UpdataStack_Give err:" + e.toString());
		}
	}

	/**
	 * 刷牌
	 * 
	 * @param start
	 *            : 每一墩的起始值
	 * @param seat
	 *            : 第几座
	 * @param wall
	 *            : 麻将数组
	 * @param players
	 *            : 玩家数组
	 * @param deskInfo
	 *            : 提供[0]玩家麻将的图片尺寸以及扣牌数
	 * 
	 * @remark 这个函数有个问题，当用户为下门（东）时，其分牌顺序为正确顺序。当用户为右门（南）时，其发牌顺序应该从上家（即对家位置）开始发。所以，
	 *         由这个原因引起了一下代码的变化，如有要修改的地方，请注意这里的不同
	 * */
	public void UpdataStack_GiveKou(short start, byte seat,
			BaseMaJiong[] wall, CommonPlayer[] players, DeskInfo deskInfo) {
		try {
			// The redeal runs 12 steps (0 to 11). Wall indices wrap modulo 144 here, so the top
			// tiles 144 to 145 are never touched.
			if (updatastack_give_count < 12) {
				// 这里是例外情况的处理，这里是避免有单张的情况否则会被刷为两张不是单数的情况
				// 第一圈
				tempend = 0;
				if (updatastack_give_count > -1 && updatastack_give_count < 12) {
					// Each pass hides a tile and the tile 3 slots after it. kou_count then
					// advances by 4 when the current index mod 3 is 2, otherwise by 1. Trace from
					// start 0: hide 0 and 3, then 1 and 4; on the next step hide 2 and 5, jump to
					// 6, then hide 6 and 9.
					for (short i = 0; i < 2; i++) {
						wall[(kou_count + start) % 144].draw = false;
						wall[(kou_count + start + 3) % 144].draw = false;
						kou_count = (short) ((2 == (kou_count + start) % 144 % 3 ? kou_count + 4
								: kou_count + 1));
					}
					tempend = (short) ((kou_count + start) % 144);
				}
				/*****************************************************************************************/
				if (updatastack_give_count % 4 == 0) {
					cardnum_inhand[seat % 4] += 4;
					if (cardnum_inhand[seat % 4] > 12) {
						cardnum_inhand[seat % 4] = 12;
					}

					for (byte i = 0; i < cardnum_inhand[seat % 4]; i++) {
						players[seat % 4].inHandMaJiong.get(i).draw = true;
					}
				} else if (updatastack_give_count % 4 == 1) {
					cardnum_inhand[(seat + 3) % 4] += 4;
					if (cardnum_inhand[(seat + 3) % 4] > 12) {
						cardnum_inhand[(seat + 3) % 4] = 12;
					}

					for (int i = 0; i < cardnum_inhand[(seat + 3) % 4]; i++) {
						players[(seat + 3) % 4].inHandMaJiong.get(i).draw = true;
					}
				} else if (updatastack_give_count % 4 == 2) {
					cardnum_inhand[(seat + 2) % 4] += 4;
					if (cardnum_inhand[(seat + 2) % 4] > 12) {
						cardnum_inhand[(seat + 2) % 4] = 12;
					}

					for (byte i = 0; i < cardnum_inhand[(seat + 2) % 4]; i++) {
						players[(seat + 2) % 4].inHandMaJiong.get(i).draw = true;
					}
				} else if (updatastack_give_count % 4 == 3) {
					cardnum_inhand[(seat + 1) % 4] += 4;
					if (cardnum_inhand[(seat + 1) % 4] > 12) {
						cardnum_inhand[(seat + 1) % 4] = 12;
					}

					for (byte i = 0; i < cardnum_inhand[(seat + 1) % 4]; i++) {
						players[(seat + 1) % 4].inHandMaJiong.get(i).draw = true;
					}
				}
			}
			// At the last step player 0's hand drops 6 pixels, and the wall index after the hidden
			// tiles is reported as the first tile left.
			if (updatastack_give_count == 11) {
				for (byte i = 0; i < players[0].inHandMaJiong.size(); i++) {
					players[0].inHandMaJiong.get(i).y += 6;
				}
				short point = (short) ((tempend + 144) % 144);
				Debugs.debug("UpdataStack_GiveKou mjFirst = " + point);
				listener.refreshMjFPoint(point);
			}
			/*****************************************************************************************/
			if (3 == updatastack_give_count % 4) {
				for (byte i = 0; i < players[0].inHandMaJiong.size(); i++) {
					if (players[0].inHandMaJiong.get(i).getmjValueWithStyle() != 0) {
						if (0 != players[0].inHandMaJiong.get(i).rid) {
							players[0].inHandMaJiong.get(i).rid = 0;
						}
						Debugs.debug("mj = "
								+ players[0].inHandMaJiong.get(i)
										.getmjValueWithStyle() + " i = " + i
								+ "inHandCount = " + players[0].inHandCount
								+ "\n");
						String picname = "o"
								+ Short.toString((short) (100 + players[0].inHandMaJiong
										.get(i).getmjValueWithStyle()));
						if (1 == ConstVar.CUR_MODE) {
							picname = "s" + picname;
						}
						Debugs.debug("updateStack picname = " + picname);
						int rid = Tool.getResourceId(context, picname);
						Debugs.debug("updateStack rid = " + rid);

						players[0].inHandMaJiong.get(i).swidth = (short) deskInfo.bmp_size[0].x;
						players[0].inHandMaJiong.get(i).sheight = (short) deskInfo.bmp_size[0].y;

						players[0].inHandMaJiong.get(i).rid = rid;
						players[0].inHandMaJiong.get(i).draw = true;
					}
				}

				// The counter is raised here instead of at the shared else below, so the checks
				// that follow see the next step number. With kouNum above 0, step 7 (counter now
				// 8) already calls handoutOver.
				updatastack_give_count++;

				// 有扣牌时
				if (deskInfo.kouNum > 0 && updatastack_give_count > 4) {
					listener.handoutOver(false);
				}
				// 非特殊情况
				if (updatastack_give_count < 4) {
					listener.handoutOver(false);
				}
			} else {
				updatastack_give_count++;
			}

			// 刷牌结束，重置状态
			if (updatastack_give_count > 11) {
				Debugs.debug("UpdataStack_GiveKou 释放资源");
				listener.handoutOver(false);

				updatastack_give_count = 0;
				kou_count = 0;
				tempend = 0;
				for (byte i = 0; i < 4; i++) {
					cardnum_inhand[i] = 0;
				}
			}
		} catch (Exception e) {
			Debugs.debug("Exception in UpdataStack_GiveKou err" + e.toString());
		}
	}

	/**
	 * 用于刷新打出的麻将
	 * 
	 * @param canvas
	 * @param outcard
	 *            :一个MaJiong对象
	 * @param outcard_anim
	 *            :具体数据所在
	 * */
	public void drawOutCard(Canvas canvas, MaJiong outcard,
			Animation outcard_anim) {
		try {
			// 说明允许画
			// 这个的xy值待处理坐标变化
			if (outcard.draw == true) {
				if (0 != outcard.rid) {
					// 到达间隔时间后切换下一帧
					if (System.currentTimeMillis() - outcard_anim.last_time >= outcard_anim.time_diff) {
						outcard_anim.index++;
						outcard_anim.last_time = System.currentTimeMillis();
					}

					// 这里是根据座位改变动画坐标
					short x = 0;
					short y = 0;
					// Fixed pixel offsets for seats 0 to 3 place the effect around the tile; any
					// other seat draws at 0,0.
					switch (outcard_anim.seatindex) {
					case 0:
						x = (short) (outcard.x - 26);
						y = (short) (outcard.y - 15);
						break;
					case 1:
						x = (short) (outcard.x - 17);
						y = (short) (outcard.y - 23);
						break;
					case 2:
						x = (short) (outcard.x - 28);
						y = (short) (outcard.y - 17);
						break;
					case 3:
						x = (short) (outcard.x - 19);
						y = (short) (outcard.y - 23);
						break;
					default:
						break;
					}

					{// 设置缩放
						// In mode 1 the canvas matrix is set to scale 1 so the effect frames draw
						// unscaled. save/restore put the previous matrix back afterwards.
						if (1 == ConstVar.CUR_MODE) {
							canvas.save();
							Matrix mMatrix = new Matrix();
							mMatrix.setScale(1, 1);
							canvas.setMatrix(mMatrix);
						}
					}

					canvas.drawBitmap(outcard_anim.pic[outcard_anim.index
							% outcard_anim.length], x, y, null);

					outcard.doDraw(canvas);

					{// 设置缩放
						if (1 == ConstVar.CUR_MODE)
							canvas.restore();
					}
				}
			}
		}

		catch (Exception e) {
			{// 设置缩放
				// If drawing throws, restore may never run, so the matrix is reset here directly
				// to the xZoom/yZoom scale.
				if (1 == ConstVar.CUR_MODE) {
					Matrix mMatrix = new Matrix();
					mMatrix.setScale(ConstVar.xZoom, ConstVar.yZoom);
					canvas.setMatrix(mMatrix);
				}
			}
			Debugs.debug("Exception in drawOutCard err:" + e.toString());
		}
	}

	/**
	 * 摇色子
	 * 
	 * @param canvas
	 * @param sezhi
	 *            :色子值
	 * */
	public void Roll(Canvas canvas, int sezhi, Bitmap[] dice_anim,
			Bitmap[] dice) {
		try {
			int time = 1300;// 过场动画时间
			// 1300 ms at 50 ms per frame gives 26 frames.
			int frames = time / 50;
			// 色子目前都有两个，分别从六张色子图中取得；低字节为第一个，右移8位为第二个
			byte die1 = (byte) (sezhi - 1);
			byte die2 = (byte) ((sezhi >> 8) - 1);
			// Calls 0 to 5 draw spinning frames, calls 6 to 11 draw the final faces, and later
			// calls draw nothing. The 27th call, where dicecount goes past 26, reports rollOver
			// and resets.
			if (dicecount < 6) {
				// 这里采取的是两个一组的方式，一组分为两个，一个在6数左右各取一个。以减少过渡时间
				canvas.drawBitmap(dice_anim[(dicecount)%(dice_anim.length)], 600, 300, null);
				canvas.drawBitmap(dice_anim[(dicecount + 6)%(dice_anim.length)], 700, 300, null);
			} else if (dicecount > 5 && dicecount < 12) {
				canvas.drawBitmap(dice[die1], 600, 300, null);
				canvas.drawBitmap(dice[die2], 700, 300, null);
			}
			dicecount++;
			// 过多久后摇色子完毕
			if (dicecount > frames) {
				listener.rollOver(false);
				dicecount = 0;
			}
		} catch (Exception e) {
			Debugs.debug("Exception in Roll");
		}
	}

	// 这里定义回调函数，在麻将墙刷完后需要调用该函数，由服务开始告诉前台界面墙刷完了
	// 同理，用户打牌动画刷完后，也需要调用该函数，并且用户摸牌的时候，服务端是不会给出相应的信息，需要由该函数的回调来画

	// boolean 参数表明是否跳过
	public static interface OnAnimListener {
		// 刷麻将墙完毕
		public void wallOver(boolean jump);

		// 刷麻将完毕
		public void handoutOver(boolean jump);

		// 摇色子完毕
		public void rollOver(boolean jump);

		/**
		 * Receives the wall index of the first tile left in the wall after dealing.
		 */
		public void refreshMjFPoint(short num);

	}

}
