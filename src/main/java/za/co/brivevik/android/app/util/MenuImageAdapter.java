/*
 * Adapter that builds each menu cell as a RelativeLayout with a horizontally centred icon and a
 * light-gray caption on white beneath it. setThumbs and setMenuNames must provide parallel arrays
 * before use, because getCount reads the thumb array and getView indexes both arrays by position.
 * Both layout params objects are created once in the constructor and shared by every cell.
 */
package za.co.brivevik.android.app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import za.co.brivevik.android.app.R;

public class MenuImageAdapter extends BaseAdapter {

	private Context mContext;
	private Integer[] mMenuThumbIds;
	private String[] mMenuNames;
	/**
	 * Fixed 100 px size, reported through getItemSize.
	 */
	private int mItemSize = 100;
	private int mItemSpacing = 10;
	private int mImageSize;
	private LayoutParams mMenuImageParams;
	private LayoutParams mMenuNameParams;

	public MenuImageAdapter(final Context pContext,
							final int pImageSize) {
		this.mContext = pContext;
		setImageSize(pImageSize);

		this.mMenuImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.mMenuImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		this.mMenuNameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.mMenuNameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.mMenuNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	}

	public int getCount() {
		return this.mMenuThumbIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}


	public View getView(final int pPosition, 
						View pConvertView, 
						ViewGroup pParent) {
		RelativeLayout menuItem;
		if (pConvertView == null) {

			menuItem = new RelativeLayout(mContext);

		} else {  

			menuItem = (RelativeLayout)pConvertView;
			// Recycled cells are cleared because the icon and caption are rebuilt for every
			// position.
			menuItem.removeAllViews();
		}

		menuItem.setPadding(0, 0, 0, 0);

		final ImageView imageView;
		imageView = new ImageView(mContext);
		imageView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(mMenuThumbIds[pPosition]);
		// Id 3000 is the target of the caption's BELOW rule.
		imageView.setId(3000);
		imageView.setLayoutParams(this.mMenuImageParams);
		menuItem.addView(imageView);

		// The shared caption params now hold ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL and BELOW the
		// icon, so the caption sits under the icon, centred at the bottom of the cell.
		this.mMenuNameParams.addRule(RelativeLayout.BELOW, 3000);

		final TextView textView;
		textView = new TextView(mContext); 
		textView.setText(mMenuNames[pPosition]);
		textView.setLayoutParams(this.mMenuNameParams);
		textView.setTextColor(mContext.getResources().getColor(R.color.colour_light_gray));
		textView.setBackgroundColor(mContext.getResources().getColor(R.color.colour_white));
		menuItem.addView(textView);

		return menuItem;
	}


	public void setThumbs(final Integer[] pNewThumbs) {
		this.mMenuThumbIds = pNewThumbs;
	}


	public int getItemSize() {
		return this.mItemSize;
	}

	public int getItemSpacing() {
		return this.mItemSpacing;
	}


	public void setMenuNames(final String[] pNewMenuNames) {
		this.mMenuNames = pNewMenuNames;
	}

	public int getImageSize() {
		return mImageSize;
	}


	public void setImageSize(final int pImageSize) {
		this.mImageSize = pImageSize;
	}

}
