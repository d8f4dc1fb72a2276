/*
 * Holds the whole state of the tile-game table screen as public fields with no accessors: round
 * flags, the four players' tile slots, the 146-tile wall, special tiles, action buttons, pop-up
 * choosers and their bitmaps. The constructor builds everything from a GameMap of screen
 * coordinates. It loads bitmaps first, because initBitmap fills the per-seat hand-tile resource
 * ids and sizes that initPlayers then copies into every hand tile. After that it creates players,
 * timer, wall, special tiles, buttons and the chi and gang choosers. reInit returns a built
 * instance to its starting state between rounds, and releaseDeskInfo tears it down, leaving its
 * arrays and lists null so the instance cannot be reinitialised.
 */
package com.ralroto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

import com.bean.Animation;
import com.bean.BaseMaJiong;
import com.bean.GameMap;
import com.bean.GangMaJiong;
import com.bean.ShowTimer;
import com.zenvevan.CommonPlayer;
import com.zenvevan.MaJiong;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.ImageCache;
import com.tools.Tool;
import com.uimanager.UIButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏界面数据信息类
 */
public class DeskInfo {

	public byte timeoutCount;
	public byte lianlaiNum;
	public BaseMaJiong horse;
	public short[][] daopumj;

	public int[] mutiple;
	public Bitmap ruleBoard;

	/**
	 * Both jp_mode and sezhi get these same starting values back from reInit.
	 */
	public byte jp_mode = 1;
	public int sezhi = 0;

	public CommonPlayer[] players;
	/**
	 * Per-seat resource id of the in-hand tile image, indexed by seat 0 to 3. initBitmap chooses
	 * the ids, and initPlayers and reInit copy them into each of the 14 hand tiles of that seat.
	 */
	public int[] bmp_inhand = new int[4];
	/**
	 * Per-seat in-hand tile size. initBitmap replaces every Point with a fresh one and then sets
	 * sizes only for seats 1 to 3, and only when CUR_MODE is 1. Seat 0, and every seat in the
	 * other mode, keeps the Point default of 0,0, which is what lands in swidth and sheight.
	 */
	public Point[] bmp_size = new Point[4];
	/**
	 * The lengths 6 and 10 of dice and dice_anim must match the resource id arrays that initSezi
	 * walks with the same indexes, or it would read past the id arrays.
	 */
	public Bitmap[] dice = new Bitmap[6];// 普通骰子
	public Bitmap[] dice_anim = new Bitmap[10];// 动画骰子
	public Bitmap[] qipao;
	/**
	 * Set false when initSezi starts and true when it ends, including when loading threw, so a
	 * true value means the attempt is over rather than that every die image loaded.
	 */
	public boolean initSeziFlag = false;

	public short mjFirst = 0;// 发牌第一个牌的索引
	public short mjLast = 0;// 发牌最后一个牌的索引
	public short last_direction = 0;// 上局离开玩家的位置
	public short start_point = 0;// 坐庄玩家的位置
	/**
	 * Per-seat wall-back resource id. initBitmap and reInit use the small backs when CUR_MODE is 1
	 * and the normal backs otherwise.
	 */
	public int[] mjback = new int[4];// 牌背面

	public byte canKouCardNum = 0;

	/**
	 * The wall as 146 tile slots. Indexes 0-35, 36-71, 72-107 and 108-143 are the four sides, each
	 * built from stacks of three layers picked by index % 3, and 144 and 145 are two extra slots
	 * beside side 2. Only positions and images are set here; each slot starts hidden.
	 */
	public BaseMaJiong[] MaJiongBack  = new BaseMaJiong[146];// 牌墙

	public boolean rollFlag = false;
	public boolean wallFlag = false;

	/**
	 * These four tiles are created once in initLaizi. reInit only hides them, releases them and
	 * sets their value to 0x00, keeping the objects and their positions.
	 */
	public MaJiong laizipi_wall; // 剩余奖牌
	public MaJiong laizipi1;
	public MaJiong laizipi2;
	public MaJiong laizi;
	public BaseMaJiong laiziBackground;

	public boolean handout_flag = false;// 该谁发牌，是否显示箭头，value:显示
										// !value：不显示
	public boolean opt_flag = false;// 玩家摸牌 打牌 不需要打印刘海信息
	public boolean laizipi_flag = false;// 奖牌显示标志 value:显示 !value：不显示
	public boolean outcard_flag = false;// 出牌图片显示标志 value:显示 !value：不显示
	public boolean gang_flag = false;// 碰杠显示界面标志 value:显示 !value：不显示
	public boolean chi_flag = false;// 吃牌显示
	public boolean timer_flag = false;// 牌墙显示标志 value:显示 !value：不显示
	public boolean begin_flag = false;// 是否显示startbutton
	public boolean continue_flag = false;// 是否显示goon按钮
	public boolean wait_flag = false;// 等待状态显示
	public boolean another_flag = false;// 其他人是否在等待另两个人是否又玩
	public boolean wait_maima_flag = false;
	public boolean maima_flag = false;

	/**
	 * reInit puts this back to -1.
	 */
	public byte direct_flag = -1;
	public Bitmap direct = null;// 牌进入位置提示图片
	public Bitmap direct0 = null;// 正对方位置提示图片

	public BaseMaJiong compass;// 方位指示器

	public boolean canOutmj = false;// 自由出牌标志 value:能出牌 !value：不能
									// 此标志为true时则出牌时无需提示
	public char[] mjname = new char[] { 'o', 'l', 's', 'r' };// 当前玩家标记

	public short[] mjpre = new short[] { 900, 300, 500, 700 };

	/**
	 * Every action button except ruleButton, in creation order. releaseDeskInfo releases buttons
	 * through this list, so a button added here is released there as well.
	 */
	public List<UIButton> buttons = new ArrayList<UIButton>();// 存放所有的按钮

	/**
	 * The index fields below start at -1, and reInit sets them back to -1 for each new round.
	 */
	public byte outmj_index = -1; // 当前可以出的牌索引
	public byte last_touchmj_index = -1;
	public byte last_outmj_index = -1;
	public byte last_gang = -1;
	public short selectButton = -1;// 选中的按钮
	public byte selectGang = -1;
	public byte selectChi = -1;
	public byte result_count = 0;
	public byte score_count = 0;
	public short hupai_seat = 0;
	public short hupai_mj = 0;
	public byte Winner = -1;

	public String tip = null;
	public int color = -1;
	public float size = 32;

	public boolean isGameing = false;

	public BaseMaJiong[] ready = new BaseMaJiong[4];

	public UIButton eatButton;// 吃按钮
	public UIButton pengButton;// 碰按钮
	public UIButton gangButton;// 杠按钮
	public UIButton huButton;// 胡按钮
	public UIButton passButton;// 过按钮
	public UIButton beginButton;// 起始按钮
	public UIButton continueButton;// 继续按钮
	public UIButton kouButton;
	public UIButton mingButton;
	public UIButton zhahuButton;
	public UIButton fangqiButton;
	public UIButton backButton;
	public UIButton ruleButton;
	public short eatButton_x;// 吃牌按钮 x
	public short eatButton_y;// 吃牌按钮 y
	public short distance;// 吃牌按钮 周章碰胡 间距

	/**
	 * Per-instance 4 by 27 table. The constructor and reInit clear the static ConstVar.Gang table,
	 * not this field, so this one is zero only from its own allocation.
	 */
	public short[][] Gang = new short[4][27];

	public int curmutiple = 1;//玩家可以的最高倍数
	/**
	 * Filled by initShowChi with three chooser frames of three tiles each, all sharing one
	 * background bitmap.
	 */
	public List<ShowChi> showChi;// 显示碰页面
	public ShowGang showGang;// 显示杠页面
	/**
	 * Created at a fixed 640,300 in the constructor. reInit hides it and resets its value but
	 * keeps the object.
	 */
	public MaJiong outcard;// 出牌
	public BaseMaJiong gameBackground;// 游戏背景
	public ShowTimer showTimer;// 计时器

	public byte iszhahu = 0;
	public boolean isBackGround = false;
	public long last_time;
	public short last_downy;
	public byte msg_20_index = 0;
	public boolean reinit_flag = true;

	public byte kouNum = 0;

	public byte seatKou = 0;

	boolean rule_flag = false;

	public byte seat_east;
	
	/**
	 * One entry per seat, indexed like players; reInit does not reset these two arrays.
	 */
	public long[] qipao_time = new long[4];// 显示时间
	public byte[] qipao_flag = new byte[4];// 显示标记

	/**
	 * Created once in initBitmap and scaled by ConstVar.xZoom and yZoom, so a zoom change after
	 * construction is not reflected in it.
	 */
	public Matrix mMatrix;

	/**
	 * Kept so initButtons can fetch resources again. res is taken from it once in the constructor
	 * and used by every other loader here.
	 */
	private Context context;
	public Animation outcard_animation = null;
	public Bitmap[] outcard_pic = null;
	private Resources res;
	public boolean newGameFlag = false;
	public boolean initZhanJiFlag = false;
	public boolean isFinish = false;

