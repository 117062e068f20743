/*
 * Grid adapter that builds each main-menu cell as a RelativeLayout holding an icon, a caption and
 * thin divider lines. The constructor fixes the sizes, picks a margin from the app's screen-size
 * value and builds shared layout params. setThumbs and setMenuNames must supply parallel arrays
 * before the grid asks for views, because getCount reads the thumb array and getView indexes both
 * arrays by position. With setMenuSelected(true), every cell uses a selected style in which the
 * cell at setSelectedMenu's index turns red with white icons. Otherwise cells are drawn as a
 * three-column grid whose lines depend on the cell's row and column.
 */
package za.co.brivevik.android.app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;

public class MainMenuImageAdapter extends BaseAdapter {

	private Context mContext;
	private Integer[] mMenuThumbIds;
	private String[] mMenuNames;
	private int mItemSpacing = 10;
	private boolean mMenuSelected;
	private int mSelectedMainMenuItem;
	private LayoutParams mMenuNameParams;
	private LayoutParams mMenuImageParams;
	private LayoutParams mLayoutParamsBottomLineRight;
	private LayoutParams mRelativeLayoutParams;
	private int mImageSize;
	/**
	 * Default of 30 px, overwritten in the constructor. It keeps divider lines back from the
	 * grid's outer edges.
	 */
	private int mMarginSize = 30;
	private int mColourWhite;
	private int mColourGray;
	private int mColourDarkGray;
	private int mColourRed;
	private int mContainerWidth;
	private int mContainerHeight;

