package com.bean;

/**
 * 声音设置, 保存在配置"record"里(music / sound), MyApp启动时读出。
 */
public class Record {
	/** 背景音乐开关 */
	public static boolean musicFlag = true;
	/** 游戏音效开关 */
	public static boolean gameSoundFlag = true;
}
