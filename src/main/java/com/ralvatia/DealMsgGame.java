/*
 * Applies numbered server messages for a four-seat mahjong table to client-side state: player
 * records, buttons, countdown, wild-tile display, kou (set-aside) tiles and the end-of-hand ZhanJi
 * record. Each DealMsgN method reads a MsgStyle (server seat in the low 4 bits of seat, two packed
 * ints valueA and valueB, and the byte array arr) and writes into DeskInfo, GameMap-based
 * positions, MyTimer or ZhanJi. players[0] is the local user, and other server seats are mapped to
 * local indexes relative to players[0].serverseat. DealMsg1 runs ShowKouPai before it places dealt
 * tiles, then runs DealKouPai while the kou phase is still open. The listener must be set before
 * DealMsg16, DealMsg4 or DealMsg1 runs, and the context must be set before any method that loads
 * resources.
 */
package com.ralvatia;

import android.content.Context;
import android.graphics.Bitmap;

import com.bean.GameMap;
import com.bean.MsgStyle;
import com.bean.ZhanJi;
import com.zenvevan.CommonPlayer;
import com.zenvevan.MaJiong;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.MyTimer;
import com.tools.Tool;
import com.ralroto.DeskInfo;
import com.ralroto.GameOpt;
import com.ralroto.GameWallDraw;
import com.ralroto.ShowDaoPu;
import com.ralroto.ShowKouPai;

/**
 * 消息处理..
 */
public class DealMsgGame {
    /**
     * Used for resource lookups (Tool.getResourceId, getResources) in DealMsg3, ShowKouPai and
     * both DealMsg14 variants; null after releaseMem.
     */
    Context context;
    /**
     * Called without a null check in DealMsg16, DealMsg4 and DealMsg1, so setNotification must
     * come before those messages arrive.
     */
    OnNotificationListener notification;

    public DealMsgGame(Context thecontext) {
        context = thecontext;
    }

    public void setNotification(OnNotificationListener listener) {
        notification = listener;
    }

    /**
     * After this call, any handler that touches notification or context throws
     * NullPointerException, so it belongs at teardown only.
     */
    public void releaseMem() {
        notification = null;
        context = null;
    }

    /**
     * 16 服务器给客户端的指令:客户端断线 用户端长时间没有反应用户端报名但是没有下注
     */
    public void DealMsg16(MsgStyle msg, CommonPlayer[] players, DeskInfo deskInfo) {
        // Only the low 8 bits of valueB choose the case; any value other than 0 to 3 changes
        // nothing.
        byte valueB = (byte) msg.valueB;
        byte seat = msg.seat;
        Debugs.debug("in DealMsg16: seat = " + seat + " valueB = " + valueB);

        if (valueB == 0) //用户托管状态的变化 客户端断网
        {
            // In the disconnect case the first four bytes of arr carry the table's current
            // multiple, overriding the value that DealMsg20 computed with findMinMutiple.
            deskInfo.curmutiple = Tool.byteArrayToInt(msg.arr, 0);
            // The quit codes sent to the listener are not valueB itself: valueB 0 gives 0, 1 gives
            // 1, 2 gives 3 and 3 gives 2.
            notification.userQuit((byte) 0, seat);
            Debugs.debug("curmutiple222 = " + deskInfo.curmutiple);
        } else if (1 == valueB) //用户长时间没有反应
        {
            // Checks the raw seat byte, which is not masked to 4 bits here; seat 15 and above send
            // no notification.
            if (seat < 15) {
                notification.userQuit((byte) 1, seat);
            }
        } else if (2 == valueB) {
            notification.userQuit((byte) 3, seat);
        } else if (3 == valueB) //用户报名后,本桌人太多不能下注
        {
            notification.userQuit((byte) 2, seat);
        }
    }

    /**
     * 3 参照斗地主的 服务器将庄家的信息放在16个字节的数组里面返回给所有牌桌上得人 如果庄家名字和某个游戏者的名字一样 说明是这个游戏者 服务器给客户端的指令
     */
    public void DealMsg3(MsgStyle msg, DeskInfo deskInfo) {
        // Reads the array from deskInfo, while DealMsg20 and DealMsg4 receive it as a parameter.
        CommonPlayer[] players = deskInfo.players;
        // The low 4 bits hold the dealer's server seat; the high bits are discarded.
        byte seat = (byte) (msg.seat & 0xf); // 庄的服务器给分配的座位号
        // The name occupies at most 16 bytes from arr[0]; Strlen bounds the string length.
        String name = Tool.byteArrayToString(msg.arr, 0,
                Tool.Strlen(msg.arr, 0, 16)); // 游戏名字
        Debugs.debug("3号指令name = " + name);
        byte player_num = (byte) players.length;
        byte i;
        // Scans from index 0 and stops at the first slot that is empty or has the same name, so an
        // empty slot ahead of the dealer's real slot takes the seat.
        for (i = 0; i < player_num; i++) {
            if ((players[i].name == null) // 是庄家就有可能刚刚起来的就没有名字
                    || (name.compareTo(players[i].name) == 0)) {
                players[i].serverseat = seat;
                Debugs.debug("i = " + i + " serverseat = "
                        + players[i].serverseat);
                break;
            }
        }
        // The loop reaches player_num only when nothing matched; in that case no serverseat is
        // assigned.
        if (i == player_num) {
            Debugs.debug("error:3号摸风指令,没找到对应的用户!");
        }

        // The compass is shown only when the local player (index 0) matched and has a nonzero
        // seat; its image resource is "east" followed by Tool.log2 of that seat.
        if ((i == 0) && (players[0].serverseat != 0)) {
            // this player is owner
            String picname = "east"
                    + Byte.toString(Tool.log2(players[0].serverseat));
            deskInfo.compass.rid = Tool.getResourceId(context, picname);
            deskInfo.compass.draw = true;
        }
    }

