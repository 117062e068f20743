/*
 * A plain Button subclass whose two constructors, for inflation and for code, only pass their
 * arguments on to Button.
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button of the manage-bundles rows (layout button).
 */
public class MyButton extends Button {

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context) {
		super(context);
	}
}
