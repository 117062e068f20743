/*
 * A RelativeLayout whose setScaleBoth sets the X and Y scale to the same factor, so a page shrinks
 * or grows without changing its shape.
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of a pager page; PagerContainer shrinks the pages beside the selected one through
 * setScaleBoth.
 */
public class MyRelativeLayout extends RelativeLayout {

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Scales the page equally in width and height.
	 */
	public void setScaleBoth(float pScale) {
		setScaleX(pScale);
		setScaleY(pScale);
	}
}
