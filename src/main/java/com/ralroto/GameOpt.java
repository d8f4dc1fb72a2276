/*
 * Applies game events to the shared DeskInfo model of a four-seat mahjong table: wall setup and
 * draws, discards, exposed tile groups, special piles and the round-end reveal, plus sorting and
 * touch hit-tests. Methods take a server seat bit or a local seat index (0 is the local player).
 * They change hands, kou lists, group slots and wall slots in place, setting draw flags,
 * coordinates and image ids for later drawing. Face images are found by name through the one
 * Context held here. Tile values keep the style in bits 4-7 and the face in bits 0-3. outcard,
 * last_outmj_index and last_gang carry state from one call to the next.
 */
package com.ralroto;

import android.content.Context;
import android.graphics.Bitmap;

import com.bean.GameMap;
import com.zenvevan.CommonPlayer;
import com.zenvevan.MaJiong;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.Tool;

import java.util.List;

/**
 * Holds no game state besides the Context; every method reads or writes the DeskInfo, players and
 * GameMap passed in, so one instance can serve the whole table.
 */
public class GameOpt {
	/**
	 * Used for Tool.getResourceId and for getResources() whenever a bitmap is decoded; once
	 * releaseMem sets it to null, the bitmap paths would throw a NullPointerException at
	 * context.getResources().
	 */
	private Context context;
	public GameOpt (Context thecontext){
		context = thecontext;
	}
	
	/**
	 * Drops the Context reference; call it only when no further tile operations will run on this
	 * instance, since most methods resolve images through it.
	 */
	public void releaseMem(){
		context = null;
	}

