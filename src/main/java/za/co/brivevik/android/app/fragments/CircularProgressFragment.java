/*
 * A fragment that draws a circular gauge with centre headings, an optional prepaid line and a
 * bundles button, and colours them by a percentage. Each setter stores its value in a field and
 * also updates the view when one exists. onCreateView then applies whatever was stored before it
 * ran. Colour is chosen in the same order in onCreateView, setProgress and setGray: gray first,
 * then red up to 20, orange up to 50, and otherwise blue for youth users or green. The "Index"
 * argument decides the final state: above 0 gives a shrunken gray gauge, and 0 gives an enlarged
 * coloured one.
 */
package za.co.brivevik.android.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.controls.BundlesButton;
import za.co.brivevik.android.app.controls.CircularProgress;
import za.co.brivevik.android.app.controls.MyRelativeLayout;
import za.co.brivevik.android.app.ui.SecondaryProgressBarAnimator;

public class CircularProgressFragment extends Fragment
{
	// data members
	int mIndex = 0;

	/**
	 * Seeds the secondary progress in onCreateView; setProgress writes mintSecondaryProgress
	 * instead.
	 */
	int mintProgress = 0;
	/**
	 * Three quarters of the percentage, truncated, so it never passes the fixed primary progress
	 * of 75.
	 */
	int mintSecondaryProgress = 0;
	/**
	 * Width and height in pixels given to the gauge's layout params in onCreateView.
	 */
	int mintSize = 0;
	/**
	 * Percentage that picks the colour band; it defaults to 0, which falls in the red band.
	 */
	int mintPercentage = 0;

	String mstrTopHeading = "";
	String mstrCentreHeadingTop = "";
	String mstrCentreHeadingBottom = "";
	String mstrCentreText = "";
	/**
	 * A non-empty value hides linC1 and shows linC2 carrying this text.
	 */
	String mstrPrepaid = "";

	/**
	 * When true, gray overrides the percentage colour band.
	 */
	boolean makeGray = false;
	boolean mblnBundlesVisible = true;
	boolean mRedeem = false;

	/**
	 * Kept so a listener set before the view exists can be attached to mBundles in onCreateView.
	 */
	View.OnClickListener mBundleListner;
	/**
	 * Receives taps on both linC1 and linC2.
	 */
	private View.OnClickListener listener;

	// controls
	CircularProgress progBar;
	protected ProgressBar mProgress;
	protected TextView mCentreHeadingTop;
	protected TextView mCentreHeadingBottom;
	protected TextView mCentreText;
	protected LinearLayout mlinC1;
	protected LinearLayout mlinC2;
	protected TextView mPrepaid;
	RelativeLayout mlinOf;
	protected BundlesButton mBundles;
	MyRelativeLayout myLayout;

