/*
 * Draws two text labels over a standard progress bar on one shared baseline: the remaining text at
 * the left edge and the used text at the right edge. Each setter stores its value and calls
 * postInvalidate so the next onDraw paints it, and that call may come from a non-UI thread.
 */
package za.co.brivevik.android.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class UsageProgressBar extends ProgressBar {

	public UsageProgressBar(Context context) {
		super(context);
	}
	 
	public UsageProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	 
	public UsageProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private String remaining = "";
	private String used = "";
	private int textColor = Color.WHITE;
	private float textSize = 18;
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//Setup remaining paint
		Paint remainingPaint = new Paint();
		remainingPaint.setAntiAlias(true);
		remainingPaint.setColor(textColor);
		remainingPaint.setTextSize(textSize);
		//With bounds
		Rect remaningBounds = new Rect();
		remainingPaint.getTextBounds(this.remaining, 0, this.remaining.length(), remaningBounds);
		 
		//Setup used paint
		Paint usedPaint = new Paint();
		usedPaint.setAntiAlias(true);
		usedPaint.setColor(textColor);
		usedPaint.setTextSize(textSize);
		//With bounds
		Rect usedBounds = new Rect();
		usedPaint.getTextBounds(this.used, 0, this.used.length(), usedBounds);
		
		//Figure out where to draw the used part
		int x = getWidth() - usedBounds.right;
		// Centres the used text vertically: for a 40px-tall bar and bounds from -14 to 0, centerY
		// is -7 and the baseline is 27.
		int y = (getHeight() / 2) - usedBounds.centerY();
		
		//Draw the text
		canvas.drawText(this.remaining, 10, y, remainingPaint);
		canvas.drawText(this.used, x - 10, y, usedPaint);
	}
	
	public String getRemaining() {
		return remaining;
	}

	public synchronized void setRemaining(String pRemaining) {
		// Null becomes an empty string so onDraw can always call length().
		if (pRemaining != null) {
			this.remaining = pRemaining;
		} else this.remaining = "";
		this.postInvalidate();
	}

	public String getUsed() {
		return used;
	}

	public synchronized void setUsed(String pUsed) {
		if (pUsed != null) {
			this.used = pUsed;
		} else this.used = "";
		this.postInvalidate();
	}

	public int getTextColor() {
		return textColor;
	}

	public synchronized void setTextColor(int textColor) {
		this.textColor = textColor;
		this.postInvalidate();
	}

	public float getTextSize() {
		return textSize;
	}

	public synchronized void setTextSize(float textSize) {
		this.textSize = textSize;
		this.postInvalidate();
	}
}