	/**
	 * Assigns the other three players' server seat bits from the local player's, treating 0x1,
	 * 0x2, 0x4 and 0x8 as a ring in that order: players[3] gets the next bit, players[2] the one
	 * after, players[1] the third. Example: own seat 0x4 gives players[3] 0x8, players[2] 0x1 and
	 * players[1] 0x2. A seat value outside the four bits matches no case and leaves the others
	 * unchanged, and only players[0].seat is set here.
	 */
	public void mapServerSeatToClientSeat(CommonPlayer[] players) {
		byte seat = players[0].serverseat;
		players[0].seat = 0;
		switch(seat){
			case 0x1:															//东
				players[3].serverseat = 0x2;
				players[2].serverseat = 0x4;
				players[1].serverseat = 0x8;
			    break;
			case 0x2:															//南
				players[3].serverseat = 0x4;
				players[2].serverseat = 0x8;
				players[1].serverseat = 0x1;
				break;
			case 0x4:															//西
				players[3].serverseat = 0x8;
				players[2].serverseat = 0x1;
				players[1].serverseat = 0x2;
				break;
			case 0x8:															//北
				players[3].serverseat = 0x1;
				players[2].serverseat = 0x2;
				players[1].serverseat = 0x4;
				break;
		}
		// Logging only; the loop assumes the array holds at least four players.
		for(byte i=0;i<4;i++)
			Debugs.debug("mapServerSeatToClientSeat i = "+i+"serverseat = "+players[i].serverseat);
	}
	/*
	 * 根据座位显示气泡
	 */
	public void ShowQiPao(DeskInfo deskInfo,byte seatindex,byte opt){
		
		// Stores the bubble kind and its start time per seat index; daoPu passes 1 to 4 by action,
		// and a later call for the same seat overwrites both.
		deskInfo.qipao_flag[seatindex] = opt;									//根据座标来显示气泡
		deskInfo.qipao_time[seatindex] = System.currentTimeMillis();			//显示气泡的开始时间
	}
	/**
	 * Positions laizipi_wall over wall slot mjLast and resolves its face image, without setting
	 * any draw flag. Unlike setLaizipi, the vertical lift comes from GameMap row tops rather than
	 * the y gap between wall slots, and the name never gets the mode-1 prefix.
	 */
	public void FanLai(DeskInfo deskInfo,GameMap map){
		deskInfo.laizipi_wall.x = deskInfo.MaJiongBack[deskInfo.mjLast].x;
		// Each side of the wall owns 36 consecutive slots, so integer division picks the side:
		// slots 0-35 are side 0, 36-71 side 1 and so on, and slot 100 gives side 2.
		byte side = (byte)(deskInfo.mjLast/36);
		switch(side){
			case 0:
				// y is raised by the gap between the wall's lower and upper row tops for the side
				// given by mjLast / 36. mjLast 70 selects side 1.
				deskInfo.laizipi_wall.y = (short)(deskInfo.MaJiongBack[deskInfo.mjLast].y-(map.player0_mj_wall_down_top-map.player0_mj_wall_up_top));
				break;
			case 1:
				deskInfo.laizipi_wall.y = (short)(deskInfo.MaJiongBack[deskInfo.mjLast].y-(map.player1_mj_wall_down_top-map.player1_mj_wall_up_top));
				break;
			case 2:
				deskInfo.laizipi_wall.y = (short)(deskInfo.MaJiongBack[deskInfo.mjLast].y-(map.player2_mj_wall_down_top-map.player2_mj_wall_up_top));
				break;
			case 3:
				deskInfo.laizipi_wall.y = (short)(deskInfo.MaJiongBack[deskInfo.mjLast].y-(map.player3_mj_wall_down_top-map.player3_mj_wall_up_top));
				break;
		}
		// The face name is mjname[side] followed by the tile value plus mjpre[side], with no "s"
		// prefix.
		String name = deskInfo.mjname[side]+Short.toString((short)(deskInfo.laizipi_wall.getmjValueWithStyle()+deskInfo.mjpre[side]));
	   	deskInfo.laizipi_wall.rid = Tool.getResourceId(context, name);
	}
	/**
	 * Takes one tile from the front of the wall: walks mjFirst forward past slots already hidden
	 * (draw false), wrapping from 143 to 0, hides the slot it lands on and steps once more so
	 * mjFirst names the next candidate. The walk also stops once mjFirst passes mjLast, and the
	 * slot reached is hidden even then.
	 */
	public void jiepai_front(DeskInfo deskInfo){
		Debugs.debug("jiepai_front mjFirst = "+deskInfo.mjFirst);
		// Modulo 144 keeps the front cursor on the main wall; in this class slots 144 and 145 are
		// only taken by jiepai_back.
		while(deskInfo.MaJiongBack[deskInfo.mjFirst].draw == false && deskInfo.mjLast >= deskInfo.mjFirst){
			Debugs.debug("jiepai_front 循环!");
			deskInfo.mjFirst=(short)((deskInfo.mjFirst+1)%144);
		}
		deskInfo.MaJiongBack[deskInfo.mjFirst].draw = false;
		// Moving past the slot just hidden means the next call starts one slot further on without
		// re-checking it.
		deskInfo.mjFirst=(short)((deskInfo.mjFirst+1)%144);
	}
	/**
	 * Takes one tile from the back of the wall. Slots 144 and 145 are used first, in that order;
	 * only when both are hidden does it walk the main wall from mjLast.
	 */
	public void jiepai_back(DeskInfo deskInfo){
		if(deskInfo.MaJiongBack[144].draw == true){
			deskInfo.MaJiongBack[144].draw = false;
		}else if(deskInfo.MaJiongBack[145].draw == true){
			deskInfo.MaJiongBack[145].draw = false;
		}else{
			Debugs.debug("jiepai_back deskInfo.mjLast = "+deskInfo.mjLast);
			// Skips slots already hidden using the same step as the take below, and stops if the
			// back cursor falls below mjFirst.
			while(deskInfo.MaJiongBack[deskInfo.mjLast].draw == false && deskInfo.mjLast >= deskInfo.mjFirst){
				Debugs.debug("jiepai_back 循环!");
				// Step rule: the wall is read in triples. From a slot whose index mod 3 is 0 or 1
				// the cursor moves up one; from the third slot of a triple (mod 3 equal to 2) it
				// jumps to the first slot of the triple before. Starting at 141: 141, 142, 143,
				// then 143 - 5 = 138, 139, 140, then 135. From 2 it wraps to 2 - 5 + 144 = 141.
				deskInfo.mjLast=(short)((2==deskInfo.mjLast%3?(deskInfo.mjLast-5+144):deskInfo.mjLast+1)%144);
			}
			deskInfo.MaJiongBack[deskInfo.mjLast].draw = false;
			// Advances past the slot just hidden so mjLast already names the next back tile for
			// the following call.
			deskInfo.mjLast=(short)((2==deskInfo.mjLast%3?(deskInfo.mjLast-5+144):deskInfo.mjLast+1)%144);
		}
	}
	/**
	 * Swaps a tile in the local hand: the first of the first inHandCount tiles equal to oldcard
	 * takes newcard and a fresh face image. For seat indices other than 0 nothing changes, and
	 * when no tile matches, the hand and last_gang stay as they were.
	 */
	public void jiepai_bu(byte seatindex,DeskInfo deskInfo, short oldcard,short newcard,GameMap map){
		//手上的 oldcard 换成 newcard
		try{
		if(seatindex == 0){
			CommonPlayer player = deskInfo.players[seatindex];
			for(byte i=0;i<player.inHandCount;i++){
				// Only the first match is replaced; the break below leaves any duplicate of
				// oldcard untouched.
				if(oldcard == player.inHandMaJiong.get(i).getmjValueWithStyle()){
					player.inHandMaJiong.get(i).setMj(newcard);
					if(player.inHandMaJiong.get(i).rid != 0){
						player.inHandMaJiong.get(i).rid = 0;
					}
					// Local in-hand faces are named with the fixed offset 100 added to the
					// style-and-value code; for example 0x13 (19) gives mjname[0] followed by 119,
					// with "s" in front in mode 1.
					String name = deskInfo.mjname[seatindex]+Short.toString((short)(newcard+100));
					if(1==ConstVar.CUR_MODE){
						name ="s"+name;
					}
					Debugs.debug("name = "+name+" cardvalue = "+deskInfo.players[seatindex].inHandMaJiong.get(i).getmjValueWithStyle());
			        player.inHandMaJiong.get(i).rid = Tool.getResourceId(context, name);
					// Like a draw, the replacement clears the recorded gang group.
					deskInfo.last_gang = -1;
					break;
				}
			}
		}
		}catch(Exception ex){
			// The exception is logged and swallowed; steps already done are not undone.
			Debugs.debug("in jiepai_bu Exception err:"+ex.toString());
		}
	}
	/**
	 * Inserts card two slots before the end of a hand. The last two tiles each move up one slot,
	 * taking their predecessor's image and value and a position one tile step further along the
	 * seat's row. The vacated slot inHandCount-2 keeps its position and receives card with the
	 * in-hand image, replaced by its face for seat 0. Then the slot at inHandCount is shown and
	 * the count grows by one. The hand needs at least two tiles and the list at least
	 * inHandCount+1 entries.
	 */
	public void jiepai_kou(byte seatindex,DeskInfo deskInfo,short card,GameMap map){
		try{
			Debugs.debug("jiepai_kou = "+card);
	        switch(seatindex){
	        case 0:
	        	// Copies top-down: slot inHandCount gets slot inHandCount-1 first, then
	        	// inHandCount-1 gets inHandCount-2, so each tile is read before it is overwritten.
	        	for(byte i=0;i<2;i++){
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).rid = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).rid;
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).setMj(deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).getMj());
	        		// Seat 0 steps right by one in-hand width; the other cases step left by their
	        		// width and, for seats 1 and 3, down or up by their height, following each
	        		// seat's row direction.
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).x = (short) (deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).x+map.player0_mj_inhand_width);
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).y = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).y;
	        	}
	            break;
	        case 1:
	        	for(byte i=0;i<2;i++){
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).rid = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).rid;
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).setMj(deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).getMj());
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).x = (short) (deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).x-map.player1_mj_inhand_xwidth);
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).y = (short) (deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).y+map.player1_mj_inhand_yheight);
	        	}
	            break;
	        case 2:
	        	for(byte i=0;i<2;i++){
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).rid = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).rid;
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).setMj(deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).getMj());
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).x = (short) (deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).x-map.player2_mj_inhand_width);
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).y = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).y;
	        	}
	        	break;
	        case 3:
	        	for(byte i=0;i<2;i++){
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).rid = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).rid;
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).setMj(deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).getMj());
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).x = (short) (deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).x-map.player3_mj_inhand_xwidth);
	        		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i).y = (short) (deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-i-1).y-map.player3_mj_inhand_yheight);
	        	}
	        	break;
	        }
	        Debugs.debug("seat = "+seatindex+" jiepai_kou cardNum = "+(short)(deskInfo.players[seatindex].inHandCount+deskInfo.players[seatindex].kouCount));
	        // Size and the shared in-hand image are set for every seat; only seat 0 then swaps the
	        // image for the tile's face.
	        deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-2).swidth = (short)deskInfo.bmp_size[seatindex].x;
		    deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-2).sheight = (short)deskInfo.bmp_size[seatindex].y;
		    deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-2).rid = deskInfo.bmp_inhand[seatindex];
		    deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-2).setMj(card);
		    if(seatindex == 0){
				String name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-2).getmjValueWithStyle()+100));
				if(1==ConstVar.CUR_MODE){
					name ="s"+name;
				}
				Debugs.debug("name = "+name+" cardvalue = "+deskInfo.players[0].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-2).getmjValueWithStyle());
			    int rid = Tool.getResourceId(context, name);
			    deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-2).swidth = (short)deskInfo.bmp_size[seatindex].x;
		        deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-2).sheight = (short)deskInfo.bmp_size[seatindex].y;
			    deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount -2).rid = rid;
			    deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).draw = true;
			}else{
			    deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).draw = true;
			}
			// The count is raised last, after the slot at the old count has been filled and shown.
			deskInfo.players[seatindex].inHandCount++;
		}catch(Exception ex){
			Debugs.debug("in jiepai Exception err:"+ex.toString());
		}
	}
    //摸到的排
	public void jiepai(byte seat,DeskInfo deskInfo,int valueB,GameMap map){
		// Places a tile drawn by any seat. The low 16 bits of valueB are the tile; the low nibble
		// of seat is the server seat bit, mapped to a local index against players[0]. The tile
		// goes into slot inHandCount with the seat's in-hand image (its face for seat 0), and the
		// count grows. A discard still on show is then moved into its owner's discard row, and
		// last_gang is cleared.
		try{
		// Example: valueB 0x00050023 keeps 0x0023, style 2 and face 3; the upper half is dropped.
		short card = (short)(valueB&0xFFFF);
		short x = 0,y=0;
		// Masking with 0xf drops any bits above the seat bit before Tool.seatToindex converts it
		// to a local index.
		byte seatindex = Tool.seatToindex((byte)(seat&0xf),deskInfo.players[0].serverseat);
		Debugs.debug("jiepai kouCount = "+deskInfo.players[seatindex].kouCount);
		Debugs.debug("seat = "+seatindex+"jiepai cardNum = "+(short)(deskInfo.players[seatindex].inHandCount+deskInfo.players[seatindex].kouCount));
		// With hand plus kou at 12, the slot's stored position is reused and direct_flag is left
		// alone; any other total computes a fresh position set 10 pixels apart from the hand and
		// makes this seat the one direct_flag names.
		if(12 == deskInfo.players[seatindex].inHandCount+deskInfo.players[seatindex].kouCount){
			x = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).x;
			y = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).y;
		}else{
			switch(seatindex){
			/*东家摆牌*/
			case 0:
				// Example: first tile at x 100, 13 tiles in hand, width 40 gives 100 + 13*40 + 10
				// = 630; outCard later shifts the last tile back by the same 10.
				x = (short) (deskInfo.players[seatindex].inHandMaJiong.get(0).x+deskInfo.players[seatindex].inHandCount*map.player0_mj_inhand_width+10);
				y = (short) (map.player0_mj_inhand_top+6);
				break;
			/*南家摆牌*/
			case 1:
				// Seats 1 and 3 lay tiles diagonally, so both x and y advance by the count times
				// the per-tile steps, with the 10-pixel gap on y.
				x = (short) (deskInfo.players[seatindex].inHandMaJiong.get(0).x-deskInfo.players[seatindex].inHandCount*map.player1_mj_inhand_xwidth);
				y = (short) (deskInfo.players[seatindex].inHandMaJiong.get(0).y+deskInfo.players[seatindex].inHandCount*map.player1_mj_inhand_yheight+10);
				break;
			/*西家摆牌*/
			case 2:
				// Seat 2's row runs leftward; the gap sits inside the parentheses so it is
				// subtracted as well.
				x = (short) (deskInfo.players[seatindex].inHandMaJiong.get(0).x-(deskInfo.players[seatindex].inHandCount*map.player2_mj_inhand_width+10));
				y = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).y;
				break;
			/*北家摆牌*/
			case 3:
				x = (short) (deskInfo.players[seatindex].inHandMaJiong.get(0).x-deskInfo.players[seatindex].inHandCount*map.player3_mj_inhand_xwidth);
				y = (short) (deskInfo.players[seatindex].inHandMaJiong.get(0).y-deskInfo.players[seatindex].inHandCount*map.player3_mj_inhand_yheight-10);
				break;
			}
			deskInfo.direct_flag = seatindex;
		}
		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).swidth = (short)deskInfo.bmp_size[seatindex].x;
		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).sheight = (short)deskInfo.bmp_size[seatindex].y;
		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).rid = deskInfo.bmp_inhand[seatindex];
		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).setMj(card);
		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).x = x;
		deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).y = y;
		if(seatindex == 0){
			String name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).getmjValueWithStyle()+100));
			if(1==ConstVar.CUR_MODE){
				name ="s"+name;
			}
			Debugs.debug("name = "+name+" cardvalue = "+deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).getmjValueWithStyle());
			int rid = Tool.getResourceId(context, name);
			deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).swidth = (short)deskInfo.bmp_size[seatindex].x;
		    deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).sheight = (short)deskInfo.bmp_size[seatindex].y;
			deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).rid = rid;
			deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).draw = true;
		}else{
			deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount).draw = true;
		}
		deskInfo.players[seatindex].inHandCount++;
		// A discard stays on show in deskInfo.outcard until the next draw. Here it is committed to
		// slot outCount of the discarder's out row (last_outmj_index), that row's count grows, and
		// the show ends so the same discard cannot be committed twice.
		if(-1 != deskInfo.last_outmj_index && deskInfo.outcard.draw == true){
			// In mode 1 the out-row image is looked up again with the prefixed name; otherwise the
			// outcard's own id, which outCard set without a prefix, is reused.
			if(ConstVar.CUR_MODE == 1){
				deskInfo.players[deskInfo.last_outmj_index].outMaJiong.get(deskInfo.players[deskInfo.last_outmj_index].outCount).rid = getIdByValue(deskInfo,deskInfo.last_outmj_index,deskInfo.outcard.getmjValueWithStyle());
			}else{
				deskInfo.players[deskInfo.last_outmj_index].outMaJiong.get(deskInfo.players[deskInfo.last_outmj_index].outCount).rid = deskInfo.outcard.rid;
			}
    	    deskInfo.players[deskInfo.last_outmj_index].outMaJiong.get(deskInfo.players[deskInfo.last_outmj_index].outCount).draw = true;
    	    deskInfo.players[deskInfo.last_outmj_index].outCount++;
    	    deskInfo.outcard.draw = false;
    	    deskInfo.last_outmj_index = -1;
		}
		// Any draw ends the period in which showHuPai reads an added gang tile through last_gang.
		deskInfo.last_gang = -1;
		}catch(Exception ex){
			Debugs.debug("in jiepai Exception err:"+ex.toString());
		}
	}
	/*是否是特殊牌*/
	public byte isSpecialMJ(short mj,DeskInfo deskInfo){
		// Returns 1, 2 or 3 for a match with laizi, laizipi1 or laizipi2, checked in that order,
		// and -1 for any other value; if two of them share a value the lower code wins.
		byte res = -1;
		if(mj == deskInfo.laizi.getmjValueWithStyle()){
			res = 1;
		}else if(mj == deskInfo.laizipi1.getmjValueWithStyle()){
			res = 2;
		}else if(mj == deskInfo.laizipi2.getmjValueWithStyle()){
			res = 3;
		}
		return res;
	}
	/**
	 * Bubble sort of every in-hand tile but the last: the inner bound inHandCount-2 means slot
	 * inHandCount-1 is never compared, so that tile stays at the end. Order is higher style first,
	 * then lower face value. Swaps move image, value and both kou flags, while coordinates and
	 * draw flags stay with the slots.
	 */
	public void SortHupai(CommonPlayer player,short laizi){
		byte ms = 0;
		byte pm,pm1,hs,hs1;
		// The passes stop as soon as a full sweep makes no swap, so a hand already in order costs
		// one sweep.
		for(byte i=ms;i<player.inHandCount-1;i++){
			boolean exchange = false;
		    for(byte j=ms;j<player.inHandCount-2;j++){
		    	hs = player.inHandMaJiong.get(j).getmjStyle();
		    	pm = player.inHandMaJiong.get(j).getmjValue();
		    	hs1 = player.inHandMaJiong.get(j+1).getmjStyle();
		    	pm1 = player.inHandMaJiong.get(j+1).getmjValue();
		    	Debugs.debug("pm = "+pm+" pm1 = "+pm1);
		    	// Example: style 1 face 5 before style 2 face 3 swaps (1 < 2), and style-2 faces 7
		    	// then 4 swap (7 > 4), so style-2 tiles come first and each style reads upward.
		    	if((hs<hs1) || ((hs==hs1)&&(pm>pm1))){
		    		// Only tile contents are exchanged, not the slot objects, so positions set by
		    		// layout code stay with their slots.
		    		int tmpimg = player.inHandMaJiong.get(j).rid;
		    		short tmpvalue = player.inHandMaJiong.get(j).getMj();
		    		boolean tmpKou = player.inHandMaJiong.get(j).isKou;
		    		boolean tmpKoued = player.inHandMaJiong.get(j).isKoued;
		    		player.inHandMaJiong.get(j).rid = player.inHandMaJiong.get(j+1).rid;
		    		player.inHandMaJiong.get(j).setMj(player.inHandMaJiong.get(j+1).getMj());
		    		player.inHandMaJiong.get(j).isKou = player.inHandMaJiong.get(j+1).isKou;
		    		player.inHandMaJiong.get(j).isKoued = player.inHandMaJiong.get(j+1).isKoued;
		    		player.inHandMaJiong.get(j+1).rid = tmpimg;
		    		player.inHandMaJiong.get(j+1).setMj(tmpvalue);
		    		player.inHandMaJiong.get(j+1).isKou = tmpKou;
		    		player.inHandMaJiong.get(j+1).isKoued = tmpKoued;
		    	    exchange = true;
		    	}
		    }
		    if(!exchange){
		    	break;
		    }
		}
	}
	/**
	 * Sorts a reveal row in place with the same order as Sort: higher style nibble first, then
	 * lower face nibble. mj[14] holds the count; with flag true the last counted tile is left
	 * where it is. Example: count 3 with flag true sorts only mj[0] and mj[1].
	 */
	public void Sort_Card(short[] mj,boolean flag){
		byte len;
		if(flag){
			len = (byte) (mj[14]-1);
		}else{
			len = (byte) (mj[14]);
		}
		byte pm,pm1,hs,hs1;
		for(byte i=0;i<len;i++){
			boolean exchange = false;
		    for(byte j=0;j<len-1;j++){
		    	// Bits 4-7 are the style and bits 0-3 the face, as everywhere in this class; 0x23
		    	// is style 2, face 3.
		    	hs = (byte) (mj[j]>>4&0xf);
		    	pm = (byte) (mj[j]&0xf);
		    	hs1 = (byte) (mj[j+1]>>4&0xf);
		    	pm1 = (byte) (mj[j+1]&0xf);
		    	if((hs<hs1) || ((hs==hs1)&&(pm>pm1))){
		    		short tmpvalue = mj[j];
		    		mj[j] = mj[j+1];
		    		mj[j+1] = tmpvalue;
		    	    exchange = true;
		    	}
		    }
		    if(!exchange){
		    	break;
		    }
		}
	}
	/**
	 * Same sort as SortHupai: every in-hand tile except the last, higher style first, then lower
	 * face value.
	 */
	public void Sort_New(CommonPlayer player){
		byte ms = 0;
		byte pm,pm1,hs,hs1;
		for(byte i=ms;i<player.inHandCount-1;i++){
			boolean exchange = false;
		    for(byte j=ms;j<player.inHandCount-2;j++){
		    	hs = player.inHandMaJiong.get(j).getmjStyle();
		    	pm = player.inHandMaJiong.get(j).getmjValue();
		    	hs1 = player.inHandMaJiong.get(j+1).getmjStyle();
		    	pm1 = player.inHandMaJiong.get(j+1).getmjValue();
		    	Debugs.debug("pm = "+pm+" pm1 = "+pm1);
		    	if((hs<hs1) || ((hs==hs1)&&(pm>pm1))){
		    		int tmpimg = player.inHandMaJiong.get(j).rid;
		    		short tmpvalue = player.inHandMaJiong.get(j).getMj();
		    		boolean tmpKou = player.inHandMaJiong.get(j).isKou;
		    		boolean tmpKoued = player.inHandMaJiong.get(j).isKoued;
		    		player.inHandMaJiong.get(j).rid = player.inHandMaJiong.get(j+1).rid;
		    		player.inHandMaJiong.get(j).setMj(player.inHandMaJiong.get(j+1).getMj());
		    		player.inHandMaJiong.get(j).isKou = player.inHandMaJiong.get(j+1).isKou;
		    		player.inHandMaJiong.get(j).isKoued = player.inHandMaJiong.get(j+1).isKoued;
		    		player.inHandMaJiong.get(j+1).rid = tmpimg;
		    		player.inHandMaJiong.get(j+1).setMj(tmpvalue);
		    		player.inHandMaJiong.get(j+1).isKou = tmpKou;
		    		player.inHandMaJiong.get(j+1).isKoued = tmpKoued;
		    	    exchange = true;
		    	}
		    }
		    if(!exchange){
		    	break;
		    }
		}
	}
	/*用户手里的麻将排序 */
	public void Sort(CommonPlayer player){
		// Bubble sort over all inHandCount tiles, higher style first, then lower face value,
		// moving only image, value and kou flags between slots; it ends after the first sweep with
		// no swap.
		byte ms = 0;
		byte pm,pm1,hs,hs1;
		for(byte i=ms;i<player.inHandCount;i++){
			boolean exchange = false;
		    for(byte j=ms;j<player.inHandCount-1;j++){
		    	hs = player.inHandMaJiong.get(j).getmjStyle();
		    	pm = player.inHandMaJiong.get(j).getmjValue();
		    	hs1 = player.inHandMaJiong.get(j+1).getmjStyle();
		    	pm1 = player.inHandMaJiong.get(j+1).getmjValue();
		    	Debugs.debug("pm = "+pm+" pm1 = "+pm1);
		    	if((hs<hs1) || ((hs==hs1)&&(pm>pm1))){
		    		int tmpimg = player.inHandMaJiong.get(j).rid;
		    		short tmpvalue = player.inHandMaJiong.get(j).getMj();
		    		boolean tmpKou = player.inHandMaJiong.get(j).isKou;
		    		boolean tmpKoued = player.inHandMaJiong.get(j).isKoued;
		    		player.inHandMaJiong.get(j).rid = player.inHandMaJiong.get(j+1).rid;
		    		player.inHandMaJiong.get(j).setMj(player.inHandMaJiong.get(j+1).getMj());
		    		player.inHandMaJiong.get(j).isKou = player.inHandMaJiong.get(j+1).isKou;
		    		player.inHandMaJiong.get(j).isKoued = player.inHandMaJiong.get(j+1).isKoued;
		    		player.inHandMaJiong.get(j+1).rid = tmpimg;
		    		player.inHandMaJiong.get(j+1).setMj(tmpvalue);
		    		player.inHandMaJiong.get(j+1).isKou = tmpKou;
		    		player.inHandMaJiong.get(j+1).isKoued = tmpKoued;
		    	    exchange = true;
		    	}
		    }
		    if(!exchange){
		    	break;
		    }
		}
	}
	//打牌
	public void outCard(byte seat,short mj_value,DeskInfo deskInfo,GameMap gameMap) throws InterruptedException{
		// Removes a discarded tile from a seat's hand and starts the discard show at that seat's
		// outcard position. The caller must already have put the discard's value into
		// deskInfo.outcard; only its image id is derived here. For seat 0 the tile is found by
		// value; for other seats a random slot is briefly hidden and the hand shrinks from its
		// end. The 90 ms sleeps block the calling thread between the visual steps.
		try{
		byte card_index = -1;
		byte seatindex = Tool.seatToindex(seat,deskInfo.players[0].serverseat);
		switch(seatindex){
			case 0:
				MaJiong mj = new MaJiong();
				// Takes back the 10 pixels by which jiepai sets a drawn tile apart, so the last
				// tile rejoins the row; seats 1 to 3 do the same in their own row direction.
				deskInfo.players[0].inHandMaJiong.get(deskInfo.players[0].inHandCount-1).x -= 10;
				// outmj_index is tried first when it is in range and holds the value; otherwise
				// the first matching tile wins. The selection is reset to -1 only in this branch.
				if(deskInfo.outmj_index > -1 && deskInfo.outmj_index < deskInfo.players[seatindex].inHandCount){
					if(mj_value == deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.outmj_index).getmjValueWithStyle()){
						card_index = deskInfo.outmj_index;
					}else{
						for(byte i=0;i<deskInfo.players[seatindex].inHandCount;i++){
							if(mj_value == deskInfo.players[seatindex].inHandMaJiong.get(i).getmjValueWithStyle()){
								card_index = i;
								break;
								}
						   }
					}
					deskInfo.outmj_index = -1;
				}else{
				for(byte i=0;i<deskInfo.players[seatindex].inHandCount;i++){
					if(mj_value == deskInfo.players[seatindex].inHandMaJiong.get(i).getmjValueWithStyle()){
						card_index = i;
						break;
						}
				   }
				}
				Debugs.debug("in outCard :card_index = "+card_index);
				// Not found: the hand is left as it was, no discard is shown, and only a log line
				// is written.
				if(-1 == card_index){
					Debugs.debug("打牌里面出错了,在用户手上没有找到对应的牌!");
				}else{
					deskInfo.players[seatindex].inHandMaJiong.get(card_index).draw = false;
					// The vacated slot takes the last slot's y so that the tile moved into it
					// below sits on the row line.
					deskInfo.players[seatindex].inHandMaJiong.get(card_index).y = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-1).y;
					// Keeps the last tile's value and image before any slot changes; they fill the
					// hole left by the discard.
					mj.setMj(deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-1).getMj());
					mj.rid = deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-1).rid;
					// Image id comes from the outcard's own value with the prefix-free name;
					// jiepai may replace it with a prefixed one when it commits the discard in
					// mode 1.
					deskInfo.outcard.rid = getIdByValue_Normal(deskInfo,seatindex,deskInfo.outcard.getmjValueWithStyle());
					Thread.sleep(90);
    	    	    deskInfo.outcard.x = gameMap.outcard0_x;
    	    	    deskInfo.outcard.y = gameMap.outcard0_y;
    	    	    // Resets the discard animation state: frame index 0, this seat, start time
    	    	    // now.
    	    	    deskInfo.outcard_animation.index = 0;
    	    	    deskInfo.outcard_animation.seatindex = 0;
    	    	    deskInfo.outcard_animation.last_time = System.currentTimeMillis();
    	    	    deskInfo.outcard.draw = true;
    	    	    deskInfo.outcard_flag = true;
    	    	    int tmpimg = deskInfo.players[seatindex].inHandMaJiong.get(card_index).rid;
    	    	    // If the discard was not the last tile, the last tile moves into its slot, the
    	    	    // old last slot is hidden and Sort restores order; if it was the last,
    	    	    // dropping the count is enough.
    	    	    if(card_index != deskInfo.players[seatindex].inHandCount -1){
        	    	    deskInfo.players[seatindex].inHandMaJiong.get(card_index).setMj(mj.getMj());
        	    	    deskInfo.players[seatindex].inHandMaJiong.get(card_index).rid = mj.rid;
        	    	    deskInfo.players[seatindex].inHandMaJiong.get(card_index).draw = true;
        	    	    Thread.sleep(90);
        	    	    deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-1).draw = false;
        	    	    deskInfo.players[seatindex].inHandCount--;
        	    	    Sort(deskInfo.players[0]);
    	    	    }else{
    	    	    	deskInfo.players[seatindex].inHandCount--;
    	    	    }
				}
				break;
			case 1:
				deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-1).y -= 10;
				// The index only picks which back to hide and re-show; mj_value is not read for
				// these seats. Example: Math.random() 0.537 gives 53.7 % 14 = 11.7, byte 11, for a
				// 14-tile hand.
				card_index = (byte)((Math.random()*100)%deskInfo.players[seatindex].inHandCount);
				Debugs.debug("1:card_index = "+card_index);
				deskInfo.players[seatindex].inHandMaJiong.get(card_index).draw = false;
				deskInfo.outcard.rid = getIdByValue_Normal(deskInfo,seatindex,deskInfo.outcard.getmjValueWithStyle());
				Thread.sleep(90);
	    	    deskInfo.outcard.x = gameMap.outcard1_x;
	    	    deskInfo.outcard.y = gameMap.outcard1_y;
	    	    deskInfo.outcard_animation.index = 0;
	    	    deskInfo.outcard_animation.seatindex = 1;
	    	    deskInfo.outcard_animation.last_time = System.currentTimeMillis();
	    	    deskInfo.outcard.draw = true;
	    	    deskInfo.outcard_flag = true;
	    	    deskInfo.players[seatindex].inHandMaJiong.get(card_index).draw = true;
	    	    // The chosen slot is shown again, while the hand shrinks from its end.
	    	    deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-1).draw = false;
	    	    deskInfo.players[seatindex].inHandCount--;
				break;
			case 2:
				deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-1).x += 10;
				card_index = (byte)((Math.random()*100)%deskInfo.players[seatindex].inHandCount);
				Debugs.debug("2:card_index = "+card_index);
				deskInfo.players[seatindex].inHandMaJiong.get(card_index).draw = false;
				deskInfo.outcard.rid = getIdByValue_Normal(deskInfo,seatindex,deskInfo.outcard.getmjValueWithStyle());
				Thread.sleep(90);
				deskInfo.outcard.x = gameMap.outcard2_x;
	    	    deskInfo.outcard.y = gameMap.outcard2_y;
	    	    deskInfo.outcard_animation.index = 0;
	    	    deskInfo.outcard_animation.seatindex = 2;
	    	    deskInfo.outcard_animation.last_time = System.currentTimeMillis();
	    	    deskInfo.outcard.draw = true;
	    	    deskInfo.outcard_flag = true;
				deskInfo.players[seatindex].inHandMaJiong.get(card_index).draw = true;
				deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-1).draw = false;
				deskInfo.players[seatindex].inHandCount--;
				break;
			case 3:
				deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-1).y += 10;
				card_index = (byte)((Math.random()*100)%deskInfo.players[seatindex].inHandCount);
				Debugs.debug("3:card_index = "+card_index);
				deskInfo.players[seatindex].inHandMaJiong.get(card_index).draw = false;
				deskInfo.outcard.rid = getIdByValue_Normal(deskInfo,seatindex,deskInfo.outcard.getmjValueWithStyle());
				Thread.sleep(90);
				deskInfo.outcard.x = gameMap.outcard3_x;
	    	    deskInfo.outcard.y = gameMap.outcard3_y;
	    	    deskInfo.outcard_animation.index = 0;
	    	    deskInfo.outcard_animation.seatindex = 3;
	    	    deskInfo.outcard_animation.last_time = System.currentTimeMillis();
	    	    deskInfo.outcard.draw = true;
	    	    deskInfo.outcard_flag = true;
				deskInfo.players[seatindex].inHandMaJiong.get(card_index).draw = true;
				deskInfo.players[seatindex].inHandMaJiong.get(deskInfo.players[seatindex].inHandCount-1).draw = false;
				deskInfo.players[seatindex].inHandCount--;
				break;
		}
		}catch(Exception ex){
			Debugs.debug("Exception outCard Err:"+ex.toString());
		}
	}
	/**
	 * Returns the first of the first inHandCount tiles whose value with style equals card, or null
	 * when none does; slots from inHandCount on are not searched. The result is the live list
	 * entry, so changes to it change the hand.
	 */
	public MaJiong findOutCardInHand(short card,CommonPlayer player){
		MaJiong jiong = null;
		for(byte i=0;i<player.inHandCount;i++){
			if(card == player.inHandMaJiong.get(i).getmjValueWithStyle()){
				jiong = player.inHandMaJiong.get(i);
				break;
			}
		}
		return jiong;
	}
	/**
	 * Builds the face name from mjname[seatIndex] and the sum of mjpre[seatIndex] and the tile
	 * value, adds "s" in mode 1, and decodes a new Bitmap on each call, which the caller owns.
	 */
	public Bitmap getBitmapByValue(DeskInfo deskInfo,byte seatIndex,short mjValue){
		String name = deskInfo.mjname[seatIndex]+Short.toString((short)(deskInfo.mjpre[seatIndex]+mjValue));
		if(1==ConstVar.CUR_MODE){
			name ="s"+name;
		}
        int rid = Tool.getResourceId(context, name);
        return Tool.CreateBitmapById(context.getResources(), rid);
	}
	/**
	 * Same as getBitmapByValue but never adds the mode-1 prefix.
	 */
	public Bitmap getBitmapByValue_Normal(DeskInfo deskInfo,byte seatIndex,short mjValue){
		String name = deskInfo.mjname[seatIndex]+Short.toString((short)(deskInfo.mjpre[seatIndex]+mjValue));
        int rid = Tool.getResourceId(context, name);
        return Tool.CreateBitmapById(context.getResources(), rid);
	}
	/**
	 * Resource id for a tile face at a seat, with the mode-1 prefix; jiepai uses it when
	 * committing a discard in mode 1.
	 */
	public int getIdByValue(DeskInfo deskInfo,byte seatIndex,short mjValue){
		String name = deskInfo.mjname[seatIndex]+Short.toString((short)(deskInfo.mjpre[seatIndex]+mjValue));
		if(1==ConstVar.CUR_MODE){
			name ="s"+name;
		}
        return Tool.getResourceId(context, name);
	}
	/**
	 * Prefix-free variant; outCard uses it for every discard image.
	 */
	public int getIdByValue_Normal(DeskInfo deskInfo,byte seatIndex,short mjValue){
		String name = deskInfo.mjname[seatIndex]+Short.toString((short)(deskInfo.mjpre[seatIndex]+mjValue));
        return Tool.getResourceId(context, name);
	}
	/**
	 * Derives the wall's front cursor from the east seat and four dice packed one per byte in
	 * sezhi, lowest byte first. The east seat and the first two dice pick the side, each side
	 * holding 36 slots; the other two dice pick a six-slot block within it. The back cursor starts
	 * three slots behind the front; since the front is a multiple of 6, that is the first slot of
	 * the last triple jiepai_back walks.
	 */
	public void DealSeatAndIndex(byte seat_east,int sezhi,DeskInfo deskInfo){
		byte sezhi1,sezhi2,sezhi3,sezhi4;
		sezhi1 = (byte) (sezhi&0xff);
		sezhi2 = (byte) ((sezhi>>8)&0xff);
		sezhi3 = (byte) ((sezhi>>16)&0xff);
		sezhi4 = (byte) ((sezhi>>24)&0xff);
		// Example: seat_east 0 and dice 3, 4, 2, 5: side (0 + 13 - 7) % 4 = 2 gives 72, block ((2
		// + 5) % 12 - 1) / 2 = 3 gives 18, so mjFirst is 90 and mjLast (90 + 141) % 144 = 87. Last
		// two dice summing to 12 give (0 - 1) / 2 = 0 by truncation, block 0.
		deskInfo.mjFirst = (short)(  (  (seat_east+13-sezhi1-sezhi2)%4  )  *  36  + (  (   ((sezhi3+sezhi4)%12-1)   )/2  )  *  6 );
		deskInfo.mjFirst = (short)(deskInfo.mjFirst%146);
		Debugs.debug("DealSeatAndIndex mjFirst = "+deskInfo.mjFirst);
		// start_point keeps the starting front position while mjFirst moves on.
		deskInfo.start_point = deskInfo.mjFirst;
		deskInfo.mjLast = (short)((deskInfo.mjFirst+144-3)%144);
	}
	/**
	 * Inclusive rectangle test on the tile's stored position and its getWidth/getHeight; a touch
	 * exactly on the right or bottom edge counts as inside.
	 */
	public boolean touchInMj(MaJiong mj,float touchx,float touchy){
		boolean res = false;
		float x = mj.x;
		float y = mj.y;
		float width= mj.getWidth();
		float height = mj.getHeight();
		if(touchx >=x && touchx <=(width+x) && touchy >=y && touchy <=(y+height)){
			res = true;
		}
		return res;
	}
	
	/**
	 * Same inclusive test with the box passed in; ControlInTouch differs only in taking int sizes
	 * and logging the values.
	 */
	public boolean touchInChi(float mX,float mY,short mWidth,short mHeight,float x,float y){
		return (x>=mX && x<= mX+mWidth && y>=mY && y <= mY+mHeight);
	}
	public boolean ControlInTouch(float mX,float mY,int mWidth,int mHeight,float x,float y){
		Debugs.debug("ControlInTouch x = "+x+" y = "+y+" mx = "+mX+" my = "+mY+" mWidth = "+mWidth+" mHeight = "+mHeight);
		return (x>=mX && x<= mX+mWidth && y>=mY && y <= mY+mHeight);
	}
	/**
	 * Fills the three showChi candidates for the last discard and returns how many are complete.
	 * Candidate 0 is (v-2, v-1, card), 1 is (v-1, card, v+1), 2 is (card, v+1, v+2), all in the
	 * discard's style. Free kou tiles are searched first and set isChi; in-hand tiles then fill
	 * only positions still empty, so a kou tile is preferred. A candidate counts and gets draw
	 * true when both of its other positions hold a value.
	 */
	public  byte Find_Chi(MaJiong card,DeskInfo deskInfo){
		//判断可以吃的组合,返回组合数
		Debugs.debug("last out mj = "+card.getmjValueWithStyle());
		short tmpcard = card.getmjValueWithStyle();
		byte color = (byte)((tmpcard>>4)&0xf);
		byte value = (byte)((tmpcard)&0xf);
		CommonPlayer player = deskInfo.players[0];
		byte res_count = 0;
		// The discard's face uses the local name with offset 100; this one id is reused for the
		// discard in all three candidates.
		String name = deskInfo.mjname[0]+Short.toString((short)(tmpcard+100));
		if(1==ConstVar.CUR_MODE){
			name ="s"+name;
		}
        int rid = Tool.getResourceId(context, name);
        // Every candidate is cleared first so results from an earlier discard cannot survive; the
        // code below assumes showChi holds at least three entries.
        for(byte i=0;i<deskInfo.showChi.size();i++){
        	deskInfo.showChi.get(i).draw = false;
        	deskInfo.showChi.get(i).chi1.isChi = false;
        	deskInfo.showChi.get(i).chi2.isChi = false;
        	deskInfo.showChi.get(i).chi3.isChi = false;
        	deskInfo.showChi.get(i).chi1.setMj((short) 0);
        	deskInfo.showChi.get(i).chi2.setMj((short) 0);
        	deskInfo.showChi.get(i).chi3.setMj((short) 0);
        }
    	// The discard sits where it falls in each run: last in candidate 0, middle in 1, first in
    	// 2.
    	deskInfo.showChi.get(0).chi3.setMj(tmpcard);
    	deskInfo.showChi.get(0).chi3.rid = rid;
    	deskInfo.showChi.get(1).chi2.setMj(tmpcard);
    	deskInfo.showChi.get(1).chi2.rid = rid;
    	deskInfo.showChi.get(2).chi1.setMj(tmpcard);
    	deskInfo.showChi.get(2).chi1.rid = rid;
        /*先在扣牌里面遍历*/
        for(byte i=0;i<player.kouMaJiong.size();i++){
        	ShowKouPai kouPai = player.kouMaJiong.get(i);
          // Kou tiles already used in an exposed group (isChiPengGang) cannot join a new run.
          if(!kouPai.isChiPengGang){
        	if(color == kouPai.getmjStyle()){
        			if(value-2==kouPai.getmjValue() && deskInfo.showChi.get(0).chi1.getMj() == 0){
        				deskInfo.showChi.get(0).chi1.isChi =true;
        				deskInfo.showChi.get(0).chi1.setMj(kouPai.getMj());
        				name = deskInfo.mjname[0]+Short.toString((short)(kouPai.getmjValueWithStyle()+100));
        				if(1==ConstVar.CUR_MODE){
        					name ="s"+name;
        				}
        		        rid = Tool.getResourceId(context, name);
        		        deskInfo.showChi.get(0).chi1.swidth = (short)deskInfo.bmp_size[0].x;
        		        deskInfo.showChi.get(0).chi1.sheight = (short)deskInfo.bmp_size[0].y;
        		    	deskInfo.showChi.get(0).chi1.rid = rid;
        	        	}
         	        // A v-1 tile serves two runs, the middle of candidate 0 and the first of
         	        // candidate 1; each position is filled on its own if still empty. v+1 below
         	        // likewise serves candidates 1 and 2.
         	        if(value-1==kouPai.getmjValue()){
         	        	if(deskInfo.showChi.get(0).chi2.getMj() == 0){
         	        		deskInfo.showChi.get(0).chi2.isChi =true;
         	        		deskInfo.showChi.get(0).chi2.setMj(kouPai.getMj());
            				name = deskInfo.mjname[0]+Short.toString((short)(kouPai.getmjValueWithStyle()+100));
            				if(1==ConstVar.CUR_MODE){
            					name ="s"+name;
            				}
            		        rid = Tool.getResourceId(context, name);
            		        deskInfo.showChi.get(0).chi2.swidth = (short)deskInfo.bmp_size[0].x;
            		        deskInfo.showChi.get(0).chi2.sheight = (short)deskInfo.bmp_size[0].y;
            		    	deskInfo.showChi.get(0).chi2.rid = rid;
         	        	}
            	        if(deskInfo.showChi.get(1).chi1.getMj() == 0){
            	        	deskInfo.showChi.get(1).chi1.isChi =true;
        	        		deskInfo.showChi.get(1).chi1.setMj(kouPai.getMj());
            				name = deskInfo.mjname[0]+Short.toString((short)(kouPai.getmjValueWithStyle()+100));
            				if(1==ConstVar.CUR_MODE){
            					name ="s"+name;
            				}
            		        rid = Tool.getResourceId(context, name);
            		        deskInfo.showChi.get(1).chi1.swidth = (short)deskInfo.bmp_size[0].x;
            		        deskInfo.showChi.get(1).chi1.sheight = (short)deskInfo.bmp_size[0].y;
            		    	deskInfo.showChi.get(1).chi1.rid = rid;
            	        }
         	        }
         	        if(value+1==kouPai.getmjValue()){
         	        	if(deskInfo.showChi.get(1).chi3.getMj() == 0){
         	        		deskInfo.showChi.get(1).chi3.isChi =true;
        	        		deskInfo.showChi.get(1).chi3.setMj(kouPai.getMj());
            				name = deskInfo.mjname[0]+Short.toString((short)(kouPai.getmjValueWithStyle()+100));
            				if(1==ConstVar.CUR_MODE){
            					name ="s"+name;
            				}
            		        rid = Tool.getResourceId(context, name);
            		        deskInfo.showChi.get(1).chi3.swidth = (short)deskInfo.bmp_size[0].x;
            		        deskInfo.showChi.get(1).chi3.sheight = (short)deskInfo.bmp_size[0].y;
            		    	deskInfo.showChi.get(1).chi3.rid = rid;
         	        	}
                        if(deskInfo.showChi.get(2).chi2.getMj() == 0){
                        	deskInfo.showChi.get(2).chi2.isChi =true;
           	        		deskInfo.showChi.get(2).chi2.setMj(kouPai.getMj());
                				name = deskInfo.mjname[0]+Short.toString((short)(kouPai.getmjValueWithStyle()+100));
                				if(1==ConstVar.CUR_MODE){
                					name ="s"+name;
                				}
                		        rid = Tool.getResourceId(context, name);
                		        deskInfo.showChi.get(2).chi2.swidth = (short)deskInfo.bmp_size[0].x;
                		        deskInfo.showChi.get(2).chi2.sheight = (short)deskInfo.bmp_size[0].y;
                		    	deskInfo.showChi.get(2).chi2.rid = rid;
                         }
         	        }
         	        if(value+2==kouPai.getmjValue() && deskInfo.showChi.get(2).chi3.getMj() == 0){
         	        	deskInfo.showChi.get(2).chi3.isChi =true;
    	        		deskInfo.showChi.get(2).chi3.setMj(kouPai.getMj());
            				name = deskInfo.mjname[0]+Short.toString((short)(kouPai.getmjValueWithStyle()+100));
            				if(1==ConstVar.CUR_MODE){
            					name ="s"+name;
            				}
            		        rid = Tool.getResourceId(context, name);
            		        deskInfo.showChi.get(2).chi3.swidth = (short)deskInfo.bmp_size[0].x;
            		        deskInfo.showChi.get(2).chi3.sheight = (short)deskInfo.bmp_size[0].y;
            		    	deskInfo.showChi.get(2).chi3.rid = rid;
         	        }
        	    }
          }
        }
        /*再在手上的牌里面遍历*/
        for(byte i=0;i<player.inHandCount;i++){
        	if(color == player.inHandMaJiong.get(i).getmjStyle()){
        		MaJiong currentMj = player.inHandMaJiong.get(i);
    			// Hand tiles fill only empty positions and, unlike kou tiles, leave isChi false
    			// and the image size unchanged.
    			if(value-2==currentMj.getmjValue() && deskInfo.showChi.get(0).chi1.getMj() == 0){
    				name = deskInfo.mjname[0]+Short.toString((short)(currentMj.getmjValueWithStyle()+100));
    				if(1==ConstVar.CUR_MODE){
    					name ="s"+name;
    				}
    		        rid = Tool.getResourceId(context, name);
    		        deskInfo.showChi.get(0).chi1.rid = rid;
    		        deskInfo.showChi.get(0).chi1.setMj(currentMj.getMj());
    	        }
 	            if(value-1==currentMj.getmjValue()){
 	        	    if(deskInfo.showChi.get(0).chi2.getMj() == 0){
	        				name = deskInfo.mjname[0]+Short.toString((short)(currentMj.getmjValueWithStyle()+100));
	        				if(1==ConstVar.CUR_MODE){
	        					name ="s"+name;
	        				}
	        		        rid = Tool.getResourceId(context, name);
	        		        deskInfo.showChi.get(0).chi2.rid = rid;
	        		        deskInfo.showChi.get(0).chi2.setMj(currentMj.getMj());
	        	    }
	        	    if(deskInfo.showChi.get(1).chi1.getMj() == 0){
	        				name = deskInfo.mjname[0]+Short.toString((short)(currentMj.getmjValueWithStyle()+100));
	        				if(1==ConstVar.CUR_MODE){
	        					name ="s"+name;
	        				}
	        		        rid = Tool.getResourceId(context, name);
	        		        deskInfo.showChi.get(1).chi1.rid = rid;
	        		        deskInfo.showChi.get(1).chi1.setMj(currentMj.getMj());
	        	    }
 	            }
 	            if(value+1==currentMj.getmjValue()){
 	        	    if(deskInfo.showChi.get(1).chi3.getMj() == 0){
	        				name = deskInfo.mjname[0]+Short.toString((short)(currentMj.getmjValueWithStyle()+100));
	        				if(1==ConstVar.CUR_MODE){
	        					name ="s"+name;
	        				}
	        		        rid = Tool.getResourceId(context, name);
	        		        deskInfo.showChi.get(1).chi3.rid = rid;
	        		        deskInfo.showChi.get(1).chi3.setMj(currentMj.getMj());
	        	    }
	        	    if(deskInfo.showChi.get(2).chi2.getMj() == 0){
	        				name = deskInfo.mjname[0]+Short.toString((short)(currentMj.getmjValueWithStyle()+100));
	        				if(1==ConstVar.CUR_MODE){
	        					name ="s"+name;
	        				}
	        		        rid = Tool.getResourceId(context, name);
	        		        deskInfo.showChi.get(2).chi2.rid = rid;
	        		        deskInfo.showChi.get(2).chi2.setMj(currentMj.getMj());
	        	    }
 	            }
 	            if(value+2==currentMj.getmjValue() && deskInfo.showChi.get(2).chi3.getMj() == 0){
        				name = deskInfo.mjname[0]+Short.toString((short)(currentMj.getmjValueWithStyle()+100));
        				if(1==ConstVar.CUR_MODE){
        					name ="s"+name;
        				}
        		        rid = Tool.getResourceId(context, name);
        		        deskInfo.showChi.get(2).chi3.rid = rid;
        		        deskInfo.showChi.get(2).chi3.setMj(currentMj.getMj());
 	            }
        	}
        }
        // Example: discard 0x15 with 0x13, 0x14 and 0x16 in hand: candidate 0 is 13-14-15 and
        // candidate 1 is 14-15-16, both complete; candidate 2 lacks 0x17, so 2 is returned.
        if(deskInfo.showChi.get(0).chi1.getmjValueWithStyle()!=0 && deskInfo.showChi.get(0).chi2.getmjValueWithStyle()!=0){
     	    res_count = 1;
	        deskInfo.showChi.get(0).draw =true;
        }
        if(deskInfo.showChi.get(1).chi1.getmjValueWithStyle()!=0 && deskInfo.showChi.get(1).chi3.getmjValueWithStyle()!=0){
    	    res_count++;
	        deskInfo.showChi.get(1).draw = true;
        }
        if(deskInfo.showChi.get(2).chi2.getmjValueWithStyle()!=0 && deskInfo.showChi.get(2).chi3.getmjValueWithStyle()!=0){
    	    res_count++;
	        deskInfo.showChi.get(2).draw = true;
        }
        return res_count;
	}
	/**
	 * Looks for two in-hand tiles equal to card and returns their indices packed as first << 8 |
	 * second; the incoming mjIndex is only a working variable. Example: matches at 3 and 7 give
	 * 0x307. Fewer than two matches give 0, which no pair can produce since the second index is
	 * above the first. Each index keeps only its low four bits.
	 */
	public short Find_Peng(short card,CommonPlayer player,short mjIndex){
		byte count = 0;
		for(int i = 0;i<player.inHandCount;i++){
			if(player.inHandMaJiong.get(i).getmjValueWithStyle() == card ){
				if(count == 0){
					mjIndex = (short) (((i<<8)&0xf00));
					count++;
				}else if(count == 1){
					mjIndex = (short) ((i&0xf)|mjIndex);
					return mjIndex;
				}
			}
		}
		if(count<=1){
			mjIndex = 0;
		}
		return mjIndex;
	}
	/**
	 * Three-match version: the indices go to bits 8-11, 4-7 and 0-3, so 2, 5 and 9 give 0x259, and
	 * fewer than three matches give 0. Unlike Find_Peng it scans the whole list rather than the
	 * first inHandCount slots, and compares getMj() rather than the value with style.
	 */
	public short Find_Gang(short card,CommonPlayer player,short mjIndex){
		byte count = 0;
		for(short i = 0;i<player.inHandMaJiong.size();i++){
			if(player.inHandMaJiong.get(i).getMj() == card){
				if(count == 0){
					mjIndex = (short) (((i<<8)&0xf00));
					count++;
				}else if(count == 1){
					mjIndex = (short) ((((i<<4)&0xf0)+mjIndex));
					count++;
				}else if(count == 2){
					mjIndex = (short) (((i&0xf)+mjIndex));
					return mjIndex;
				}
			}
		}
		if(count <= 2){
			mjIndex = 0;
		}
		return mjIndex;
	}
	/**
	 * True when exactly three tiles equal to the discard are found, counting free kou tiles first
	 * (up to three) and then in-hand tiles. kouNum is reset and then holds how many of them came
	 * from kou; one kou and two hand tiles give true with kouNum 1.
	 */
	public boolean can_MingGang(short last_out_card,CommonPlayer player0,DeskInfo deskInfo){
		boolean res = false;
		byte mj_count = 0;
		deskInfo.kouNum = 0;
		for(byte i=0;i<player0.kouMaJiong.size();i++){
			if(!player0.kouMaJiong.get(i).isChiPengGang){
				if(last_out_card == player0.kouMaJiong.get(i).getmjValueWithStyle()){
					deskInfo.kouNum++;
					mj_count++;
					if(3 == mj_count){
						break;
					}
				}
			}
		}
		if(mj_count < 3){
			for(byte i=0;i<player0.inHandCount;i++){
				if(last_out_card == player0.inHandMaJiong.get(i).getmjValueWithStyle()){
					mj_count++;
					if(3 == mj_count){
						break;
					}
				}
			}
		}
		if(3 == mj_count){
			res = true;
		}
		return res;
	}
	/**
	 * True when at least two tiles match, kou tiles counted first. Unlike can_MingGang, kouNum
	 * here counts the in-hand matches, so two kou matches give true with kouNum 0.
	 */
	public boolean can_Peng(short last_out_card,CommonPlayer player0,DeskInfo deskInfo){
		boolean res = false;
		byte mj_count = 0;
		deskInfo.kouNum = 0;
		for(byte i=0;i<player0.kouMaJiong.size();i++){
			if(!player0.kouMaJiong.get(i).isChiPengGang){
				if(last_out_card == player0.kouMaJiong.get(i).getmjValueWithStyle()){
					mj_count++;
					if(2 == mj_count){
						break;
					}
				}
			}
		}
		if(mj_count < 2){
			for(byte i=0;i<player0.inHandCount;i++){
				if(last_out_card == player0.inHandMaJiong.get(i).getmjValueWithStyle()){
					deskInfo.kouNum++;
					mj_count++;
					if(2 == mj_count){
						break;
					}
				}
			}
		}
		if(mj_count > 1){
			res = true;
		}
		return res;
	}
	/**
	 * Lists the local player's gang choices in showGang slots 4, 5 and 6, filled in that order,
	 * and returns how many were filled, at most three. Three sources are checked: four of a kind
	 * spread over free kou and hand tiles, four of a kind in hand alone (both type 32), and a hand
	 * tile equal to an exposed group's value (type 64). Once all three slots are drawn, further
	 * candidates are skipped.
	 */
	public byte Find_Gang(DeskInfo deskInfo){
		CommonPlayer player = deskInfo.players[0];
		byte gang_count = 0;
		deskInfo.showGang.Clear();
		deskInfo.kouNum = 0;
		// Resets isGang on entries 0 to 5 before any slot is filled.
		for(byte i=0;i<6;i++){
			deskInfo.showGang.gang.get(i).isGang = false;
		}
		for(byte i=0;i<player.kouMaJiong.size();i++){
			ShowKouPai kouPai = player.kouMaJiong.get(i);
			// Counts only kou tiles after index i plus hand tiles, so a value is reported at its
			// first kou copy only: with two kou and two hand copies, the first kou sees 1 + 2 = 3,
			// the second 0 + 2 = 2. Three other copies plus this tile make four.
			short c = getMaJiongCountFromKou(player.kouMaJiong,player.inHandMaJiong,player.inHandCount,kouPai.getmjValueWithStyle(),i);
			if(3 == c){
				String name;
				int rid;
				if(!deskInfo.showGang.gang.get(4).draw){
					gang_count ++;
					// kouNum counts kou-based choices only; hand-only and group-based choices
					// leave it unchanged.
					deskInfo.kouNum++;
					name = deskInfo.mjname[0]+Short.toString((short)(kouPai.getmjValueWithStyle()+100));
				    if(1==ConstVar.CUR_MODE){
					   name ="s"+name;
				    }
				    rid = Tool.getResourceId(context, name);
				    deskInfo.showGang.gang.get(4).swidth = 0;
	        		deskInfo.showGang.gang.get(4).sheight = 0;
				    deskInfo.showGang.gang.get(4).rid = rid;
				    deskInfo.showGang.gang.get(4).setMj(kouPai.getmjValueWithStyle());
				    deskInfo.showGang.gang.get(4).gang_type = 32;
				    deskInfo.showGang.gang.get(4).draw = true;
				    deskInfo.showGang.gang.get(4).isGang = true;
				}else if(!deskInfo.showGang.gang.get(5).draw){
					gang_count ++;
					deskInfo.kouNum++;
					name = deskInfo.mjname[0]+Short.toString((short)(kouPai.getmjValueWithStyle()+100));
				    if(1==ConstVar.CUR_MODE){
					   name ="s"+name;
				    }
				    rid = Tool.getResourceId(context, name);
				    deskInfo.showGang.gang.get(5).swidth = 0;
	        		deskInfo.showGang.gang.get(5).sheight = 0;
				    deskInfo.showGang.gang.get(5).rid = rid;
				    deskInfo.showGang.gang.get(5).setMj(kouPai.getmjValueWithStyle());
				    deskInfo.showGang.gang.get(5).gang_type = 32;
				    deskInfo.showGang.gang.get(5).draw = true;
				    deskInfo.showGang.gang.get(5).isGang = true;
				}else if(!deskInfo.showGang.gang.get(6).draw){
					gang_count ++;
					deskInfo.kouNum++;
					name = deskInfo.mjname[0]+Short.toString((short)(kouPai.getmjValueWithStyle()+100));
				    if(1==ConstVar.CUR_MODE){
					   name ="s"+name;
				    }
				    rid = Tool.getResourceId(context, name);
				    deskInfo.showGang.gang.get(6).swidth = 0;
	        		deskInfo.showGang.gang.get(6).sheight = 0;
				    deskInfo.showGang.gang.get(6).rid = rid;
				    deskInfo.showGang.gang.get(6).setMj(kouPai.getmjValueWithStyle());
				    deskInfo.showGang.gang.get(6).gang_type = 32;
				    deskInfo.showGang.gang.get(6).draw = true;
				    deskInfo.showGang.gang.get(6).isGang = true;
				}
			}
		}
		// Counting starts after i, so four hand copies are reported once, at the first, which sees
		// three more. A value already reported from kou is not repeated, because its first hand
		// copy then sees at most two later ones.
		for(byte i=0;i<player.inHandCount;i++){
			MaJiong mj = player.inHandMaJiong.get(i);
			short c = getMaJiongCount(player.inHandMaJiong,mj.getmjValueWithStyle(),player.inHandCount,i);
			if(3 == c){
				String name;
				int rid;
				if(!deskInfo.showGang.gang.get(4).draw){
					gang_count ++;
					name = deskInfo.mjname[0]+Short.toString((short)(mj.getmjValueWithStyle()+100));
				    if(1==ConstVar.CUR_MODE){
					   name ="s"+name;
				    }
				    rid = Tool.getResourceId(context, name);
				    deskInfo.showGang.gang.get(4).swidth = 0;
	        		deskInfo.showGang.gang.get(4).sheight = 0;
				    deskInfo.showGang.gang.get(4).rid = rid;
				    deskInfo.showGang.gang.get(4).setMj(mj.getmjValueWithStyle());
				    deskInfo.showGang.gang.get(4).gang_type = 32;
				    deskInfo.showGang.gang.get(4).draw = true;
				}else if(!deskInfo.showGang.gang.get(5).draw){
					gang_count ++;
					name = deskInfo.mjname[0]+Short.toString((short)(mj.getmjValueWithStyle()+100));
				    if(1==ConstVar.CUR_MODE){
					   name ="s"+name;
				    }
				    rid = Tool.getResourceId(context, name);
				    deskInfo.showGang.gang.get(5).swidth = 0;
	        		deskInfo.showGang.gang.get(5).sheight = 0;
				    deskInfo.showGang.gang.get(5).rid = rid;
				    deskInfo.showGang.gang.get(5).setMj(mj.getmjValueWithStyle());
				    deskInfo.showGang.gang.get(5).gang_type = 32;
				    deskInfo.showGang.gang.get(5).draw = true;
				}else if(!deskInfo.showGang.gang.get(6).draw){
					gang_count ++;
					name = deskInfo.mjname[0]+Short.toString((short)(mj.getmjValueWithStyle()+100));
				    if(1==ConstVar.CUR_MODE){
					   name ="s"+name;
				    }
				    rid = Tool.getResourceId(context, name);
				    deskInfo.showGang.gang.get(6).swidth = 0;
	        		deskInfo.showGang.gang.get(6).sheight = 0;
				    deskInfo.showGang.gang.get(6).rid = rid;
				    deskInfo.showGang.gang.get(6).setMj(mj.getmjValueWithStyle());
				    deskInfo.showGang.gang.get(6).gang_type = 32;
				    deskInfo.showGang.gang.get(6).draw = true;
				}
			}
		}
		for(byte i=0;i<player.optCount;i++){
			Debugs.debug("opt :draw = "+player.optMaJiong.get(i).draw+" mj_value = "+player.optMaJiong.get(i).mj_value);
			// Groups whose mj_value is 0, as showHuPai leaves one, or 145, as showAnGang leaves
			// one, are skipped; any other drawn group matching a hand tile is offered as type 64.
			if(player.optMaJiong.get(i).draw && player.optMaJiong.get(i).mj_value != 0 && player.optMaJiong.get(i).mj_value != 145){
				for(byte j=0;j<player.inHandCount;j++){
				MaJiong mj = player.inHandMaJiong.get(j);
				if(player.optMaJiong.get(i).mj_value == mj.getmjValueWithStyle()){
					String name;
					int rid;
					if(!deskInfo.showGang.gang.get(4).draw){
						gang_count ++;
						deskInfo.showGang.gang.get(4).swidth = 0;
		        		deskInfo.showGang.gang.get(4).sheight = 0;			
						name = deskInfo.mjname[0]+Short.toString((short)(mj.getmjValueWithStyle()+100));
						if(1==ConstVar.CUR_MODE){
						   name ="s"+name;
						}
						rid = Tool.getResourceId(context, name);
					    deskInfo.showGang.gang.get(4).rid = rid;
					    deskInfo.showGang.gang.get(4).setMj(mj.getmjValueWithStyle());
					    deskInfo.showGang.gang.get(4).gang_type = 64;
					    deskInfo.showGang.gang.get(4).draw = true;
					}else if(!deskInfo.showGang.gang.get(5).draw){
						gang_count ++;
						deskInfo.showGang.gang.get(5).swidth = 0;
		        		deskInfo.showGang.gang.get(5).sheight = 0;	
						name = deskInfo.mjname[0]+Short.toString((short)(mj.getmjValueWithStyle()+100));
						if(1==ConstVar.CUR_MODE){
						   name ="s"+name;
						}
						rid = Tool.getResourceId(context, name);
					    deskInfo.showGang.gang.get(5).rid = rid;
					    deskInfo.showGang.gang.get(5).setMj(mj.getmjValueWithStyle());
					    deskInfo.showGang.gang.get(5).gang_type = 64;
					    deskInfo.showGang.gang.get(5).draw = true;
					}else if(!deskInfo.showGang.gang.get(6).draw){
						gang_count ++;
						deskInfo.showGang.gang.get(6).swidth = 0;
		        		deskInfo.showGang.gang.get(6).sheight = 0;	
						name = deskInfo.mjname[0]+Short.toString((short)(mj.getmjValueWithStyle()+100));
						if(1==ConstVar.CUR_MODE){
						   name ="s"+name;
						}
						rid = Tool.getResourceId(context, name);
					    deskInfo.showGang.gang.get(6).rid = rid;
					    deskInfo.showGang.gang.get(6).setMj(mj.getmjValueWithStyle());
					    deskInfo.showGang.gang.get(6).gang_type = 64;
					    deskInfo.showGang.gang.get(6).draw = true;
					}
				}
			 }
			}
		}
		return gang_count;
	}
	/*不是扣牌里面的判断*/
	private short getMaJiongCount(List<MaJiong> inHandMaJiong, short maJiong,byte mj_count,byte index) {
		// Counts matches in slots index+1 to mj_count-1 and stops at three, so the result is 0 to
		// 3.
		byte count = 0;
		for(byte i = (byte)(index+1);i<mj_count;i++){
			if(inHandMaJiong.get(i).getmjValueWithStyle() == maJiong){
				count ++;
				if(count > 2){
					break;
				}
			}
		}
		return count;
	}
	/**
	 * Counts free kou copies after index, then, if fewer than three, hand copies among the first
	 * mj_count slots, stopping as soon as the total reaches three.
	 */
	private short getMaJiongCountFromKou(List<ShowKouPai> kouMaJiong,List<MaJiong> inHandMaJiong, byte mj_count, short maJiong,byte index) {
		byte count = 0;
		for(byte i = (byte)(index+1);i<kouMaJiong.size();i++){
			ShowKouPai mj = kouMaJiong.get(i);
			if(!mj.isChiPengGang && mj.getmjValueWithStyle() == maJiong){
				count ++;
				if(count > 2){
					break;
				}
			}
		}
		if(count < 3){
			for(byte i=0;i<mj_count;i++){
				MaJiong mj = inHandMaJiong.get(i);
				if(mj.getmjValueWithStyle() == maJiong){
					count ++;
					if(count > 2){
						break;
					}
				}
			}
		}
		return count;
	}
	//设置牌墙上的赖子皮
	public void setLaizipi(DeskInfo deskInfo){
		// Shows the wall tile at mjLast face up in place: picks the side by mjLast / 36, resolves
		// the face without the mode-1 prefix, lifts the tile and sets laizipi_wall.draw and
		// laizipi_flag. showLeftMJ clears laizipi_flag once the final reveal runs.
		Debugs.debug("deskInfo.mjLast ="+deskInfo.mjLast);
		short side = (short) (deskInfo.mjLast/36);
    	String name = deskInfo.mjname[side]+Short.toString((short)(deskInfo.mjpre[side]+deskInfo.laizipi_wall.getmjValueWithStyle()));
    	deskInfo.laizipi_wall.rid = Tool.getResourceId(context, name);
	    switch(side){
	    case 0:
	    	deskInfo.laizipi_wall.x = deskInfo.MaJiongBack[deskInfo.mjLast].x;
	    	// The tile is raised by the y gap between the first two wall slots of the side that
	    	// mjLast / 36 selects, at 0, 36, 72 or 108.
	    	deskInfo.laizipi_wall.y = (short)(deskInfo.MaJiongBack[deskInfo.mjLast].y-(deskInfo.MaJiongBack[1].y - deskInfo.MaJiongBack[0].y));
	    	break;
	    case 1:
	    	deskInfo.laizipi_wall.x = deskInfo.MaJiongBack[deskInfo.mjLast].x;
	    	deskInfo.laizipi_wall.y = (short)(deskInfo.MaJiongBack[deskInfo.mjLast].y-(deskInfo.MaJiongBack[37].y - deskInfo.MaJiongBack[36].y));
	    	break;
	    case 2:
	    	deskInfo.laizipi_wall.x = deskInfo.MaJiongBack[deskInfo.mjLast].x;
	    	deskInfo.laizipi_wall.y = (short)(deskInfo.MaJiongBack[deskInfo.mjLast].y-(deskInfo.MaJiongBack[73].y - deskInfo.MaJiongBack[72].y));
	    	break;
	    case 3:
	    	deskInfo.laizipi_wall.x = deskInfo.MaJiongBack[deskInfo.mjLast].x;
	    	deskInfo.laizipi_wall.y = (short)(deskInfo.MaJiongBack[deskInfo.mjLast].y-(deskInfo.MaJiongBack[109].y - deskInfo.MaJiongBack[108].y));
	    	break;
	    }
	    deskInfo.laizipi_wall.draw = true;
	    deskInfo.laizipi_flag = true;
	}
	/**
	 * Applies one exposed action for a seat. opt is the high half of valueA; chimj1 is valueA's
	 * low half and chimj2, chimj3 are valueB's halves, all 16 bits kept, while mj1 to mj3 keep
	 * only the low 12 bits. 0x4 and 0x8 expose a three-tile group, 0x10 and 0x20 a four-tile group
	 * through showGangPai or showAnGang, 0x40 adds to an existing group, 0x80 records a win; each
	 * shows its bubble.
	 */
	public void daoPu(byte seatindex,int valueA,int valueB,byte daonum,GameMap map,DeskInfo deskInfo,byte seat){
		short opt = (short)(valueA>>16);
		// The full 16 bits go to showChi_Peng for opt 0x4 because it tests the 0x2800 bits to tell
		// kou tiles from hand tiles; after masking with 0xfff those two bits can no longer both be
		// set.
		short chimj1 = (short)valueA;
		short chimj2 = (short)(valueB>>16);
		short chimj3 = (short)valueB;
		short mj1 = (short) (valueA&0xfff);
		short mj2 = (short)((valueB>>16)&0xfff);
		short mj3 = (short)(valueB&0xfff);
		Debugs.debug("In daoPu:opt = "+opt+"   seatindex = "+seatindex+"  mj1 = "+mj1+"  mj2 = "+mj2+"  mj3 = "+mj3+"  valueA = "+valueA+"  valueB = "+valueB);
		switch(opt){
			case 0x4:
				deskInfo.jp_mode = 1;
				showChi_Peng(deskInfo,seatindex, chimj1, chimj2, chimj3, daonum,map);
				ShowQiPao(deskInfo,seatindex,(byte)1);
				break;
			case 0x8:
				deskInfo.jp_mode = 1;
				showChi_Peng(deskInfo,seatindex, mj1, mj2, mj3, daonum,map);
				ShowQiPao(deskInfo,seatindex,(byte)2);
				break;
			case 0x10:
	        	// ConstVar.Gang[seatindex] keeps three lists in one row: counter at 0 with pairs
	        	// from 1, counter at 9 with pairs from 10 for opt 0x40, counter at 18 with pairs
	        	// from 19 for opt 0x20. Each pair is face then style. Example: the first record
	        	// for mj1 0x25 sets [0] to 1, [1] to 5 and [2] to 2.
	        	ConstVar.Gang[seatindex][0] +=1;
	        	ConstVar.Gang[seatindex][ConstVar.Gang[seatindex][0]*2-1] = (short)(mj1&0xf);
	        	ConstVar.Gang[seatindex][ConstVar.Gang[seatindex][0]*2] = (short)((mj1>>4)&0xf);
				deskInfo.jp_mode = 2;
				showGangPai(deskInfo,seatindex,mj1,daonum,map);
				ShowQiPao(deskInfo,seatindex,(byte)3);
				break;
			case 0x20:
	        	// Example: the second 0x20 record goes to [18 + 2*2 - 1] = [21] and [22].
	        	ConstVar.Gang[seatindex][18] +=1;
	        	ConstVar.Gang[seatindex][ConstVar.Gang[seatindex][18]*2+18-1] = (short)(mj1&0xf);
	        	ConstVar.Gang[seatindex][ConstVar.Gang[seatindex][18]*2+18] = (short)((mj1>>4)&0xf);
				deskInfo.jp_mode = 2;
				showAnGang(deskInfo,seatindex, mj1, daonum,map);
				ShowQiPao(deskInfo,seatindex,(byte)3);
				break;
			case 0x40:
	        	// 0x40 reads its tile from mj3, the low half of valueB; its first record lands in
	        	// [10] and [11].
	        	ConstVar.Gang[seatindex][9] +=1;
	        	ConstVar.Gang[seatindex][ConstVar.Gang[seatindex][9]*2+9-1] = (short)(mj3&0xf);
	        	ConstVar.Gang[seatindex][ConstVar.Gang[seatindex][9]*2+9] = (short)((mj3>>4)&0xf);
				deskInfo.jp_mode = 2;
				showKaiGang(deskInfo,seatindex,mj3);
				ShowQiPao(deskInfo,seatindex,(byte)3);
				break;
			case 0x80:
				deskInfo.jp_mode = 1;
				// seat is added to hupai_seat, which showLeftMJ tests against each player's
				// serverseat with &; with one distinct bit per seat the sum works as a mask.
				deskInfo.hupai_seat+=seat;
				showHuPai(deskInfo,seatindex);
				ShowQiPao(deskInfo,seatindex,(byte)4);
				break;
			}
	}

	/**
	 * Records the winner and, when a winning tile can be found, hupai_mj. A discard still on show
	 * takes precedence: it is hidden and its image id cleared. Otherwise last_gang, set by
	 * showKaiGang as seat << 4 | group index, names the group whose added tile counts; that
	 * group's mj_value becomes 0 so Find_Gang skips it. With neither, hupai_mj keeps its earlier
	 * value.
	 */
	private void showHuPai(DeskInfo deskInfo,byte seatindex) {
		deskInfo.Winner = seatindex;
		Debugs.debug("showHuPai seat = "+seatindex);
		if(deskInfo.outcard.draw || deskInfo.last_gang != -1){
			short optmj = 0;
			if(deskInfo.outcard.draw){
			    optmj = deskInfo.outcard.getmjValueWithStyle();
			    deskInfo.outcard.draw = false;
			    if(deskInfo.outcard.rid != 0){
			    	deskInfo.outcard.rid = 0;
			    }
			}else if(deskInfo.last_gang != -1){
				// Example: last_gang 0x21 reads players[2].optMaJiong.get(1).
				optmj = deskInfo.players[deskInfo.last_gang>>4].optMaJiong.get(deskInfo.last_gang&0xf).mj_value;
				deskInfo.players[deskInfo.last_gang>>4].optMaJiong.get(deskInfo.last_gang&0xf).mj_value = 0;
			}
			deskInfo.hupai_mj = optmj;
		}
	}
	/**
	 * Exposes a concealed four-tile group in the seat's next opt slot. daonum tiles come from the
	 * kou list and 4 - daonum from the hand. Shown tiles get the seat's back image (mj1 for 2 hand
	 * tiles, mj1 and mj2 for 3, mj1 to mj3 for 4), mj4 gets the face, and the group is marked with
	 * mj_value 145. The group's width then shifts the next group anchor and the whole hand along
	 * the seat's row.
	 */
	private void showAnGang(DeskInfo deskInfo,byte seatindex,short mj,byte daonum,GameMap map){
		Bitmap imgmj1;
		CommonPlayer player = deskInfo.players[seatindex];
		byte koupaiNum,daopaiNum;
        byte[] index = {-1,-1,-1,-1};
		koupaiNum = daonum;
		daopaiNum = (byte)(4-daonum);
		Debugs.debug("showAnGang seat = "+seatindex+"koupaiNum = "+koupaiNum+" daopaiNum = "+daopaiNum);
        int rid = deskInfo.mjback[seatindex];
		switch(daopaiNum){
		case 2:
			player.optMaJiong.get(player.optCount).mj1.rid = rid;
			break;
		case 3:
			player.optMaJiong.get(player.optCount).mj1.rid = rid;
			player.optMaJiong.get(player.optCount).mj2.rid = rid;
			break;
		case 4:
			player.optMaJiong.get(player.optCount).mj1.rid = rid;
			player.optMaJiong.get(player.optCount).mj2.rid = rid;
			player.optMaJiong.get(player.optCount).mj3.rid = rid;
			break;
		}
		player.optMaJiong.get(player.optCount).mj_value = mj;
        String name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj));
		if(1==ConstVar.CUR_MODE){
		   name ="s"+name;
		 }
	   	rid = Tool.getResourceId(context, name);		
	   	short num = 0;
	   	short x = player.optMaJiong.get(player.optCount).x;
        short y = player.optMaJiong.get(player.optCount).y;
        player.optMaJiong.get(player.optCount).mj4.rid = rid;
        // 145 overwrites the value set above; Find_Gang skips groups with it, so this group is
        // never offered for an added tile.
        player.optMaJiong.get(player.optCount).mj_value = 145;
        // The bitmap is decoded only to read the face width used for the fourth tile's offset,
        // then recycled.
        imgmj1 = Tool.CreateBitmapById(context.getResources(), rid);
        int width = imgmj1.getWidth();
        if(!imgmj1.isRecycled() && imgmj1 != null){
    	   imgmj1.recycle();
        }
		switch(seatindex){
		case 0:
			// num is the group's width in tiles: 1 for 1 or 2 hand tiles, 2 for 3, 3 for 4. From 2
			// hand tiles the fourth tile is lifted 20 pixels, and from 3 it also moves one width
			// right, overlapping by one pixel.
			switch(daopaiNum){
			case 1:
			  player.optMaJiong.get(player.optCount).x4 = x;
			  player.optMaJiong.get(player.optCount).y4 = y;
			  num = 1;
			  break;
			case 2:
			  player.optMaJiong.get(player.optCount).x4 = x;
			  player.optMaJiong.get(player.optCount).y4 = (short)(y-20);
			  num = 1;
			  break;
			case 3:
			  player.optMaJiong.get(player.optCount).x4 = (short)(x+width-1);
			  player.optMaJiong.get(player.optCount).y4 =(short)(y-20);
			  num = 2;
			  break;
			case 4:
			  player.optMaJiong.get(player.optCount).x4 = (short)(x+width-1);
			  player.optMaJiong.get(player.optCount).y4 =(short)(y-20);
			  num = 3;
			  break;
			}
			// Only four group slots exist, so the next anchor is set only while a later group can
			// follow. Example: num 2 and opt width 30 put the next group 68 pixels to the right.
			if(player.optCount<3){
			  player.optMaJiong.get(player.optCount+1).x=(short)(player.optMaJiong.get(player.optCount).x+(map.player0_opt_width*num+8));
			}
			// Every hand tile moves right by the same width plus 20, leaving a gap after the
			// groups.
			for(byte i=0;i<player.inHandCount;i++){
			  player.inHandMaJiong.get(i).x+=(map.player0_opt_width*num+20);
			}
			byte kouStart = 0;
			// Marks the first daonum free kou tiles of this value as used; kouStart moves past
			// each hit so no kou tile is marked twice.
			for(byte i = 0;i<koupaiNum;i++){
				for(byte j = kouStart;j<player.kouMaJiong.size();j++){
				  if(!player.kouMaJiong.get(j).isChiPengGang){
					if(mj == player.kouMaJiong.get(j).getmjValueWithStyle()){
						player.kouMaJiong.get(j).isChiPengGang = true;
						Debugs.debug("ShowAnGang value = "+player.kouMaJiong.get(j).getmjValueWithStyle());
						kouStart = (byte) (j + 1);
						break;
					}
				  }
				}
			}
			byte tmpCount = 0,count = 0;
			//找到要倒的牌的索引
			for(byte i=0;i<daopaiNum;i++){
				byte j=0;
				for(j=tmpCount;j<player.inHandCount;j++){
					if(mj == player.inHandMaJiong.get(j).getmjValueWithStyle()){
						count ++;
						index[count-1]=j;
						// Each found copy becomes value 10, style 0 face 10, and the search
						// resumes after it. Sort then places these after the higher-style and
						// lower-face tiles, at the end of the hand, where the next loop clears and
						// hides daopaiNum slots.
						player.inHandMaJiong.get(j).setMj((short)10);
						tmpCount = (byte) (j+1);
						break;
					}
				}
			}
			Sort(player);
			for(byte i=1;i<=daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-i).rid = 0;
				player.inHandMaJiong.get(player.inHandCount-i).draw = false;
			}
			// Hand and kou counts drop by what the group took; seats 1 to 3 simply hide their last
			// slots, as their hands show backs.
			player.inHandCount-=daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		case 1:
			switch(daopaiNum){
			case 1:
			  player.optMaJiong.get(player.optCount).x4 = x;
			  player.optMaJiong.get(player.optCount).y4 = y;
			  num = 1;
			  break;
			case 2:
			  player.optMaJiong.get(player.optCount).x4 = x;
			  player.optMaJiong.get(player.optCount).y4 = (short)(y-17);
			  num = 1;
			  break;
			case 3:
			  player.optMaJiong.get(player.optCount).x4 = (short)(x-3);
			  player.optMaJiong.get(player.optCount).y4 = (short)(y+15);
			  num = 2;
			  break;
			case 4:
			  player.optMaJiong.get(player.optCount).x4 = (short)(x-3);
			  player.optMaJiong.get(player.optCount).y4 = (short)(y+15);
			  num = 3;
			  break;
			}
			if(player.optCount<3){
			  player.optMaJiong.get(player.optCount+1).y=(short)(player.optMaJiong.get(player.optCount).y+(map.player1_opt_yheight+6)*num);
			}
			for(byte i=0;i<player.inHandCount;i++){
			  player.inHandMaJiong.get(i).y = (short)(player.inHandMaJiong.get(i).y+map.player1_opt_yheight*num);
			}
			for(byte i = 0;i<daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-1-i).draw = false;
			}
			player.inHandCount -= daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		case 2:
			switch(daopaiNum){
			case 1:
			  player.optMaJiong.get(player.optCount).x4 =x;
			  player.optMaJiong.get(player.optCount).y4 = y;
			  num = 1;
			  break;
			case 2:
			  player.optMaJiong.get(player.optCount).x4 = x;
			  player.optMaJiong.get(player.optCount).y4 = (short)(y-10);
			  num = 1;
			  break;
			case 3:
			  player.optMaJiong.get(player.optCount).x4 = (short)(x-width+1);
			  player.optMaJiong.get(player.optCount).y4 = (short)(y-10);
			  num = 2;
			  break;
			case 4:
			  player.optMaJiong.get(player.optCount).x4 = (short)(x-width+1);
			  player.optMaJiong.get(player.optCount).y4 = (short)(y-10);
			  num = 3;
			  break;
			}
			if(player.optCount<3){
			  player.optMaJiong.get(player.optCount+1).x=(short)(player.optMaJiong.get(player.optCount).x-map.player2_opt_width*(num));
			}
			for(byte i=0;i<player.inHandCount;i++){
			  player.inHandMaJiong.get(i).x = (short)(player.inHandMaJiong.get(i).x-map.player2_opt_width*(num));
			}
			for(byte i = 0;i<daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-1-i).draw = false;
			}
			player.inHandCount -= daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		case 3:
			switch(daopaiNum){
			case 1:
			  player.optMaJiong.get(player.optCount).x4 = (short)(x-4);
			  player.optMaJiong.get(player.optCount).y4 = (short)(y-72);
			  num = 1;
			  break;
			case 2:
			  player.optMaJiong.get(player.optCount).x4 = (short)(x-4);
			  player.optMaJiong.get(player.optCount).y4 = (short)(y-84);
			  num = 1;
			  break;
			case 3:
			  player.optMaJiong.get(player.optCount).x4 = (short)(x-2);
			  player.optMaJiong.get(player.optCount).y4 = (short)(y-48);
			  num = 2;
			  break;
			case 4:
			  player.optMaJiong.get(player.optCount).x4 = (short)(x-2);
			  player.optMaJiong.get(player.optCount).y4 = (short)(y-48);
			  num = 3;
			  break;
			}
			if(player.optCount<3){
			  player.optMaJiong.get(player.optCount+1).y=(short)(player.optMaJiong.get(player.optCount).y-(map.player3_opt_yheight+5)*num);
			}
			for(byte i=0;i<player.inHandCount;i++){
			  player.inHandMaJiong.get(i).y = (short)(player.inHandMaJiong.get(i).y-map.player3_opt_yheight*num);
			}
			for(byte i = 0;i<daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-1-i).draw = false;
			}
			player.inHandCount -= daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		   }
		// The group is shown and optCount moves to the next slot only after its layout is done.
		player.optMaJiong.get(player.optCount).draw = true;
		player.optCount++;
	}

	/**
	 * Exposes a four-tile group formed with a discard: 3 - daonum tiles come from the hand and
	 * daonum from kou. Leftover images in the opt slot are cleared, the first 3 - daonum of mj1 to
	 * mj3 get the face, and mj4, the fourth tile, always gets the face and is placed per seat.
	 * mj_value keeps the tile value.
	 */
	private void showGangPai(DeskInfo deskInfo,byte seatindex,short mj,byte daonum,GameMap map){
		CommonPlayer player = deskInfo.players[seatindex];
		byte koupaiNum,daopaiNum;
        byte[] index = {-1,-1,-1};
		koupaiNum = daonum;
		daopaiNum = (byte)(3-daonum);
		Debugs.debug("koupaiNum = "+koupaiNum+" daopaiNum = "+daopaiNum);
        
        String name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj));
		if(1==ConstVar.CUR_MODE){
		   name ="s"+name;
		 }
	   	int rid = Tool.getResourceId(context, name);
	   	// Clears images left from any earlier use of this slot so only the ones set below are
	   	// shown.
	   	if(deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj1!=null){
    		if(deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj1.rid !=0){
    			deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj1.rid = 0;
    		}
    	}
    	if(deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj2!=null){
    		if(deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj2.rid !=0){
    			deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj2.rid = 0;
    		}
    	}
    	if(deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj3!=null){
    		if(deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj3.rid !=0){
    			deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj3.rid = 0;
    		}
    	}
    	if(deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj4!=null){
    		if(deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj4.rid !=0){
    			deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj4.rid = 0;
    		}
    	}
		switch(daopaiNum){
		case 1:
			deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj1.rid = rid;
			break;
		case 2:
			deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj1.rid = rid;
			deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj2.rid = rid;
			break;
		case 3:
			deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj1.rid = rid;
			deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj2.rid = rid;
			deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj3.rid = rid;
			break;
		}
		short num = 0;
   	    short x = deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x;
        short y = deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y;
        deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj4.rid = rid;
        deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).mj_value = mj;
        Bitmap imgmj1 = Tool.CreateBitmapById(context.getResources(), rid);
        short width = (short) imgmj1.getWidth();
        if(!imgmj1.isRecycled() && imgmj1 != null){
    	   imgmj1.recycle();
        }
		switch(seatindex){
		case 0:
			byte kouStart = 0;
			for(byte i = 0;i<koupaiNum;i++){
				for(byte j = kouStart;j<deskInfo.players[0].kouMaJiong.size();j++){
				  if(!deskInfo.players[0].kouMaJiong.get(j).isChiPengGang){
					if(mj == deskInfo.players[0].kouMaJiong.get(j).getmjValueWithStyle()){
						deskInfo.players[0].kouMaJiong.get(j).isChiPengGang = true;
						Debugs.debug("ShowGangPai value = "+deskInfo.players[0].kouMaJiong.get(j).getmjValueWithStyle());
						kouStart = (byte) (j + 1);
						break;
					}
				  }
				}
			}
			byte tmpCount = 0,count = 0;
			//找到要倒的牌的索引
			for(byte i=0;i<daopaiNum;i++){
				byte j=0;
				for(j=tmpCount;j<deskInfo.players[0].inHandCount;j++){
					if(mj == deskInfo.players[0].inHandMaJiong.get(j).getmjValueWithStyle()){
						count ++;
						index[count-1]=j;
						// Same marking as in showAnGang: value 10 carries these tiles to the tail
						// when Sort runs at the end of this case.
						deskInfo.players[0].inHandMaJiong.get(j).setMj((short)10);
						tmpCount = (byte) (j+1);
						break;
					}
				}
			}
			// Even with no hand tile (daopaiNum 0) num is 1, so the group still takes one tile
			// width.
			switch(daopaiNum){
			case 0:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = x;
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = y;
			  num = 1;
			  break;
			case 1:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = x;
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short)(y-20);
			  num = 1;
			  break;
			case 2:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = (short)(x+width);
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short)(y-20);
			  num = 2;
			  break;
			case 3:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = (short)(x+width);
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short)(y-20);
			  num = 3;
			  break;
			}
			if(player.optCount<3){
			  player.optMaJiong.get(player.optCount+1).x=(short)(player.optMaJiong.get(player.optCount).x+(map.player0_opt_width*num+8));
			}
			for(byte i=0;i<player.inHandCount;i++){
			  player.inHandMaJiong.get(i).x+=(map.player0_opt_width*num+20);
			}
			Sort(player);
			for(byte i=1;i<=daopaiNum;i++){
				deskInfo.players[0].inHandMaJiong.get(deskInfo.players[0].inHandCount-i).rid = 0;
				deskInfo.players[0].inHandMaJiong.get(deskInfo.players[0].inHandCount-i).draw = false;
			}
			deskInfo.players[0].inHandCount-=daopaiNum;
			deskInfo.players[0].kouCount-=koupaiNum;
			break;
		case 1:
			switch(daopaiNum){
			case 0:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = x;
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = y;
			  num = 1;
			  break;
			case 1:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = x;
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short)(y-17);
			  num = 1;
			  break;
			case 2:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = (short)(x-3);
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short)(y+15);
			  num = 2;
			  break;
			case 3:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = (short)(x-3);
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short)(y+15);
			  num = 3;
			  break;
			}
			if(player.optCount<3){
			  player.optMaJiong.get(player.optCount+1).y=(short)(player.optMaJiong.get(player.optCount).y+(map.player1_opt_yheight+6)*num);
			}
			for(byte i=0;i<player.inHandCount;i++){
			  player.inHandMaJiong.get(i).y = (short)(player.inHandMaJiong.get(i).y+map.player1_opt_yheight*num);
			}
			for(byte i=1;i<=daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-i).draw = false;
			}
			player.inHandCount-=daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		case 2:
			switch(daopaiNum){
			case 0:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = x;
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = y;
			  num = 1;
			  break;
			case 1:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = x;
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short)(y-10);
			  num = 1;
			  break;
			case 2:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = (short)(x-width+1);
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short)(y-10);
			  num = 2;
			  break;
			case 3:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = (short)(x-width+1);
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short)(y-10);
			  num = 3;
			  break;
			}
			if(player.optCount<3){
			  player.optMaJiong.get(player.optCount+1).x=(short)(player.optMaJiong.get(player.optCount).x-map.player2_opt_width*(num));
			}
			for(byte i=0;i<player.inHandCount;i++){
			  player.inHandMaJiong.get(i).x = (short)(player.inHandMaJiong.get(i).x-map.player2_opt_width*(num));
			}
			for(byte i=1;i<=daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-i).draw = false;
			}
			player.inHandCount-=daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		case 3:
			switch(daopaiNum){
			case 0:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = (short) (x-4);
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short) (y-72);
			  num = 1;
			  break;
			case 1:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 = (short) (x-4);
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 = (short) (y-84);
			  num = 1;
			  break;
			case 2:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 =(short) (x-2);
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 =(short) (y-48);
			  num = 2;
			  break;
			case 3:
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).x4 =(short) (x-2);
			  deskInfo.players[seatindex].optMaJiong.get(deskInfo.players[seatindex].optCount).y4 =(short) (y-48);
			  num = 3;
			  break;
			}
			if(player.optCount<3){
			  player.optMaJiong.get(player.optCount+1).y = (short) (player.optMaJiong.get(player.optCount).y - ((map.player3_opt_yheight+5)*num));
			}
			for(byte i=0;i<player.inHandCount;i++){
			  player.inHandMaJiong.get(i).y = (short) (player.inHandMaJiong.get(i).y-map.player3_opt_yheight*num);
			}
			for(byte i=1;i<=daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-i).draw = false;
			}
			player.inHandCount-=daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		}
		player.optMaJiong.get(player.optCount).draw = true;
		player.optCount++;
		// Hiding the discard keeps jiepai from later committing it to the discarder's out row,
		// since jiepai commits only while outcard.draw is true.
		deskInfo.outcard.draw = false;
		if(deskInfo.outcard.rid != 0){
	    	deskInfo.outcard.rid = 0;
	    }
	}
	/**
	 * Exposes a three-tile group. mj1 equal to mj2 means a same-tile group, otherwise a run. In a
	 * run, mj1 and mj2 each come from kou when both 0x2800 bits are set and from the hand
	 * otherwise, and mj3 is always shown. In the same-tile case daonum says how many of the two
	 * come from the hand. The tile not yet shown fills the first of mj1 to mj3 still without an
	 * image.
	 */
	private void showChi_Peng(DeskInfo deskInfo,byte seatindex,short mj1,short mj2,short mj3,byte daonum,GameMap map){
		CommonPlayer player = deskInfo.players[seatindex];
		byte isPeng = (byte) ((mj1==mj2)?1:0);
		short[] kouMj = {-1,-1};
		short[] handMj = {-1,-1};
		// These defaults fit the same-tile case; the run case recomputes both counts from the flag
		// bits.
		byte koupaiNum = (byte) (2-daonum);
		byte daopaiNum=daonum;
		int rid =0;
		Debugs.debug("showChi_Peng _Init seat = "+seatindex+" isPeng = "+isPeng+" mj1 = "+mj1+" mj2 = "+mj2+" mj3 = "+mj3);
		// Clearing mj1 to mj3 first is what lets the fill step after the switch find the first
		// empty position.
		if(player.optMaJiong.get(player.optCount).mj1!=null){
    		if(player.optMaJiong.get(player.optCount).mj1.rid !=0){
    			player.optMaJiong.get(player.optCount).mj1.rid = 0;
    		}
    	}
    	if(player.optMaJiong.get(player.optCount).mj2!=null){
    		if(player.optMaJiong.get(player.optCount).mj2.rid !=0){
    			player.optMaJiong.get(player.optCount).mj2.rid = 0;
    		}
    	}
    	if(player.optMaJiong.get(player.optCount).mj3!=null){
    		if(player.optMaJiong.get(player.optCount).mj3.rid !=0){
    			player.optMaJiong.get(player.optCount).mj3.rid = 0;
    		}
    	}
		switch(isPeng){
		case 0://吃牌
			/*处理第一个字段*/
			daopaiNum = 0;
			int kouIndex1 = daopaiNum;
			// Example: mj1 0x2813 has both bits, so it is a kou tile with value 0x13; mj1 0x0013
			// is a hand tile and its face goes into mj1 of the group.
			if(0x2800 != (mj1&0x2800)){
				handMj[daopaiNum] = (short)(mj1&0xfff);
				Debugs.debug("showChi_Peng Chi Pai:"+handMj[daopaiNum]);
		        String name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+handMj[daopaiNum]));
		        if(1==ConstVar.CUR_MODE){
				   name ="s"+name;
				}
				Debugs.debug("showChi_Peng name = "+name);
		    	rid = Tool.getResourceId(context, name);
		    	player.optMaJiong.get(player.optCount).mj1.rid =rid;
		    	daopaiNum = 1;
			}else{
				kouIndex1 = 1;
				// Kou values keep only the low 8 bits, dropping the flags.
				kouMj[kouIndex1-1] = (short) (mj1&0xfff&0xff);
			}
			/*处理第二个字段*/
			int kouIndex2 = kouIndex1;
			if(0x2800 != (mj2&0x2800)){
				handMj[daopaiNum] = (short)(mj2&0xfff);
				Debugs.debug("showChi_Peng Chi Pai:"+handMj[daopaiNum]);
		        String name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+handMj[daopaiNum]));
		        if(1==ConstVar.CUR_MODE){
				   name ="s"+name;
				}
				Debugs.debug("showChi_Peng name = "+name);
		    	rid = Tool.getResourceId(context, name);
		    	player.optMaJiong.get(player.optCount).mj2.rid =rid;
		    	daopaiNum++;
			}else{
				kouIndex2 = kouIndex2+1;
				kouMj[kouIndex2-1] = (short) (mj2&0xfff&0xff);
			}
			/*处理第三个字段 肯定是在明处*/
			Debugs.debug("showChi_Peng Chi Pai:"+(mj3&0xfff));
	        String name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+(mj3&0xfff)));
	        if(1==ConstVar.CUR_MODE){
			   name ="s"+name;
			 }
			Debugs.debug("showChi_Peng name = "+name);
			rid = Tool.getResourceId(context, name);
			// koupaiNum becomes the number of run fields taken from kou (0 to 2) and daopaiNum the
			// number taken from the hand; the two always add up to 2.
			koupaiNum = (byte) kouIndex2;
			Debugs.debug("showChi_Peng 吃牌倒铺  mj1 = "+mj1+" mj2 = "+mj2+" mj3 = "+mj3);
			Debugs.debug("showChi_Peng 吃牌倒铺 koupaiNum = "+koupaiNum+" daopaiNum = "+daopaiNum);
			break;
		case 1://碰牌
	        name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj1));
			if(1==ConstVar.CUR_MODE){
			   name ="s"+name;
			}
			Debugs.debug("showChi_Peng name = "+name);
			rid = Tool.getResourceId(context, name);
			// daonum 0: both tiles from kou; 1: one from each, with mj1 showing the face; 2: both
			// from the hand and both shown.
			switch(daopaiNum){
			case 0:
				kouMj[0] = kouMj[1] = mj2;
				break;
			case 1:
				player.optMaJiong.get(player.optCount).mj1.rid =rid;
				kouMj[0]=mj1;
				handMj[0]=mj2;
				break;
			case 2:
				player.optMaJiong.get(player.optCount).mj1.rid =rid;
				player.optMaJiong.get(player.optCount).mj2.rid =rid;
				handMj[0]=mj1;
				handMj[1]=mj2;
				break;
			}
			// The group value lets showKaiGang and Find_Gang match a later fourth tile.
			player.optMaJiong.get(player.optCount).mj_value = mj1;
			Debugs.debug("showChi_Peng 碰牌倒铺  mj1 = "+mj1+" mj2 = "+mj2+" mj3 = "+mj3);
			Debugs.debug("showChi_Peng 碰牌倒铺 koupaiNum = "+koupaiNum+" daopaiNum = "+daopaiNum);
			break;
		}
		// rid holds the image of the tile not yet placed (mj3 for a run, mj1's face for a
		// same-tile group) and goes into the first empty position. Example: a run with one hand
		// tile in mj1 puts the run's third tile in mj2.
		if(player.optMaJiong.get(player.optCount).mj1.rid == 0){
			Debugs.debug("ShowChi_Peng mj1");	
			player.optMaJiong.get(player.optCount).mj1.rid = rid;
		}else if(player.optMaJiong.get(player.optCount).mj2.rid == 0){
			Debugs.debug("ShowChi_Peng mj2");	
			player.optMaJiong.get(player.optCount).mj2.rid = rid;
		}else if(player.optMaJiong.get(player.optCount).mj3.rid == 0){
			Debugs.debug("ShowChi_Peng mj3");
			player.optMaJiong.get(player.optCount).mj3.rid = rid;
		}
		switch(seatindex){
		case 0:
			byte tmpindex = -1,count=0;
			byte[] index = {-1,-1};
			//把扣牌里参与吃碰的牌标记出来
			for(byte i=0;i<koupaiNum;i++){
				for(byte j=0;j<player.kouMaJiong.size();j++){
					if(!player.kouMaJiong.get(j).isChiPengGang){
						// kouMj entries left at -1 are skipped; each kou tile found is flagged
						// isChiPengGang so later searches pass over it.
						if(kouMj[i]>=0 && j != tmpindex && kouMj[i] == player.kouMaJiong.get(j).getmjValueWithStyle()){
							tmpindex = j;
							player.kouMaJiong.get(j).isChiPengGang = true;
							Debugs.debug("ShowChiPeng value = "+player.kouMaJiong.get(j).getmjValueWithStyle());
							break;
						}
					}
				}
			}
			tmpindex = -1;
			count = 0;
			//找到要倒的牌的索引
			for(byte i=0;i<daopaiNum;i++){
				byte j=0;
				for(j=0;j<player.inHandCount;j++){
					if(handMj[i]>=0 && j != tmpindex && handMj[i] == player.inHandMaJiong.get(j).getmjValueWithStyle()){
						tmpindex = j;
						count ++;
						index[count-1]=j;
						// Marked with 10 so Sort moves them to the end of the hand, where the loop
						// after Sort hides daopaiNum slots.
						player.inHandMaJiong.get(j).setMj((short)10);
						break;
					}
				}
			}
			if(player.optCount<3){
				// (daopaiNum + 1) counts the hand tiles plus the taken third tile; kou tiles add
				// no width. Example: two hand tiles and width 30 put the next group 98 pixels
				// right and shift the hand by 110.
				player.optMaJiong.get(player.optCount+1).x=(short)(player.optMaJiong.get(player.optCount).x+((daopaiNum+1)*map.player0_opt_width+8));
			}
			for(byte i=0;i<player.inHandCount;i++){
				player.inHandMaJiong.get(i).x += (((daopaiNum+1)*map.player0_opt_width+20));
			}
			Sort(player);
			for(byte i=1;i<=daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-i).rid = 0;
				player.inHandMaJiong.get(player.inHandCount-i).draw = false;
			}
			player.inHandCount-=daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		case 1:
				if(player.optCount<3){
					player.optMaJiong.get(player.optCount+1).y=(short)(player.optMaJiong.get(player.optCount).y+(daopaiNum+1)*(map.player1_opt_yheight+6));
				}
				for(byte i=0;i<player.inHandCount;i++){
					player.inHandMaJiong.get(i).y += ((daopaiNum+1)*(map.player1_opt_yheight));
				}
			for(byte i=1;i<=daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-i).draw = false;
			}
			player.inHandCount-=daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		case 2:
				if(player.optCount<3){
					player.optMaJiong.get(player.optCount+1).x=(short)(player.optMaJiong.get(player.optCount).x-(daopaiNum+1)*(map.player2_opt_width));
				}
				for(byte i=0;i<player.inHandCount;i++){
					player.inHandMaJiong.get(i).x = (short)(player.inHandMaJiong.get(i).x-(daopaiNum+1)*(map.player2_opt_width));
				}
			for(byte i=1;i<=daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-i).draw = false;
			}
			player.inHandCount-=daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		case 3:
				if(player.optCount<3){
					player.optMaJiong.get(player.optCount+1).y=(short)(player.optMaJiong.get(player.optCount).y-(daopaiNum+1)*(map.player3_opt_yheight+5));
				}
				for(byte i=0;i<player.inHandCount;i++){
					player.inHandMaJiong.get(i).y = (short)(player.inHandMaJiong.get(i).y-(daopaiNum+1)*(map.player3_opt_yheight));
				}
			for(byte i=1;i<=daopaiNum;i++){
				player.inHandMaJiong.get(player.inHandCount-i).draw = false;
			}
			player.inHandCount-=daopaiNum;
			player.kouCount-=koupaiNum;
			break;
		}
		player.optMaJiong.get(player.optCount).draw = true;
		player.optCount++;
		// As in showGangPai, the discard is hidden so jiepai will not commit it.
		deskInfo.outcard.draw = false;
		if(deskInfo.outcard.rid != 0){
	    	deskInfo.outcard.rid = 0;
	    }
	}
	/**
	 * Turns the seat's first kou tile that is neither isMingFeng nor isHua face up as mj: it is
	 * marked isHua, other seats also get its value, and its face image is set. kouCount drops by
	 * one before the search, even when no tile qualifies.
	 */
	public void showKouFanDao(DeskInfo deskInfo,byte seatindex,short mj){
		CommonPlayer player = deskInfo.players[seatindex];
		try{
		 if(player != null){
			player.kouCount--;
			for(byte i = 0;i<player.kouMaJiong.size();i++){
				ShowKouPai pai = player.kouMaJiong.get(i);
				if(!pai.isMingFeng && !pai.isHua){
					pai.isHua = true;
					// Seat 0's kou list already holds the real value; only other seats' entries
					// need it written.
					if(seatindex != 0)
						pai.setMj(mj);
					String name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj));
					if(1==ConstVar.CUR_MODE){
						name ="s"+name;
					}
					Debugs.debug("ShowFanDao mj_name = "+name);
					pai.rid = Tool.getResourceId(context, name);
					Debugs.debug("ShowKouFanDao seat = "+seatindex+" mj = "+mj+"player.kouCount = "+player.kouCount);
					// Only one tile is turned per call.
					return;
				}
			}
		 }
	    }catch(Exception ex){
		   Debugs.debug("Exception ShowFanDaoPu Err:"+ex.toString());
	    }
	}
	/**
	 * Puts a style-0 tile into the seat's first special pile with room. For seat 0 the tile must
	 * be in hand or nothing happens. Unlike showKaiGang, the tile stays in the hand and the count
	 * is unchanged, and a tile of any other style is ignored.
	 */
	public void ShowHuaGang(DeskInfo deskInfo,byte seatindex, short mj){
		CommonPlayer player = deskInfo.players[seatindex];
		String name ;
		int rid;
		byte card_index = -1;
		boolean specialMj = false;
		Debugs.debug("ShowHuaGang mj = "+mj);
        if(seatindex == 0){
        	for(byte i=0;i<player.inHandCount;i++){
        		Debugs.debug("showKaiGang card_value = "+player.inHandMaJiong.get(i).getmjValueWithStyle());
    			if(mj == player.inHandMaJiong.get(i).getmjValueWithStyle()){
    				card_index = i;
    				break;
       		   }
       	    }
        	if(-1 == card_index){
                Debugs.debug("showKaiGang出错，在用户手上没有找到要杠的牌!");
                return;
        	}
        }
        // A tile whose style nibble is 0 goes to the hongzhong pile while it holds fewer than 4,
        // then to pizi1, then to pizi2. specialMj keeps it from entering more than one pile.
        if(0==((mj>>4)&0xf) &&  player.hongzhongCount < 4&& !specialMj){
        	specialMj = true;
        	name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj));
	       	if(1==ConstVar.CUR_MODE){
	        	name = "s"+name;
	        }
	       	Debugs.debug("in daopu name = "+name);
	        rid = Tool.getResourceId(context, name);
            player.hongzhongMaJiong.get(player.hongzhongCount).rid = rid;
            try {
				// The 100 ms pause blocks the caller between setting the image and showing the
				// tile.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}        			
            player.hongzhongMaJiong.get(player.hongzhongCount).draw = true;
            player.hongzhongCount++;
        }
        if(0==((mj>>4)&0xf) &&  player.pizi1Count < 4 && !specialMj){
        	specialMj = true;
        	name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj));
	       	if(1==ConstVar.CUR_MODE){
	        	name = "s"+name;
	        }
	       	Debugs.debug("in daopu name = "+name);
	        rid = Tool.getResourceId(context, name);
            player.pizi1MaJiong.get(player.pizi1Count).rid = rid;
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}        			
            player.pizi1MaJiong.get(player.pizi1Count).draw = true;
            player.pizi1Count++;
        }
        if(0==((mj>>4)&0xf) &&  player.pizi2Count < 4 && !specialMj){
        	name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj));
	       	if(1==ConstVar.CUR_MODE){
	        	name = "s"+name;
	        }
	       	Debugs.debug("in daopu name = "+name);
	        rid = Tool.getResourceId(context, name);
            player.pizi2MaJiong.get(player.pizi2Count).rid = rid;
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}        			
            player.pizi2MaJiong.get(player.pizi2Count).draw = true;
            player.pizi2Count++;
        }
	}
	
	/**
	 * Handles a fourth tile added by a seat. A style-0 tile goes into the first special pile with
	 * room, as in ShowHuaGang, but here it also leaves the hand. Any other tile is matched against
	 * the seat's groups by mj_value; the first match gets the face in mj4, records itself in
	 * last_gang, is placed per seat, and the tile leaves the hand. For seat 0 the tile must be in
	 * hand or the call returns at once.
	 */
	public void showKaiGang(DeskInfo deskInfo,byte seatindex, short mj){
		CommonPlayer player = deskInfo.players[seatindex];
		String name ;
		int rid;
		byte card_index = -1;
		MaJiong tmpmj = new MaJiong();
		boolean specialMj = false;
		Debugs.debug("ShowKaiGang mj = "+mj);
        if(seatindex == 0){
        	for(byte i=0;i<player.inHandCount;i++){
        		Debugs.debug("showKaiGang card_value = "+player.inHandMaJiong.get(i).getmjValueWithStyle());
    			if(mj == player.inHandMaJiong.get(i).getmjValueWithStyle()){
    				card_index = i;
    				break;
       		   }
       	    }
        	if(-1 == card_index){
                Debugs.debug("showKaiGang出错，在用户手上没有找到要杠的牌!");
                return;
        	}
        }
        if(0==((mj>>4)&0xf) &&  player.hongzhongCount < 4&& !specialMj){
        	specialMj = true;
        	name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj));
	       	if(1==ConstVar.CUR_MODE){
	        	name = "s"+name;
	        }
	       	Debugs.debug("in daopu name = "+name);
	        rid = Tool.getResourceId(context, name);
	        Tool.CreateBitmapById(context.getResources(), rid);
            player.hongzhongMaJiong.get(player.hongzhongCount).rid = rid;
            // Other seats hold backs, so their last slot is hidden; seat 0 fills the gap with its
            // last tile and re-sorts, as outCard does.
            if(seatindex != 0){
        	    player.inHandMaJiong.get(player.inHandCount-1).draw = false;
        	    player.inHandCount--;
            }else{
        	    deskInfo.players[seatindex].inHandMaJiong.get(card_index).rid = 0;
        	    player.inHandMaJiong.get(card_index).draw = false;
        	    tmpmj.setMj(player.inHandMaJiong.get(player.inHandCount-1).getMj());
        	    tmpmj.rid = player.inHandMaJiong.get(player.inHandCount-1).rid;
        	    if(card_index != deskInfo.players[seatindex].inHandCount -1){
            	    player.inHandMaJiong.get(card_index).setMj(tmpmj.getMj());
            	    player.inHandMaJiong.get(card_index).rid = tmpmj.rid;
            	    player.inHandMaJiong.get(player.inHandCount-1).draw = false;
            	    player.inHandMaJiong.get(card_index).draw = true;
            	    player.inHandCount--;
            	    Sort(player);
        	    }else{
        	    	player.inHandCount--;
        	    }
            }
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}        			
            player.hongzhongMaJiong.get(player.hongzhongCount).draw = true;
            player.hongzhongCount++;
        }
        if(0==((mj>>4)&0xf) &&  player.pizi1Count < 4 && !specialMj){
        	specialMj = true;
        	name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj));
	       	if(1==ConstVar.CUR_MODE){
	        	name = "s"+name;
	        }
	       	Debugs.debug("in daopu name = "+name);
	        rid = Tool.getResourceId(context, name);
            player.pizi1MaJiong.get(player.pizi1Count).rid = rid;
            if(seatindex != 0){
        	    player.inHandMaJiong.get(player.inHandCount-1).draw = false;
        	    player.inHandCount--;
            }else{
        	    deskInfo.players[seatindex].inHandMaJiong.get(card_index).rid = 0;
        	    player.inHandMaJiong.get(card_index).draw = false;
        	    tmpmj.setMj(player.inHandMaJiong.get(player.inHandCount-1).getMj());
        	    tmpmj.rid = player.inHandMaJiong.get(player.inHandCount-1).rid;
        	    if(card_index != deskInfo.players[seatindex].inHandCount -1){
            	    player.inHandMaJiong.get(card_index).setMj(tmpmj.getMj());
            	    player.inHandMaJiong.get(card_index).rid = tmpmj.rid;
            	    player.inHandMaJiong.get(player.inHandCount-1).draw = false;
            	    player.inHandMaJiong.get(card_index).draw = true;
            	    player.inHandCount--;
            	    Sort(player);
        	    }else{
        	    	player.inHandCount--;
        	    }
            }
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}        			
            player.pizi1MaJiong.get(player.pizi1Count).draw = true;
            player.pizi1Count++;
        }
        if(0==((mj>>4)&0xf) &&  player.pizi2Count < 4 && !specialMj){
        	specialMj = true;
        	name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj));
	       	if(1==ConstVar.CUR_MODE){
	        	name = "s"+name;
	        }
	       	Debugs.debug("in daopu name = "+name);
	        rid = Tool.getResourceId(context, name);
	        Tool.CreateBitmapById(context.getResources(), rid);
            player.pizi2MaJiong.get(player.pizi2Count).rid = rid;
            if(seatindex != 0){
        	    player.inHandMaJiong.get(player.inHandCount-1).draw = false;
        	    player.inHandCount--;
            }else{
        	    deskInfo.players[seatindex].inHandMaJiong.get(card_index).rid = 0;
        	    player.inHandMaJiong.get(card_index).draw = false;
        	    tmpmj.setMj(player.inHandMaJiong.get(player.inHandCount-1).getMj());
        	    tmpmj.rid = player.inHandMaJiong.get(player.inHandCount-1).rid;
        	    if(card_index != deskInfo.players[seatindex].inHandCount -1){
            	    player.inHandMaJiong.get(card_index).setMj(tmpmj.getMj());
            	    player.inHandMaJiong.get(card_index).rid = tmpmj.rid;
            	    player.inHandMaJiong.get(player.inHandCount-1).draw = false;
            	    player.inHandMaJiong.get(card_index).draw = true;
            	    player.inHandCount--;
            	    Sort(player);
        	    }else{
        	    	player.inHandCount--;
        	    }
            }
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}        			
            player.pizi2MaJiong.get(player.pizi2Count).draw = true;
            player.pizi2Count++;
        }
        // Reached with specialMj false only when no special pile took the tile.
        if(!specialMj){
        byte tmpcount = player.optCount;
        //在已碰的牌里找要续杠的那一组
        Bitmap imgmj1 = null;
        for(byte i=0;i<tmpcount;i++){
        	// Concealed groups carry 145 and cleared ones 0, so only groups still holding a tile
        	// value can match here.
        	if(player.optMaJiong.get(i).mj_value == mj){
        		Debugs.debug("找到碰杠的牌  牌值为:"+mj);
                name = deskInfo.mjname[seatindex]+Short.toString((short)(deskInfo.mjpre[seatindex]+mj));
    	       	if(1==ConstVar.CUR_MODE){
    	        	name = "s"+name;
    	        }
    	       	Debugs.debug("in daopu name = "+name);
    	        rid = Tool.getResourceId(context, name);
    	        imgmj1 = Tool.CreateBitmapById(context.getResources(), rid);
                player.optMaJiong.get(i).mj4.rid = rid;
                // Example: seat 2, group 1 gives 0x21; showHuPai reads it back if a win arrives
                // before the next draw, since jiepai resets last_gang.
                deskInfo.last_gang = (byte)(((i&0xf)|((seatindex << 4)&0xf0)));
                short x = player.optMaJiong.get(i).x;
    	        short y = player.optMaJiong.get(i).y;
    	        switch(seatindex){
    	        case 1:
    	        	// With mj2 null the fourth tile goes at the group's own position; otherwise it
    	        	// is offset using the face width decoded above.
    	        	if(player.optMaJiong.get(i).mj2 == null){
    	        	    player.optMaJiong.get(i).x4 = x;
    	        		player.optMaJiong.get(i).y4= (short) (y-17);
    	        	}else{
        	        	player.optMaJiong.get(i).x4 = (short) (x-3);
        	        	player.optMaJiong.get(i).y4= (short) (y+15);
    	        	}
    	        	// Seats 1 to 3 hide their last back and return; seat 0 has no case and
    	        	// continues below.
    	        	player.inHandMaJiong.get(player.inHandCount-1).draw = false;
    	        	player.inHandCount--;
    	        	return;
    	        case 2:
    	        	if(player.optMaJiong.get(i).mj2 == null){
    	        		player.optMaJiong.get(i).x4 = x;
    	        		player.optMaJiong.get(i).y4= (short) (y-10);
    	        	}else{
        	        	player.optMaJiong.get(i).x4 = (short) (x-imgmj1.getWidth()+1);
        	        	player.optMaJiong.get(i).y4 = (short) (y-10);
    	        	}
	        	    player.inHandMaJiong.get(player.inHandCount-1).draw = false;
	        	    player.inHandCount--;
    	        	return;
    	        case 3:
    	        	if(player.optMaJiong.get(i).mj2 == null){
    	        		player.optMaJiong.get(i).x4 = (short) (x-4);
    	        	    player.optMaJiong.get(i).y4 =(short) (y-84);
    	        	}else{
        	        	player.optMaJiong.get(i).x4 = (short) (x-2);
        	        	player.optMaJiong.get(i).y4 =(short) (y-48);
    	        	}
	        	    player.inHandMaJiong.get(player.inHandCount-1).draw = false;
	        	    player.inHandCount--;
    	        	return;
    	        }
    	        //自己：从手上去掉这张牌
    	        if(player.optMaJiong.get(i).mj2 == null){
    	        	player.optMaJiong.get(i).x4 = x;
        	        player.optMaJiong.get(i).y4 = (short) (y-20);
        	    }else{
        	    	player.optMaJiong.get(i).x4 = (short) (x+imgmj1.getWidth()-1);
        	    	player.optMaJiong.get(i).y4 = (short) (y-20);
        	    }
    	        // Clears and hides the slot found at the start, then fills it with the last tile
    	        // as outCard does.
    	        deskInfo.players[seatindex].inHandMaJiong.get(card_index).rid = 0;
    	        player.inHandMaJiong.get(card_index).draw = false;
    	        tmpmj.setMj(player.inHandMaJiong.get(player.inHandCount-1).getMj());
    	        tmpmj.rid = player.inHandMaJiong.get(player.inHandCount-1).rid;
    	        if(card_index != deskInfo.players[seatindex].inHandCount -1){
        	    	player.inHandMaJiong.get(card_index).setMj(tmpmj.getMj());
        	    	player.inHandMaJiong.get(card_index).rid = tmpmj.rid;
        	    	player.inHandMaJiong.get(player.inHandCount-1).draw = false;
        	    	player.inHandMaJiong.get(card_index).draw = true;
            	    player.inHandCount--;
        	    	Sort(player);
    	        }else{
    	        	player.inHandCount--;
    	        }
    	        return;
        	}
        }
      }
    }
	/**
	 * Moves every opt group of players[1] up 3 pixels and of players[3] down 3 pixels, including
	 * the fourth-tile position. showLeftMJ calls it every time, so the shift adds up over several
	 * calls.
	 */
	private void adjustOptGroups(DeskInfo deskInfo){
		CommonPlayer player = deskInfo.players[1];
        for(byte i=0;i<4;i++){
        	player.optMaJiong.get(i).y -=3;
        	player.optMaJiong.get(i).y4 -=3;
		  }

        player = deskInfo.players[3];
        for(byte i=0;i<4;i++){
        	player.optMaJiong.get(i).y +=3;
        	player.optMaJiong.get(i).y4 +=3;
		  }
	}
	/**
	 * Receives one batch of a seat's remaining tiles at round end and, once all four seats are
	 * complete, lays every hand out face up. valueA and valueB carry up to four tiles, one per
	 * 16-bit half: low byte the tile, bits 8-11 a flag, where 8 sends the tile to the kou display
	 * instead. Revealed tiles gather in daopumj[seat][0..13], count in [14]. daopumj is nulled
	 * after the final layout or any exception.
	 */
	public void showLeftMJ(byte seatindex,int valueA,int valueB,DeskInfo deskInfo,char[] mjname,short[] mjpre,GameMap map){
		try{
		  short[] mj = new short[4];
		  short[] mjstyle = new short[4];
		  // Slot order: valueB low, valueB high, valueA low, valueA high. Example: valueB
		  // 0x08150023 gives tiles 0x23 and 0x15 with flags 0 and 8, so 0x15 goes to kou.
		  mj[0] = (short)(valueB&0xff);
		  mj[1] = (short)((valueB >> 16) & 0xff);
		  mj[2] = (short)(valueA&0xff);
		  mj[3] = (short)((valueA >> 16) & 0xff);
		  mjstyle[0] = (short)((valueB>>8)&0xf);
		  mjstyle[1] = (short)((valueB>>24)&0xf);
		  mjstyle[2] = (short)((valueA>>8)&0xf);
		  mjstyle[3] = (short)((valueA>>24)&0xf);
		  Debugs.debug("showLeftMj mj[0]"+mj[0]+"mj[1]"+mj[1]+"mj[2]"+mj[2]+"mj[3]"+mj[3]);
		  Debugs.debug("showLeftMj mjstyle[0]"+mjstyle[0]+"mjstyle[1]"+mjstyle[1]+"mjstyle[2]"+mjstyle[2]+"mjstyle[3]"+mjstyle[3]);
          adjustOptGroups(deskInfo);
          // Room for 20 kou values: the surviving kou list plus up to four flagged tiles must fit.
          short[] kou_mj = new short[20];
          short kouMjCount = 0;
          // Existing kou tiles survive only with style nibble 0 and a nonzero face nibble; the
          // rest are dropped, and the kou list is emptied because the survivors are rebuilt into
          // daopuKouMaJiong below.
          if(deskInfo.players[seatindex].kouMaJiong.size() > 0){
			  for(byte j = 0;j<deskInfo.players[seatindex].kouMaJiong.size();j++){
				  short mj_value = deskInfo.players[seatindex].kouMaJiong.get(j).getmjValueWithStyle();
				  if((mj_value>>4&0xf) != 0 || (mj_value&0xf) == 0){
					continue;
				  }else{
					kou_mj[kouMjCount++] = mj_value;
				  }
			  }
        	  deskInfo.players[seatindex].kouMaJiong.clear();
          }
  		  byte i=0;
  		  while(i<4){
  			  if(8 == mjstyle[i]){
  				 kou_mj[kouMjCount++] = mj[i];
  				 mj[i] = 0;
  			  }
  			 i++;
  		  }
  		  Debugs.debug("showLeftMj kouMjCount = "+kouMjCount);
  		  for(i=0;i<kouMjCount;i++){
  			if(kou_mj[i] > 0){
  				// Each kou value becomes a new face-up ShowKouPai placed after those already in
  				// daopuKouMaJiong, so that count sets its offset.
  				byte existKouCardNum = (byte)deskInfo.players[seatindex].daopuKouMaJiong.size();
  				ShowKouPai kouMj = new ShowKouPai();
  				kouMj.mj_value = kou_mj[i];
  				String name = mjname[seatindex]+Short.toString((short)(kou_mj[i]+mjpre[seatindex]));
  				Debugs.debug("showLeftMj name = "+name);
  				int rid = Tool.getResourceId(context, name);
  				kouMj.rid = rid;
  				kouMj.draw = true;
  				// The bitmap is decoded only for its width, the step for seats 0 and 2, then
  				// recycled.
  				Bitmap imgrec = Tool.CreateBitmapById(context.getResources(), rid);
                short width = (short)imgrec.getWidth();
                if(!imgrec.isRecycled() && imgrec != null){
              	   imgrec.recycle();
                }
                // In mode 1 the seat 1 and 3 offsets are scaled, dis3 by 0.625 and dis4 by
                // 640/960. Example: 55 becomes round(34.375) = 34 and 250 becomes round(166.67) =
                // 167.
                float xZoom = 0.625f,yZoom = 640f/960f;
  				switch(seatindex){
  				case 0:
  					int dis1,dis2,dis3,dis4;
 					dis1 = 500;
  					// Example: width 41 and two earlier tiles give x = inhand_left + 500 + 80.
  					kouMj.x = (short) (map.player0_mj_inhand_left+dis1 + (width-1)*existKouCardNum);
  					kouMj.y = map.player0_mj_wall_down_top;
  					break;
  				case 1:
  					dis1 = 3;dis2=32;dis3=55;dis4=250;
 					if(1 == ConstVar.CUR_MODE){
 						dis3 = Math.round(dis3*xZoom);
  						dis4 = Math.round(dis4*yZoom);
 					}
  					kouMj.x = (short) (map.player1_mj_wall_down_left-dis3  -dis1*existKouCardNum);
  					kouMj.y = (short) (map.player1_mj_inhand_top+dis4 + dis2*existKouCardNum);
  					break;
  				case 2:
  					dis1 = -50;dis2=0;
  					kouMj.x = (short) (map.player2_mj_inhand_left-dis1  - (width-1)*existKouCardNum);
  					kouMj.y = (short) (map.player2_mj_wall_down_top-dis2);
  					break;
  				case 3:
  					dis1 = 2;dis2=36;dis3=35;dis4=30;
 					if(1 == ConstVar.CUR_MODE){
 						dis3 = Math.round(dis3*xZoom);
  						dis4 = Math.round(dis4*yZoom);
 					}
  					kouMj.x = (short) (map.player3_mj_wall_down_left+dis3 - dis1*existKouCardNum);
  					kouMj.y = (short) (map.player3_mj_inhand_top-dis4 -dis2 * existKouCardNum);
  					break;
  				}
  				deskInfo.players[seatindex].daopuKouMaJiong.add(kouMj);
  			}
  		  }
  		byte index = 0;
  		// index becomes the first empty slot among 0 to 13 and stays 0 when none is empty.
  		for(i = 0;i<14;i++){
  			if(deskInfo.daopumj[seatindex][i] == 0){
  				index = i;
  				break;
  			}
  		}
		Debugs.debug("showLeftMj inHandCount = "+deskInfo.players[seatindex].inHandCount);
  		byte k = 0;
		// Copies the nonzero tiles of this batch until the seat's count reaches its inHandCount or
		// all four are used; flagged tiles were zeroed above and are skipped.
		while(deskInfo.daopumj[seatindex][14] < deskInfo.players[seatindex].inHandCount){
			if(mj[k] != 0 && index < 15 && index >=0){
				Debugs.debug("in showLeftMJ seatindex = "+seatindex+"  index = "+index+" players[seatindex].inHandCount = "+deskInfo.players[seatindex].inHandCount+" deskInfo.daopumj[seatindex][14] = "+deskInfo.daopumj[seatindex][14]);
				deskInfo.daopumj[seatindex][index] = mj[k];
				deskInfo.daopumj[seatindex][14]++;
				index++;
			}
			k++;
			if(k > 3){
				break;
			}
		}
		Debugs.debug("daopumj0 = "+deskInfo.daopumj[0][14]+"daopumj1 = "+deskInfo.daopumj[1][14]+"daopumj2 = "+deskInfo.daopumj[2][14]+"daopumj3 = "+deskInfo.daopumj[3][14]);
    	byte over_count = 0;
	    // over_count counts seats whose revealed count equals inHandCount; the layout below runs
	    // only on the call that completes the last seat.
	    for(i = 0;i<4;i++){
	    	if(deskInfo.daopumj[i][14] == deskInfo.players[i].inHandCount){
	    		over_count++;
	    		Debugs.debug("over_count = "+over_count);
	    	}
	    }
	    if(over_count != 4){
	    	return;
	    }
	    for(i = 0;i<4;i++){
        // A winning seat whose hand plus kou minus 2 divides by 3 keeps its last tile out of the
        // sort. Example: 14 in hand and 0 kou give (14 - 2) % 3 = 0, so Sort_Card gets flag true.
        if((deskInfo.players[i].serverseat&deskInfo.hupai_seat) != 0 &&(deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 == 0){
        	Sort_Card(deskInfo.daopumj[i],true);
        }else{
        	Sort_Card(deskInfo.daopumj[i],false);
        }}
	    // Clears the flag setLaizipi sets.
	    deskInfo.laizipi_flag = false;
		Debugs.debug("over_count =" + over_count+" hupai_seat = "+deskInfo.hupai_seat);
        if(4 == over_count){
        	// Seats run from 3 down to 0, so the local hand is rewritten last, after a 3-second
        	// pause that blocks the calling thread.
        	for(i = 3;i>=0;i--){
        	  if(i == 0) {
        		Thread.sleep(3000);
        		// Slot 0 of the local hand moves to the opt row top and 300 pixels right; every
        		// later slot is placed from it.
        		deskInfo.players[0].inHandMaJiong.get(0).y = map.player0_opt_top;
        		deskInfo.players[0].inHandMaJiong.get(0).x += 300;
        	  }
        	  String name;
        	  int rid;
        	  for(byte j=0;j<deskInfo.daopumj[i][14];j++){
			    name = mjname[i]+Short.toString((short)(deskInfo.daopumj[i][j]+mjpre[i]));
			    if(1==ConstVar.CUR_MODE){
			   	   name ="s"+name;
			    }
			    rid = Tool.getResourceId(context, name);
			    // Seat 0's slot is cleared first; every seat's slot then gets size 0, the face
			    // image and the revealed value.
			    if(i == 0){
				   deskInfo.players[i].inHandMaJiong.get(j).swidth = 0;
				   deskInfo.players[i].inHandMaJiong.get(j).sheight = 0;
	        	   deskInfo.players[i].inHandMaJiong.get(j).rid = 0;
			    }
			    deskInfo.players[i].inHandMaJiong.get(j).swidth = 0;
        	    deskInfo.players[i].inHandMaJiong.get(j).sheight = 0;
			    deskInfo.players[i].inHandMaJiong.get(j).rid = rid;
			    deskInfo.players[i].inHandMaJiong.get(j).setMj(deskInfo.daopumj[i][j]);
			    deskInfo.players[i].inHandMaJiong.get(j).draw = true;
       			// Slot 0 keeps its position; each later slot steps one out-hand width from the
       			// previous one along the seat's row.
       			if(j>0){
       			  switch(i){
       			    case 0:
       				  deskInfo.players[i].inHandMaJiong.get(j).x =(short) (deskInfo.players[i].inHandMaJiong.get(j-1).x + map.player0_mj_outhand_width);
       				  deskInfo.players[i].inHandMaJiong.get(j).y = deskInfo.players[i].inHandMaJiong.get(0).y;
       				  if(j == deskInfo.daopumj[i][14]-1){
       					  // Both branches apply the same shift, so the last tile is set apart
       					  // whenever hupai_mj is 0 and hand plus kou minus 2 divides by 3,
       					  // whatever hupai_seat holds; seats 1 to 3 below follow the same rule.
       					  if(deskInfo.hupai_seat != 0 && deskInfo.hupai_mj == 0){
       						  if((deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 == 0){
       							  //最后一张牌向右偏离
       							  deskInfo.players[i].inHandMaJiong.get(j).x +=20;
       						  }
       					  }else if(deskInfo.hupai_seat == 0 && deskInfo.hupai_mj == 0 && (deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 == 0){
       						    deskInfo.players[i].inHandMaJiong.get(j).x +=20;
       					  }
       				  }
       				  break;
       			    case 1:
       			      deskInfo.players[i].inHandMaJiong.get(j).y = (short) (deskInfo.players[i].inHandMaJiong.get(j-1).y + map.player1_mj_outhand_yheight);
       				  deskInfo.players[i].inHandMaJiong.get(j).x = (short) (deskInfo.players[i].inHandMaJiong.get(j-1).x-map.player1_mj_outhand_xwidth);
       				  if(j == deskInfo.daopumj[i][14]-1){
       					  if(deskInfo.hupai_seat != 0 && deskInfo.hupai_mj == 0){
          					  if((deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 == 0){
          						 deskInfo.players[i].inHandMaJiong.get(j).y +=20;
          						 deskInfo.players[i].inHandMaJiong.get(j).x -=5;
          					  }
          			      }else if(deskInfo.hupai_seat == 0 && deskInfo.hupai_mj == 0){
          			    	if((deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 == 0){
        				         deskInfo.players[i].inHandMaJiong.get(j).y +=20;
        				         deskInfo.players[i].inHandMaJiong.get(j).x -=5;
          			    	}
          			      }
       				  }
       				  break;
       			    case 2:
       				  deskInfo.players[i].inHandMaJiong.get(j).x = (short) (deskInfo.players[i].inHandMaJiong.get(j-1).x - map.player2_mj_outhand_width);
       				  if(j == deskInfo.daopumj[i][14]-1){
       					if(deskInfo.hupai_seat != 0 && deskInfo.hupai_mj == 0){
        					if((deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 == 0){
        						deskInfo.players[i].inHandMaJiong.get(j).x -=10;
        					}
        				}else if(deskInfo.hupai_seat == 0 && deskInfo.hupai_mj == 0){
        					    if((deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 == 0){
        				          deskInfo.players[i].inHandMaJiong.get(j).x -=10;
        					    }
        				}
       				  }
       				  break;
       			    case 3:
       				  deskInfo.players[i].inHandMaJiong.get(j).y = (short) (deskInfo.players[i].inHandMaJiong.get(j-1).y - map.player3_mj_outhand_yheight);
       				  deskInfo.players[i].inHandMaJiong.get(j).x = (short) (deskInfo.players[i].inHandMaJiong.get(j-1).x - map.player3_mj_outhand_xwidth);
       				  if(j == deskInfo.daopumj[i][14]-1){
        				  if(deskInfo.hupai_seat != 0 && deskInfo.hupai_mj == 0){
          					 if((deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 == 0){
           					    deskInfo.players[i].inHandMaJiong.get(j).y -=20;
           					    deskInfo.players[i].inHandMaJiong.get(j).x +=5;
           					  }
           				  }else if(deskInfo.hupai_seat == 0 && deskInfo.hupai_mj == 0){
           					  if((deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 == 0){
        				         deskInfo.players[i].inHandMaJiong.get(j).y -= 20;
        				         deskInfo.players[i].inHandMaJiong.get(j).x += 5;
           					  }
           				  }
      				  }
       				  break;
       			    }
       			}
			    if(j == deskInfo.daopumj[i][14]-1){
			    	// A winning seat with hupai_mj set whose count test is not 0 gets hupai_mj
			    	// appended face up after its last tile, 20 pixels apart. Raising inHandCount
			    	// here does not extend the loop, which runs to daopumj[i][14].
			    	if(deskInfo.hupai_seat != 0 && deskInfo.hupai_mj != 0 && (deskInfo.hupai_seat&deskInfo.players[i].serverseat) != 0 && (deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 != 0){
			    		name = mjname[i]+Short.toString((short)(mjpre[i]+deskInfo.hupai_mj));
					    if(1==ConstVar.CUR_MODE){
					   	   name ="s"+name;
					    }
					    rid = Tool.getResourceId(context, name);
					    deskInfo.players[i].inHandMaJiong.get(j+1).swidth =  0;
					    deskInfo.players[i].inHandMaJiong.get(j+1).sheight = 0;
			        	deskInfo.players[i].inHandMaJiong.get(j+1).rid = rid;
					    deskInfo.players[i].inHandMaJiong.get(j+1).setMj(deskInfo.hupai_mj);
					    deskInfo.players[i].inHandMaJiong.get(j+1).draw = true;
					    deskInfo.players[i].inHandCount++;
					    switch(i){
					    case 0:
					      deskInfo.players[i].inHandMaJiong.get(j+1).x =(short) (deskInfo.players[i].inHandMaJiong.get(j).x+map.player0_mj_outhand_width+20);
					      break;
					    case 1:
					      deskInfo.players[i].inHandMaJiong.get(j+1).y =(short) (deskInfo.players[i].inHandMaJiong.get(j).y+map.player1_mj_outhand_yheight+20);
					      deskInfo.players[i].inHandMaJiong.get(j+1).x =(short) (deskInfo.players[i].inHandMaJiong.get(j).x - map.player1_mj_outhand_xwidth-4);
					      break;
					    case 2:
					      deskInfo.players[i].inHandMaJiong.get(j+1).x =(short) (deskInfo.players[i].inHandMaJiong.get(j).x - map.player2_mj_outhand_width-20);
					      break;
					    case 3:
					      deskInfo.players[i].inHandMaJiong.get(j+1).y =(short) (deskInfo.players[i].inHandMaJiong.get(j).y - map.player3_mj_outhand_yheight-20);
					      deskInfo.players[i].inHandMaJiong.get(j+1).x =(short) (deskInfo.players[i].inHandMaJiong.get(j).x - map.player3_mj_outhand_xwidth+5);
					      break;
					    }
			    	}
			    }
		       }
 			// A winning seat with no revealed tiles gets hupai_mj in slot 0, placed after its last
 			// opt group, or after group 0 when it has none.
 			if(deskInfo.daopumj[i][14] == 0 && deskInfo.hupai_seat != 0 && deskInfo.hupai_mj != 0 && (deskInfo.hupai_seat&deskInfo.players[i].serverseat) != 0 && (deskInfo.players[i].inHandCount+deskInfo.players[i].kouCount-2)%3 != 0){
	    		name = mjname[i]+Short.toString((short)(mjpre[i]+deskInfo.hupai_mj));
			    if(1==ConstVar.CUR_MODE){
			   	   name ="s"+name;
			    }
			    rid = Tool.getResourceId(context, name);
			    deskInfo.players[i].inHandMaJiong.get(0).swidth =  0;
			    deskInfo.players[i].inHandMaJiong.get(0).sheight = 0;
	        	deskInfo.players[i].inHandMaJiong.get(0).rid = rid;
			    deskInfo.players[i].inHandMaJiong.get(0).setMj(deskInfo.hupai_mj);
			    deskInfo.players[i].inHandMaJiong.get(0).draw = true;
			    deskInfo.players[i].inHandCount++;
			    byte optCount = (byte) (deskInfo.players[i].optCount-1);
				if(optCount < 0){
					optCount = 0;
				}
			    switch(i){
			    case 0:
			      deskInfo.players[i].inHandMaJiong.get(0).x =(short) (deskInfo.players[i].optMaJiong.get(optCount).x+map.player0_mj_outhand_width+30);
			      break;
			    case 1:
			      deskInfo.players[i].inHandMaJiong.get(0).y =(short) (deskInfo.players[i].optMaJiong.get(optCount).y+map.player1_mj_outhand_yheight+80);
			      deskInfo.players[i].inHandMaJiong.get(0).x =(short) (deskInfo.players[i].optMaJiong.get(optCount).x - map.player1_mj_outhand_xwidth-4);
			      break;
			    case 2:
			      deskInfo.players[i].inHandMaJiong.get(0).x =(short) (deskInfo.players[i].optMaJiong.get(optCount).x - map.player2_mj_outhand_width-20);
			      break;
			    case 3:
			      deskInfo.players[i].inHandMaJiong.get(0).y =(short) (deskInfo.players[i].optMaJiong.get(optCount).y - map.player3_mj_outhand_yheight-80);
			      deskInfo.players[i].inHandMaJiong.get(0).x =(short) (deskInfo.players[i].optMaJiong.get(optCount).x - map.player3_mj_outhand_xwidth+5);
			      break;
			    }
			}
         }
         // Nulling the table marks the reveal as done; a later call ends in the catch block when
         // it reaches daopumj.
         deskInfo.daopumj = null;
         return;
		}
	    }catch(Exception ex){
	    	// Any failure during the reveal also drops the table, so a partly filled one is not
	    	// reused.
	    	deskInfo.daopumj = null;
	    	Debugs.debug("Exception in showLeftMj err:"+ex.toString());
	    }
	}
}