	public MainMenuImageAdapter(final Context pContext, 
								final int pImageSize, 
								final int pContainerWidth,
								final int pContainerHeight,
								final boolean pRotated) {
		this.mContext = pContext;
		setImageSize(pImageSize);
		setContainerWidth(pContainerWidth);
		setContainerHeight(pContainerHeight);

		// The margin follows the value from getScreenSize: 120 gives 10, 160 gives 20, and any
		// other value gives 30. It must be set before mLayoutParamsBottomLineRight below copies it
		// into its margins.
		if (MyBrivevikApplication.getInstance().getScreenSize(this.mContext) == 120) {
			this.mMarginSize = 10;
		}
		else if (MyBrivevikApplication.getInstance().getScreenSize(this.mContext) == 160) {
			this.mMarginSize = 20;
		}
		else if (MyBrivevikApplication.getInstance().getScreenSize(this.mContext) == 240) {
			this.mMarginSize = 30;
		}
		else if (MyBrivevikApplication.getInstance().getScreenSize(this.mContext) == 320) {
			this.mMarginSize = 30;
		}
		else if (MyBrivevikApplication.getInstance().getScreenSize(this.mContext) == 480) {
			this.mMarginSize = 30;
		}
		else {
			this.mMarginSize = 30;
		}

		// These params objects are built once and shared by every cell this adapter makes, so a
		// rule added to one applies to all later cells.
		this.mMenuNameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.mMenuNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		this.mMenuImageParams = new LayoutParams(getImageSize(), getImageSize());
		this.mMenuImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		//  Bottom line with a right margin
		this.mLayoutParamsBottomLineRight = new LayoutParams(LayoutParams.MATCH_PARENT, 5);
		// Used only for a third-column cell outside the last row in unselected mode, keeping its 5
		// px line clear of the grid's right edge.
		this.mLayoutParamsBottomLineRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.mLayoutParamsBottomLineRight.setMargins(0, 0, mMarginSize, 0);

		this.mRelativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.mRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.mRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Colours are resolved once here, so getView does not look them up for every cell.
		this.mColourWhite = this.mContext.getResources().getColor(R.color.colour_white);
		this.mColourGray = this.mContext.getResources().getColor(R.color.colour_light_gray);
		this.mColourDarkGray = this.mContext.getResources().getColor(R.color.colour_medium_gray);
		this.mColourRed = this.mContext.getResources().getColor(R.color.colour_red);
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
						final ViewGroup pParent) {
		
		RelativeLayout menuItem;

		// A recycled cell is emptied because every child is recreated below. Without this, icons
		// and lines from its previous position would stack up.
		if (pConvertView == null) {
			menuItem = new RelativeLayout(this.mContext);

		} else {  
			menuItem = (RelativeLayout)pConvertView;
			menuItem.removeAllViews();
		}

		AbsListView.LayoutParams params;
		// Each cell is forced to the container size passed to the constructor.
		params = new AbsListView.LayoutParams(getContainerWidth(), getContainerHeight());

		int padding = 8;

		menuItem.setLayoutParams(params);

		final ImageView imageView;
		imageView = new ImageView(this.mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setImageResource(this.mMenuThumbIds[pPosition]);
		// The fixed id 2000 lets the caption's BELOW rule refer to the icon. Ids only need to be
		// unique within one cell.
		imageView.setId(2000);

		imageView.setLayoutParams(this.mMenuImageParams);
		menuItem.addView(imageView);

		final TextView textView;
		this.mMenuNameParams.addRule(RelativeLayout.BELOW, imageView.getId());
		textView = new TextView(this.mContext, null, R.style.RegularTextWhite25); 
		textView.setText(this.mMenuNames[pPosition]);
		textView.setLayoutParams(this.mMenuNameParams);

		// Selected mode: every cell gets a 2 px full-height right line and a 3 px bottom line, and
		// only the chosen index is highlighted.
		if (this.mMenuSelected) {

			final LayoutParams layoutParamsRight;
			layoutParamsRight = new LayoutParams(2, LayoutParams.FILL_PARENT);
			layoutParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			final LayoutParams paramsBottomLine;
			paramsBottomLine = new LayoutParams(LayoutParams.MATCH_PARENT, 3);
			paramsBottomLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// The highlighted cell gets a red background and a white caption. For the five known
			// captions it also gets a white icon; any other caption keeps its thumb from
			// mMenuThumbIds.
			if(pPosition == this.mSelectedMainMenuItem) {

				menuItem.setBackgroundColor(this.mColourRed);
				textView.setBackgroundColor(this.mColourRed);
				textView.setTextColor(this.mColourWhite);

				paramsBottomLine.setMargins(0,0,0,0);

				if ("Account details".equals(this.mMenuNames[pPosition])) {

					imageView.setImageResource(R.drawable.icon_white_my_billing);
				}
				else if ("Balances".equals(this.mMenuNames[pPosition])) {

					imageView.setImageResource(R.drawable.icon_white_call_center);
				}
				else if ("Transactions".equals(this.mMenuNames[pPosition])) {

					imageView.setImageResource(R.drawable.icon_white_notifications);
				}
				else if ("Services".equals(this.mMenuNames[pPosition])) {

					imageView.setImageResource(R.drawable.icon_white_parental_control);
				}
				else if ("Logout".equals(this.mMenuNames[pPosition])) {

					imageView.setImageResource(R.drawable.icon_white_search);
				}
			}	
			else {

				menuItem.setBackgroundColor(Color.TRANSPARENT);
				textView.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(this.mColourDarkGray);
				
				// Cells that are not highlighted inset their bottom line on the left by
				// mMarginSize.
				paramsBottomLine.setMargins(this.mMarginSize,0,0,0);


				if ("Account details".equals(this.mMenuNames[pPosition])) {

					imageView.setImageResource(R.drawable.icon_black_my_billing);
				}
				else if ("Balances".equals(this.mMenuNames[pPosition])) {

					imageView.setImageResource(R.drawable.icon_black_call_center);
				}
				else if ("Transactions".equals(this.mMenuNames[pPosition])) {

					imageView.setImageResource(R.drawable.icon_black_notifications);
				}
				else if ("Services".equals(this.mMenuNames[pPosition])) {

					imageView.setImageResource(R.drawable.icon_black_parental_control);
				}
				else if ("Logout".equals(this.mMenuNames[pPosition])) {

					imageView.setImageResource(R.drawable.icon_black_search);
				}
			}

			View lineRight = new View(this.mContext);
			lineRight.setLayoutParams(layoutParamsRight);
			lineRight.setBackgroundResource(R.color.colour_gray_line);
			menuItem.addView(lineRight);

			View lineBottom = new View(this.mContext);
			lineBottom.setLayoutParams(paramsBottomLine);

			final Drawable lineDrawable;
			lineDrawable = this.mContext.getResources().getDrawable(R.drawable.line_gray_ca);
			lineBottom.setBackgroundDrawable(lineDrawable);
			menuItem.addView(lineBottom);
		}
		else {

			// Unselected mode draws a three-column grid. The column comes from (pPosition + 1) %
			// 3, and the last row is any position greater than mMenuNames.length - 3.
			textView.setTextColor(this.mColourGray);
			textView.setBackgroundColor(Color.TRANSPARENT);
			menuItem.setBackgroundColor(Color.TRANSPARENT);

			View view;
			RelativeLayout.LayoutParams layoutParamsButtonLineRight;

			// Example with six names: length - 3 is 3, so positions 4 and 5 take this branch.
			// Position 4 ((4+1)%3 = 2) gets a right line lifted off the bottom by mMarginSize and
			// no bottom line. Position 5 ((5+1)%3 = 0) gets no lines at all.
			if (pPosition > this.mMenuNames.length - 3) {

				if (((pPosition + 1) % 3) != 0) {
					//  Do not set bottom line
					view = new View(this.mContext);
					layoutParamsButtonLineRight = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
					layoutParamsButtonLineRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layoutParamsButtonLineRight.setMargins(0, 0, 0, this.mMarginSize);
					view.setLayoutParams(layoutParamsButtonLineRight);
					view.setBackgroundResource(R.color.colour_gray_line);
					menuItem.addView(view);
				}
			}
			else if (((pPosition + 1) % 3) != 0) {

				//  Set bottom and right lines
				//  Set right line
				view = new View(this.mContext);
				layoutParamsButtonLineRight = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParamsButtonLineRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				// Top-row cells (positions 0 to 2) push their right line down by mMarginSize so it
				// starts below the grid's top edge.
				if (pPosition < 3) {

					//  Margin top
					layoutParamsButtonLineRight.setMargins(0, this.mMarginSize, 0, 0);					
				}

				view.setLayoutParams(layoutParamsButtonLineRight);
				view.setBackgroundResource(R.color.colour_gray_line);
				menuItem.addView(view);

				//  Set bottom lines
				Drawable line = null;
				RelativeLayout.LayoutParams mParamsBottomLine = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5);
				mParamsBottomLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				// A result of 1 means the first column, e.g. position 0 or 3, whose bottom line is
				// inset from the left. A second-column line runs full width.
				if (((pPosition + 1) % 3) == 1)
					mParamsBottomLine.setMargins(this.mMarginSize, 0, 0, 0);
				else 
					mParamsBottomLine.setMargins(0, 0, 0, 0);

				//  Add bottom line
				view = new View(this.mContext);
				view.setLayoutParams(mParamsBottomLine);
				line = mContext.getResources().getDrawable(R.drawable.line_gray_ca);
				view.setBackgroundDrawable(line);
				menuItem.addView(view);
			}
			else {

				//  Set bottom line only
				Drawable line = null;

				view = new View(this.mContext);
				view.setLayoutParams(this.mLayoutParamsBottomLineRight);
				line = this.mContext.getResources().getDrawable(R.drawable.line_gray_ca);
				view.setBackgroundDrawable(line);
				menuItem.addView(view);
			}
		}

		// The caption is added last, so it is drawn over the lines.
		menuItem.addView(textView);
		return menuItem;
	}

