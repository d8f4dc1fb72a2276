/*
 * Holds a group of GangMaJiong entries together with a background bitmap, a position, a size and a
 * draw flag. Clear resets the first seven entries so they can be reused, and releaseShowGang
 * recycles the bitmap, releases each entry and drops the list.
 */
package com.ralroto;

import android.graphics.Bitmap;

import com.bean.GangMaJiong;

import java.util.ArrayList;
import java.util.List;

public class ShowGang {
	public Bitmap background;
	public List<GangMaJiong> gang ;
	public short  x, y;
	public short  width, height;
	public boolean draw;
	
	
	 public ShowGang() {
			// The field is always null at this point, so every new object gets an empty list with
			// capacity 7. Entries have to be added before Clear is called.
			if(gang==null) gang = new ArrayList<GangMaJiong>(7);
	 }

	public void Clear()
	{ 
		// Needs at least seven entries in gang, or get throws IndexOutOfBoundsException; after
		// releaseShowGang, gang is null.
		for (byte i = 0; i < 7; i++) {
			gang.get(i).draw = false ;
			gang.get(i).gang_type = 0 ;
            gang.get(i).setMj((short) 0) ;
		}
		draw = false ;
	}
	
	public void releaseShowGang() {
		if (background != null&&!background.isRecycled()) {
			background.recycle();
			background = null;
		}

       if(gang!=null)
       {
		byte len = (byte) gang.size();
		for (byte i = 0; i < len; i++) {
			if (gang.get(i) != null)
			{
				gang.get(i).releaseGangMaJiong();
			}
				
		}
		gang.clear();
		// Once gang is null, Clear and any other use of gang fail until a new list is assigned.
		gang = null;
       }
		
		
		
	}

}