    /**
     * 20 服务器给客户端的指令,服务器将其他用户的信息转发给本用户显示
     */
    public void DealMsg20(MsgStyle msg, CommonPlayer[] players, DeskInfo deskInfo) {
        // Seat 15 carries the local user's own record, seat 0 carries a user placed without a
        // fixed seat, and any other value is a regular server seat.
        byte seat = (byte) (msg.seat & 0xf);
        byte seatIndex;
        Debugs.debug("in DealMsg20  seat = " + seat);
        // Record layout used by every branch: nickname up to 32 bytes at offset 0, role byte at
        // 48, coin at 80, id up to 16 bytes at 152, and an int weight at 218.
        if (15 == seat) {
            // players[0]是自己
            players[0].nickname = Tool.byteArrayToString(msg.arr, 0,
                    Tool.Strlen(msg.arr, 0, 32)); // 游戏昵称
            players[0].name = Tool.byteArrayToString(msg.arr, 152,
                    Tool.Strlen(msg.arr, 152, 16)); // 玩家id
            players[0].coin = Tool.byteArrayTolong(msg.arr, (short) 80);// 余额
            players[0].role = msg.arr[48]; // 玩家角色标示 1庄家 2 闲家 0
            // 观察位置
            Debugs.debug("role 0 = " + players[0].role);
            // 玩家权值
            deskInfo.mutiple[0] = Tool.byteArrayToInt(msg.arr, 218);
            players[0].draw = true;
        } else if (0 == seat) {
            // 摆牌用户
            deskInfo.msg_20_index++;
            String name = Tool.byteArrayToString(msg.arr, 152,
                    Tool.Strlen(msg.arr, 152, 16)); // 玩家id
            byte i;
            // A slot is chosen in three passes over indexes 1 to 3: a slot that already has this
            // id, else the first empty slot, else the slot with the smallest index.
            for (i = 1; i < 4; i++) {
                // 现在界面上找找看有没有这个名字
                if ((players[i].name != null)
                        && (name.compareTo(players[i].name) == 0)) {
                    // 找到找到马上退出
                    break;
                }
            }
            if (i > 3) {
                // 如果没找到那么找一个空位
                for (i = 1; i < 4; i++) {
                    if (players[i].name == null) {
                        break;
                    }
                }
            }

            // Example: with indexes 5, 3 and 7 in slots 1, 2 and 3, the loop ends with i = 2,
            // which replaces the record that arrived earliest.
            if (i > 3) {
                // 不可能的 但如果没有找到 那么找index 最小的头像
                // 应该是index最小的 然后跟随新的
                byte index = players[1].index;
                i = 1;
                for (byte j = 2; j < 4; j++) {
                    if (players[j].index < index) {
                        index = players[j].index;
                        i = j;
                    }
                }
            }

            // Each of the three passes leaves i between 1 and 4, and the third always sets it
            // between 1 and 3, so this branch is taken whenever a slot was chosen.
            if (i < 4) {
                players[i].nickname = Tool.byteArrayToString(msg.arr, 0,
                        Tool.Strlen(msg.arr, 0, 32)); // 游戏昵称
                players[i].name = Tool.byteArrayToString(msg.arr, 152,
                        Tool.Strlen(msg.arr, 152, 16)); // 玩家id
                players[i].coin = Tool.byteArrayTolong(msg.arr, (short) 80);// 余额
                players[i].role = msg.arr[48]; // 玩家角色标示
                players[i].index = deskInfo.msg_20_index;
                Debugs.debug("role i= " + players[0].role);
                players[i].draw = true;
                // 玩家权值
                deskInfo.mutiple[i] = Tool.byteArrayToInt(msg.arr, 218);
                Debugs.debug("20号指令 name = " + players[i].name);

            } else {
                // 理论上不可能发生
                Debugs.debug("error:20号指令没找到可用的位置提供给新来的用户!");
            }
        } else {
            // 普通 非摆牌用户
            seatIndex = Tool.seatToindex(seat, players[0].serverseat);
            players[seatIndex].nickname = Tool.byteArrayToString(msg.arr, 0,
                    Tool.Strlen(msg.arr, 0, 32)); // 游戏昵称
            players[seatIndex].name = Tool.byteArrayToString(msg.arr, 152,
                    Tool.Strlen(msg.arr, 152, 16)); // 玩家id
            players[seatIndex].coin = Tool.byteArrayTolong(msg.arr, (short) 80);// 余额
            players[seatIndex].role = msg.arr[48]; // 玩家角色标示
            players[seatIndex].index = 0;
            players[seatIndex].serverseat = seat;
            players[seatIndex].seat = seatIndex;
            Debugs.debug("role = " + players[0].role + "nickname = "
                    + players[seatIndex].nickname + "seatIndex =" + seatIndex);

            // 玩家权值
            deskInfo.mutiple[seatIndex] = Tool.byteArrayToInt(msg.arr, 218);
            Debugs.debug("mutiple[" + seatIndex + "]  = "
                    + deskInfo.mutiple[seatIndex]);
            // Resets the arrival counter, so the next run of seat-0 records starts numbering from
            // 1 again.
            deskInfo.msg_20_index = 0;

        }

        // Recomputed after every record, so curmutiple always reflects all nonzero weights
        // received so far.
        deskInfo.curmutiple = findMinMutiple(deskInfo.mutiple);
        Debugs.debug("curmutiple111 = " + deskInfo.curmutiple);
    }

    /**
     * Returns the smallest nonzero entry. The first pass seeds min with the last nonzero value and
     * the second pass lowers it, while zero entries count as empty. Example: {0, 5, 3, 0} seeds 3
     * and returns 3; {4, 0, 2, 6} seeds 6 and returns 2; all zeros return 1 so callers never get a
     * zero multiple.
     */
    public int findMinMutiple(int[] data) {
        int min = 0;
        byte len = (byte) data.length;
        byte i;
        for (i = 0; i < len; i++) {
            if (data[i] != 0) {
                min = data[i];
            }
        }

        for (i = 0; i < len; i++) {
            if (data[i] != 0) {
                if (data[i] < min) {
                    min = data[i];
                }
            }
        }
        if (min == 0) {
            min = 1;
        }

        return min;
    }

    /**
     * 4 服务器给客户端的指令 显示开始的色子点数 看谁是庄谁是闲 这边只处理庄闲的逻辑
     */
    public void DealMsg4(MsgStyle msg, CommonPlayer[] players) {
        // Server seat of the dealer; exactly the players whose serverseat equals it get isZhuang
        // set.
        byte seat = (byte) (msg.seat & 0xf); // 庄服务器分配的座位号
        byte player_num = (byte) players.length;
        byte i;
        int valueA = msg.valueA;
        int valueB = msg.valueB;
        for (i = 0; i < player_num; i++) {
            if (seat == players[i].serverseat) {
                players[i].isZhuang = true;
            } else {
                players[i].isZhuang = false;
            }
        }
        if (i == player_num) {
            Debugs.debug("error:4号指令里面没有找到庄家");
        }
        // Packs four bytes into one int for the listener: the low byte of valueA, the byte at bit
        // 16 of valueA, then the same two bytes of valueB. Example: valueA 0x00030005 and valueB
        // 0x00020004 give 5 + (3 << 8) + (4 << 16) + (2 << 24) = 0x02040305. The (byte) casts
        // sign-extend, so each part is meant for values 0 to 127.
        int sezhi = (byte) (valueA) + ((byte) (valueA >> 16) << 8) + ((byte) (valueB) << 16)
                + ((byte) (valueB >> 16) << 24);
        notification.gameBegin(sezhi);
    }

    /**
     * 5:服务器给客户端: 洗牌完成的指令
     */
    public void DealMsg5(DeskInfo deskInfo) {
    }