	/**
	 * Builds the table from a GameMap. Steps run in a fixed order: qipao is allocated before
	 * initBitmap fills it; initBitmap sets bmp_inhand and bmp_size before initPlayers reads them;
	 * the chi button origin and spacing are copied from the map before initButtons lays out the
	 * buttons.
	 */
	public DeskInfo(Context thecontext, GameMap map) {
		Debugs.debug("初始化deskInfo");
		color = -1;
		size = 32;
		isFinish = false;
		// In mode 1 the raised-tile offset is 40 scaled by yZoom and cast to byte. For example,
		// yZoom 1.5 gives 60. A product above 127 wraps to a negative value: yZoom 4 gives 160,
		// which becomes -96.
		if (1 == ConstVar.CUR_MODE) {
			ConstVar.MJ_UP = (byte) (ConstVar.yZoom * 40);
		}
		context = thecontext;
		res = context.getResources();
		// ImageCache is a shared singleton, so it receives the resources before any bitmap is
		// loaded through Tool.
		ImageCache.getInstance().setRes(res);
		eatButton_x = map.chi_left;// 吃牌按钮 x
		eatButton_y = map.chi_top;// 吃牌按钮 y
		distance = map.chi_distance;// 吃牌按钮 周章碰胡 间距
		// Nine slots, one per pop-up bubble. initBitmap and reInit load them in a fixed order:
		// chi, peng, gang, hu, zha, kou, ming, mao, bai.
		qipao = new Bitmap[9];
		// Zeroes the static ConstVar.Gang table of 4 seats by 27 entries; reInit repeats this at
		// the start of each round.
		for (byte i = 0; i < 4; i++) {
			for (byte j = 0; j < 27; j++) {
				ConstVar.Gang[i][j] = 0;
			}
		}
		if (outcard == null) {
			outcard = new MaJiong((short) 640, (short) 300);
		}
		initBitmap();
		initPlayers(map);
		initTimer(map);
		initWall(map);
		initLaizi(map);
		initButtons();
		initShowChi(map);
		initShowGang(map);
	}

	/**
	 * Lays out all per-seat tile slots: 14 hand tiles, 36 discards, 4 daopu groups, and 4 rows
	 * each of laizi, hongzhong, pizi1 and pizi2 tiles. Every slot starts with draw false. Slots
	 * are appended to the players' lists, so each call adds another full set; reInit later relies
	 * on these exact counts when it reads slots by index.
	 */
	private void initPlayers(GameMap map) {
		// Players are created only the first time, and their kou lists start out empty. The
		// position code below runs on every call.
		if (null == players) {
			players = new CommonPlayer[4];
			for (byte i = 0; i < 4; i++) {
				players[i] = new CommonPlayer();
				for (byte j = 0; j < players[i].kouMaJiong.size(); j++) {
					players[i].kouMaJiong.get(j).clear();
				}
				players[i].kouMaJiong.clear();
				players[i].kouCount = 0;
				for (byte j = 0; j < players[i].daopuKouMaJiong.size(); j++) {
					players[i].daopuKouMaJiong.get(j).clear();
				}
				players[i].daopuKouMaJiong.clear();
			}
		}
		players[0].x = map.player0_info_left;
		players[0].y = map.player0_info_top;
		players[1].x = map.player1_info_left;
		players[1].y = map.player1_info_top;
		players[2].x = map.player2_info_left;
		players[2].y = map.player2_info_top;
		players[3].x = map.player3_info_left;
		players[3].y = map.player3_info_top;
		// Each seat's hand runs in its own direction from its origin. Seat 0 steps right by
		// player0_mj_inhand_width, seat 1 steps left by xwidth and down by yheight, seat 2 steps
		// left, and seat 3 steps left and up. For example, with left 100 and width 50, seat 0's
		// tile 3 sits at x 250.
		for (byte i = 0; i < 14; i++) {
			// 0号玩家手牌
			MaJiong mj = new MaJiong(
					(short) (map.player0_mj_inhand_left + map.player0_mj_inhand_width
							* i), map.player0_mj_inhand_top);
			mj.rid = bmp_inhand[0];
			mj.swidth = (short) bmp_size[0].x;
			mj.sheight = (short) bmp_size[0].y;
			mj.isGang = false;
			mj.isChi = false;
			mj.isKoued = false;
			mj.isKou = false;
			mj.draw = false;
			players[0].inHandMaJiong.add(mj);

			// 1号玩家手牌
			MaJiong mj1 = new MaJiong(
					(short) (map.player1_mj_inhand_left - map.player1_mj_inhand_xwidth
							* i), (short) (map.player1_mj_inhand_top + map.player1_mj_inhand_yheight
							* i));
			mj1.rid = bmp_inhand[1];
			mj1.swidth = (short) bmp_size[1].x;
			mj1.sheight = (short) bmp_size[1].y;
			mj1.isGang = false;
			mj1.isChi = false;
			mj1.isKoued = false;
			mj1.isKou = false;
			mj1.draw = false;
			players[1].inHandMaJiong.add(mj1);

			// 2号玩家手牌
			MaJiong mj2 = new MaJiong(
					(short) (map.player2_mj_inhand_left - map.player2_mj_inhand_width
							* i), map.player2_mj_inhand_top);
			mj2.rid = bmp_inhand[2];
			mj2.swidth = (short) bmp_size[2].x;
			mj2.sheight = (short) bmp_size[2].y;
			mj2.isGang = false;
			mj2.isChi = false;
			mj2.isKoued = false;
			mj2.isKou = false;
			mj2.draw = false;
			players[2].inHandMaJiong.add(mj2);

			// 3号玩家手牌
			MaJiong mj3 = new MaJiong(
					(short) (map.player3_mj_inhand_left - map.player3_mj_inhand_xwidth
							* i),
							(short) (map.player3_mj_inhand_top - map.player3_mj_inhand_yheight
									* i));
			mj3.rid = bmp_inhand[3];
			mj3.swidth = (short) bmp_size[3].x;
			mj3.sheight = (short) bmp_size[3].y;
			mj3.isGang = false;
			mj3.isChi = false;
			mj3.isKoued = false;
			mj3.isKou = false;
			mj3.draw = false;
			players[3].inHandMaJiong.add(mj3);
		}

		// Discards form four rows of nine: i % 9 is the place in a row and i / 9 is the row. For
		// example, i = 20 gives place 2 in row 2. Seat 0 stacks its rows upward. Seats 1 and 3 run
		// their rows along y, and each later row shifts sideways by the outhand width.
		for (byte i = 0; i < 36; i++) {
			MaJiong mj = new MaJiong(
					(short) (map.player0_mj_outhand_left + map.player0_mj_outhand_width
							* (i % 9)),
							(short) (map.player0_mj_outhand_top - map.player0_mj_outhand_height
									* (i / 9)));
			mj.draw = false;
			players[0].outMaJiong.add(mj);

			MaJiong mj1 = new MaJiong(
					(short) (map.player1_mj_outhand_left - map.player1_mj_outhand_xwidth
							* (i % 9) + map.player1_mj_outhand_width * (i / 9)),
							(short) (map.player1_mj_outhand_top + map.player1_mj_outhand_yheight
									* (i % 9)));
			mj1.draw = false;
			players[1].outMaJiong.add(mj1);

			MaJiong mj2 = new MaJiong(
					(short) (map.player2_mj_outhand_left - map.player2_mj_outhand_width
							* (i % 9)),
							(short) (map.player2_mj_outhand_top + map.player2_mj_outhand_height
									* (i / 9)));
			mj2.draw = false;
			players[2].outMaJiong.add(mj2);

			MaJiong mj3 = new MaJiong(
					(short) (map.player3_mj_outhand_left - map.player3_mj_outhand_xwidth
							* (i % 9) - map.player3_mj_outhand_width * (i / 9)),
							(short) (map.player3_mj_outhand_top - map.player3_mj_outhand_yheight
									* (i % 9)));
			mj3.draw = false;
			players[3].outMaJiong.add(mj3);
		}

		// Four daopu groups per seat, spaced by three tile widths plus a small gap. With left 200,
		// opt_width 40 and i = 2 outside mode 1, seat 0 gets 200 + 40*3*2 + 2*5 = 450.
		for (byte i = 0; i < 4; i++) {

			// 倒铺显示的牌墩的位置
			short x = 0;
			short y = 0;
			// In mode 1 the extra gaps (5, 3, 10 and 2 pixels, plus seat 3's vertical 10) are
			// scaled by xZoom or yZoom and rounded. The other mode uses them unscaled.
			if (1 == ConstVar.CUR_MODE) {
				x = (short) (map.player0_opt1_left + map.player0_opt_width * 3
						* i + Math.round(5 * ConstVar.xZoom) * i);
			} else {
				x = (short) (map.player0_opt1_left + map.player0_opt_width * 3
						* i + i * 5);
			}
			y = map.player0_opt_top;
			ShowDaoPu daopu_mj = new ShowDaoPu(x, y);
			players[0].optMaJiong.add(daopu_mj);

			if (1 == ConstVar.CUR_MODE) {
				x = (short) (map.player1_opt1_left + map.player1_opt_xwidth * i - Math
						.round(3 * ConstVar.xZoom) * i);
			} else {
				x = (short) (map.player1_opt1_left + map.player1_opt_xwidth * i - i * 3);
			}
			y = (short) (map.player1_opt1_top + map.player1_opt_height * 2 * i);
			ShowDaoPu daopu_mj1 = new ShowDaoPu(x, y);
			players[1].optMaJiong.add(daopu_mj1);

			if (1 == ConstVar.CUR_MODE) {
				x = (short) (map.player2_opt1_left - map.player2_opt_width * 3
						* i + Math.round(10 * ConstVar.xZoom) * i);
			} else {
				x = (short) (map.player2_opt1_left - map.player2_opt_width * 3
						* i + i * 10);
			}
			y = map.player2_opt_top;
			ShowDaoPu daopu_mj2 = new ShowDaoPu(x, y);
			players[2].optMaJiong.add(daopu_mj2);

			if (1 == ConstVar.CUR_MODE) {
				x = (short) (map.player3_opt1_left - map.player3_opt_xwidth * i - Math
						.round(2 * ConstVar.xZoom) * i);
				y = (short) (map.player3_opt1_top - map.player3_opt_height * 2
						* i - Math.round(10 * ConstVar.yZoom) * i);
			} else {
				x = (short) (map.player3_opt1_left - map.player3_opt_xwidth * i - i * 2);
				y = (short) (map.player3_opt1_top - map.player3_opt_height * 2
						* i - i * 10);
			}
			ShowDaoPu daopu_mj3 = new ShowDaoPu(x, y);
			players[3].optMaJiong.add(daopu_mj3);
		}
		// Four rows, one per i, each holding a laizi, hongzhong, pizi1 and pizi2 tile in
		// neighbouring columns. Seat 0's columns step right and its rows step down. The other
		// seats step their columns leftward, and seats 1 and 3 also offset each column vertically
		// by the gang height.
		for (byte i = 0; i < 4; i++) {
			MaJiong mj = new MaJiong(map.player0_mj_gang_left,
					(short) (map.player0_mj_gang_top + map.player0_mj_gang_yheight
							* i));
			mj.draw = false;
			players[0].laiziMaJiong.add(mj);
			MaJiong mj01 = new MaJiong(
					(short) (map.player0_mj_gang_left + map.player0_mj_gang_width),
					(short) (map.player0_mj_gang_top + map.player0_mj_gang_yheight
							* i));
			mj01.draw = false;
			players[0].hongzhongMaJiong.add(mj01);
			MaJiong mj02 = new MaJiong(
					(short) (map.player0_mj_gang_left + map.player0_mj_gang_width
							* 2),
					(short) (map.player0_mj_gang_top + map.player0_mj_gang_yheight
							* i));
			mj02.draw = false;
			players[0].pizi1MaJiong.add(mj02);
			MaJiong mj03 = new MaJiong(
					(short) (map.player0_mj_gang_left + map.player0_mj_gang_width
							* 3),
					(short) (map.player0_mj_gang_top + map.player0_mj_gang_yheight
							* i));
			mj03.draw = false;
			players[0].pizi2MaJiong.add(mj03);

			MaJiong mj1 = new MaJiong(map.player1_mj_gang_left,
					(short) (map.player1_mj_gang_top - map.player1_mj_gang_yheight
							* i));
			mj1.draw = false;
			players[1].laiziMaJiong.add(mj1);
			MaJiong mj11 = new MaJiong(
					(short) (map.player1_mj_gang_left - map.player1_mj_gang_xwidth),
					(short) (map.player1_mj_gang_top - map.player1_mj_gang_yheight
							* i + map.player1_mj_gang_height));
			mj11.draw = false;
			players[1].hongzhongMaJiong.add(mj11);
			MaJiong mj12 = new MaJiong(
					(short) (map.player1_mj_gang_left - map.player1_mj_gang_xwidth
							* 2),
					(short) (map.player1_mj_gang_top - map.player1_mj_gang_yheight
							* i + map.player1_mj_gang_height * 2));
			mj12.draw = false;
			players[1].pizi1MaJiong.add(mj12);
			MaJiong mj13 = new MaJiong(
					(short) (map.player1_mj_gang_left - map.player1_mj_gang_xwidth
							* 3),
					(short) (map.player1_mj_gang_top - map.player1_mj_gang_yheight
							* i + map.player1_mj_gang_height * 3));
			mj13.draw = false;
			players[1].pizi2MaJiong.add(mj13);

			MaJiong mj2 = new MaJiong(map.player2_mj_gang_left,
					(short) (map.player2_mj_gang_top - map.player2_mj_gang_height
							* i));
			mj2.draw = false;
			players[2].laiziMaJiong.add(mj2);
			MaJiong mj21 = new MaJiong(
					(short) (map.player2_mj_gang_left - map.player2_mj_gang_width
							* 1),
					(short) (map.player2_mj_gang_top - map.player2_mj_gang_height
							* i));
			mj21.draw = false;
			players[2].hongzhongMaJiong.add(mj21);
			MaJiong mj22 = new MaJiong(
					(short) (map.player2_mj_gang_left - map.player2_mj_gang_width
							* 2),
					(short) (map.player2_mj_gang_top - map.player2_mj_gang_height
							* i));
			mj22.draw = false;
			players[2].pizi1MaJiong.add(mj22);
			MaJiong mj23 = new MaJiong(
					(short) (map.player2_mj_gang_left - map.player2_mj_gang_width
							* 3),
					(short) (map.player2_mj_gang_top - map.player2_mj_gang_height
							* i));
			mj23.draw = false;
			players[2].pizi2MaJiong.add(mj23);

			MaJiong mj3 = new MaJiong(map.player3_mj_gang_left,
					(short) (map.player3_mj_gang_top - map.player3_mj_gang_yheight
							* i));
			mj3.draw = false;
			players[3].laiziMaJiong.add(mj3);
			MaJiong mj31 = new MaJiong(
					(short) (map.player3_mj_gang_left - map.player3_mj_gang_xwidth),
					(short) (map.player3_mj_gang_top - map.player3_mj_gang_yheight
							* i - map.player3_mj_gang_height));
			mj31.draw = false;
			players[3].hongzhongMaJiong.add(mj31);
			MaJiong mj32 = new MaJiong(
					(short) (map.player3_mj_gang_left - map.player3_mj_gang_xwidth
							* 2),
					(short) (map.player3_mj_gang_top - map.player3_mj_gang_yheight
							* i - map.player3_mj_gang_height * 2));
			mj32.draw = false;
			players[3].pizi1MaJiong.add(mj32);
			MaJiong mj33 = new MaJiong(
					(short) (map.player3_mj_gang_left - map.player3_mj_gang_xwidth
							* 3),
					(short) (map.player3_mj_gang_top - map.player3_mj_gang_yheight
							* i - map.player3_mj_gang_height * 3));
			mj33.draw = false;
			players[3].pizi2MaJiong.add(mj33);
		}
	}

