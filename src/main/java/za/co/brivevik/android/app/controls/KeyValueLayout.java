package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.R;

/**
 * Custom control to display a key and value: think of a name and value edit control, just with a key and value text views.
 */

public class KeyValueLayout extends LinearLayout {
	private View mainView;
	private String mKey;
	private String mValue;
	private boolean mShowLayout;

	public KeyValueLayout(Context context) {
		super(context);
		View.inflate(context, R.layout.key_value_layout, this);
	}
	
	/**
	 * This constructor and the context-only one inflate the child views. setKey, setValue and
	 * setVisibility need them, and the three-argument constructor adds none.
	 */
	public KeyValueLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.key_value_layout, this);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.KeyValueLayout, 0, 0);

		// Indices into the R.styleable.KeyValueLayout attributes
		try {
		    // A missing key or value attribute reads as null. The show flag defaults to true.
		    mKey = a.getString(1);
		    mValue = a.getString(2);
		    mShowLayout = a.getBoolean(0,true);
		} finally {
		    // In finally, so the TypedArray is recycled even if a read throws.
		    a.recycle();
		}
		
		((TextView)findViewById(R.id.key_value_layout_key)).setText(mKey);
		((TextView)findViewById(R.id.key_value_layout_value)).setText(mValue);
		
		if (mShowLayout){
			findViewById(R.id.key_value_layout_container).setVisibility(View.VISIBLE);	
		}else {
			findViewById(R.id.key_value_layout_container).setVisibility(View.GONE);
		}
	}
	
	public KeyValueLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Set the value of the key
	 * @param pKey - the value being set
	 */
	public void setKey(String pKey){
		mKey = pKey;
		((TextView)findViewById(R.id.key_value_layout_key)).setText(pKey);
	}
	
	/**
	 * Set the value of the value
	 * @param pValue - the value being set
	 */
	public void setValue(String pValue){
		mValue = pValue;
		((TextView)findViewById(R.id.key_value_layout_value)).setText(pValue);
	}
	
	/**
	 * Hide or show the layout - the layout is by default shown.
	 * @param pVisibility
	 */
	@Override
	public void setVisibility(int pVisibility) {
		// Any value other than VISIBLE, INVISIBLE included, collapses the inner container to GONE
		// and clears mShowLayout.
		super.setVisibility(pVisibility);
		if (pVisibility == View.VISIBLE){
			mShowLayout = true;
			findViewById(R.id.key_value_layout_container).setVisibility(View.VISIBLE);	
		}else {
			mShowLayout = false;
			findViewById(R.id.key_value_layout_container).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Get the main view which this layout forms a part of.
	 * Note: not being set from the xml - so can be null even if mark as a part of another view.
	 * @return
	 */
	public View getMainView() {
		return mainView;
	}

	/**
	 * Set the main view which this layout forms a part of.
	 * Note: not being set from the xml - so can be null even if mark as a part of another view.
	 * @param pMainView
	 */
	public void setMainView(View pMainView) {
		mainView = pMainView;
	}
	
	/**
	 * Set the color of the value text.
	 * @param pColor
	 */
	public void setValueTextColor(int pColor){
		((TextView)findViewById(R.id.key_value_layout_value)).setTextColor(pColor);
	}
}