    /**
     * 1 服务器给客户端的指令
     */
    public void DealMsg1(MsgStyle msg, DeskInfo deskInfo, GameMap gameMap, GameWallDraw gameWall,
                         MyTimer myTimer, GameOpt gameOpt) {
        // Up to four dealt tile values; a zero slot means no tile.
        short[] card = new short[4];
        short sendCardNum = 0;
        // Runs first so that set-aside tiles leave the local hand and inHandCount is lowered
        // before new tiles are written at inHandCount + i.
        ShowKouPai(msg, deskInfo, gameMap, gameOpt);
        // A seatKou value above 12 ends the kou phase, and the rest of this block clears what
        // DealKouPai set up; values of 12 or less open another kou choice at the end of this
        // method.
        if (deskInfo.seatKou > 12) {
            byte i;
             /*
            下面这个循环的目的是把因为发的扣牌消息 造成的垂直偏移放回来
             */
            for (i = 0; i < deskInfo.players[0].inHandCount; i++) {
                deskInfo.players[0].inHandMaJiong.get(i).y = deskInfo.players[0].inHandMaJiong.get(
                        deskInfo.players[0].inHandCount - 1).y;
            }
            deskInfo.showTimer.draw = false;
            myTimer.eventType = 0;
            myTimer.stopTimer();
            deskInfo.timer_flag = false;
            deskInfo.fangqiButton.setVisible(false);
            deskInfo.mingButton.setVisible(false);
            deskInfo.kouButton.setVisible(false);
        }
        // Tile values sit in the byte at bit 16 and the low byte of each int. Example: valueA
        // 0x00120007 gives card[0] = 18 and card[1] = 7.
        card[0] = (short) ((msg.valueA >> 16) & 0xff);
        card[1] = (short) (msg.valueA & 0xff);
        card[2] = (short) ((msg.valueB >> 16) & 0xff);
        card[3] = (short) (msg.valueB & 0xff);
        Debugs.debug("DealMsg1 card[0] = " + card[0]);
        Debugs.debug("DealMsg1 card[1] = " + card[1]);
        Debugs.debug("DealMsg1 card[2] = " + card[2]);
        Debugs.debug("DealMsg1 card[3] = " + card[3]);
        // Writes each nonzero tile into the slot after the current hand, cleared of kou marks; the
        // list must already hold those slots.
        for (byte i = 0; i < 4; i++) {
            if (card[i] != 0) {
                deskInfo.players[0].inHandMaJiong.get(deskInfo.players[0].inHandCount + i).setMj(
                        card[i]);
                deskInfo.players[0].inHandMaJiong.get(deskInfo.players[0].inHandCount + i).isKou = false;
                deskInfo.players[0].inHandMaJiong.get(deskInfo.players[0].inHandCount + i).isKoued = false;
                sendCardNum++;
            }
        }

        Debugs.debug("DealMsg1 sendCardNum = " + sendCardNum);
        // When any tile arrived, every seat's count rises by 4, even if fewer than four values
        // were nonzero, and the other seats draw hidden tiles.
        if (sendCardNum != 0) {
            for (byte i = 0; i < 4; i++) {
                deskInfo.players[i].inHandCount += 4;
                deskInfo.players[i].draw = true;
            }
            notification.handoutMj();
        }

        if (deskInfo.seatKou < 13) {
            DealKouPai(msg, deskInfo, gameMap, myTimer);
        }
    }

