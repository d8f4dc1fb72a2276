/*
 * Reads table positions and sizes once, in the constructor, from dimension resources into public
 * short fields, so drawing code needs only plain field reads afterwards. The constructor stores
 * the Resources and calls dimen for each field, and the values stay fixed after that. releaseMem
 * drops only the Resources reference and leaves every field as it is. Seats 0 and 2 use single
 * width or height fields, while seats 1 and 3 use xwidth/yheight pairs, so the four seats do not
 * share one field-name pattern.
 */
package com.bean;

import android.content.Context;
import android.content.res.Resources;

import com.ralroto.R;

/**
 * 游戏桌面布局表:每个字段是一个位置或尺寸(像素),从同名的 R.dimen 读入。
 * The dimens are in px of the 1280x720 design space; a screen class with its own tile images
 * (CUR_MODE 1) supplies its own values through resource qualifiers. The discard anchors
 * outcard{n}_x/_y come from player{n}_outcard_left/_top.
 */
public class GameMap {
	/**
	 * Only dimen reads this, and dimen runs only from the constructor, so clearing it in
	 * releaseMem cannot change any field.
	 */
	private Resources res;

	/**
	 * Each field is public and mutable and is written once by the constructor. Code that assigns
	 * to a field changes it for every reader of the same GameMap instance.
	 */
	public short chat_normal_distance, chat_normal_height, chat_normal_left, chat_normal_top,
			chat_normal_width;
	public short chi_distance, chi_left, chi_top;
	public short compass_left, compass_top;
	public short laizi_distance, laizi_left, laizi_top;
	/**
	 * These are the only fields named _x/_y; every other position field uses _left/_top.
	 */
	public short outcard0_x, outcard0_y, outcard1_x, outcard1_y, outcard2_x, outcard2_y, outcard3_x,
			outcard3_y;
	public short own_tuoguan_left, own_tuoguan_top;
	/**
	 * The seat 0 block uses single-axis sizes such as player0_mj_inhand_width and
	 * player0_mj_wall_width, where seats 1 and 3 carry xwidth/yheight pairs.
	 */
	public short player0_chattoast_left, player0_chattoast_top;
	public short player0_info_left, player0_info_top;
	/**
	 * Seat 0's gang group pairs width with yheight, while seat 2's gang group pairs width with
	 * height, so the two horizontal seats differ in naming here.
	 */
	public short player0_mj_gang_left, player0_mj_gang_top, player0_mj_gang_width,
			player0_mj_gang_yheight;
	public short player0_mj_inhand_left, player0_mj_inhand_top, player0_mj_inhand_width;
	public short player0_mj_outhand_height, player0_mj_outhand_left, player0_mj_outhand_top,
			player0_mj_outhand_width;
	/**
	 * The wall is given as up, middle and down anchor pairs per seat, each its own dimen, with
	 * size fields kept per seat rather than per pair.
	 */
	public short player0_mj_wall_down_left, player0_mj_wall_down_top;
	public short player0_mj_wall_middle_left, player0_mj_wall_middle_top;
	public short player0_mj_wall_up_left, player0_mj_wall_up_top;
	public short player0_mj_wall_width;
	/**
	 * Seat 0 has no opt1_top, so player0_opt_top is its only vertical value for the opt row; seats
	 * 1 and 3 also carry opt1_top.
	 */
	public short player0_opt1_left;
	public short player0_opt_top, player0_opt_width;
	public short player0_ready_left, player0_ready_top;
	/**
	 * Seat 1 starts the gangtoast pairs. Seats 1, 2 and 3 each have one and seat 0 has none.
	 */
	public short player1_chattoast_left, player1_chattoast_top;
	public short player1_gangtoast_left, player1_gangtoast_top;
	public short player1_info_left, player1_info_top;
	/**
	 * Seat 1's gang group carries height plus an xwidth/yheight pair and matches seat 3 field for
	 * field, with only the seat number changed.
	 */
	public short player1_mj_gang_height, player1_mj_gang_left, player1_mj_gang_top,
			player1_mj_gang_xwidth, player1_mj_gang_yheight;
	public short player1_mj_inhand_left, player1_mj_inhand_top, player1_mj_inhand_xwidth,
			player1_mj_inhand_yheight;
	/**
	 * The plain width and the xwidth/yheight pair come from separate dimens, so nothing forces
	 * them to agree.
	 */
	public short player1_mj_outhand_left, player1_mj_outhand_top, player1_mj_outhand_width,
			player1_mj_outhand_xwidth, player1_mj_outhand_yheight;
	public short player1_mj_wall_down_left, player1_mj_wall_down_top;
	public short player1_mj_wall_middle_left, player1_mj_wall_middle_top;
	public short player1_mj_wall_up_left, player1_mj_wall_up_top;
	public short player1_mj_wall_xwidth, player1_mj_wall_yheight;
	public short player1_opt1_left, player1_opt1_top;
	public short player1_opt_height, player1_opt_xwidth, player1_opt_yheight;
	public short player1_ready_left, player1_ready_top;
	/**
	 * Seat 2 follows seat 0's single-width pattern for inhand, wall, outhand and opt. Its gang
	 * group, however, uses height where seat 0 uses yheight.
	 */
	public short player2_chattoast_left, player2_chattoast_top;
	public short player2_gangtoast_left, player2_gangtoast_top;
	public short player2_info_left, player2_info_top;
	public short player2_mj_gang_height, player2_mj_gang_left, player2_mj_gang_top,
			player2_mj_gang_width;
	public short player2_mj_inhand_left, player2_mj_inhand_top, player2_mj_inhand_width;
	public short player2_mj_outhand_height, player2_mj_outhand_left, player2_mj_outhand_top,
			player2_mj_outhand_width;
	public short player2_mj_wall_down_left, player2_mj_wall_down_top;
	public short player2_mj_wall_middle_left, player2_mj_wall_middle_top;
	public short player2_mj_wall_up_left, player2_mj_wall_up_top;
	public short player2_mj_wall_width;
	public short player2_opt1_left;
	public short player2_opt_top, player2_opt_width;
	public short player2_ready_left, player2_ready_top;
	/**
	 * Seat 3 has the same field set as seat 1, name for name, with only the seat number changed.
	 */
	public short player3_chattoast_left, player3_chattoast_top;
	public short player3_gangtoast_left, player3_gangtoast_top;
	public short player3_info_left, player3_info_top;
	public short player3_mj_gang_height, player3_mj_gang_left, player3_mj_gang_top,
			player3_mj_gang_xwidth, player3_mj_gang_yheight;
	public short player3_mj_inhand_left, player3_mj_inhand_top, player3_mj_inhand_xwidth,
			player3_mj_inhand_yheight;
	public short player3_mj_outhand_left, player3_mj_outhand_top, player3_mj_outhand_width,
			player3_mj_outhand_xwidth, player3_mj_outhand_yheight;
	public short player3_mj_wall_down_left, player3_mj_wall_down_top;
	public short player3_mj_wall_middle_left, player3_mj_wall_middle_top;
	public short player3_mj_wall_up_left, player3_mj_wall_up_top;
	public short player3_mj_wall_xwidth, player3_mj_wall_yheight;
	public short player3_opt1_left, player3_opt1_top;
	public short player3_opt_height, player3_opt_xwidth, player3_opt_yheight;
	public short player3_ready_left, player3_ready_top;
	/**
	 * The three numbered chi slots each get their own frame and content anchors. Only the
	 * unnumbered show_chi_ fields hold sizes or spacing, so no slot has a size field of its own.
	 */
	public short show_chi1_frame_left, show_chi1_frame_top;
	public short show_chi1_left, show_chi1_top;
	public short show_chi2_frame_left, show_chi2_frame_top;
	public short show_chi2_left, show_chi2_top;
	public short show_chi3_frame_left, show_chi3_frame_top;
	public short show_chi3_left, show_chi3_top;
	public short show_chi_distance;
	public short show_chi_frame_height, show_chi_frame_width;
	public short show_chi_width;
	/**
	 * The gang display has a single slot, unlike chi's three numbered slots, and its frame is
	 * given as left, top, width and height.
	 */
	public short show_gang_distance;
	public short show_gang_frame_height, show_gang_frame_left, show_gang_frame_top,
			show_gang_frame_width;
	public short show_gang_left, show_gang_top, show_gang_width;
	public short show_num_left, show_num_top;
	public short show_time_left, show_time_top;
	public short window_closeButoon_height, window_closeButoon_left, window_closeButoon_top,
			window_closeButoon_width;
	/**
	 * window_open, window_closeButoon and show_gang_frame each give a full left, top, width and
	 * height rectangle, whereas many other groups carry only a left/top pair.
	 */
	public short window_open_height, window_open_left, window_open_top, window_open_width;

