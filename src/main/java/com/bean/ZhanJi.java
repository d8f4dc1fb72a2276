package com.bean;

/**
 * One player's round result on the record screen. Arrays are zero-filled on creation, so the -1
 * "absent" marker in GangSeat only exists where the filler writes it. deFen may be negative.
 */
public class ZhanJi {
	public String name;
	public short name_x;
	public short name_y;
	//是否封顶
	public boolean isFengDing;
	/** 番数，包括胡法、中边吊、夹⑤、抢杠和、报叫等，最多13番（各位可先记13个，有需要再改），全加上应该是全部番数*/
	public byte fanShu[] = new byte[14];
	/** 开口，0：关，1:开下口，2：开对口，3开上口*/
	public byte kaikou;
	/**每个战绩都有个滑动对象，若该值为1，则表示此战绩可以滑动 */
	public byte lianjin;
	/**总的得分，总的得钱数，以金币为单位，有负数*/
	public long deFen;
	/**总的分数，即番数，全加起来应该等于总番数 */
	public long scoreju;
	/**震动方式，1：四人叠震，2：碰杠，3，贴果*/
	public byte dingstyle;
	/**用于计数，如吃有几个，胡有几个，平胡几个等 */
	public long xiaoji;
	public short roomtiaoshu;
	
	
	/**结果，包括吃碰胡杠开口等*/
	/**
	 * 胡：-1开口-100+自己的座位number 
	 * 暗杠
	 * 暗杠，因为存在开口情况，所以吃碰胡杠的表示画在开口对标记的后一个
	 * 吃 6，对5，上4，下3 
	 * 碰位0-3 -1开口-1座位
	 */
	public short result[] = new short[91];
	/**
	 * 战绩 底的table左边的基点x
	 */
	public short start_x;
	/**
	 * StartMoney每个区域的y值
	 */
	public short start_money_y;
	/**
	 * 输赢网名每个区域要显示y值
	 */
	public short winner_name_y;
	/**
	 * 台数每个区域要显示的y值
	 */
	public short room_tiaoshu_y;
	/**
	 * 输赢分显示每个区域的y值
	 */
	public short endMoney_y;
	/**
	 * 封顶每个区域的y值
	 */
	public short fengding_y; 
	/**
	 * 胡牌类型（天地和、一条龙、胡、自摸等）每个区域的y值
	 */
	public short huPaiStyle_y;
	/**
	 * 番数每个区域的y值
	 */
	public short fanShu_y;
	/**
	 * 是否自摸
	 */
	public boolean isWinner = false;
	/**
	 * 2个顶的线的基点y值
	 */
	public short temp_top;
	/**
	 * 座位标识位 杠： 100+座位number
	 * 因每个人都有杠或
	 * 0 12 3（0：自己； 1：上家 ；2：下家 ；3：对家）
	 * 不存在的位置值为-1
	 */
	public short[] GangSeat = new short[18];
	/**
	 * 起始金币
	 */
	public long startMoney;
	/**
	 * 抢杠胡 1代表抢杠胡
	 */
	public byte baseScore;
	/**
	 * 震动的分
	 */
	public long totalmoney;
	/**
	 * 飘和摸震翻一倍
	 */
	public short shaizijiabei;
}