	/**
	 * 初始化计时器
	 * @param map
	 */
	private void initTimer(GameMap map) {
		// The timer object is created once, but its background bitmap is loaded on every call and
		// its anchor points come from the map.
		if (showTimer == null) {
			showTimer = new ShowTimer();
		}
		showTimer.background = Tool.CreateBitmapById(res,
				R.drawable.showtime_bg);
		showTimer.x = map.show_time_left;
		showTimer.y = map.show_time_top;
		showTimer.x1 = map.show_num_left;
		showTimer.y1 = map.show_num_top;
	}

	/**
	 * 初始化游戏背景
	 */
	private void initBitmap() {
		// 背景
		if (gameBackground == null) {
			// Created once and kept through reInit, whose final cache purge also spares
			// R.drawable.gamebg.
			gameBackground = new BaseMaJiong((short) 0, (short) 0,
					R.drawable.gamebg);
		}

		if (mMatrix == null) {
			mMatrix = new Matrix();
			mMatrix.setScale(ConstVar.xZoom, ConstVar.yZoom);
		}

		if (direct == null) {
			direct = Tool.CreateBitmapById(res, R.drawable.guide);
		}

		if (direct0 == null) {
			direct0 = Tool.CreateBitmapById(res, R.drawable.guide0);
		}

		// Fresh Points replace any earlier ones, so sizes set before this call are lost.
		for (int i = 0; i < bmp_size.length; i++) {
			bmp_size[i] = new Point();
		}
		int[] bmp_back = { R.drawable.player0_back, R.drawable.player1_back,
				R.drawable.player2_back, R.drawable.player3_back };
		int[] bmp_sback = { R.drawable.player0_sback, R.drawable.player1_sback,
				R.drawable.player2_sback, R.drawable.player3_sback };
		int[] bmp_inhand_id = { R.drawable.player0_handin,
				R.drawable.player1_handin, R.drawable.player2_handin,
				R.drawable.player3_handin };
		// Mode 1 uses the small back for every seat and the small hand image only for seat 0, and
		// gives seats 1 to 3 fixed sizes of 22x39, 24x36 and 22x39. Any other mode uses the normal
		// backs and hand images and sets no sizes.
		if (1 == ConstVar.CUR_MODE) {
			byte len = (byte) bmp_inhand.length;
			for (byte i = 0; i < len; i++) {
				mjback[i] = bmp_sback[i];
				if (i == 0) {
					bmp_inhand[i] = R.drawable.player0_shandin;
				} else {
					bmp_inhand[i] = bmp_inhand_id[i];
				}
			}
			bmp_size[1].x = 22;
			bmp_size[1].y = 39;
			bmp_size[2].x = 24;
			bmp_size[2].y = 36;
			bmp_size[3].x = 22;
			bmp_size[3].y = 39;
		} else {
			byte len = (byte) bmp_inhand.length;
			for (byte i = 0; i < len; i++) {
				bmp_inhand[i] = bmp_inhand_id[i];
				mjback[i] = bmp_back[i];
			}
		}
		// 规则
		ruleBoard = Tool.CreateBitmapById(res, R.drawable.ruleboard);

		// The order here fixes what each qipao index means to any code that shows a bubble by
		// number.
		qipao[0] = Tool.CreateBitmapById(res, R.drawable.qipao_chi);
		qipao[1] = Tool.CreateBitmapById(res, R.drawable.qipao_peng);
		qipao[2] = Tool.CreateBitmapById(res, R.drawable.qipao_gang);
		qipao[3] = Tool.CreateBitmapById(res, R.drawable.qipao_hu);
		qipao[4] = Tool.CreateBitmapById(res, R.drawable.qipao_zha);
		qipao[5] = Tool.CreateBitmapById(res, R.drawable.qipao_kou);
		qipao[6] = Tool.CreateBitmapById(res, R.drawable.qipao_ming);
		qipao[7] = Tool.CreateBitmapById(res, R.drawable.qipao_mao);
		qipao[8] = Tool.CreateBitmapById(res, R.drawable.qipao_bai);
		// Both frames load on every call. The animation is built only while outcard_animation is
		// null, and outcard_pic is set back to null right after being handed over.
		if (outcard_pic == null) {
			outcard_pic = new Bitmap[2];
		}
		outcard_pic[0] = Tool.CreateBitmapById(res, R.drawable.out1);
		outcard_pic[1] = Tool.CreateBitmapById(res, R.drawable.out2);
		if (outcard_animation == null) {
			outcard_animation = new Animation(400, outcard_pic);
			outcard_pic = null;
		}
	}

