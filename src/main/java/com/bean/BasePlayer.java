package com.bean;

/**
 * A seat's identity, coins and per-round state.
 */
public class BasePlayer {
	/**
	 * 
	 * 基础信息 玩家的昵称
	 */
	public String nickname = null;
	/**
	 * 玩家的真实姓名
	 */
	public String name = null;
	/**
	 * 玩家在房间中的位置
	 */
	public byte index = 0;
	/**
	 * 玩家进房间的金币
	 */
	public long coin;
	/**
	 * 空构造方法
	 */
	public BasePlayer(){};
	/**
	 * 构造方法
	 * @param thenickname
	 * @param thecoin
	 */
	public BasePlayer(String thenickname,long thecoin){
		nickname = thenickname;
		coin = thecoin;
	};

	/**
	 * 
	 每局中的信息
	 */
	//玩家庄家的标志 1：庄家，0：不是庄家，2：上批庄家，3：下批庄家
	public byte role;
	//各个玩家在房间中的角色
	public String grade;
	//，各个玩家的输赢情况 0：打平，大于0：赢的钱数，小于0：输的钱数
	public byte cut;
	
	/**
	 * 释放信息
	 */
	public void releaseBasePlayer(){
		// Only the two names are cleared; coin, index, role, grade and cut keep their values.
		if(nickname!=null){
			nickname = null;
		}
		if(name!=null){
			name = null;
		}
	}
}
