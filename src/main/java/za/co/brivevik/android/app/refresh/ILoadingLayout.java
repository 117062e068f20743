/*
 * Declares the setters an implementing loading view offers for its pull, release, refreshing and
 * last-updated labels, drawable and typeface.
 */
package za.co.brivevik.android.app.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	
	void setPullLabel(CharSequence label);
	
	void setRefreshingLabel(CharSequence label);
	
	void setReleaseLabel(CharSequence label);
	
	void setLastUpdatedLabel(CharSequence label);
	
	void setLoadingDrawable(Drawable drawable);
	
	void setTextTypeface(Typeface tf);

}
