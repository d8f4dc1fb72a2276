/*
 * Holds one mahjong player's table state: the hand, discards, operation groups (ShowDaoPu), kou
 * groups (ShowKouPai), and the laizi, hongzhong, pizi1 and pizi2 tiles, most lists paired with a
 * byte counter. Both constructors call initMaJiongList, which creates each list that is still null
 * and zeroes its counter. releasePlayer first releases the BasePlayer lists, then releases or
 * clears each element of every list here, clears and nulls the lists and resets their counters. No
 * method in this class recreates the lists after releasePlayer, so the object is not meant for
 * reuse after it.
 */
package com.zenvevan;

import com.bean.BaseMaJiong;
import com.bean.BasePlayer;
import com.tools.Debugs;
import com.ralroto.ShowDaoPu;
import com.ralroto.ShowKouPai;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩家类
 */
public class CommonPlayer extends BasePlayer{
	public boolean			draw;					//表示当前玩家是否已报听
	public byte				inHandCount;			//手牌长度
	public byte				laiziCount;				//癞子个数
	public byte				outCount;				//出牌个数
	public byte				hongzhongCount;			//红中个数
	public byte				pizi1Count;				//痞子1个数
	public byte				pizi2Count;				//痞子2个数
	public byte				optCount;				//操作个数
	public List<MaJiong>	inHandMaJiong;			//手牌
	public List<BaseMaJiong>outMaJiong;				//出牌列表
	public List<BaseMaJiong>laiziMaJiong;			//癞子
	public List<BaseMaJiong>hongzhongMaJiong;		//红中
	
	public List<BaseMaJiong>pizi1MaJiong;			//痞子1
	public List<BaseMaJiong>pizi2MaJiong;			//痞子2
	
	
	public List<ShowDaoPu>	optMaJiong;				//操作列表(碰,杠,吃)
	/**
	 * Kept alongside seat, which the comment below ties to the front-end seat; this class does not
	 * convert between the two.
	 */
	public byte				serverseat;

	public byte                  kouCount;			//扣牌计数
	public List<ShowKouPai>      kouMaJiong;		///当前玩家扣牌的集合
	public List<ShowKouPai>      daopuKouMaJiong;	///每次捣谱完所扣的牌集合
	
	public short x;
	public short y;
	public byte	seat;	//对应前台游戏中的座位
	public boolean isZhuang;	//是否为庄家
	public CommonPlayer(
						String thenickname,
						long thecoin
				    ) {
		
		super(
				
				thenickname,
				thecoin
		);
		
		this.initMaJiongList();
	}
	public CommonPlayer() {
		
		this.initMaJiongList();
	}
	
	/**
	 * Null checks mean only missing lists are created, and a counter is reset only together with
	 * its new list.
	 */
	private void initMaJiongList(){
		Debugs.debug("进入了initMaJiongListZhong");
		//初始化扣列表
		if(kouMaJiong==null){
			kouMaJiong = new ArrayList<ShowKouPai>();			//初始化扣牌集合
			kouCount = 0;
		}
		if(daopuKouMaJiong==null)
		{
			daopuKouMaJiong = new ArrayList<ShowKouPai>();			//初始化捣谱扣牌集合
		}
		
		//初始化手牌列表
		if(inHandMaJiong==null){
			// The numbers passed to the list constructors (14 here, then 34, 20 and 4) are initial
			// capacities only; the lists can still grow past them.
			inHandMaJiong = new ArrayList<MaJiong>(14);
			inHandCount = 0;
		}
		
		//初始化出牌列表
		if(outMaJiong==null){
			outMaJiong = new ArrayList<BaseMaJiong>(34);
			outCount = 0;
		}
		//初始化操作列表
		if(optMaJiong==null){
			optMaJiong = new ArrayList<ShowDaoPu>(20);
			optCount = 0;
		}
		//初始化癞子列表
		if(laiziMaJiong==null){
			laiziMaJiong = new ArrayList<BaseMaJiong>(4);
			laiziCount = 0;
		}
		//初始化红中列表
		if(hongzhongMaJiong==null){
			hongzhongMaJiong = new ArrayList<BaseMaJiong>(4);
			hongzhongCount = 0;
		}	
		//初始化痞子列表
		if(pizi1MaJiong==null){
			pizi1MaJiong = new ArrayList<BaseMaJiong>(4);
			pizi1Count = 0;
		}		
		//初始化痞子列表
		if(pizi2MaJiong==null){
			pizi2MaJiong = new ArrayList<BaseMaJiong>(4);
			pizi2Count = 0;
		}		
	}