	/**
	 * 初始化骰子
	 */
	public void initSezi() {
		// Loads the six still dice and the ten animation frames. Any exception stops loading at
		// that point, leaving the remaining entries as they were, and still sets initSeziFlag to
		// true.
		try {
			initSeziFlag = false;
			int[] dice_id = { R.drawable.dice_1, R.drawable.dice_2,
					R.drawable.dice_3, R.drawable.dice_4, R.drawable.dice_5,
					R.drawable.dice_6 };
			int[] dice_anim_id = { R.drawable.dice_anim1, R.drawable.dice_anim2,
					R.drawable.dice_anim3, R.drawable.dice_anim4,
					R.drawable.dice_anim5, R.drawable.dice_anim6,
					R.drawable.dice_anim7, R.drawable.dice_anim8,
					R.drawable.dice_anim9, R.drawable.dice_anim10 };
			for (byte i = 0; i < dice.length; i++) {
				dice[i] = Tool.CreateBitmapById(res, dice_id[i]);
			}
			for (byte i = 0; i < dice_anim.length; i++) {
				dice_anim[i] = Tool.CreateBitmapById(res, dice_anim_id[i]);
			}

			initSeziFlag = true;
		} catch (Exception e) {
			initSeziFlag = true;
		}
	}

	/**
	 * 释放骰子
	 */
	public void releaseSezi() {
		// Recycles and nulls each die bitmap. Entries that are null or already recycled are
		// skipped and left in place, and any exception is only logged, so the method never throws.
		try {
			Debugs.debug("releaseSezi!");
			for (byte i = 0; i < dice.length; i++) {
				if (dice[i] != null &&(!dice[i].isRecycled())) {
					dice[i].recycle();
					dice[i] = null;
				}
			}
			for (byte i = 0; i < dice_anim.length; i++) {
				if (dice_anim[i] != null &&(!dice_anim[i].isRecycled())) {
					dice_anim[i].recycle();
					dice_anim[i] = null;
				}
			}

		} catch (Exception e) {
			Debugs.debug("Exception in releaseSezi err:" + e.toString());
		}
	}

	/**
	 * 初始化牌墙
	 * 
	 * @param map
	 */
	private void initWall(GameMap map) {
		// Builds the wall. It creates all 146 slots and anchors each side's first stack of three
		// from the map. Every other slot on a side is then placed at a fixed step from the anchor
		// of the same layer. The compass is created only once, but the four ready markers are
		// recreated on each call.
		if (compass == null) {
			compass = new BaseMaJiong(map.compass_left, map.compass_top, 0);
		}
		for (byte i = 0; i < 4; i++) {
			ready[i] = new BaseMaJiong((short) 0, (short) 0, R.drawable.ready);
		}
		ready[0].x = map.player0_ready_left;
		ready[0].y = map.player0_ready_top;
		ready[1].x = map.player1_ready_left;
		ready[1].y = map.player1_ready_top;
		ready[2].x = map.player2_ready_left;
		ready[2].y = map.player2_ready_top;
		ready[3].x = map.player3_ready_left;
		ready[3].y = map.player3_ready_top;
		int wall0 = R.drawable.player0_wall;
		int wall1 = R.drawable.player1_wall;
		int wall2 = R.drawable.player2_wall;
		int wall3 = R.drawable.player3_wall;
		// A short counter is used because 146 does not fit in a byte, whose maximum is 127.
		for (short i = 0; i < 146; i++) {
			MaJiongBack[i] = new BaseMaJiong();
		}
		// Each side's first three slots are its anchors: offset 0 is the up layer, 1 the middle
		// and 2 the down layer. The loops below choose an anchor by i % 3, so these positions must
		// be set before they run.
		MaJiongBack[2].x = map.player0_mj_wall_down_left;
		MaJiongBack[2].y = map.player0_mj_wall_down_top;
		MaJiongBack[1].x = map.player0_mj_wall_middle_left;
		MaJiongBack[1].y = map.player0_mj_wall_middle_top;
		MaJiongBack[0].x = map.player0_mj_wall_up_left;
		MaJiongBack[0].y = map.player0_mj_wall_up_top;
		MaJiongBack[0].draw = false;
		MaJiongBack[0].rid = wall0;
		MaJiongBack[1].draw = false;
		MaJiongBack[1].rid = wall0;
		MaJiongBack[2].draw = false;
		MaJiongBack[2].rid = wall0;
		Debugs.debug("x0 =" + map.player0_mj_wall_down_left + " y0 = "
				+ map.player0_mj_wall_down_top);
		MaJiongBack[38].x = map.player1_mj_wall_down_left;
		MaJiongBack[38].y = map.player1_mj_wall_down_top;
		MaJiongBack[37].x = map.player1_mj_wall_middle_left;
		MaJiongBack[37].y = map.player1_mj_wall_middle_top;
		MaJiongBack[36].x = map.player1_mj_wall_up_left;
		MaJiongBack[36].y = map.player1_mj_wall_up_top;
		MaJiongBack[36].draw = false;
		MaJiongBack[36].rid = wall1;
		MaJiongBack[37].draw = false;
		MaJiongBack[37].rid = wall1;
		MaJiongBack[38].draw = false;
		MaJiongBack[38].rid = wall1;
		MaJiongBack[74].x = map.player2_mj_wall_down_left;
		MaJiongBack[74].y = map.player2_mj_wall_down_top;
		MaJiongBack[73].x = map.player2_mj_wall_middle_left;
		MaJiongBack[73].y = map.player2_mj_wall_middle_top;
		MaJiongBack[72].x = map.player2_mj_wall_up_left;
		MaJiongBack[72].y = map.player2_mj_wall_up_top;
		MaJiongBack[72].draw = false;
		MaJiongBack[72].rid = wall2;
		MaJiongBack[73].draw = false;
		MaJiongBack[73].rid = wall2;
		MaJiongBack[74].draw = false;
		MaJiongBack[74].rid = wall2;
		MaJiongBack[110].x = map.player3_mj_wall_down_left;
		MaJiongBack[110].y = map.player3_mj_wall_down_top;
		MaJiongBack[109].x = map.player3_mj_wall_middle_left;
		MaJiongBack[109].y = map.player3_mj_wall_middle_top;
		MaJiongBack[108].x = map.player3_mj_wall_up_left;
		MaJiongBack[108].y = map.player3_mj_wall_up_top;
		MaJiongBack[108].draw = false;
		MaJiongBack[108].rid = wall3;
		MaJiongBack[109].draw = false;
		MaJiongBack[109].rid = wall3;
		MaJiongBack[110].draw = false;
		MaJiongBack[110].rid = wall3;
		// Side 0 runs left from its anchors. The column is i % 36 / 3; for example, i = 10 has
		// layer 10 % 3 = 1 (middle) and column 3, so x = MaJiongBack[1].x - 3 *
		// player0_mj_wall_width.
		for (byte i = 3; i < 36; i++) {
			if (i % 3 == 0) {
				MaJiongBack[i].x = (short) (MaJiongBack[0].x - map.player0_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[0].y;
			} else if (1 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[1].x - map.player0_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[1].y;
			} else if (2 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[2].x - map.player0_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[2].y;
			}
			MaJiongBack[i].draw = false;
			MaJiongBack[i].rid = wall0;
		}

		// Side 1 steps right by xwidth and up by yheight per column. For example, i = 40 is the
		// middle layer (40 % 3 = 1) in column 40 % 36 / 3 = 1.
		for (byte i = 39; i < 72; i++) {
			if (i % 3 == 0) {
				MaJiongBack[i].x = (short) (MaJiongBack[36].x + map.player1_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[36].y - map.player1_mj_wall_yheight
						* (i % 36 / 3));
			} else if (1 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[37].x + map.player1_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[37].y - map.player1_mj_wall_yheight
						* (i % 36 / 3));
			} else if (2 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[38].x + map.player1_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[38].y - map.player1_mj_wall_yheight
						* (i % 36 / 3));
			}
			MaJiongBack[i].draw = false;
			MaJiongBack[i].rid = wall1;
		}

