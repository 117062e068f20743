/*
 * Builds a new PopupWindow on each show, holding a vertical column of rows. Each row is a
 * LinearLayout whose weight sum equals the per-line count, so every item cell gets an equal width.
 * The items, the hide-on-select flag and the per-line counts must be set before show, and
 * setMenuItems refuses while the popup is visible. A tap on a cell optionally hides the popup and
 * then calls the listener with that item; hide drops the popup, so the next show builds a fresh
 * one.
 */
package za.co.brivevik.android.app.dto.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The old screens' popup menu, opened by the hardware MENU key: a grid of icon-and-caption items
 * at the bottom of the screen, a set number per line in each orientation. A tap hands the item to
 * the listener.
 */
public class CustomMenu {

	public interface OnMenuItemSelectedListener {
		void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	private final Context mContext;
	private final OnMenuItemSelectedListener mListener;
	private ArrayList<CustomMenuItem> mMenuItems = new ArrayList<CustomMenuItem>();
	/**
	 * Null while hidden: show creates it, hide clears it, and isShowing reads both states.
	 */
	private PopupWindow mPopupWindow;
	private boolean mHideOnSelect = true;
	/**
	 * Cells per row in each orientation. Both must be above zero, because show takes the item
	 * index modulo the count and a zero would throw ArithmeticException.
	 */
	private int mItemsPerLineInPortraitOrientation = 3;
	private int mItemsPerLineInLandscapeOrientation = 6;

	/**
	 * The grid is built in code, so pLayoutInflater is not needed.
	 */
	public CustomMenu(Context pContext, OnMenuItemSelectedListener pListener, LayoutInflater pLayoutInflater) {
		mContext = pContext;
		mListener = pListener;
	}

	public void setHideOnSelect(boolean pHideOnSelect) {
		mHideOnSelect = pHideOnSelect;
	}

	public void setItemsPerLineInPortraitOrientation(int pItems) {
		mItemsPerLineInPortraitOrientation = pItems;
	}

	public void setItemsPerLineInLandscapeOrientation(int pItems) {
		mItemsPerLineInLandscapeOrientation = pItems;
	}

	/**
	 * The items can't change while the menu shows.
	 */
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> pItems) throws Exception {
		if (isShowing()) {
			throw new Exception("Menu list may not be modified while menu is displayed.");
		}
		mMenuItems = pItems;
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	public synchronized void hide() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Shows the items at the bottom of the window that holds pAnchor.
	 */
	public synchronized void show(View pAnchor) {
		// Nothing happens while the menu is already shown or has no items, so a second show does
		// not stack popups.
		if (isShowing() || mMenuItems == null || mMenuItems.isEmpty()) {
			return;
		}
		int vPerLine = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? mItemsPerLineInLandscapeOrientation : mItemsPerLineInPortraitOrientation;
		LinearLayout vGrid = new LinearLayout(mContext);
		vGrid.setOrientation(LinearLayout.VERTICAL);
		vGrid.setBackgroundColor(0xEE333333);
		LinearLayout vLine = null;
		for (int i = 0; i < mMenuItems.size(); i++) {
			// A new row starts at every multiple of the count. With 7 items and 3 per line, the
			// rows hold 3, 3 and 1, and the last cell is one third wide because the weight sum
			// stays 3.
			if (i % vPerLine == 0) {
				vLine = new LinearLayout(mContext);
				vLine.setWeightSum(vPerLine);
				vGrid.addView(vLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			vLine.addView(itemView(mMenuItems.get(i)), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mPopupWindow = new PopupWindow(vGrid, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(pAnchor, Gravity.BOTTOM, 0, 0);
	}

	private View itemView(final CustomMenuItem pItem) {
		LinearLayout vItem = new LinearLayout(mContext);
		vItem.setOrientation(LinearLayout.VERTICAL);
		vItem.setGravity(Gravity.CENTER_HORIZONTAL);
		vItem.setId(pItem.getId());
		ImageView vIcon = new ImageView(mContext);
		// An image id of 0 leaves the icon empty instead of loading a resource.
		if (pItem.getImageResourceId() != 0) {
			vIcon.setImageResource(pItem.getImageResourceId());
		}
		vItem.addView(vIcon);
		TextView vCaption = new TextView(mContext);
		vCaption.setText(pItem.getCaption());
		vCaption.setGravity(Gravity.CENTER_HORIZONTAL);
		vCaption.setTextColor(0xFFFFFFFF);
		vItem.addView(vCaption);
		vItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding comes before the listener, so a listener that calls show again is not
				// stopped by the isShowing guard.
				if (mHideOnSelect) {
					hide();
				}
				mListener.MenuItemSelectedEvent(pItem);
			}
		});
		return vItem;
	}
}