	/**
	 * Values come from the context's Resources, so the qualifiers of its configuration at
	 * construction time decide them. A later configuration change does not update an existing
	 * GameMap; build a new one to pick up new values.
	 */
	public GameMap(Context thecontext) {
		// This must run before any dimen call because dimen reads res; moving it lower would throw
		// NullPointerException on the first lookup.
		res = thecontext.getResources();
		// Each line copies one resource into one field. No value is computed from another, so the
		// order of these lines carries no dependency.
		chat_normal_distance = dimen(R.dimen.chat_normal_distance);
		chat_normal_height = dimen(R.dimen.chat_normal_height);
		chat_normal_left = dimen(R.dimen.chat_normal_left);
		chat_normal_top = dimen(R.dimen.chat_normal_top);
		chat_normal_width = dimen(R.dimen.chat_normal_width);
		chi_distance = dimen(R.dimen.chi_distance);
		chi_left = dimen(R.dimen.chi_left);
		chi_top = dimen(R.dimen.chi_top);
		compass_left = dimen(R.dimen.compass_left);
		compass_top = dimen(R.dimen.compass_top);
		laizi_distance = dimen(R.dimen.laizi_distance);
		laizi_left = dimen(R.dimen.laizi_left);
		laizi_top = dimen(R.dimen.laizi_top);
		// A search for R.dimen.outcard0_x finds nothing. These eight lines are the only ones where
		// the field name and the resource name differ.
		outcard0_x = dimen(R.dimen.player0_outcard_left);
		outcard0_y = dimen(R.dimen.player0_outcard_top);
		outcard1_x = dimen(R.dimen.player1_outcard_left);
		outcard1_y = dimen(R.dimen.player1_outcard_top);
		outcard2_x = dimen(R.dimen.player2_outcard_left);
		outcard2_y = dimen(R.dimen.player2_outcard_top);
		outcard3_x = dimen(R.dimen.player3_outcard_left);
		outcard3_y = dimen(R.dimen.player3_outcard_top);
		own_tuoguan_left = dimen(R.dimen.own_tuoguan_left);
		own_tuoguan_top = dimen(R.dimen.own_tuoguan_top);
		// Fields are filled in the same alphabetical order as their declarations, seat by seat, so
		// the two lists can be compared line by line when a field is added or removed.
		player0_chattoast_left = dimen(R.dimen.player0_chattoast_left);
		player0_chattoast_top = dimen(R.dimen.player0_chattoast_top);
		player0_info_left = dimen(R.dimen.player0_info_left);
		player0_info_top = dimen(R.dimen.player0_info_top);
		player0_mj_gang_left = dimen(R.dimen.player0_mj_gang_left);
		player0_mj_gang_top = dimen(R.dimen.player0_mj_gang_top);
		player0_mj_gang_width = dimen(R.dimen.player0_mj_gang_width);
		player0_mj_gang_yheight = dimen(R.dimen.player0_mj_gang_yheight);
		player0_mj_inhand_left = dimen(R.dimen.player0_mj_inhand_left);
		player0_mj_inhand_top = dimen(R.dimen.player0_mj_inhand_top);
		player0_mj_inhand_width = dimen(R.dimen.player0_mj_inhand_width);
		player0_mj_outhand_height = dimen(R.dimen.player0_mj_outhand_height);
		player0_mj_outhand_left = dimen(R.dimen.player0_mj_outhand_left);
		player0_mj_outhand_top = dimen(R.dimen.player0_mj_outhand_top);
		player0_mj_outhand_width = dimen(R.dimen.player0_mj_outhand_width);
		player0_mj_wall_down_left = dimen(R.dimen.player0_mj_wall_down_left);
		player0_mj_wall_down_top = dimen(R.dimen.player0_mj_wall_down_top);
		player0_mj_wall_middle_left = dimen(R.dimen.player0_mj_wall_middle_left);
		player0_mj_wall_middle_top = dimen(R.dimen.player0_mj_wall_middle_top);
		player0_mj_wall_up_left = dimen(R.dimen.player0_mj_wall_up_left);
		player0_mj_wall_up_top = dimen(R.dimen.player0_mj_wall_up_top);
		player0_mj_wall_width = dimen(R.dimen.player0_mj_wall_width);
		player0_opt1_left = dimen(R.dimen.player0_opt1_left);
		player0_opt_top = dimen(R.dimen.player0_opt_top);
		player0_opt_width = dimen(R.dimen.player0_opt_width);
		player0_ready_left = dimen(R.dimen.player0_ready_left);
		player0_ready_top = dimen(R.dimen.player0_ready_top);
		player1_chattoast_left = dimen(R.dimen.player1_chattoast_left);
		player1_chattoast_top = dimen(R.dimen.player1_chattoast_top);
		player1_gangtoast_left = dimen(R.dimen.player1_gangtoast_left);
		player1_gangtoast_top = dimen(R.dimen.player1_gangtoast_top);
		player1_info_left = dimen(R.dimen.player1_info_left);
		player1_info_top = dimen(R.dimen.player1_info_top);
		player1_mj_gang_height = dimen(R.dimen.player1_mj_gang_height);
		player1_mj_gang_left = dimen(R.dimen.player1_mj_gang_left);
		player1_mj_gang_top = dimen(R.dimen.player1_mj_gang_top);
		// xwidth, yheight and height are three separate lookups; changing one dimen moves nothing
		// else.
		player1_mj_gang_xwidth = dimen(R.dimen.player1_mj_gang_xwidth);
		player1_mj_gang_yheight = dimen(R.dimen.player1_mj_gang_yheight);
		player1_mj_inhand_left = dimen(R.dimen.player1_mj_inhand_left);
		player1_mj_inhand_top = dimen(R.dimen.player1_mj_inhand_top);
		player1_mj_inhand_xwidth = dimen(R.dimen.player1_mj_inhand_xwidth);
		player1_mj_inhand_yheight = dimen(R.dimen.player1_mj_inhand_yheight);
		player1_mj_outhand_left = dimen(R.dimen.player1_mj_outhand_left);
		player1_mj_outhand_top = dimen(R.dimen.player1_mj_outhand_top);
		player1_mj_outhand_width = dimen(R.dimen.player1_mj_outhand_width);
		player1_mj_outhand_xwidth = dimen(R.dimen.player1_mj_outhand_xwidth);
		player1_mj_outhand_yheight = dimen(R.dimen.player1_mj_outhand_yheight);
		player1_mj_wall_down_left = dimen(R.dimen.player1_mj_wall_down_left);
		player1_mj_wall_down_top = dimen(R.dimen.player1_mj_wall_down_top);
		player1_mj_wall_middle_left = dimen(R.dimen.player1_mj_wall_middle_left);
		player1_mj_wall_middle_top = dimen(R.dimen.player1_mj_wall_middle_top);
		player1_mj_wall_up_left = dimen(R.dimen.player1_mj_wall_up_left);
		player1_mj_wall_up_top = dimen(R.dimen.player1_mj_wall_up_top);
		player1_mj_wall_xwidth = dimen(R.dimen.player1_mj_wall_xwidth);
		player1_mj_wall_yheight = dimen(R.dimen.player1_mj_wall_yheight);
		player1_opt1_left = dimen(R.dimen.player1_opt1_left);
		player1_opt1_top = dimen(R.dimen.player1_opt1_top);
		player1_opt_height = dimen(R.dimen.player1_opt_height);
		player1_opt_xwidth = dimen(R.dimen.player1_opt_xwidth);
		player1_opt_yheight = dimen(R.dimen.player1_opt_yheight);
		player1_ready_left = dimen(R.dimen.player1_ready_left);
		player1_ready_top = dimen(R.dimen.player1_ready_top);
		player2_chattoast_left = dimen(R.dimen.player2_chattoast_left);
		player2_chattoast_top = dimen(R.dimen.player2_chattoast_top);
		player2_gangtoast_left = dimen(R.dimen.player2_gangtoast_left);
		player2_gangtoast_top = dimen(R.dimen.player2_gangtoast_top);
		player2_info_left = dimen(R.dimen.player2_info_left);
		player2_info_top = dimen(R.dimen.player2_info_top);
		player2_mj_gang_height = dimen(R.dimen.player2_mj_gang_height);
		player2_mj_gang_left = dimen(R.dimen.player2_mj_gang_left);
		player2_mj_gang_top = dimen(R.dimen.player2_mj_gang_top);
		player2_mj_gang_width = dimen(R.dimen.player2_mj_gang_width);
		player2_mj_inhand_left = dimen(R.dimen.player2_mj_inhand_left);
		player2_mj_inhand_top = dimen(R.dimen.player2_mj_inhand_top);
		player2_mj_inhand_width = dimen(R.dimen.player2_mj_inhand_width);
		player2_mj_outhand_height = dimen(R.dimen.player2_mj_outhand_height);
		player2_mj_outhand_left = dimen(R.dimen.player2_mj_outhand_left);
		player2_mj_outhand_top = dimen(R.dimen.player2_mj_outhand_top);
		player2_mj_outhand_width = dimen(R.dimen.player2_mj_outhand_width);
		player2_mj_wall_down_left = dimen(R.dimen.player2_mj_wall_down_left);
		player2_mj_wall_down_top = dimen(R.dimen.player2_mj_wall_down_top);
		player2_mj_wall_middle_left = dimen(R.dimen.player2_mj_wall_middle_left);
		player2_mj_wall_middle_top = dimen(R.dimen.player2_mj_wall_middle_top);
		player2_mj_wall_up_left = dimen(R.dimen.player2_mj_wall_up_left);
		player2_mj_wall_up_top = dimen(R.dimen.player2_mj_wall_up_top);
		player2_mj_wall_width = dimen(R.dimen.player2_mj_wall_width);
		player2_opt1_left = dimen(R.dimen.player2_opt1_left);
		player2_opt_top = dimen(R.dimen.player2_opt_top);
		player2_opt_width = dimen(R.dimen.player2_opt_width);
		player2_ready_left = dimen(R.dimen.player2_ready_left);
		player2_ready_top = dimen(R.dimen.player2_ready_top);
		player3_chattoast_left = dimen(R.dimen.player3_chattoast_left);
		player3_chattoast_top = dimen(R.dimen.player3_chattoast_top);
		player3_gangtoast_left = dimen(R.dimen.player3_gangtoast_left);
		player3_gangtoast_top = dimen(R.dimen.player3_gangtoast_top);
		player3_info_left = dimen(R.dimen.player3_info_left);
		player3_info_top = dimen(R.dimen.player3_info_top);
		player3_mj_gang_height = dimen(R.dimen.player3_mj_gang_height);
		player3_mj_gang_left = dimen(R.dimen.player3_mj_gang_left);
		player3_mj_gang_top = dimen(R.dimen.player3_mj_gang_top);
		player3_mj_gang_xwidth = dimen(R.dimen.player3_mj_gang_xwidth);
		player3_mj_gang_yheight = dimen(R.dimen.player3_mj_gang_yheight);
		player3_mj_inhand_left = dimen(R.dimen.player3_mj_inhand_left);
		player3_mj_inhand_top = dimen(R.dimen.player3_mj_inhand_top);
		player3_mj_inhand_xwidth = dimen(R.dimen.player3_mj_inhand_xwidth);
		player3_mj_inhand_yheight = dimen(R.dimen.player3_mj_inhand_yheight);
		player3_mj_outhand_left = dimen(R.dimen.player3_mj_outhand_left);
		player3_mj_outhand_top = dimen(R.dimen.player3_mj_outhand_top);
		player3_mj_outhand_width = dimen(R.dimen.player3_mj_outhand_width);
		player3_mj_outhand_xwidth = dimen(R.dimen.player3_mj_outhand_xwidth);
		player3_mj_outhand_yheight = dimen(R.dimen.player3_mj_outhand_yheight);
		player3_mj_wall_down_left = dimen(R.dimen.player3_mj_wall_down_left);
		player3_mj_wall_down_top = dimen(R.dimen.player3_mj_wall_down_top);
		player3_mj_wall_middle_left = dimen(R.dimen.player3_mj_wall_middle_left);
		player3_mj_wall_middle_top = dimen(R.dimen.player3_mj_wall_middle_top);
		player3_mj_wall_up_left = dimen(R.dimen.player3_mj_wall_up_left);
		player3_mj_wall_up_top = dimen(R.dimen.player3_mj_wall_up_top);
		player3_mj_wall_xwidth = dimen(R.dimen.player3_mj_wall_xwidth);
		player3_mj_wall_yheight = dimen(R.dimen.player3_mj_wall_yheight);
		player3_opt1_left = dimen(R.dimen.player3_opt1_left);
		player3_opt1_top = dimen(R.dimen.player3_opt1_top);
		player3_opt_height = dimen(R.dimen.player3_opt_height);
		player3_opt_xwidth = dimen(R.dimen.player3_opt_xwidth);
		player3_opt_yheight = dimen(R.dimen.player3_opt_yheight);
		player3_ready_left = dimen(R.dimen.player3_ready_left);
		player3_ready_top = dimen(R.dimen.player3_ready_top);
		show_chi1_frame_left = dimen(R.dimen.show_chi1_frame_left);
		show_chi1_frame_top = dimen(R.dimen.show_chi1_frame_top);
		show_chi1_left = dimen(R.dimen.show_chi1_left);
		show_chi1_top = dimen(R.dimen.show_chi1_top);
		show_chi2_frame_left = dimen(R.dimen.show_chi2_frame_left);
		show_chi2_frame_top = dimen(R.dimen.show_chi2_frame_top);
		show_chi2_left = dimen(R.dimen.show_chi2_left);
		show_chi2_top = dimen(R.dimen.show_chi2_top);
		show_chi3_frame_left = dimen(R.dimen.show_chi3_frame_left);
		show_chi3_frame_top = dimen(R.dimen.show_chi3_frame_top);
		show_chi3_left = dimen(R.dimen.show_chi3_left);
		show_chi3_top = dimen(R.dimen.show_chi3_top);
		show_chi_distance = dimen(R.dimen.show_chi_distance);
		show_chi_frame_height = dimen(R.dimen.show_chi_frame_height);
		show_chi_frame_width = dimen(R.dimen.show_chi_frame_width);
		show_chi_width = dimen(R.dimen.show_chi_width);
		show_gang_distance = dimen(R.dimen.show_gang_distance);
		show_gang_frame_height = dimen(R.dimen.show_gang_frame_height);
		show_gang_frame_left = dimen(R.dimen.show_gang_frame_left);
		show_gang_frame_top = dimen(R.dimen.show_gang_frame_top);
		show_gang_frame_width = dimen(R.dimen.show_gang_frame_width);
		show_gang_left = dimen(R.dimen.show_gang_left);
		show_gang_top = dimen(R.dimen.show_gang_top);
		show_gang_width = dimen(R.dimen.show_gang_width);
		show_num_left = dimen(R.dimen.show_num_left);
		show_num_top = dimen(R.dimen.show_num_top);
		show_time_left = dimen(R.dimen.show_time_left);
		show_time_top = dimen(R.dimen.show_time_top);
		// Both sides of this line depend on the closeButoon spelling, so a rename must change the
		// field and the dimen resource together.
		window_closeButoon_height = dimen(R.dimen.window_closeButoon_height);
		window_closeButoon_left = dimen(R.dimen.window_closeButoon_left);
		window_closeButoon_top = dimen(R.dimen.window_closeButoon_top);
		window_closeButoon_width = dimen(R.dimen.window_closeButoon_width);
		window_open_height = dimen(R.dimen.window_open_height);
		window_open_left = dimen(R.dimen.window_open_left);
		window_open_top = dimen(R.dimen.window_open_top);
		// Nothing after this point reads res, yet it stays set until releaseMem is called.
		window_open_width = dimen(R.dimen.window_open_width);
	}

	/**
	 * 读取一个尺寸资源,取整为像素
	 */
	private short dimen(int id) {
		// getDimensionPixelSize converts the dimen to pixels, rounds the result and keeps any
		// non-zero value at one pixel or more: 12.6px becomes 13, and 0.3px becomes 1. A 10dp
		// value at density 2.0 gives 20. The short cast keeps only the low 16 bits, so a value
		// above 32767 wraps, and 40000 becomes -25536.
		return (short) res.getDimensionPixelSize(id);
	}

	/**
	 * 释放
	 */
	public void releaseMem() {
		// Only the Resources reference is dropped; every layout field keeps its value, so the
		// object can still be read after this call.
		res = null;
	}
}
