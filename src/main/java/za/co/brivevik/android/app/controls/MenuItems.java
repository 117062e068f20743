package za.co.brivevik.android.app.controls;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Menu entry that opens either a fragment or an activity. Each constructor sets only one of them,
 * and the other stays null.
 */
public class MenuItems {
	protected Fragment mFrag;
	protected Activity mAct;
	protected String mName;
	protected int mImageResource;
	protected Bundle mBun;
	protected boolean empty;
	
	public MenuItems(){
		mFrag = null;
		mName = null;
		// Marks a placeholder: -1 for the image id and no target. isEmpty() is true only for items
		// built here.
		mImageResource = -1;
		mBun = null;
		empty = true;
	}
	
	/**
	 * Creates a menu item.
	 * 
	 * @param frag Fragment to display.
	 * @param name Text to display.
	 * @param imageResId Image to display.
	 * @param bun Data passed to fragment.
	 */
	public MenuItems(Fragment frag, String name, int imageResId, Bundle bun){
		mFrag = frag;
		mName = name;
		mImageResource = imageResId;
		mBun = bun;
		empty = false;
	}
	
	public MenuItems(Activity act, String name, int imageResId, Bundle bun){
		mAct = act;
		mName = name;
		mImageResource = imageResId;
		mBun = bun;
		empty = false;
	}
	
	public Activity getActivity(){
		return mAct;
	}
	public Fragment getFragment(){
		return mFrag;
	}
	
	public String getName(){
		return mName;
	}
	
	/**
	 * Gets the resource Id for the icon for this item.
	 * 
	 * @return Icon resource id.
	 */
	public int getImageResId(){
		return mImageResource;
	}
	
	/**
	 * Gets data for fragment.
	 * @return The bundle.
	 */
	public Bundle getBundle(){
		return mBun;
	}
	
	public boolean isEmpty(){
		return empty;
	}
	
}