	public void releasePlayer(){
		super.releaseBasePlayer();		//释放父类的列表

		//释放扣牌资源
		byte i;
		if(daopuKouMaJiong!=null)
		{
			// ShowKouPai entries are emptied with their own clear before the outer list is cleared
			// and nulled.
			for(i = 0; i < daopuKouMaJiong.size(); i ++)
			{
				if(daopuKouMaJiong.get(i) != null)
					if(!daopuKouMaJiong.isEmpty()){
						daopuKouMaJiong.get(i).clear();
					}
			}
			daopuKouMaJiong.clear();
			daopuKouMaJiong = null;
		}
		
		if(kouMaJiong!=null)
		{
			for(i = 0; i < kouMaJiong.size(); i ++)
			{
				if(kouMaJiong.get(i) != null)
					if(!kouMaJiong.isEmpty())
					{
						kouMaJiong.get(i).clear();
					}
			}
			kouMaJiong.clear();
			kouMaJiong = null;
			kouCount = 0;
		}
		
		//释放手牌资源
		inHandCount = 0;
		if (inHandMaJiong!=null){
			byte len = (byte) inHandMaJiong.size();
			for (i=0; i<len; i++){
				if (inHandMaJiong.get(i)!=null){
					// Hand tiles are MaJiong and release through releaseMaJiong, which delegates
					// to releaseBaseMaJiong.
					inHandMaJiong.get(i).releaseMaJiong();
				}
			}
			inHandMaJiong.clear();
			inHandMaJiong = null;
		}
		//释放出牌资源
		outCount = 0;
		if (outMaJiong!=null){
			byte len = (byte) outMaJiong.size();
			for (i=0; i<len; i++){
				if (outMaJiong.get(i)!=null){
					outMaJiong.get(i).releaseBaseMaJiong();
				}
			}
			outMaJiong.clear();
			outMaJiong = null;
		}
		//释放操作列表资源
		optCount = 0;
		if (optMaJiong!=null){
			byte len = (byte) optMaJiong.size();
			for (i=0; i<len; i++){
				if (optMaJiong.get(i)!=null){
					// Operation groups release through ShowDaoPu's own releaseShowDaoPu.
					optMaJiong.get(i).releaseShowDaoPu();
				}
			}
			optMaJiong.clear();
			optMaJiong = null;
		}
		
		//释放癞子列表资源
		laiziCount = 0;
		if (laiziMaJiong!=null){
			byte len = (byte) laiziMaJiong.size();
			for (i=0; i<len; i++){
				if (laiziMaJiong.get(i)!=null){
					laiziMaJiong.get(i).releaseBaseMaJiong();
				}
			}
			laiziMaJiong.clear();
			laiziMaJiong = null;
		}
		
		//释放红中列表资源
		hongzhongCount = 0;
		if (hongzhongMaJiong!=null){
			byte len = (byte) hongzhongMaJiong.size();
			for (i=0; i<len; i++){
				if (hongzhongMaJiong.get(i)!=null){
					hongzhongMaJiong.get(i).releaseBaseMaJiong();
				}
			}
			hongzhongMaJiong.clear();
			hongzhongMaJiong = null;
		}

		//释放痞子1列表资源
		pizi1Count = 0;
		if (pizi1MaJiong!=null){
			byte len = (byte) pizi1MaJiong.size();
			for (i=0; i<len; i++){
				if (pizi1MaJiong.get(i)!=null){
					pizi1MaJiong.get(i).releaseBaseMaJiong();
				}
			}
			pizi1MaJiong.clear();
			pizi1MaJiong = null;
		}

		//释放痞子2列表资源
		pizi2Count = 0;
		if (pizi2MaJiong!=null){
			byte len = (byte) pizi2MaJiong.size();
			for (i=0; i<len; i++){
				if (pizi2MaJiong.get(i)!=null){
					pizi2MaJiong.get(i).releaseBaseMaJiong();
				}
			}
			pizi2MaJiong.clear();
			pizi2MaJiong = null;
		}

	}
}