		// Side 2 runs right from slots 72 to 74; its twelve columns are numbered 0 to 11.
		for (byte i = 75; i < 108; i++) {
			if (i % 3 == 0) {
				MaJiongBack[i].x = (short) (MaJiongBack[72].x + map.player2_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[72].y;
			} else if (1 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[73].x + map.player2_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[73].y;
			} else if (2 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[74].x + map.player2_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[74].y;
			}
			MaJiongBack[i].draw = false;
			MaJiongBack[i].rid = wall2;
		}

		// This loop uses an int because its indexes up to 143 would not fit in a byte. Side 3
		// steps by xwidth and down by yheight, and 108 % 36 = 0 restarts its columns at 0.
		for (int i = 111; i < 144; i++) {
			if (i % 3 == 0) {
				MaJiongBack[i].x = (short) (MaJiongBack[108].x + map.player3_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[108].y + map.player3_mj_wall_yheight
						* (i % 36 / 3));
			} else if (1 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[109].x + map.player3_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[109].y + map.player3_mj_wall_yheight
						* (i % 36 / 3));
			} else if (2 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[110].x + map.player3_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[110].y + map.player3_mj_wall_yheight
						* (i % 36 / 3));
			}
			MaJiongBack[i].draw = false;
			MaJiongBack[i].rid = wall3;
		}
		// Slots 144 and 145 sit in column 12 of side 2, one step past its last column, in the
		// middle and down layers only.
		MaJiongBack[144].x = (short) (MaJiongBack[73].x + map.player2_mj_wall_width * 12);
		MaJiongBack[144].y = MaJiongBack[73].y;
		MaJiongBack[144].draw = false;
		MaJiongBack[144].rid = wall2;
		MaJiongBack[145].x = (short) (MaJiongBack[74].x + map.player2_mj_wall_width * 12);
		MaJiongBack[145].y = MaJiongBack[74].y;
		MaJiongBack[145].draw = false;
		MaJiongBack[145].rid = wall2;
	}

	/**
	 * 初始化赖子
	 * @param map
	 */
	private void initLaizi(GameMap map) {
		// Each tile is created only when null. laizi sits at laizi_left, laizipi1 one
		// laizi_distance to the right, and laizipi2 one more distance right of laizipi1. laizipi1
		// is therefore built before laizipi2, which reads its position. laizipi_wall gets no
		// position here.
		if (laizipi_wall == null) {
			laizipi_wall = new MaJiong();
		}
		if (laizipi1 == null) {
			laizipi1 = new MaJiong((short) (map.laizi_left + map.laizi_distance),
					map.laizi_top);
		}
		if (laizipi2 == null) {
			laizipi2 = new MaJiong((short) (laizipi1.x + map.laizi_distance),
					laizipi1.y);

		}
		if (laizi == null) {
			laizi = new MaJiong(map.laizi_left, map.laizi_top);
		}
	}

	/**
	 * 初始化按钮
	 */
	private void initButtons() {
		// Creates the action buttons, each from normal, pressed and disabled bitmaps, with the
		// short id that distinguishes them. The local res hides the field of the same name but
		// comes from the same context.
		Bitmap disable;// 不可用
		Bitmap normal;// 正常
		Bitmap press;// 点击
		Resources res = context.getResources();
		disable = Tool.CreateBitmapById(res, R.drawable.chi_disable);
		normal = Tool.CreateBitmapById(res, R.drawable.chi_normal);
		press = Tool.CreateBitmapById(res, R.drawable.chi_press);
		// 吃牌按钮
		eatButton = new UIButton(eatButton_x, eatButton_y, (short) 1, false,
				normal, press, disable);// 按钮 不可用
		buttons.add(eatButton);

		// The spacing unit is the width of the chi button image. For example, with eatButton_x
		// 600, distance 10 and width 80, peng is at 690, gang at 780, hu at 870 and pass at 960.
		short width = (short) normal.getWidth();
		disable = Tool.CreateBitmapById(res, R.drawable.peng_disable);
		normal = Tool.CreateBitmapById(res, R.drawable.peng_normal);
		press = Tool.CreateBitmapById(res, R.drawable.peng_press);
		// 碰牌按钮
		pengButton = new UIButton((short) (eatButton_x + distance + width),
				eatButton_y, (short) 2, false, normal, press, disable);// 按钮 不可用
		buttons.add(pengButton);

		disable = Tool.CreateBitmapById(res, R.drawable.gang_disable);
		normal = Tool.CreateBitmapById(res, R.drawable.gang_normal);
		press = Tool.CreateBitmapById(res, R.drawable.gang_normal);
		// 杠牌按钮
		gangButton = new UIButton(
				(short) (eatButton_x + (distance + width) * 2), eatButton_y,
				(short) 3, false, normal, press, disable);// 按钮 不可用
		buttons.add(gangButton);

		disable = Tool.CreateBitmapById(res, R.drawable.hu_disable);
		normal = Tool.CreateBitmapById(res, R.drawable.hu_normal);
		press = Tool.CreateBitmapById(res, R.drawable.hu_normal);
		// 胡牌按钮
		huButton = new UIButton((short) (eatButton_x + (distance + width) * 3),
				eatButton_y, (short) 4, false, normal, press, disable);// 按钮 不可用
		buttons.add(huButton);

		disable = Tool.CreateBitmapById(res, R.drawable.guo_disable);
		normal = Tool.CreateBitmapById(res, R.drawable.guo_normal);
		press = Tool.CreateBitmapById(res, R.drawable.guo_normal);
		// 过牌按钮
		passButton = new UIButton((short) (eatButton_x + (distance + width) * 4),
				eatButton_y, (short) 5, false, normal, press, disable);// 按钮 不可用
		buttons.add(passButton);

		disable = Tool.CreateBitmapById(res, R.drawable.begin_normal);
		normal = Tool.CreateBitmapById(res, R.drawable.begin_normal);
		press = Tool.CreateBitmapById(res, R.drawable.begin_press);
		// 开始按钮
		beginButton = new UIButton(350.0F, 300.0F, (short) 6, false, normal, press,
				disable);// 按钮 不可用
		buttons.add(beginButton);

		disable = Tool.CreateBitmapById(res, R.drawable.continue_normal);
		normal = Tool.CreateBitmapById(res, R.drawable.continue_normal);
		press = Tool.CreateBitmapById(res, R.drawable.continue_press);
		// 继续按钮
		continueButton = new UIButton(350.0F, 300.0F, (short) 7, false, normal, press,
				disable);// 按钮 不可用
		buttons.add(continueButton);

		// Ming, kou and fangqi reuse the normal image as the disabled image and sit at fixed
		// points along y 400.
		normal = Tool.CreateBitmapById(res, R.drawable.ming_normal);
		press = Tool.CreateBitmapById(res, R.drawable.ming_press);
		mingButton = new UIButton(420.0F, 400.0F, (short) 9, false, normal, press,
				normal);
		buttons.add(mingButton);

		normal = Tool.CreateBitmapById(res, R.drawable.kou_normal);
		press = Tool.CreateBitmapById(res, R.drawable.kou_press);
		kouButton = new UIButton(540.0F, 400.0F, (short) 8, false, normal, press,
				normal);
		buttons.add(kouButton);

		normal = Tool.CreateBitmapById(res, R.drawable.fangqi_normal);
		press = Tool.CreateBitmapById(res, R.drawable.fangqi_press);
		fangqiButton = new UIButton(660.0F, 400.0F, (short) 16, false, normal, press,
				normal);
		buttons.add(fangqiButton);

		// The rule button is loaded at 50 by 100, made visible and never added to buttons. For
		// that reason releaseDeskInfo releases it by its own field.
		normal = Tool.CreateBitmapById(res, R.drawable.rule, 50, 100);
		ruleButton = new UIButton(1220.0F, 0.0F, (short) 17, false, normal, normal,
				normal);
		ruleButton.setVisible(true);

		normal = Tool.CreateBitmapById(res, R.drawable.zha_normal);
		// Zhahu takes hu's exact position, with the same image for all three states.
		zhahuButton = new UIButton((short) (eatButton_x + (distance + width) * 3),
				eatButton_y, (short) 18, false, normal, normal, normal);// 按钮 不可用
		buttons.add(zhahuButton);
		normal = Tool.CreateBitmapById(res, R.drawable.back_normal);
		disable = normal;
		press = Tool.CreateBitmapById(res, R.drawable.back_press);
		backButton = new UIButton(740.0F, 300.0F, (short) 19, false, normal, press,
				disable);// 按钮 正常
		buttons.add(backButton);

		// A fresh table starts with begin and back shown and begin_flag true; every other button
		// is built with false passed as its fourth argument.
		begin_flag = true;// 开始按钮
		beginButton.setVisible(true);
		backButton.setVisible(true);
	}

	/**
	 * 初始化杠界面
	 * @param map
	 */
	private void initShowGang(GameMap map) {
		// The gang chooser is created once. In mode 1 its background is loaded at the map's frame
		// size; otherwise it is loaded at natural size. It starts hidden.
		if (showGang == null) {
			showGang = new ShowGang();
		}
		if (1 == ConstVar.CUR_MODE) {
			showGang.background = Tool.CreateBitmapById(res,
					R.drawable.showgang_bg, map.show_gang_frame_width,
					map.show_gang_frame_height);
		} else {
			showGang.background = Tool
					.CreateBitmapById(res, R.drawable.showgang_bg);
		}
		showGang.x = map.show_gang_frame_left;
		showGang.y = map.show_gang_frame_top;
		showGang.width = map.show_gang_frame_width;
		showGang.height = map.show_gang_frame_height;
		showGang.draw = false;// 不显示

		Debugs.debug("gang.size = " + showGang.gang.size());
		// Seven gang tile slots, with each slot after the first shifted right by half a tile
		// width. With left 100, width 40 and distance 10: slot 0 is at 100, slot 1 at 100+50+20 =
		// 170, slot 2 at 220.
		for (byte i = 0; i < 7; i++) {
			GangMaJiong mj = null;
			if (i > 0) {
				mj = new GangMaJiong(
						(short) (map.show_gang_left
								+ (map.show_gang_width + map.show_gang_distance)
								* i + map.show_gang_width / 2), map.show_gang_top);
			} else {
				mj = new GangMaJiong(
						(short) (map.show_gang_left
								+ (map.show_gang_width + map.show_gang_distance)
								* i), map.show_gang_top);
			}
			mj.draw = false;
			showGang.gang.add(mj);
		}
	}

	/**
	 * 初始化吃界面
	 * @param map
	 */
	private void initShowChi(GameMap map) {
		// One background bitmap is loaded and shared by all three chi frames, scaled to the frame
		// size in mode 1.
		Bitmap showchi_bg;
		if (1 == ConstVar.CUR_MODE) {
			showchi_bg = Tool.CreateBitmapById(res, R.drawable.showchi_bg,
					map.show_chi_frame_width, map.show_chi_frame_height);
		} else {
			showchi_bg = Tool.CreateBitmapById(res, R.drawable.showchi_bg);
		}
		if (showChi == null) {
			showChi = new ArrayList<ShowChi>(3);// 三个ShowChi
		}
		// Three frames are appended, and the setup below addresses indexes 0 to 2. On a first
		// call, when the list is empty, these are exactly the new frames.
		for (byte i = 0; i < 3; i++) {
			ShowChi showchi = new ShowChi();
			showChi.add(showchi);
		}

		showChi.get(0).background = showchi_bg;
		showChi.get(0).x = map.show_chi1_frame_left;
		showChi.get(0).y = map.show_chi1_frame_top;
		showChi.get(0).width = map.show_chi_frame_width;
		showChi.get(0).height = map.show_chi_frame_height;
		showChi.get(0).chi1 = new MaJiong();
		showChi.get(0).chi1.x = map.show_chi1_left;
		showChi.get(0).chi1.y = map.show_chi1_top;
		showChi.get(0).chi2 = new MaJiong();
		// Within a frame, tiles are spaced by width plus distance. With left 300, width 40 and
		// distance 8, the tiles sit at 300, 348 and 396.
		showChi.get(0).chi2.x = (short) (map.show_chi1_left + map.show_chi_width + map.show_chi_distance);
		showChi.get(0).chi2.y = map.show_chi1_top;
		showChi.get(0).chi3 = new MaJiong();
		showChi.get(0).chi3.x = (short) (map.show_chi1_left + map.show_chi_width
				* 2 + map.show_chi_distance * 2);
		showChi.get(0).chi3.y = map.show_chi1_top;
		showChi.get(0).draw = false;// 不显示

		showChi.get(1).background = showchi_bg;
		showChi.get(1).x = map.show_chi2_frame_left;
		showChi.get(1).y = map.show_chi2_frame_top;
		showChi.get(1).width = map.show_chi_frame_width;
		showChi.get(1).height = map.show_chi_frame_height;
		showChi.get(1).chi1 = new MaJiong();
		showChi.get(1).chi1.x = map.show_chi2_left;
		showChi.get(1).chi1.y = map.show_chi2_top;
		showChi.get(1).chi2 = new MaJiong();
		showChi.get(1).chi2.x = (short) (map.show_chi2_left + map.show_chi_width + map.show_chi_distance);
		showChi.get(1).chi2.y = map.show_chi2_top;
		showChi.get(1).chi3 = new MaJiong();
		showChi.get(1).chi3.x = (short) (map.show_chi2_left + map.show_chi_width
				* 2 + map.show_chi_distance * 2);
		showChi.get(1).chi3.y = map.show_chi2_top;
		showChi.get(1).draw = false;// 不显示

		showChi.get(2).background = showchi_bg;
		showChi.get(2).x = map.show_chi3_frame_left;
		showChi.get(2).y = map.show_chi3_frame_top;
		showChi.get(2).width = map.show_chi_frame_width;
		showChi.get(2).height = map.show_chi_frame_height;
		showChi.get(2).chi1 = new MaJiong();
		showChi.get(2).chi1.x = map.show_chi3_left;
		showChi.get(2).chi1.y = map.show_chi3_top;
		showChi.get(2).chi2 = new MaJiong();
		showChi.get(2).chi2.x = (short) (map.show_chi3_left + map.show_chi_width + map.show_chi_distance);
		showChi.get(2).chi2.y = map.show_chi3_top;
		showChi.get(2).chi3 = new MaJiong();
		showChi.get(2).chi3.x = (short) (map.show_chi3_left + map.show_chi_width
				* 2 + map.show_chi_distance * 2);
		showChi.get(2).chi3.y = map.show_chi3_top;
		showChi.get(2).draw = false;// 不显示
	}

	
	/**
	 * Re-applies the wall layout of initWall to the existing 146 slots without recreating them or
	 * changing their images, and hides each slot it positions. It relies on initWall having filled
	 * MaJiongBack.
	 */
	private void initWallXY(GameMap map) {
		MaJiongBack[2].x = map.player0_mj_wall_down_left;
		MaJiongBack[2].y = map.player0_mj_wall_down_top;
		MaJiongBack[1].x = map.player0_mj_wall_middle_left;
		MaJiongBack[1].y = map.player0_mj_wall_middle_top;
		MaJiongBack[0].x = map.player0_mj_wall_up_left;
		MaJiongBack[0].y = map.player0_mj_wall_up_top;
		Debugs.debug("x0 =" + map.player0_mj_wall_down_left + " y0 = "
				+ map.player0_mj_wall_down_top);
		MaJiongBack[38].x = map.player1_mj_wall_down_left;
		MaJiongBack[38].y = map.player1_mj_wall_down_top;
		MaJiongBack[37].x = map.player1_mj_wall_middle_left;
		MaJiongBack[37].y = map.player1_mj_wall_middle_top;
		MaJiongBack[36].x = map.player1_mj_wall_up_left;
		MaJiongBack[36].y = map.player1_mj_wall_up_top;

		MaJiongBack[74].x = map.player2_mj_wall_down_left;
		MaJiongBack[74].y = map.player2_mj_wall_down_top;
		MaJiongBack[73].x = map.player2_mj_wall_middle_left;
		MaJiongBack[73].y = map.player2_mj_wall_middle_top;
		MaJiongBack[72].x = map.player2_mj_wall_up_left;
		MaJiongBack[72].y = map.player2_mj_wall_up_top;
		MaJiongBack[110].x = map.player3_mj_wall_down_left;
		MaJiongBack[110].y = map.player3_mj_wall_down_top;
		MaJiongBack[109].x = map.player3_mj_wall_middle_left;
		MaJiongBack[109].y = map.player3_mj_wall_middle_top;
		MaJiongBack[108].x = map.player3_mj_wall_up_left;
		MaJiongBack[108].y = map.player3_mj_wall_up_top;

		for (byte i = 3; i < 36; i++) {
			if (i % 3 == 0) {
				MaJiongBack[i].x = (short) (MaJiongBack[0].x - map.player0_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[0].y;
			} else if (1 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[1].x - map.player0_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[1].y;
			} else if (2 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[2].x - map.player0_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[2].y;
			}
			MaJiongBack[i].draw = false;
		}

		for (byte i = 39; i < 72; i++) {
			if (i % 3 == 0) {
				MaJiongBack[i].x = (short) (MaJiongBack[36].x + map.player1_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[36].y - map.player1_mj_wall_yheight
						* (i % 36 / 3));
			} else if (1 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[37].x + map.player1_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[37].y - map.player1_mj_wall_yheight
						* (i % 36 / 3));
			} else if (2 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[38].x + map.player1_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[38].y - map.player1_mj_wall_yheight
						* (i % 36 / 3));
			}
			MaJiongBack[i].draw = false;
		}

		for (byte i = 75; i < 108; i++) {
			if (i % 3 == 0) {
				MaJiongBack[i].x = (short) (MaJiongBack[72].x + map.player2_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[72].y;
			} else if (1 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[73].x + map.player2_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[73].y;
			} else if (2 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[74].x + map.player2_mj_wall_width
						* (i % 36 / 3));
				MaJiongBack[i].y = MaJiongBack[74].y;
			}
			MaJiongBack[i].draw = false;
		}

		for (int i = 111; i < 144; i++) {
			if (i % 3 == 0) {
				MaJiongBack[i].x = (short) (MaJiongBack[108].x + map.player3_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[108].y + map.player3_mj_wall_yheight
						* (i % 36 / 3));
			} else if (1 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[109].x + map.player3_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[109].y + map.player3_mj_wall_yheight
						* (i % 36 / 3));
			} else if (2 == i % 3) {
				MaJiongBack[i].x = (short) (MaJiongBack[110].x + map.player3_mj_wall_xwidth
						* (i % 36 / 3));
				MaJiongBack[i].y = (short) (MaJiongBack[110].y + map.player3_mj_wall_yheight
						* (i % 36 / 3));
			}
			MaJiongBack[i].draw = false;
		}

		MaJiongBack[144].x = (short) (MaJiongBack[73].x + map.player2_mj_wall_width * 12);
		MaJiongBack[144].y = MaJiongBack[73].y;
		MaJiongBack[144].draw = false;
		MaJiongBack[145].x = (short) (MaJiongBack[74].x + map.player2_mj_wall_width * 12);
		MaJiongBack[145].y = MaJiongBack[74].y;
		MaJiongBack[145].draw = false;
	}
	
	/**
	 * 清理倒铺
	 */
	public void reInitDaoPu(GameMap map) {
		// Clears the four daopu groups of each seat and puts them back at their start positions,
		// always with the fixed pixel gaps (5, 3, 10 and 2), whatever CUR_MODE is. It expects
		// optMaJiong to hold at least four groups per seat, as initPlayers provides.
		for (byte i = 0; i < 4; i++) {
			ShowDaoPu daopu_mj = players[0].optMaJiong.get(i);
			daopu_mj.Clear();
			daopu_mj.x = (short) (map.player0_opt1_left + map.player0_opt_width
					* 3 * i + i * 5);
			daopu_mj.y = map.player0_opt_top;

			ShowDaoPu daopu_mj1 = players[1].optMaJiong.get(i);
			daopu_mj1.Clear();
			daopu_mj1.x = (short) (map.player1_opt1_left
					+ map.player1_opt_xwidth * i - i * 3);
			daopu_mj1.y = (short) (map.player1_opt1_top + map.player1_opt_height
					* 2 * i);

			ShowDaoPu daopu_mj2 = players[2].optMaJiong.get(i);
			daopu_mj2.Clear();
			daopu_mj2.x = (short) (map.player2_opt1_left
					- map.player2_opt_width * 3 * i + i * 10);
			daopu_mj2.y = map.player2_opt_top;

			ShowDaoPu daopu_mj3 = players[3].optMaJiong.get(i);
			daopu_mj3.Clear();
			daopu_mj3.x = (short) (map.player3_opt1_left
					- map.player3_opt_xwidth * i - i * 2);
			daopu_mj3.y = (short) (map.player3_opt1_top
					- map.player3_opt_height * 2 * i - i * 10);
		}
	}

	/**
	 * Resets a built table for a new round. It requires the constructor to have run: it reads
	 * fixed counts of player slots by index and reuses every tile object. Fields it does not
	 * touch, such as last_direction, Winner, timeoutCount and the qipao timers, keep their values.
	 */
	public void reInit(GameMap map) {// 重新初始化游戏界面时
		Debugs.debug("进入了 reInit 中");
		reinit_flag = true;
		jp_mode = 1;
		sezhi = 0;
		mjFirst = 0;// 发牌第一个牌的索引
		mjLast = 0;// 发牌最后一个牌的索引
		start_point = 0;
		kouNum = 0;
		canKouCardNum = 0;
		seatKou = 0;
		hupai_mj = 0;
		hupai_seat = 0;
		initZhanJiFlag = false;
		isFinish = false;
		rollFlag = false;
		wallFlag = false;
		handout_flag = false;
		laizipi_flag = false;
		outcard_flag = false;
		gang_flag = false;
		chi_flag = false;
		timer_flag = false;
		seat_east = 0;
		isGameing = false;
		direct_flag = -1;
		opt_flag = false;
		wait_maima_flag = false;
		maima_flag = false;
		outmj_index = -1;
		last_touchmj_index = -1;
		last_outmj_index = -1;
		last_gang = -1;
		last_downy = 0;
		selectButton = -1;
		selectGang = -1;
		selectChi = -1;
		iszhahu = 0;
		color = -1;
		size = 32;
		// Wall positions are recomputed from the map passed in, so a new layout takes effect on
		// reInit.
		initWallXY(map);
		for (byte i = 0; i < 4; i++) {
			for (byte j = 0; j < 27; j++) {
				ConstVar.Gang[i][j] = 0;
			}
		}
		// Each special tile and outcard is hidden, released and given value 0x00. laizipi2 and
		// laizi set the value before releasing, the others after.
		laizipi_wall.draw = false;
		laizipi_wall.releaseMaJiong();
		laizipi_wall.setMj((short) 0x00);
		laizipi1.draw = false;
		laizipi1.releaseMaJiong();
		laizipi1.setMj((short) 0x00);
		laizipi2.draw = false;
		laizipi2.setMj((short) 0x00);
		laizipi2.releaseMaJiong();
		laizi.draw = false;
		laizi.setMj((short) 0x00);

		laizi.releaseMaJiong();
		outcard.draw = false;
		outcard.setMj((short) 0x00);
		outcard.releaseMaJiong();
		// Each nested kou list is cleared before its outer list, for both kou and daopu kou lists,
		// and kouCount goes back to 0.
		for (byte i = 0; i < 4; i++) {
			for (byte j = 0; j < players[i].kouMaJiong.size(); j++) {
				players[i].kouMaJiong.get(j).clear();
			}
			players[i].kouMaJiong.clear();
			players[i].kouCount = 0;
			for (byte j = 0; j < players[i].daopuKouMaJiong.size(); j++) {
				players[i].daopuKouMaJiong.get(j).clear();
			}
			players[i].daopuKouMaJiong.clear();
		}
		compass.draw = false;
		// Hides all 146 wall slots; initWallXY has just hidden the ones it positions.
		if (MaJiongBack != null) {
			short len = (short) MaJiongBack.length;
			for (short i = 0; i < len; i++) {
				MaJiongBack[i].draw = false;
			}
		}

		if (mjback != null) {
			for (byte i = 0; i < 4; i++) {
				mjback[i] = 0;
			}
		}
		// The normal backs set here are overwritten by the mode branch below, which picks the
		// small backs in mode 1.
		mjback[0] = R.drawable.player0_back;
		mjback[1] = R.drawable.player1_back;
		mjback[2] = R.drawable.player2_back;
		mjback[3] = R.drawable.player3_back;

		// The rule board and the nine bubbles are recycled and loaded again, so a reference to the
		// old Bitmap objects held elsewhere points at recycled images afterwards.
		if (ruleBoard != null && (!ruleBoard.isRecycled())) {
			ruleBoard.recycle();
			ruleBoard = null;
		}
		ruleBoard = Tool.CreateBitmapById(res, R.drawable.ruleboard);
		for (byte i = 0; i < 9; i++) {
			if (qipao[i] != null && (!qipao[i].isRecycled())) {
				qipao[i].recycle();
			}
		}
		qipao[0] = Tool.CreateBitmapById(res, R.drawable.qipao_chi);
		qipao[1] = Tool.CreateBitmapById(res, R.drawable.qipao_peng);
		qipao[2] = Tool.CreateBitmapById(res, R.drawable.qipao_gang);
		qipao[3] = Tool.CreateBitmapById(res, R.drawable.qipao_hu);
		qipao[4] = Tool.CreateBitmapById(res, R.drawable.qipao_zha);
		qipao[5] = Tool.CreateBitmapById(res, R.drawable.qipao_kou);
		qipao[6] = Tool.CreateBitmapById(res, R.drawable.qipao_ming);
		qipao[7] = Tool.CreateBitmapById(res, R.drawable.qipao_mao);
		qipao[8] = Tool.CreateBitmapById(res, R.drawable.qipao_bai);
		if (ready != null) {
			for (byte i = 0; i < 4; i++) {
				ready[i].draw = false;
			}
		}

		// Hand tiles are released first, then all their flags, positions, images and sizes are
		// rebuilt from the map and the refreshed bmp_inhand and bmp_size, mirroring initPlayers.
		for (byte i = 0; i < 14; i++) {
			players[0].inHandMaJiong.get(i).releaseMaJiong();
			players[1].inHandMaJiong.get(i).releaseMaJiong();
			players[2].inHandMaJiong.get(i).releaseMaJiong();
			players[3].inHandMaJiong.get(i).releaseMaJiong();
		}
		int[] bmp_back = { R.drawable.player0_back, R.drawable.player1_back,
				R.drawable.player2_back, R.drawable.player3_back };
		int[] bmp_sback = { R.drawable.player0_sback, R.drawable.player1_sback,
				R.drawable.player2_sback, R.drawable.player3_sback };
		int[] bmp_inhand_id = { R.drawable.player0_handin,
				R.drawable.player1_handin, R.drawable.player2_handin,
				R.drawable.player3_handin };
		// Same mode choice as in initBitmap, but reusing the existing Points, so sizes are
		// overwritten only in mode 1.
		if (1 == ConstVar.CUR_MODE) {
			byte len = (byte) bmp_inhand.length;
			for (byte i = 0; i < len; i++) {
				mjback[i] = bmp_sback[i];
				if (i == 0) {
					bmp_inhand[i] = R.drawable.player0_shandin;
				} else {
					bmp_inhand[i] = bmp_inhand_id[i];
				}
			}
			bmp_size[1].x = 22;
			bmp_size[1].y = 39;
			bmp_size[2].x = 24;
			bmp_size[2].y = 36;
			bmp_size[3].x = 22;
			bmp_size[3].y = 39;
		} else {
			byte len = (byte) bmp_inhand.length;
			for (byte i = 0; i < len; i++) {
				bmp_inhand[i] = bmp_inhand_id[i];
				mjback[i] = bmp_back[i];
			}
		}

		for (byte i = 0; i < 14; i++) {

			players[0].inHandMaJiong.get(i).draw = false;
			players[0].inHandMaJiong.get(i).isKou = false;
			players[0].inHandMaJiong.get(i).isKoued = false;
			players[0].inHandMaJiong.get(i).isChi = false;
			players[0].inHandMaJiong.get(i).isGang = false;
			players[0].inHandMaJiong.get(i).x = (short) (map.player0_mj_inhand_left + map.player0_mj_inhand_width
					* i);
			players[0].inHandMaJiong.get(i).y = map.player0_mj_inhand_top;
			players[0].inHandMaJiong.get(i).isKoued = players[0].inHandMaJiong
					.get(i).isKou = false;
			players[0].inHandMaJiong.get(i).rid = bmp_inhand[0];
			players[0].inHandMaJiong.get(i).swidth = (short) bmp_size[0].x;
			players[0].inHandMaJiong.get(i).sheight = (short) bmp_size[0].y;

			players[1].inHandMaJiong.get(i).draw = false;
			players[1].inHandMaJiong.get(i).isKou = false;
			players[1].inHandMaJiong.get(i).isKoued = false;
			players[1].inHandMaJiong.get(i).isChi = false;
			players[1].inHandMaJiong.get(i).isGang = false;
			players[1].inHandMaJiong.get(i).x = (short) (map.player1_mj_inhand_left - map.player1_mj_inhand_xwidth
					* i);
			players[1].inHandMaJiong.get(i).y = (short) (map.player1_mj_inhand_top + map.player1_mj_inhand_yheight
					* i);
			players[1].inHandMaJiong.get(i).isKoued = players[1].inHandMaJiong
					.get(i).isKou = false;
			players[1].inHandMaJiong.get(i).rid = bmp_inhand[1];
			players[1].inHandMaJiong.get(i).swidth = (short) bmp_size[1].x;
			players[1].inHandMaJiong.get(i).sheight = (short) bmp_size[1].y;

			players[2].inHandMaJiong.get(i).draw = false;
			players[2].inHandMaJiong.get(i).isKou = false;
			players[2].inHandMaJiong.get(i).isKoued = false;
			players[2].inHandMaJiong.get(i).isChi = false;
			players[2].inHandMaJiong.get(i).isGang = false;
			players[2].inHandMaJiong.get(i).x = (short) (map.player2_mj_inhand_left - map.player2_mj_inhand_width
					* i);
			players[2].inHandMaJiong.get(i).y = map.player2_mj_inhand_top;
			players[2].inHandMaJiong.get(i).isKoued = players[2].inHandMaJiong
					.get(i).isKou = false;
			players[2].inHandMaJiong.get(i).rid = bmp_inhand[2];
			players[2].inHandMaJiong.get(i).swidth = (short) bmp_size[2].x;
			players[2].inHandMaJiong.get(i).sheight = (short) bmp_size[2].y;

			players[3].inHandMaJiong.get(i).draw = false;
			players[3].inHandMaJiong.get(i).isKou = false;
			players[3].inHandMaJiong.get(i).isKoued = false;
			players[3].inHandMaJiong.get(i).isChi = false;
			players[3].inHandMaJiong.get(i).isGang = false;
			players[3].inHandMaJiong.get(i).x = (short) (map.player3_mj_inhand_left - map.player3_mj_inhand_xwidth
					* i);
			players[3].inHandMaJiong.get(i).y = (short) (map.player3_mj_inhand_top - map.player3_mj_inhand_yheight
					* i);
			players[3].inHandMaJiong.get(i).isKoued = players[3].inHandMaJiong
					.get(i).isKou = false;
			players[3].inHandMaJiong.get(i).rid = bmp_inhand[3];
			players[3].inHandMaJiong.get(i).swidth = (short) bmp_size[3].x;
			players[3].inHandMaJiong.get(i).sheight = (short) bmp_size[3].y;
		}
		// Counters go to zero together with the slot resets, so code that walks the first
		// inHandCount or outCount slots sees empty lists.
		players[0].inHandCount = 0;
		players[1].inHandCount = 0;
		players[2].inHandCount = 0;
		players[3].inHandCount = 0;
		players[0].isZhuang = false;
		players[1].isZhuang = false;
		players[2].isZhuang = false;
		players[3].isZhuang = false;
		// All 36 discard slots of each seat are hidden and released, then outCount is zeroed.
		for (byte i = 0; i < 36; i++) {
			players[0].outMaJiong.get(i).draw = false;
			players[0].outMaJiong.get(i).releaseBaseMaJiong();
			players[1].outMaJiong.get(i).draw = false;
			players[1].outMaJiong.get(i).releaseBaseMaJiong();
			players[2].outMaJiong.get(i).draw = false;
			players[2].outMaJiong.get(i).releaseBaseMaJiong();
			players[3].outMaJiong.get(i).draw = false;
			players[3].outMaJiong.get(i).releaseBaseMaJiong();
		}
		players[0].outCount = 0;
		players[1].outCount = 0;
		players[2].outCount = 0;
		players[3].outCount = 0;
		// The groups are cleared here and again inside reInitDaoPu, which also moves them back to
		// their start positions.
		for (byte i = 0; i < 4; i++) {
			players[0].optMaJiong.get(i).Clear();
			players[1].optMaJiong.get(i).Clear();
			players[2].optMaJiong.get(i).Clear();
			players[3].optMaJiong.get(i).Clear();
		}
		players[0].optCount = 0;
		players[1].optCount = 0;
		players[2].optCount = 0;
		players[3].optCount = 0;
		reInitDaoPu(map);
		// Each of the four rows of laizi, hongzhong, pizi1 and pizi2 tiles is hidden and released,
		// and the four counters are zeroed below.
		for (byte i = 0; i < 4; i++) {

			players[0].laiziMaJiong.get(i).draw = false;
			players[0].laiziMaJiong.get(i).releaseBaseMaJiong();
			players[0].hongzhongMaJiong.get(i).draw = false;
			players[0].hongzhongMaJiong.get(i).releaseBaseMaJiong();

			players[0].pizi1MaJiong.get(i).draw = false;
			players[0].pizi1MaJiong.get(i).releaseBaseMaJiong();
			players[0].pizi2MaJiong.get(i).draw = false;
			players[0].pizi2MaJiong.get(i).releaseBaseMaJiong();

			players[1].laiziMaJiong.get(i).draw = false;
			players[1].laiziMaJiong.get(i).releaseBaseMaJiong();
			players[1].hongzhongMaJiong.get(i).draw = false;
			players[1].hongzhongMaJiong.get(i).releaseBaseMaJiong();
			players[1].pizi1MaJiong.get(i).draw = false;
			players[1].pizi1MaJiong.get(i).releaseBaseMaJiong();
			players[1].pizi2MaJiong.get(i).draw = false;
			players[1].pizi2MaJiong.get(i).releaseBaseMaJiong();

			players[2].laiziMaJiong.get(i).draw = false;
			players[2].laiziMaJiong.get(i).releaseBaseMaJiong();
			players[2].hongzhongMaJiong.get(i).draw = false;
			players[2].hongzhongMaJiong.get(i).releaseBaseMaJiong();
			players[2].pizi1MaJiong.get(i).draw = false;
			players[2].pizi1MaJiong.get(i).releaseBaseMaJiong();
			players[2].pizi2MaJiong.get(i).draw = false;
			players[2].pizi2MaJiong.get(i).releaseBaseMaJiong();

			players[3].laiziMaJiong.get(i).draw = false;
			players[3].laiziMaJiong.get(i).releaseBaseMaJiong();
			players[3].hongzhongMaJiong.get(i).draw = false;
			players[3].hongzhongMaJiong.get(i).releaseBaseMaJiong();
			players[3].pizi1MaJiong.get(i).draw = false;
			players[3].pizi1MaJiong.get(i).releaseBaseMaJiong();
			players[3].pizi2MaJiong.get(i).draw = false;
			players[3].pizi2MaJiong.get(i).releaseBaseMaJiong();
		}

		for (byte i = 0; i < 4; i++) {
			players[i].laiziCount = 0;
			players[i].hongzhongCount = 0;
			players[i].pizi1Count = 0;
			players[i].pizi2Count = 0;
			players[i].isZhuang = false;
		}
		// Drops every cached image except the game background, which is the one bitmap kept across
		// rounds.
		ImageCache.getInstance().recycleExcept(
				R.drawable.gamebg);
	}

	/**
	 * Releases everything the table holds and nulls the fields. Afterwards players, the wall,
	 * buttons, qipao and other references are null, so neither reInit nor the drawing code can use
	 * this instance again.
	 */
	public void releaseDeskInfo() {
		byte len;
		// Each player releases its own slots before the array is dropped.
		if (players != null) {
			len = (byte) players.length;
			for (byte i = 0; i < len; i++) {
				if (players[i] != null) {
					players[i].releasePlayer();
					players[i] = null;
				}
			}
			players = null;
		}
		// bmp_inhand and bmp_size are set to null, while mjback keeps its array with zeroed
		// entries.
		if (bmp_inhand != null) {
			len = (byte) bmp_inhand.length;
			for (byte i = 0; i < len; i++) {
				bmp_inhand[i] = 0;
			}
			bmp_inhand = null;
		}
		if (bmp_size != null) {
			len = (byte) bmp_size.length;
			for (byte i = 0; i < len; i++) {
				bmp_size[i] = null;
			}
			bmp_size = null;
		}

		// A die bitmap is recycled and nulled only if it is not already recycled; entries already
		// recycled stay in the array, which is dropped right after in any case.
		if (dice != null) {
			len = (byte) dice.length;
			for (byte i = 0; i < len; i++) {
				if (dice[i] != null &&(!dice[i].isRecycled())) {
					dice[i].recycle();
					dice[i] = null;
				}
			}
			dice = null;
		}
		if (dice_anim != null) {
			len = (byte) dice_anim.length;
			for (byte i = 0; i < len; i++) {
				if (dice_anim[i] != null &&(!dice_anim[i].isRecycled())) {
					dice_anim[i].recycle();
					dice_anim[i] = null;
				}
			}
			dice_anim = null;
		}
		// Each wall slot releases its own image before the array is nulled. The short counter is
		// needed because 146 exceeds the byte range.
		if (MaJiongBack != null) {
			short wallLen = (short) MaJiongBack.length;
			for (short i = 0; i < wallLen; i++) {
				if (MaJiongBack[i] != null) {
					MaJiongBack[i].releaseBaseMaJiong();
					MaJiongBack[i] = null;
				}
			}
			MaJiongBack = null;
		}
		if (mjback != null) {
			for (byte i = 0; i < 4; i++) {
				mjback[i] = 0;
			}
		}

		// Recycles each of the nine bubbles still live and then drops the whole array.
		for (byte i = 0; i < 9; i++) {
			if (qipao[i] != null && (!qipao[i].isRecycled())) {
				qipao[i].recycle();
			}
		}
		qipao = null;

		if (ruleBoard != null && (!ruleBoard.isRecycled())) {
			ruleBoard.recycle();
			ruleBoard = null;
		}
		if (direct != null && (!direct.isRecycled())) {
			direct.recycle();
			direct = null;
		}
		if (direct0 != null && (!direct0.isRecycled())) {
			direct0.recycle();
			direct0 = null;
		}
		if (compass != null) {
			compass.releaseBaseMaJiong();
			compass = null;
		}
		if (gameBackground != null) {
			gameBackground.releaseBaseMaJiong();
			gameBackground = null;
		}
		if (laizipi_wall != null) {
			laizipi_wall.releaseMaJiong();
			laizipi_wall = null;
		}
		if (laizipi1 != null) {
			laizipi1.releaseMaJiong();
			laizipi1 = null;
		}
		if (laizipi2 != null) {
			laizipi2.releaseMaJiong();
			laizipi2 = null;
		}
		if (laizi != null) {
			laizi.releaseMaJiong();
			laizi = null;
		}
		if (laiziBackground != null) {
			laiziBackground.releaseBaseMaJiong();
			laiziBackground = null;
		}
		if (mMatrix != null) {

			mMatrix = null;
		}

		if (mjname != null) {
			mjname = null;
		}
		if (mjpre != null) {
			mjpre = null;
		}
		if (mutiple != null) {

			mutiple = null;
		}
		// Buttons are released through the list, so the named button fields below only need to be
		// nulled. ruleButton is not in the list, which is why it gets its own releaseButton call
		// further down.
		if (buttons != null) {
			len = (byte) buttons.size();
			for (byte i = 0; i < len; i++) {
				if (buttons.get(i) != null) {
					buttons.get(i).releaseButton();
				}
			}
			buttons.clear();
			buttons = null;
		}
		if (outcard != null) {
			outcard.releaseMaJiong();
			outcard = null;
		}

		if (ready != null) {
			len = (byte) ready.length;
			for (byte i = 0; i < len; i++) {
				if (ready[i] != null) {
					ready[i].releaseBaseMaJiong();
					ready[i] = null;
				}
			}
			ready = null;
		}
		if (tip != null) {
			tip = null;
		}
		if (daopumj != null) {
			daopumj = null;
		}
		if (showChi != null) {
			len = (byte) showChi.size();
			for (byte i = 0; i < len; i++) {
				if (showChi.get(i) != null) {
					showChi.get(i).releaseShowChi();
				}
			}
			showChi.clear();
			showChi = null;
		}
		// The choosers and the timer release their own contents before their fields are nulled.
		if (showGang != null) {
			showGang.releaseShowGang();
			showGang = null;
		}
		if (showTimer != null) {
			showTimer.releaseShowTimer();
			showTimer = null;
		}
		if (eatButton != null) {
			eatButton = null;
		}
		if (pengButton != null) {
			pengButton = null;
		}
		if (gangButton != null) {
			gangButton = null;
		}
		if (huButton != null) {
			huButton = null;
		}
		if (passButton != null) {
			passButton = null;
		}
		if (beginButton != null) {
			beginButton = null;
		}
		if (continueButton != null) {
			continueButton = null;
		}

		// Released separately because initButtons never added it to buttons.
		if (ruleButton != null) {
			ruleButton.releaseButton();
			ruleButton = null;
		}
		if (backButton != null) {
			backButton = null;
		}
		// Clears the whole shared image cache, including the game background that reInit keeps.
		ImageCache.getInstance().recycle();
	}
}
