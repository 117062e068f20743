/*
 * Shows one usage figure as a heading, remaining and total texts and a coloured, animated progress
 * bar, all built from the progressbar layout that init inflates and caches views from. Callers
 * fill the texts through setHeading, setTotals or setPrepaid and drive the bar with setPercentage.
 * setPercentage picks a colour band, applies the value at once and again with animation after 150
 * ms. The bar's maximum is 97, so it stays at 97 for higher values, and values from 98 up are
 * shown instead through a choice of slope image, swapped 1500 ms later.
 */
package za.co.brivevik.android.app.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.ui.ProgressBarAnimator;

public class ProgressBarCtrl extends LinearLayout {
	
	protected TextView mtxtHeading;
	protected TextView mtxtRemaining;
	protected TextView mtxtTotal;
	protected ProgressBar mprogProgress;
	TextView txtOf,txtRem;
	protected BundlesButtonBorder mbtnBundles;
	protected LinearLayout mProgressText;
	protected ImageView mSlope;
	/**
	 * Last value given to setPercentage. The delayed runnable reads it when it runs, so a newer
	 * call made within 150 ms changes the value it applies.
	 */
	int mProg = 0;
	/**
	 * Redeem mode passed to the bundles button by init and setRedeem.
	 */
	boolean mRedeem = false;
	private String PAGE_NAME = "MyBrivevikProgBar";
	
	public ProgressBarCtrl(Context context) {
		super(context);
		init(context); 
	}

