/*
 * Renders one line of text into a bitmap for this app widget provider, with one public builder per
 * bundled font asset. Each builder converts the requested size from density-independent pixels to
 * pixels and sets up an anti-aliased fill paint with the loaded typeface and colour. It then sizes
 * the bitmap to the measured text width and to the pixel size plus five, and draws the text on its
 * baseline. The three builders differ only in the font file they load.
 */
package za.co.brivevik.android.app;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class BrivevikWidget extends AppWidgetProvider
{

	public Bitmap buildVodafonLt(Context pContext, String pText, int pColour, float pFontSize)
	{
		int vFontSize = convertDiptoPix(pContext, pFontSize);
		Paint vPaint = new Paint();
		Typeface vTypeface = Typeface.createFromAsset(pContext.getAssets(), "fonts/vodafone_lt.ttf");
		
		vPaint.setAntiAlias(true);
		vPaint.setTypeface(vTypeface);
		vPaint.setColor(pColour);
		vPaint.setStyle(Paint.Style.FILL);
		vPaint.setTextSize(vFontSize);
		vPaint.setTextAlign(Paint.Align.LEFT);
		int vWidth = (int)vPaint.measureText(pText);
		// The baseline sits at y = vFontSize, so only five pixels remain below it; e.g. 20dp at
		// density 1.5 gives 30px text in a 35px tall bitmap.
		int vHeight = vFontSize + 5;
		
		// Bitmap.createBitmap throws on a zero width, which is what empty text measures to.
		Bitmap vBitMap = Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.ARGB_4444);
		
		Canvas vCanvas = new Canvas(vBitMap);
		
		vCanvas.drawText(pText, 0, vFontSize, vPaint);
		return vBitMap;
	}
	
	public Bitmap buildVodafonRgB(Context pContext, String pText, int pColour, float pFontSize)
	{
		int vFontSize = convertDiptoPix(pContext, pFontSize);
		Paint vPaint = new Paint();
		Typeface vTypeface = Typeface.createFromAsset(pContext.getAssets(), "fonts/vodafone_rgbd.ttf");
		
		vPaint.setAntiAlias(true);
		vPaint.setTypeface(vTypeface);
		vPaint.setColor(pColour);
		vPaint.setStyle(Paint.Style.FILL);
		vPaint.setTextSize(vFontSize);
		vPaint.setTextAlign(Paint.Align.LEFT);
		int vWidth = (int)vPaint.measureText(pText);
		int vHeight = vFontSize + 5;
		
		Bitmap vBitMap = Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.ARGB_4444);
		
		Canvas vCanvas = new Canvas(vBitMap);
		
		vCanvas.drawText(pText, 0, vFontSize, vPaint);
		return vBitMap;
	}
	
	public Bitmap buildVodafonRg(Context pContext, String pText, int pColour, float pFontSize)
	{
		int vFontSize = convertDiptoPix(pContext, pFontSize);
		Paint vPaint = new Paint();
		Typeface vTypeface = Typeface.createFromAsset(pContext.getAssets(), "fonts/vodafone_rg.ttf");
		
		vPaint.setAntiAlias(true);
		vPaint.setTypeface(vTypeface);
		vPaint.setColor(pColour);
		vPaint.setStyle(Paint.Style.FILL);
		vPaint.setTextSize(vFontSize);
		vPaint.setTextAlign(Paint.Align.LEFT);
		int vWidth = (int)vPaint.measureText(pText);
		int vHeight = vFontSize + 5;
		
		Bitmap vBitMap = Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.ARGB_4444);
		
		Canvas vCanvas = new Canvas(vBitMap);
		
		vCanvas.drawText(pText, 0, vFontSize, vPaint);
		return vBitMap;
	}

	private int convertDiptoPix(Context pCotext, float pDip)
	{
		DisplayMetrics metrics = pCotext.getResources().getDisplayMetrics();
		// applyDimension multiplies by the display density; the int cast truncates, so 10.5px
		// becomes 10.
		int vPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDip, metrics);
		return vPixels;
	}
}
