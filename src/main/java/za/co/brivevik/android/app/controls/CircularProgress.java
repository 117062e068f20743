/*
 * Compound view that inflates the circularprogress layout. Around a progress wheel it arranges
 * centre headings, a text, a bundles button and a prepaid panel. The wheel's maximum is 100 and
 * its primary progress is fixed at 75. Values passed to setProgress are scaled into the secondary
 * progress, so a full value lines up with that 75. setPrepaid swaps the normal centre panel for
 * the prepaid one, and click listeners are routed to both panels rather than to this view.
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;

public class CircularProgress extends LinearLayout {

	protected LinearLayout mLin;
	protected ProgressBar mProgress;
	protected TextView mCentreHeadingTop;
	protected TextView mCentreHeadingBottom;
	protected TextView mCentreText;
	protected BundlesButton mBundles;
	protected TextView mtxtOf;
	protected LinearLayout mlinC1;
	protected LinearLayout mlinC2;
	protected TextView mPrepaid;
	
	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater)context.getSystemService(infService);

		View v = li.inflate(R.layout.circularprogress, null);
		
		mLin = (LinearLayout)v.findViewById(R.id.lin1);
		mProgress = (ProgressBar)v.findViewById(R.id.progressWheel);
		mCentreHeadingTop = (TextView)v.findViewById(R.id.textViewCentreHeadingTop);
		mCentreHeadingBottom = (TextView)v.findViewById(R.id.textViewCentreHeadingBottom);
		mCentreText = (TextView)v.findViewById(R.id.textViewCentreText);
		mBundles = (BundlesButton)v.findViewById(R.id.button1);
		mtxtOf = (TextView)v.findViewById(R.id.textViewOf);
		mlinC1 = (LinearLayout)v.findViewById(R.id.linC1);
		mlinC2 = (LinearLayout)v.findViewById(R.id.linC2);
		mPrepaid = (TextView)v.findViewById(R.id.textViewPrepaid);
		
		// A fixed primary value of 75 out of 100 marks the upper limit that setProgress's scaling
		// reaches.
		mProgress.setMax(100);
		mProgress.setProgress(75);
		
		this.removeAllViews();
		this.addView(v);
		
		MyBrivevikApplication.getInstance().applyVodafoneFont(v);
	}

	public void setProgress(int value) {
		// Scales a 0–100 input to 0–75 and truncates it. For example, 40 gives (int)30.0 = 30, and
		// 100 gives 75.
		int prog = (int)(0.75 * value);
		mProgress.setSecondaryProgress(prog);
		
		final int fprog = prog;
		
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one. It re-applies the same value after 100 ms.
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {		
			@Override
			public void run() {
				mProgress.setSecondaryProgress(fprog);
			}
		}, 100);
	}

	public void setCentreHeading(String textTop, String textBottom) {
		mCentreHeadingTop.setText(textTop);
		mCentreHeadingBottom.setText(textBottom);
	}

	public void setCentreText(String text) {
		mCentreText.setText(text);
	}
	
	public void setSize(int sizeW, int sizeH) {
		// Uses RelativeLayout parameters with both centre-in-parent and align-top rules, and
		// replaces mLin's previous parameters entirely.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(sizeW, sizeH);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		mLin.setLayoutParams(layout);
	}
	
	public void setPrepaid(String text) {
		// Hides the standard centre panel and shows the prepaid panel; nothing here switches back.
		mlinC1.setVisibility(View.GONE);
		mlinC2.setVisibility(View.VISIBLE);
		mPrepaid.setText(text);
	}

	@Override
	public void setOnClickListener(OnClickListener list) {
		// Attaches the listener to both centre panels, so it fires whichever one is visible; the
		// view itself keeps no listener.
		mlinC1.setOnClickListener(list);
		mlinC2.setOnClickListener(list);
	}
	
	public void setOnBundlesClickListener(OnClickListener list) {
		mBundles.setOnClickListener(list);
	}
	
}