	public ProgressBarCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context); 
	}
	
	/**
	 * Inflating with no parent leaves the layout root's layout attributes unapplied, and addView
	 * then gives it default LinearLayout parameters. Calling removeAllViews first makes the
	 * inflated tree this container's only child.
	 */
	@SuppressLint("InflateParams")
	private void init(Context context)
	{ 
		String inflater = Context.LAYOUT_INFLATER_SERVICE; 
		LayoutInflater li; 
		li = (LayoutInflater) context.getSystemService(inflater); 
		View v = li.inflate(R.layout.progressbar, null); 
		removeAllViews();
		this.addView(v);

	 
		mtxtHeading = (TextView) v.findViewById(R.id.textViewHead);
		mtxtRemaining = (TextView) v.findViewById(R.id.textViewRem);
		mtxtTotal = (TextView) v.findViewById(R.id.textViewTot);
		mprogProgress = (ProgressBar) v.findViewById(R.id.progressBar);
		txtOf= (TextView) v.findViewById(R.id.textViewOf);
		txtRem= (TextView) v.findViewById(R.id.textViewRemain);
		mProgressText = (LinearLayout) v.findViewById(R.id.progressText);
		mSlope = (ImageView) v.findViewById(R.id.imageView1);
		
		mtxtHeading.setTypeface(MyBrivevikApplication.getInstance().getVodafoneLtFont());
		mtxtRemaining.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
		mtxtTotal.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
		txtOf.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
		txtRem.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
		
		mbtnBundles = (BundlesButtonBorder) v.findViewById(R.id.button1);
		
		// Field initialisers have already run, so mProg is 0 here and the bar starts empty. The
		// clamp mirrors setPercentage and keeps progress within the maximum of 97.
		mprogProgress.setMax(97);
		if(mProg > 97 )
			mprogProgress.setProgress(97);
		else
			mprogProgress.setProgress(mProg);
		
		ProgressBarAnimator.animateProgressBar(mprogProgress);
		
		// mRedeem is still false at this point; setRedeem applies any later value.
		if(mbtnBundles != null)
			mbtnBundles.setRedeemButton(mRedeem);
	} 
	
	 public void setWhite(boolean bool){
		 
	 }
	 
	 public void setBlack(boolean bool){
		 
	 }

	/**
	 * Hides only the two label views; the remaining and total texts stay visible.
	 */
	public void setLimitless() {
		txtRem.setVisibility(GONE);
		txtOf.setVisibility(GONE);
	}
	
	public void setHeading(String txt){
		mtxtHeading.setText(txt);
	}
	
	public void setTotals(String rem, String tot){
		 mtxtRemaining.setText(rem);
		 mtxtTotal.setText(tot);
	}
	
	/**
	 * Shows a single prepaid string in the remaining slot and hides the total and both labels.
	 */
	public void setPrepaid(String prepaid) {
		 mtxtRemaining.setText(prepaid);
		 mtxtTotal.setVisibility(GONE);
		 txtOf.setVisibility(GONE);
		 txtRem.setVisibility(GONE);
	}
	
	/**
	 * Colour bands are: 20 or less red, 21 to 50 orange, and above 50 blue when the application's
	 * isYouth() is true or green otherwise. For example, 35 gives orange and 75 gives green or
	 * blue. Negative values fall in the red band.
	 */
	public void setPercentage(final int prec){
		mProg = prec;
		mprogProgress.setMax(97);
		if(mProg > 97 )
			mprogProgress.setProgress(97);
		else
			mprogProgress.setProgress(mProg);
		
		if(prec <= 20){
			mprogProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressred));
			mtxtRemaining.setTextColor(getResources().getColor(R.color.colour_red));
			mtxtTotal.setTextColor(getResources().getColor(R.color.colour_red));
		}else if(prec <= 50){
			mprogProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressorange));
			mtxtRemaining.setTextColor(getResources().getColor(R.color.colour_orange));
			mtxtTotal.setTextColor(getResources().getColor(R.color.colour_orange));
		}else{
			if(MyBrivevikApplication.getInstance().isYouth()){
				mprogProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressblue));
				mtxtRemaining.setTextColor(getResources().getColor(R.color.colour_blue));
				mtxtTotal.setTextColor(getResources().getColor(R.color.colour_blue));
			}
			else{
				mprogProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressgreen));
				mtxtRemaining.setTextColor(getResources().getColor(R.color.colour_green));
				mtxtTotal.setTextColor(getResources().getColor(R.color.colour_green));
			}
		}
		
		// Resets the slope to its default image before any delayed swap, so a value of 97 or less
		// clears an image chosen by an earlier call above 97.
		mSlope.setImageResource(R.drawable.pbar_slope);
		// Handler() binds to the calling thread's Looper, so setPercentage has to run on a thread
		// that has one, normally the UI thread.
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {				
				// ProgressBar clamps to its maximum, so for prec 99 this still shows 97.
				mprogProgress.setProgress(mProg);
				ProgressBarAnimator.animateProgressBar(mprogProgress); 
				// The second stage runs only above 97. For 99 it sets mProg to 100 and, after a
				// further 1500 ms, shows pbar_blue_slope99 or pbar_green_slope99. Values of 100 or
				// more use the plain slope of that colour.
				if(prec > 97){
					Handler handle = new Handler();
					handle.postDelayed(new Runnable() {
						@Override
						public void run() {				
							mProg = 100;
							mprogProgress.setProgress(97);
							
							if(MyBrivevikApplication.getInstance().isYouth()){
								if(prec == 98)
									mSlope.setImageResource(R.drawable.pbar_blue_slope98);
								else if(prec == 99)
									mSlope.setImageResource(R.drawable.pbar_blue_slope99);
								else
									mSlope.setImageResource(R.drawable.pbar_blue_slope);
							}
							else{
								if(prec == 98)
									mSlope.setImageResource(R.drawable.pbar_green_slope98);
								else if(prec == 99)
									mSlope.setImageResource(R.drawable.pbar_green_slope99);
								else
									mSlope.setImageResource(R.drawable.pbar_green_slope);
							}
						}
					}, 1500);
				}
			}
		}, 150);
		
	}
	
	/**
	 * Relies on the layout containing the button1 view, because mbtnBundles is used here without a
	 * null check.
	 */
	public void setOnBundlesClickListener(OnClickListener list){
		mbtnBundles.setOnClickListener(list);
	}
	
	public void hideProgressText(){
		mProgressText.setVisibility(GONE);
	}

	/**
	 * Sends clicks to the progress bar only, so taps elsewhere on the control don't fire the
	 * listener and the container itself gets no listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mprogProgress.setOnClickListener(listener);
	}

	/**
	 * Stores the mode and, when the button exists, applies it at once.
	 */
	public void setRedeem(boolean redeem) {
		mRedeem = redeem;
		if(mbtnBundles != null)
			mbtnBundles.setRedeemButton(mRedeem);
	}
	

}