    /**
     * Parses two tables of four (seat, value) byte pairs. arr[4] to arr[11] give how many tiles
     * each seat set aside, and arr[12] to arr[19] give a bitmask of revealed wind tiles. Set-aside
     * tiles become ShowKouPai entries stacked two per column next to the hand, the hand and its
     * meld rows shift to make room, and revealed bits swap face images on kou tiles. kou_flag,
     * indexed by local seat, then selects bubble 6 (kou) or 7 (revealed) for each seat.
     */
    private void ShowKouPai(MsgStyle msg, DeskInfo deskInfo, GameMap map, GameOpt gameOpt) {
        Debugs.debug("进入扣牌");
        byte seat;
        short xlen;
        short ming;
        byte j;
        byte[] kou_flag = new byte[4];
        for (byte i = 0; i < 4; i++) {
            // The seat comes from the low 4 bits of each pair's first byte.
            seat = Tool.seatToindex((byte) (msg.arr[i * 2 + 4] & 0xf),
                    deskInfo.players[0].serverseat);
            CommonPlayer player = deskInfo.players[seat];
            byte kouCardNum = msg.arr[i * 2 + 5];
            byte ExistKouCardNum;
            Debugs.debug("ShowKouPai seat = " + seat + " KouCardNum = "
                    + kouCardNum);
            if (kouCardNum > 0) {
                int rid;
                rid = deskInfo.mjback[seat];

                // The tile-back bitmap is loaded only to measure its width (xlen), which spaces
                // every offset below, and is then recycled.
                Bitmap imgrec = Tool.CreateBitmapById(context.getResources(), rid);
                xlen = (short) imgrec.getWidth();
                if (!imgrec.isRecycled() && imgrec != null) {
                    imgrec.recycle();
                }

                ShowKouPai mj;
                kou_flag[seat] = 1;
                switch (seat) {
                    case 0:
                        // For the local seat the tiles come from the ones the user raised (isKou),
                        // not from kouCardNum; nothing happens unless kouNum is above 0.
                        if (deskInfo.kouNum > 0) {
                            byte kouCount = 0;
                            // Holds positions of at most four raised tiles; a fifth would exceed
                            // the array.
                            byte index[] = {-1, -1, -1, -1};
                            for (j = 0; j < player.inHandCount; j++) {
                                if (player.inHandMaJiong.get(j).isKou) {
                                    index[kouCount++] = j;
                                    // Raised tiles are marked not koued and every other hand tile
                                    // is marked koued; DealKouPai skips koued tiles when it picks
                                    // tiles to raise.
                                    player.inHandMaJiong.get(j).isKoued = false;
                                } else {
                                    player.inHandMaJiong.get(j).isKoued = true;
                                }
                            }

                            for (j = 0; j < kouCount; j++) {
                                ExistKouCardNum = (byte) player.kouMaJiong.size();
                                mj = new ShowKouPai();
                                mj.setMj(player.inHandMaJiong.get(index[j]).getMj());
                                mj.swidth = 0;
                                mj.sheight = 0;
                                mj.isMingFeng = false;
                                mj.rid = rid;
                                mj.draw = true;
                                // Tiles stack in columns of two. Example: with 3 tiles already set
                                // aside, the new tile goes in column 1 (x = left + xlen - 1) and
                                // row 1 (y = top + xlen + 5 - 20).
                                mj.x = (short) (map.player0_mj_inhand_left + (ExistKouCardNum / 2) * (xlen
                                        - 1));
                                mj.y = (short) (map.player0_mj_inhand_top + xlen + 5 - (ExistKouCardNum % 2)
                                        * 20);
                                player.kouMaJiong.add(mj);
                                Debugs.debug("ShowKouPai mj_Value = " + mj.getmjValueWithStyle());
                                player.inHandMaJiong.get(index[j]).isKou = false;
                                // Value 10 marks the emptied slot; after gameOpt.Sort, the last
                                // kouCount slots are hidden and dropped from inHandCount.
                                player.inHandMaJiong.get(index[j]).setMj((short) 10);
                            }
                            gameOpt.Sort(player);
                            for (j = 1; j <= kouCount; j++) {
                                if (player.inHandMaJiong.get(player.inHandCount - j).rid != 0) {
                                    player.inHandMaJiong.get(player.inHandCount - j).rid = 0;
                                    player.inHandMaJiong.get(player.inHandCount - j).draw = false;
                                }
                            }
                            player.inHandCount -= kouCount;
                            Debugs.debug("showKouPai Player0 inHandCount = " + player.inHandCount
                                    + " kouCount = " + kouCount);

                            /*扣完牌把牌向右移动扣了几张的距离,保持整体的位置不变*/
                            for (j = 0; j < 14; j++) {
                                MaJiong mmj = player.inHandMaJiong.get(j);
                                mmj.x += (short) Math.round(kouCardNum / 2f) * (xlen + 1);
                            }

                            /*扣完牌把牌向右移动扣了几张的距离,保持整体的位置不变*/
                            for (j = 0; j < 4; j++) {
                                ShowDaoPu showDaoPu = player.optMaJiong.get(j);
                                showDaoPu.x += (short) (Math.round(kouCardNum / 2f) * (xlen + 1));
                            }
                            // Clearing kouNum keeps a repeated message from setting aside the
                            // local tiles a second time.
                            deskInfo.kouNum = 0;
                            player.kouCount = (byte) player.kouMaJiong.size();
                        }

                        break;
                    case 1:
                        // Spacing for the side seat; in mode 1 each value is scaled: dis1 3 * 5/8
                        // rounds to 2, dis2 32 * 2/3 to 21, dis3 17 * 2/3 to 11, dis4 58 * 2/3 to
                        // 39.
                        float xZoom = 5f / 8, yZoom = 2f / 3;
                        int dis1 = 3, dis2 = 32, dis3 = 17, dis4 = 58;
                        if (1 == ConstVar.CUR_MODE) {
                            dis1 = Math.round(dis1 * xZoom);
                            dis2 = Math.round(dis2 * yZoom);
                            dis3 = Math.round(dis3 * yZoom);
                            dis4 = Math.round(dis4 * yZoom);
                        }

                        for (j = 0; j < kouCardNum; j++) {
                            ExistKouCardNum = (byte) player.kouMaJiong.size();
                            mj = new ShowKouPai();
                            mj.draw = true;
                            mj.swidth = 0;
                            mj.sheight = 0;
                            mj.rid = rid;
                            mj.isMingFeng = false;
                            // Opponents' set-aside tiles are face down (value 0).
                            mj.setMj((short) 0);
                            mj.x = (short) (map.player1_mj_inhand_left - (ExistKouCardNum / 2) * dis1);
                            mj.y = (short) (map.player1_mj_inhand_top + (ExistKouCardNum / 2) * dis2 - (ExistKouCardNum % 2)
                                    * dis3);
                            player.kouMaJiong.add(mj);
                        }
                        player.inHandCount -= kouCardNum;
                        // Hand slots are placed from the layout's absolute top, pushed down dis4
                        // per pair of kou tiles, so repeated calls do not add up as the relative
                        // shifts for seats 0 and 2 do; the (byte) cast applies to size() before
                        // the division.
                        for (j = 0; j < 14; j++) {
                            player.inHandMaJiong.get(j).y = (short) (map.player1_mj_inhand_top
                                    + map.player1_mj_inhand_yheight * j + (byte) player.kouMaJiong.size() / 2
                                    * dis4);
                        }

                        /*扣完牌把牌纵向移动扣了几张的距离,保持整体的位置不变*/
                        for (j = 0; j < 4; j++) {
                            player.optMaJiong.get(j).y = (short) (map.player1_opt1_top + map.player1_opt_height * 2
                                    * j + (byte) player.kouMaJiong.size() / 2 * dis4);
                        }
                        player.kouCount = (byte) player.kouMaJiong.size();
                        break;
                    case 2:
                        for (j = 0; j < kouCardNum; j++) {
                            ExistKouCardNum = (byte) player.kouMaJiong.size();
                            mj = new ShowKouPai();
                            mj.draw = true;
                            mj.swidth = 0;
                            mj.sheight = 0;
                            mj.rid = rid;
                            mj.isMingFeng = false;
                            mj.setMj((short) 0);
                            mj.x = (short) (map.player2_mj_inhand_left - (ExistKouCardNum / 2) * (xlen
                                    - 1));
                            // Fixed offsets of 5 and 10 alternate the two rows of each column
                            // along the top.
                            mj.y = (short) (map.player2_mj_inhand_top - 5 - (ExistKouCardNum % 2) * 10);
                            player.kouMaJiong.add(mj);
                        }
                        player.inHandCount -= kouCardNum;

                        /*扣完牌把牌向左移动扣了几张的距离,保持整体的位置不变*/
                        for (j = 0; j < 14; j++) {
                            MaJiong mmj = player.inHandMaJiong.get(j);
                            // Mirrors the seat-0 shift leftward with a step of xlen + 2.
                            mmj.x -= (short) Math.round(kouCardNum / 2f) * (xlen + 2);
                        }

                        /*扣完牌把牌向左移动扣了几张的距离,保持整体的位置不变*/
                        for (j = 0; j < 4; j++) {
                            ShowDaoPu showDaoPu = player.optMaJiong.get(j);
                            showDaoPu.x -= (short) (Math.round(kouCardNum / 2f) * (xlen + 2));
                        }
                        player.kouCount = (byte) player.kouMaJiong.size();
                        break;
                    case 3:
                        xZoom = 5f / 8;
                        yZoom = 2f / 3;
                        dis1 = 2;
                        dis2 = 36;
                        dis3 = 12;
                        dis4 = 58;
                        // In mode 1: dis1 2 * 5/8 rounds to 1, dis2 36 * 2/3 to 24, dis3 12 * 2/3
                        // to 8, dis4 to 39.
                        if (1 == ConstVar.CUR_MODE) {
                            dis1 = Math.round(dis1 * xZoom);
                            dis2 = Math.round(dis2 * yZoom);
                            dis3 = Math.round(dis3 * yZoom);
                            dis4 = Math.round(dis4 * yZoom);
                        }

                        for (j = 0; j < kouCardNum; j++) {
                            ExistKouCardNum = (byte) player.kouMaJiong.size();
                            mj = new ShowKouPai();
                            mj.draw = true;
                            mj.swidth = 0;
                            mj.sheight = 0;
                            mj.rid = rid;
                            mj.isMingFeng = false;
                            mj.setMj((short) 0);
                            mj.x = (short) (map.player3_mj_inhand_left - ((ExistKouCardNum / 2) * dis1));
                            mj.y = (short) (map.player3_mj_inhand_top - (ExistKouCardNum / 2) * dis2 - (ExistKouCardNum % 2)
                                    * dis3);
                            player.kouMaJiong.add(mj);
                        }

                        player.inHandCount -= kouCardNum;
                        /*扣完牌把牌纵向移动扣了几张的距离,保持整体的位置不变*/
                        for (j = 0; j < 14; j++) {
                            player.inHandMaJiong.get(j).y = (short) (map.player3_mj_inhand_top
                                    - map.player3_mj_inhand_yheight * j - (byte) player.kouMaJiong.size() / 2 * dis4);
                        }

                        /*扣完牌把牌纵向移动扣了几张的距离,保持整体的位置不变*/
                        for (j = 0; j < 4; j++) {
                            // Unlike seat 1, each meld row also gets an extra 10 pixels per row
                            // index.
                            player.optMaJiong.get(j).y = (short) (map.player3_opt1_top - map.player3_opt_height * 2
                                    * j - j * 10 - (byte) player.kouMaJiong.size() / 2 * dis4);
                        }
                        player.kouCount = (byte) player.kouMaJiong.size();
                        break;
                    default:
                        break;
                }
            }
        }

        // Second table: which wind tiles each seat has revealed.
        for (byte i = 0; i < 4; i++) {
            seat = Tool.seatToindex((byte) (msg.arr[i * 2 + 12] & 0xf),
                    deskInfo.players[0].serverseat);
            // Only local indexes 0 to 3 are used here; other mapped values are skipped.
            if ((seat >= 0) && (seat <= 3)) {
                CommonPlayer player = deskInfo.players[seat];
                short[] mingfeng = new short[4];
                short fengNum = 0;
                byte tmp = msg.arr[i * 2 + 13];
                if (tmp > 0) {
                    // Bits 0 to 6 map to tile codes 17 to 23 in ascending order. Example: tmp 5
                    // (bits 0 and 2) yields 17 and 19. A set bit 7 makes the byte negative, so tmp
                    // > 0 fails and nothing is revealed.
                    if ((1) == (tmp & 1)) {
                        mingfeng[fengNum++] = 17;
                    }
                    if ((2) == (tmp & 2)) {
                        mingfeng[fengNum++] = 18;
                    }
                    if ((4) == (tmp & 4)) {
                        mingfeng[fengNum++] = 19;
                    }
                    if ((8) == (tmp & 8)) {
                        mingfeng[fengNum++] = 20;
                    }
                    if ((16) == (tmp & 16)) {
                        mingfeng[fengNum++] = 21;
                    }
                    if ((32) == (tmp & 32)) {
                        mingfeng[fengNum++] = 22;
                    }
                    if ((64) == (tmp & 64)) {
                        mingfeng[fengNum++] = 23;
                    }

                    Debugs.debug("ShowKouPai seat = " + seat + " mingfeng = " + tmp
                            + " fengNum = " + fengNum);
                    if (fengNum > 0) {
                        kou_flag[seat] = 2;
                        // k visits kou tiles 1, 3, 0, 2 (3 wraps to 0, others step by 2) and moves
                        // only when a tile changes face; if the tile at k is already revealed,
                        // later bits reuse k and are skipped. kouMaJiong must hold more than k
                        // entries.
                        byte k = 1;
                        for (j = 0; j < fengNum; j++) {
                            Debugs.debug("ShowKouPai MingFeng[" + j + "] = " + mingfeng[j]);
                            ming = mingfeng[j];
                            ShowKouPai mj = player.kouMaJiong.get(k);
                            if (!mj.isMingFeng) {
                                // Face image name is the seat's mjname plus (mjpre + tile code),
                                // prefixed with "s" in mode 1.
                                String name = deskInfo.mjname[seat]
                                        + Short.toString((short) (deskInfo.mjpre[seat] + ming));
                                if (1 == ConstVar.CUR_MODE)
                                    name = "s" + name;
                                int rid = Tool.getResourceId(context, name);
                                mj.swidth = 0;
                                mj.sheight = 0;
                                mj.rid = rid;
                                mj.isMingFeng = true;
                                if (3 == k)
                                    k = 0;
                                else
                                    k += 2;
                            }

                        }
                    }
                }
            }
        }

        // Because revealed seats overwrote kou_flag with 2, a seat that both set aside and
        // revealed shows only bubble 7.
        for (byte i = 0; i < 4; i++) {
            switch (kou_flag[i]) {
                case 1:
                    gameOpt.ShowQiPao(deskInfo, i, (byte) 6);
                    break;
                case 2:
                    gameOpt.ShowQiPao(deskInfo, i, (byte) 7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the local kou choice. It resets kouNum and opt_flag and hides all buttons, then reads
     * arr[0] as the number of tiles the user may set aside. When that is above 0, it shows the kou
     * and give-up buttons, plus ming when arr[1] is 1, lowers every hand tile, raises the first
     * eligible (not koued) tiles in hand order, and starts a countdown with event 40.
     */
    private void DealKouPai(MsgStyle msg, DeskInfo deskInfo, GameMap gameMap, MyTimer myTimer) {
        byte canKouCardCount;
        deskInfo.kouNum = 0;
        deskInfo.opt_flag = false;
        for (byte i = 0; i < deskInfo.buttons.size(); ++i) {
            deskInfo.buttons.get(i).setState((byte) 2);
            deskInfo.buttons.get(i).setVisible(false);
        }
        canKouCardCount = msg.arr[0];
        deskInfo.canKouCardNum = canKouCardCount;
        if (canKouCardCount > 0) {
            deskInfo.opt_flag = true;
            deskInfo.kouButton.setVisible(true);
            deskInfo.fangqiButton.setVisible(true);
            deskInfo.kouButton.setState((byte) 0);
            deskInfo.fangqiButton.setState((byte) 0);
            if (1 == msg.arr[1]) {
                deskInfo.mingButton.setVisible(true);
                deskInfo.mingButton.setState((byte) 0);
            }

            // Lowers all tiles to the base line first, so only the tiles picked below stay raised.
            for (byte i = 0; i < deskInfo.players[0].inHandCount; i++) {
                MaJiong mj = deskInfo.players[0].inHandMaJiong.get(i);
                mj.y = (short) (gameMap.player0_mj_inhand_top + 6);
                mj.isKou = false;
            }

            byte kouCardCount = 0;
            // Each pass restarts after the last raised slot. Example: canKouCardCount 2 with slot
            // 0 koued raises slots 1 and 2. With fewer eligible tiles, fewer are raised.
            for (byte j = 0; j < canKouCardCount; j++) {
                for (byte i = kouCardCount; i < deskInfo.players[0].inHandCount; i++) {
                    MaJiong mj = deskInfo.players[0].inHandMaJiong.get(i);
                    if (!mj.isKoued) {
                        mj.y = (short) (gameMap.player0_mj_inhand_top + 6 - ConstVar.MJ_UP);
                        mj.isKou = true;
                        kouCardCount = (byte) (i + 1);
                        break;
                    }
                }
            }

            // When timeoutCount is above 1 the countdown is 2 instead of 15. Event 40 marks the kou timeout.
            if (deskInfo.timeoutCount > 1) {
                deskInfo.showTimer.count = 2;
            } else {
                deskInfo.showTimer.count = 15;
            }
            deskInfo.showTimer.draw = true;
            // The countdown length is copied into the timer before it starts; eventType tells the
            // timer which timeout fired.
            myTimer.time_step = deskInfo.showTimer.count;
            myTimer.eventType = 40;
            myTimer.startTimer();
            deskInfo.timer_flag = true;
        }
        Debugs.debug("能扣" + canKouCardCount + "张牌"
                + "   deskInfo.seatKou = " + deskInfo.seatKou);
    }

    /**
     * 6 服务器给客户端的指令 服务器给出来可操作麻将的信息 此时需要客户端显示几个按钮 吃碰杠胡等
     */
    public void DealMsg6(MsgStyle msg, DeskInfo deskInfo, GameMap map) {
        boolean isZhaHu = false;
        // The upper 16 bits of valueA are a bitmask: bit 0 pass, 2 eat, 3 peng, 4 to 6 gang, 7 hu;
        // an even value marks the zhahu form of hu.
        short opt = (short) (msg.valueA >> 16);
        // Every button is shown disabled (state 2) and the loop below enables only the offered
        // ones (state 0); the next lines hide buttons outside this set.
        for (byte i = 0; i < deskInfo.buttons.size(); ++i) {
            deskInfo.buttons.get(i).setState((byte) 2);
            deskInfo.buttons.get(i).setVisible(true);
        }
        deskInfo.selectButton = -1;
        deskInfo.selectGang = -1;
        deskInfo.selectChi = -1;
        deskInfo.last_touchmj_index = -1;

        deskInfo.beginButton.setVisible(false);
        deskInfo.continueButton.setVisible(false);
        deskInfo.mingButton.setVisible(false);
        deskInfo.kouButton.setVisible(false);
        deskInfo.fangqiButton.setVisible(false);
        deskInfo.zhahuButton.setVisible(false);
        deskInfo.backButton.setVisible(false);

        // An even mask sets isZhaHu and forces bit 0 on. Example: 128 becomes 129, enabling pass
        // plus hu through the zhahu button.
        if (((opt % 2) == 0)) {
            isZhaHu = true;
            opt++;
        }
        Debugs.debug("seat = " + (msg.seat & 0xf) + "opt = " + opt + " msg.valueA = "
                + msg.valueA + " time = " + System.currentTimeMillis());
        // Options apply only when the message names the local user's seat; other seats get only
        // the countdown below.
        if ((msg.seat & 0xf) == deskInfo.players[0].serverseat) {
            /*这个消息一般是轮到本用户打牌或者本用户打牌之后服务器的反馈 按位给出可做的操作*/
            for (byte i = 0; i < 8; i++) {
                short temp = (short) (opt % 2);
                opt = (short) (opt / 2);

                if (1 == temp) {
                    switch (i) {
                        case 0: //过
                            deskInfo.opt_flag = false;
                            deskInfo.passButton.setState((byte) 0);
                            break;
                        case 2: //吃
                            deskInfo.opt_flag = true;
                            deskInfo.eatButton.setState((byte) 0);
                            break;
                        case 3: //碰
                            deskInfo.opt_flag = true;
                            deskInfo.pengButton.setState((byte) 0);
                            break;
                        case 4: //杠
                        case 5: //杠
                        case 6: //杠
                            deskInfo.opt_flag = true;
                            deskInfo.gangButton.setState((byte) 0);
                            break;
                        case 7: //胡
                            deskInfo.opt_flag = true;
                            if (isZhaHu) {
                                deskInfo.huButton.setVisible(false);
                                deskInfo.zhahuButton.setVisible(true);
                                deskInfo.zhahuButton.setState((byte) 0);
                                deskInfo.iszhahu = 1;
                            } else {
                                deskInfo.iszhahu = 1;
                                deskInfo.huButton.setState((byte) 0);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Hand plus set-aside tiles equal to 2 mod 3 means the user holds an extra tile to
            // discard. Example: 14 gives 12 % 3 == 0, so discarding is allowed; 13 gives 11, so it
            // is not.
            if ((deskInfo.players[0].inHandCount + deskInfo.players[0].kouCount - 2) % 3 == 0) {
                deskInfo.canOutmj = true;
                Debugs.debug("can outmj");
            } else {
                deskInfo.canOutmj = false;
                Debugs.debug("can't outmj");
            }
        }

        // Normally uses arr[100] as seconds, falling back to 15 when it is below 2 (negative bytes
        // included); this method does not start myTimer.
        if (deskInfo.timeoutCount > 1) {
            deskInfo.showTimer.count = 2;
        } else {
            deskInfo.showTimer.count = msg.arr[100] < 2 ? 15 : msg.arr[100];
        }
        deskInfo.showTimer.draw = true;
    }

    /**
     * 7 服务器给客户端的指令 服务器给出来杠跑 寿星等的觉拍
     */
    public void DealMsg7(MsgStyle msg, DeskInfo deskInfo) {
        // Mask values 16, 32 and 64 are the gang bits from DealMsg6; they remove one tile from
        // that seat's hand and select jp_mode 2.
        byte opt = (byte) (msg.valueA >> 16);
        if (16 == opt || 32 == opt || 64 == opt) {
            deskInfo.jp_mode = 2;
            deskInfo.players[Tool.seatToindex((byte) (msg.seat & 0xf),
                    deskInfo.players[0].serverseat)].inHandCount--;
        } else {
            deskInfo.jp_mode = 1;
        }
    }

    /**
     * 14发财:血流给所有用户显示连赖 服务器给客户端指令洗牌以后宣布连赖和翻牌的麻将   外加移除麻将墙正中间3幅麻将牌
     */
    public void DealMsg14_facai(MsgStyle msg, DeskInfo deskInfo) {
        // Wild tile in the upper 16 bits of valueB, wall tile in the lower 16 bits; the two
        // laizipi values are fixed at 21 and 22 in this variant.
        deskInfo.lianlaiNum = (byte) msg.valueA;//连赖数
        short laizi = (short) (msg.valueB >> 16); //翻出来的精牌值
        short laizipi1 = 21;
        short laizipi2 = 22;
        deskInfo.laizipi_wall.setMj((short) (msg.valueB));
        deskInfo.laizi.setMj(laizi);
        deskInfo.laizipi1.setMj(laizipi1);
        deskInfo.laizipi2.setMj(laizipi2);
        // Image names are "o" followed by the styled value plus 100. Example: a styled value of 35
        // loads "o135".
        String name = "o"
                + Short.toString((short) (deskInfo.laizi
                .getmjValueWithStyle() + 100));
        int rid = Tool.getResourceId(context, name);
        deskInfo.laizi.rid = rid;

        name = "o"
                + Short.toString((short) (deskInfo.laizipi1
                .getmjValueWithStyle() + 100));
        rid = Tool.getResourceId(context, name);
        deskInfo.laizipi1.rid = rid;
        name = "o"
                + Short.toString((short) (deskInfo.laizipi2
                .getmjValueWithStyle() + 100));
        rid = Tool.getResourceId(context, name);
        deskInfo.laizipi2.rid = rid;
        deskInfo.laiziBackground.draw = true;
        deskInfo.laizi.draw = true;
        deskInfo.laizipi1.draw = true;
        deskInfo.laizipi2.draw = true;
    }

    /**
     * 14:玩家1给所有用户显示连赖 服务器给客户端指令洗牌以后宣布连赖和翻牌的麻将   外加移除麻将墙正中间3幅麻将牌
     */
    public void DealMsg14(MsgStyle msg, DeskInfo deskInfo) {
        deskInfo.lianlaiNum = (byte) msg.valueA;//连赖数
        // Reads three little-endian shorts from arr[2] to arr[7]. Example: arr[2] = 5 and arr[3] =
        // 0 give 5.
        short laizi = (short) (msg.arr[2] | (msg.arr[3] << 8)); //翻出来的精牌值
        short laizipi1 = (short) (msg.arr[4] | (msg.arr[5] << 8));
        short laizipi2 = (short) (msg.arr[6] | (msg.arr[7] << 8));
        // This variant shows laizipi1 on the wall, while the facai variant uses the low bits of
        // valueB.
        deskInfo.laizipi_wall.setMj(laizipi1);
        deskInfo.laizi.setMj(laizi);
        deskInfo.laizipi1.setMj(laizipi1);
        deskInfo.laizipi2.setMj(laizipi2);
        String name = "o"
                + Short.toString((short) (deskInfo.laizi
                .getmjValueWithStyle() + 100));
        int rid = Tool.getResourceId(context, name);
        deskInfo.laizi.rid = rid;

        name = "o"
                + Short.toString((short) (deskInfo.laizipi1
                .getmjValueWithStyle() + 100));
        rid = Tool.getResourceId(context, name);
        deskInfo.laizipi1.rid = rid;
        name = "o"
                + Short.toString((short) (deskInfo.laizipi2
                .getmjValueWithStyle() + 100));
        rid = Tool.getResourceId(context, name);
        deskInfo.laizipi2.rid = rid;
        deskInfo.laiziBackground.draw = true;
        deskInfo.laizi.draw = true;
        deskInfo.laizipi1.draw = true;
        deskInfo.laizipi2.draw = true;
    }

    /**
     * 2 服务器给客户端的指令 服务器给客户端显示各个玩家打出来的是什么麻将牌
     */
    public void DealMsg2(MsgStyle msg, DeskInfo deskInfo) {
        // Tile value in the low 16 bits of valueB; last_outmj_index is the discarder's local
        // index.
        short card = (short) (msg.valueB);
        deskInfo.outcard.setMj(card);
        deskInfo.last_outmj_index = Tool.seatToindex(
                (byte) (msg.seat & 0xf), deskInfo.players[0].serverseat);
        Debugs.debug("处理出牌指令:牌值为 " + msg.valueB
                + " mj = " + (short) msg.valueB + "  座位号为:" + (msg.seat & 0xf));
        // Clears discard permission and options until the next message 6 grants them again.
        deskInfo.jp_mode = 1;
        deskInfo.canOutmj = false;
        deskInfo.opt_flag = false;
    }

    /**
     * 22 服务器给客户端的指令，下注的信息，同步其他用户的点子
     */
    public void DealMsg22(MsgStyle msg, DeskInfo deskInfo) {
    }

    /* 服务器给客户端的指令用户准备的指令消息,确保在游戏开始之前同步服务器的准备消息 */
    public void DealMsg23(MsgStyle msg, DeskInfo deskInfo) {
        // Marks ready only when valueB's low byte is 1, on the first slot 1 to 3 whose name
        // matches or is empty.
        String name = Tool.byteArrayToString(msg.arr, 0,
                Tool.Strlen(msg.arr, 0, 16));// 游戏名字
        byte res = (byte) msg.valueB;
        if (1 == res) {
            for (byte i = 1; i < 4; i++) {
                if ((deskInfo.players[i].name == null)
                        || (name.compareTo(deskInfo.players[i].name) == 0)) {
                    deskInfo.ready[i].draw = true;
                    break;
                }
            }
        }

    }

    /* 服务器给客户端的指令退出 */
    public void DealMsg21(MsgStyle msg, DeskInfo deskInfo) {
        // 处理退出

        String uid = Tool.byteArrayToString(msg.arr, 0,
                Tool.Strlen(msg.arr, 0, 16));
        // Searches all four slots, including the local one; clearing name frees the slot for the
        // empty-slot pass in DealMsg20.
        for (byte i = 0; i < 4; i++) {
            if ((deskInfo.players[i].name != null)
                    && (uid.compareTo(deskInfo.players[i].name) == 0)) {
                deskInfo.players[i].draw = false;
                deskInfo.players[i].name = null; // 退出了就抹杀他
                deskInfo.players[i].cut = 0;
                // Quit notice text, drawn with color -1 at size 32.
                deskInfo.tip = deskInfo.players[i].nickname + "退出了游戏";
                deskInfo.color = -1;
                deskInfo.size = 32;
                break;
            }
        }


    }

    /**
     * 9 服务器给客户端指令，本局结束的时候发的结算信息
     */
    public void DealMsg9(MsgStyle msg, ZhanJi zhanji) {
        Debugs.debug("基础分:" + (byte) msg.valueB);
        // Base score is the low byte of valueB; a low valueA byte of 0 marks a loss and negates
        // totalmoney.
        zhanji.baseScore = (byte) msg.valueB;
        zhanji.totalmoney = Tool.byteArrayTolong(msg.arr, (short) 0);
        if (((byte) msg.valueA) == 0) {
            zhanji.totalmoney = 0L - zhanji.totalmoney;
        }

        // Capped flag: any arr[8] of 1 or more.
        zhanji.isFengDing = msg.arr[8] < 1 ? false : true;
        Debugs.debug("totalmoney = " + zhanji.totalmoney + " totalmoney1 = "
                + Tool.byteArrayTolong(msg.arr, (short) 16) + " totalmoney2 = "
                + Tool.byteArrayTolongLH(msg.arr, (short) 16));

    }

    /**
     * Builds fanShu from four successive messages; fanShu[13] counts them and sets the write
     * offset (count = previous count * 4).
     */
    public void DealMsg17_facai(MsgStyle msg, ZhanJi zhanji, DeskInfo deskInfo) {
        byte count = (byte) (zhanji.fanShu[13] * 4);
        zhanji.fanShu[13]++;
        Debugs.debug("seat = " + msg.seat + "count = " + zhanji.fanShu[13]
                + "msg.valueA = " + msg.valueA + "msg.valueB = " + msg.valueB);
        if (count < 12) {
            byte i = 0;
            // Message 1 fills slots 0 to 4, splitting the low byte of valueA into two nibbles;
            // messages 2 and 3 fill count+1 to count+4, that is 5 to 8 and 9 to 12, so slots 0 to
            // 12 are contiguous. Message 4 (count 12) writes nothing.
            if (0 == count) {
                zhanji.fanShu[count + i] = (byte) ((msg.valueA >> 16) & 0xff);
                i = 1;
                zhanji.fanShu[count + i] = (byte) (msg.valueA & 0xf);
                i++;
                zhanji.fanShu[count + i] = (byte) ((msg.valueA >> 4) & 0xf);
                i++;
                zhanji.fanShu[count + i] = (byte) ((msg.valueB >> 16) & 0xff);
                i++;
                zhanji.fanShu[count + i] = (byte) (msg.valueB & 0xff);
            } else {
                i = 1;
                zhanji.fanShu[count + i] = (byte) ((msg.valueA >> 16) & 0xff);
                i = 2;
                zhanji.fanShu[count + i] = (byte) (msg.valueA & 0xff);
                i++;
                zhanji.fanShu[count + i] = (byte) ((msg.valueB >> 16) & 0xff);
                i++;
                zhanji.fanShu[count + i] = (byte) (msg.valueB & 0xff);
            }
        }
        // The fourth message finalises the record: slot 12 becomes roomtiaoshu, and deFen (arr[0])
        // and xiaoji (arr[62]) take their signs from the byte at bit 16 of valueB.
        if (4 == zhanji.fanShu[13]) {
            for (byte i = 0; i < zhanji.fanShu.length; i++) {
                Debugs.debug("fanShu[" + i + "] = " + zhanji.fanShu[i]);
            }
            zhanji.roomtiaoshu = zhanji.fanShu[12];
            zhanji.xiaoji = Tool.byteArrayTolong(msg.arr, (short) 62);
            zhanji.deFen = Tool.byteArrayTolong(msg.arr, (short) 0);
            Debugs.debug("seat = " + msg.seat + " msg.valueB = " + msg.valueB);
            if (((msg.valueB >> 16) & 0xff) == 0) {
                zhanji.deFen = 0L - zhanji.deFen;
            }

            // The seat's displayed coin changes by the signed deFen.
            deskInfo.players[Tool.seatToindex((byte) (msg.seat & 0xf),
                    deskInfo.players[0].serverseat)].coin += zhanji.deFen;

            if (zhanji.deFen > 0L) {
                zhanji.isWinner = true;
            } else {
                zhanji.xiaoji = 0L - zhanji.xiaoji;
            }

            // The low 12 bits of valueB divided by 255 give 0 to 16, which is bucketed to 16, 8,
            // 4, 2, 1 or left at 0; arr[71] equal to 1 forces 16. Example: 2040 / 255 = 8, which
            // gives 8.
            short tmpding = (short) ((msg.valueB & 0xfff) / 255);

            if (1 == msg.arr[71]) {
                tmpding = 16;
            } else if ((tmpding >= 8) && (tmpding <= 16)) {
                tmpding = 8;
            } else if ((tmpding >= 4) && (tmpding < 8)) {
                tmpding = 4;
            } else if ((tmpding > 1) && (tmpding < 4)) {
                tmpding = 2;
            } else if (1 == tmpding) {
                tmpding = 1;
            }
            zhanji.dingstyle = (byte) tmpding;
        }

    }

    /**
     * 17:服务器给客户端指令，本局结束的时候全家福的发送本家庭房间分数信息
     */
    public void DealMsg17(MsgStyle msg, ZhanJi zhanji) {
        // Low 16 bits of valueA and valueB go to result[0] and result[1]; deFen, scoreju and
        // xiaoji come from offsets 20, 45 and 62, all negated when arr[28] is 2.
        zhanji.result[0] = (short) (msg.valueA);
        zhanji.result[1] = (short) (msg.valueB);
        zhanji.deFen = Tool.byteArrayTolong(msg.arr, (short) 20);
        zhanji.scoreju = Tool.byteArrayTolong(msg.arr, (short) 45);
        zhanji.xiaoji = Tool.byteArrayTolong(msg.arr, (short) 62);
        if (2 == msg.arr[28]) {
            zhanji.xiaoji = 0L - zhanji.xiaoji;
            zhanji.deFen = 0L - zhanji.deFen;
            zhanji.scoreju = 0L - zhanji.scoreju;
        }
        // Copies arr[0] to arr[70] as unsigned values into result[2] to result[72], so result
        // needs at least 73 entries. Example: byte -1 becomes 255.
        for (byte i = 0; i < 71; i++) {
            zhanji.result[i + 2] = (short) ((msg.arr[i] + 256) % 256);
        }
    }

    /**
     * 353:服务器给客户端指令，显示用户TRUSTEESHIP 状态
     */
    public void DealMsg353(MsgStyle msg, DeskInfo deskInfo) {
        String uid = Tool.byteArrayToString(msg.arr, 0,
                Tool.Strlen(msg.arr, 0, 16));
        // State 2 clears the cut flag, states 1, 3 and 4 set it, and other states leave it
        // unchanged; only opponent slots 1 to 3 are searched.
        byte state = (byte) msg.valueA;
        for (byte i = 1; i < 4; i++) {
            if ((deskInfo.players[i].name != null)
                    && (uid.compareTo(deskInfo.players[i].name) == 0)) {
                if (2 == state) {
                    deskInfo.players[i].cut = 0;
                } else if ((1 == state) || (3 == state) || (4 == state)) {
                    deskInfo.players[i].cut = 1;
                }
                break;
            }
        }
    }

    /**
     * 91:服务器给客户端指令,修改自己的游戏币信息
     */
    public void DealMsg91(MsgStyle msg, DeskInfo deskInfo) {
        // Amount read from arr[1]; a nonzero arr[0] makes it a deduction. The balance is clamped
        // at zero. Example: coin 100 with -150 ends at 0.
        long tmpCoin = Tool.byteArrayTolong(msg.arr, (short) 1);
        if (msg.arr[0] != 0) {
            tmpCoin = 0 - tmpCoin;
        }
        deskInfo.players[0].coin += tmpCoin;
        if (deskInfo.players[0].coin < 0L) {
            deskInfo.players[0].coin = 0L;
        }
        Debugs.debug("DealMsg91 tmpCoin = " + tmpCoin +
                " deskInfo.players[0].coin = "
                + deskInfo.players[0].coin);
    }

    /**
     * 92:服务器给客户端指令,修改某个用户的游戏币信息
     */
    public void DealMsg92(MsgStyle msg, DeskInfo deskInfo) {
        long tmpCoin = Tool.byteArrayTolong(msg.arr, (short) 1);
        if (msg.arr[0] != 0) {
            tmpCoin = 0 - tmpCoin;
        }
        // Target id is up to 16 bytes at arr[9]; the loop has no break, so every opponent slot
        // with that id is adjusted and clamped at zero.
        String uid = Tool.byteArrayToString(msg.arr, 9,
                Tool.Strlen(msg.arr, 9, 16));
        Debugs.debug("DealMsg92 tmpCoin = " + tmpCoin + " uid = " + uid);
        for (byte i = 1; i < 4; i++) {
            if ((deskInfo.players[i].name != null)
                    && (uid.compareTo(deskInfo.players[i].name) == 0)) {
                Debugs.debug("DealMsg92 deskInfo.players[i].name = " + deskInfo.players[i].name
                        + " deskInfo.players[i].coin = " + deskInfo.players[i].coin);
                deskInfo.players[i].coin += tmpCoin;
                if (deskInfo.players[i].coin < 0L) {
                    deskInfo.players[i].coin = 0L;
                }
            }
        }
    }

    /**
     * Callbacks for events the UI must react to: userQuit gets the codes mapped in DealMsg16,
     * gameBegin gets the packed value from DealMsg4, and handoutMj fires after DealMsg1 places
     * dealt tiles.
     */
    public interface OnNotificationListener {
        public void userQuit(byte whattype, byte seat);

        public void gameBegin(int sezhi);

        public void handoutMj();
    }
}