	/**
	 * Create a new instance of CircularProgressFragment, providing "message" and "index" as arguments.
	 */
	public static final CircularProgressFragment newInstance(String message, int i)
	{
		// Only "Index" is read back by this class; the arguments are kept by the fragment when it
		// is recreated.
		CircularProgressFragment f = new CircularProgressFragment();

		// Supply index input as an argument.
		Bundle bdl = new Bundle(2);
		bdl.putString("Name", message);
		bdl.putInt("Index", i);
		f.setArguments(bdl);

		return f;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Finds the views, applies the stored text, visibility, colour and size, and then lets the
		// index settle grayness and scale.
		final View v = inflater.inflate(R.layout.circularprogressfragment, container, false);

		myLayout = (MyRelativeLayout)v.findViewById(R.id.root);

    	progBar = (CircularProgress)v.findViewById(R.id.view1);
		mProgress = (ProgressBar)v.findViewById(R.id.progressWheel);
		mCentreHeadingTop = (TextView)v.findViewById(R.id.textViewCentreHeadingTop);
		mCentreHeadingBottom = (TextView)v.findViewById(R.id.textViewCentreHeadingBottom);
		mCentreText = (TextView)v.findViewById(R.id.textViewCentreText);
		mBundles = (BundlesButton)v.findViewById(R.id.button1);
		mlinC1 = (LinearLayout)v.findViewById(R.id.linC1);
		mlinC2 = (LinearLayout)v.findViewById(R.id.linC2);
		mlinC1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The listener may not have been set yet, so taps are dropped until it is.
				if(listener != null)
				{
					listener.onClick(view);
				}
			}
		});
		mlinC2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(listener != null)
				{
					listener.onClick(view);
				}

			}
		});
		mPrepaid = (TextView)v.findViewById(R.id.textViewPrepaid);				
		mlinOf = (RelativeLayout)v.findViewById(R.id.linOf);

		// With max 100 and primary fixed at 75, the secondary progress carries the value; for
		// example a percentage of 100 gives a secondary of 75, which fills the primary.
		mProgress.setMax(100);
		mProgress.setProgress(75);
		mProgress.setSecondaryProgress(mintProgress);
		mCentreHeadingTop.setText(mstrCentreHeadingTop);
		mCentreHeadingBottom.setText(mstrCentreHeadingBottom);
		mCentreText.setText(mstrCentreText);

		// Guards the length check below against a null value.
		if(mstrPrepaid == null) mstrPrepaid = "";
		if(mstrPrepaid.length() > 0)
		{
			mlinC1.setVisibility(View.GONE);
			mlinC2.setVisibility(View.VISIBLE);
			mPrepaid.setText(mstrPrepaid);
		}
		
		// An empty bottom heading hides linOf, and it is only set here, so later setCentreHeading
		// calls do not change it.
		if(mstrCentreHeadingBottom.length() < 1)
		{
			mlinOf.setVisibility(View.GONE);
		}
		
		// Overrides the mintProgress seed only when setProgress has already produced a positive
		// value.
		if(mintSecondaryProgress > 0)
		{
			mProgress.setSecondaryProgress(mintSecondaryProgress);
		}
		
		// For example, a percentage of 35 that is not gray falls in the orange band.
		if(makeGray)
		{
			mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressgray));
			mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_light_gray));
			mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_light_gray));
			mPrepaid.setTextColor(getResources().getColor(R.color.colour_light_gray));
		}
		else if(mintPercentage <= 20)
		{
			mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressred));
			mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_red));
			mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_red));
			mPrepaid.setTextColor(getResources().getColor(R.color.colour_red));
		}
		else if(mintPercentage <= 50)
		{
			mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressorange));
			mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_orange));
			mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_orange));
			mPrepaid.setTextColor(getResources().getColor(R.color.colour_orange));
		}
		else
		{
			if(MyBrivevikApplication.getInstance().isYouth())
			{
				mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressblue));
				mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_blue));
				mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_blue));
				mPrepaid.setTextColor(getResources().getColor(R.color.colour_blue));
			}
			else
			{
				mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressgreen));
				mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_green));
				mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_green));
				mPrepaid.setTextColor(getResources().getColor(R.color.colour_green));
			}
		}

		// If setSize was never called, mintSize is 0 and the gauge gets 0 by 0 params.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(mintSize, mintSize);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progBar.setLayoutParams(layout);
		
		mBundles.setOnClickListener(mBundleListner);

        // This is read after the colour block, and the setGray call below rewrites makeGray, so
        // the index overrides any earlier setGray call.
        mIndex = getArguments().getInt("Index");
        // mProgress is now set, so the stored visibility is applied to mBundles.
        setBundlesVisible(mblnBundlesVisible);

		if(mIndex > 0)
		{
			myLayout.setScaleBoth((float)0.4);
			setGray(true);
		}
		else
		{
			// setGray(false) repeats this scale and also starts the progress animation.
			myLayout.setScaleBoth((float)1.6);
			setGray(false);
		}

		if(mBundles != null)
		{
			mBundles.setRedeemButton(mRedeem);
		}

		// Applies the application's font to every view in the inflated tree.
		MyBrivevikApplication.getInstance().applyVodafoneFont(v);
	    return v;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	public void setVisibility(int visible)
	{
		if(myLayout != null)
			myLayout.setVisibility(visible);
	}
	
	public void setProgress(int progress)
	{
		// For example, progress 40 gives a secondary of 30 and the orange band.
		mintPercentage = progress;
		mintSecondaryProgress = (int)(0.75 * (double)progress);
		if(mProgress != null)
		{
			mProgress.setSecondaryProgress(mintSecondaryProgress);
			// makeGray is not consulted here, so the band follows only the percentage.
			if(mintPercentage <= 20)
			{
				mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressred));
				mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_red));
				mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_red));
			}
			else if(mintPercentage <= 50)
			{
				mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressorange));
				mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_orange));
				mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_orange));
			}
			else
			{
				if(MyBrivevikApplication.getInstance().isYouth())
				{
					mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressblue));
					mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_blue));
					mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_blue));
					mPrepaid.setTextColor(getResources().getColor(R.color.colour_blue));
				}
				else
				{
					mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressgreen));
					mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_green));
					mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_green));
					mPrepaid.setTextColor(getResources().getColor(R.color.colour_green));
				}
			}
		}
	}
	
	/**
	 * Stores both headings for onCreateView and updates the views when they already exist.
	 */
	public void setCentreHeading(String textTop, String textBottom)
	{
		mstrCentreHeadingTop = textTop;
		mstrCentreHeadingBottom = textBottom;
		if(mCentreHeadingTop != null)
		{
			mCentreHeadingTop.setText(textTop);
		}
		if(mCentreHeadingBottom != null)
		{
			mCentreHeadingBottom.setText(textBottom);
		}
	}
	
	public void setCentreText(String text)
	{
		mstrCentreText = text;
		if(mCentreText != null)
		{
			mCentreText.setText(text);
		}
	}

	public void setCentreTextVisible(int visibility)
	{
		if(mCentreText != null)
			mCentreText.setVisibility(visibility);
	}

	/**
	 * Once the view exists, resizes through CircularProgress.setSize, because the layout params
	 * are only built in onCreateView; progBar and mProgress are assigned together, so the
	 * mProgress check covers progBar too.
	 */
	public void setSize(int size)
	{
		mintSize = size;
		if(mProgress != null)
		{
			progBar.setSize(size, size);
		}
	}

	public void setOnClickListener(View.OnClickListener list)
	{
		listener = list;
	}
	
	public void setOnBundlesClickListener(View.OnClickListener list)
	{
		mBundleListner = list;
		if(mBundles != null)
			mBundles.setOnClickListener(list);
	}

	/**
	 * Gray shrinks the layout to 0.4 and recolours it gray. Not gray enlarges it to 1.6, animates
	 * the secondary progress and restores the percentage colour band.
	 */
	public void setGray(boolean gray)
	{
		makeGray = gray;

		if(myLayout != null)
		{
			if(gray)
			{
				myLayout.setScaleBoth((float)0.4);
			}
			else
			{
				myLayout.setScaleBoth((float)1.6);
				animate();
			}
		}

		if(mProgress != null)
		{
			if(makeGray)
			{
				mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressgray));
				mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_light_gray));
				mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_light_gray));
			}
			else if(mintPercentage <= 20)
			{
				mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressred));
				mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_red));
				mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_red));
			}
			else if(mintPercentage <= 50)
			{
				mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressorange));
				mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_orange));
				mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_orange));
			}
			else
			{
				if(MyBrivevikApplication.getInstance().isYouth())
				{
					mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressblue));
					mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_blue));
					mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_blue));
					mPrepaid.setTextColor(getResources().getColor(R.color.colour_blue));
				}
				else
				{
					mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.circularprogressgreen));
					mCentreHeadingTop.setTextColor(getResources().getColor(R.color.colour_green));
					mCentreHeadingBottom.setTextColor(getResources().getColor(R.color.colour_green));
					mPrepaid.setTextColor(getResources().getColor(R.color.colour_green));
				}
			}
		}
	}
	
	public boolean isGray()
	{
		return makeGray;
	}
	
	/**
	 * INVISIBLE hides the button but keeps its space in the layout.
	 */
	public void setBundlesVisible(boolean visible)
	{
		mblnBundlesVisible = visible;
		if(mProgress != null)
		{
			if(visible)
				mBundles.setVisibility(View.VISIBLE);
			else
				mBundles.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A null value leaves the stored text as it is, and shows the unavailable string only once the
	 * view exists. Before that, a null value has no effect.
	 */
	public void setPrepaid(String text)
	{
		if(text != null)
		{
			mstrPrepaid = text;
			if(mlinC1 != null)
			{
				mlinC1.setVisibility(View.GONE);
				mlinC2.setVisibility(View.VISIBLE);
				mPrepaid.setText(text);
			}
		}
		else
		{
			if(mlinC1 != null)
			{
				mPrepaid.setText(getResources().getString(R.string.unavailable));
			}	
		}
	}
	
	public void setRedeem(boolean redeem)
	{
		mRedeem = redeem;
		if(mBundles != null)
		{
			mBundles.setRedeemButton(mRedeem);
		}
	}
	
	public void animate()
	{
		// Runs only after setProgress has given a secondary above 0; progress 1 gives 0.75
		// truncated to 0, so there is no animation.
		if(mProgress != null && mintSecondaryProgress > 0)
		{
            SecondaryProgressBarAnimator.animateProgressBar(mProgress);
		}
	}
}