	/**
	 * The thumb and name arrays are stored by reference and must have the same length, since
	 * getCount counts thumbs while getView also indexes names.
	 */
	public void setThumbs(final Integer[] pNewThumbs) {
		this.mMenuThumbIds = pNewThumbs;
	}


	public void setMenuNames(final String[] pNewMenuNames) {
		this.mMenuNames = pNewMenuNames;
	}

	public int getItemSpacing() {
		return this.mItemSpacing;
	}

	/**
	 * This takes effect only for cells built afterwards. Existing cells keep their look until
	 * getView runs for them again.
	 */
	public void setMenuSelected(final boolean pMenuSelected) {
		this.mMenuSelected = pMenuSelected;
	}

	/**
	 * This index is compared with pPosition in selected mode. A value outside 0 to getCount() - 1
	 * leaves no cell highlighted.
	 */
	public void setSelectedMenu(final int pSelectedMainMenuItem) {
		this.mSelectedMainMenuItem = pSelectedMainMenuItem;
	}

	public int getImageSize() {
		return mImageSize;
	}

	public void setImageSize(final int pImageSize) {
		this.mImageSize = pImageSize;
	}

	public int getContainerWidth() {
		return mContainerWidth;
	}

	public void setContainerWidth(final int pContainerWidth) {
		this.mContainerWidth = pContainerWidth;
	}

	public int getContainerHeight() {
		return mContainerHeight;
	}

	public void setContainerHeight(final int pContainerHeight) {
		this.mContainerHeight = pContainerHeight;
	}

}
