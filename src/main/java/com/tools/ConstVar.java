package com.tools;

/**
 * 全局变量: 屏幕缩放、显示模式、消息序号、渠道号、聊天短语、杠牌表等。
 */
public class ConstVar {
	/** 屏幕宽 / 1280 */
	public static float xZoom = 0;
	/** 屏幕高 / 720 */
	public static float yZoom = 0;
	/** 显示模式: 1 小屏(s前缀图片并缩放), 0 普通 */
	public static int CUR_MODE = 0;
	/** 选中的手牌抬起的高度(设计像素, 模式1下按yZoom*40重算) */
	public static byte MJ_UP = 40;
	/** 发送消息的序号 */
	public static int msg_index = 0;
	/** SD卡上的工作目录, 以分隔符结尾(MyApp设置) */
	public static String filePath;
	/** 游戏标识(发给网站和计费) */
	public static String GAMECAPTION = "zjkmj";
	/** 渠道号(占位) */
	public static int spid = 1;
	/** 活动号(占位) */
	public static int actid = 0;
	/** 短信验证码请求的校验串(占位) */
	public static String YZMKEY = "YZM_KEY_PLACEHOLDER";
	/** 服务器返回的验证码前缀 */
	public static String SAVE_YZM;
	/** 游戏名 */
	public static String gameName2 = "麻将";
	/** 当前房间的显示名 */
	public static String gameName;
	/** 每个座位的杠牌记录: [0]杠、[9]开杠、[18]暗杠的个数, 后跟点数/牌种对 */
	public static short[][] Gang = new short[4][27];
	/** 牌桌聊天短语, 发送时序号从1开始 */
	public static String[] CHATMSG1 = {
			"快点吧,我等得花儿都谢了!",
			"大家好,很高兴见到各位!",
			"不要走,决战到天亮!",
			"你的牌打得也太好了!",
			"又断线了,网络怎么这么差啊!",
			"和你合作真是太愉快了!",
			"不好意思,我要离开一会儿!",
			"下次再玩吧,我要走了!" };
}
