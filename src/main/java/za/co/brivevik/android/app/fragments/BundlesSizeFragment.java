/*
 * Shows one bundle size and its price as text, as one of several such selectable pages. The texts
 * come from setBundleSize and setBundleAmount when those ran before onCreateView, and otherwise
 * from the Name and Amount arguments of newInstance. The text sizes of the inflated layout become
 * the full-size baseline. setGray switches all three labels between that baseline in white or dark
 * grey and two thirds of it in light grey. Which look a page gets is decided by comparing its
 * index minus one with the value stored under "bun4".
 */
package za.co.brivevik.android.app.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;

public class BundlesSizeFragment extends Fragment {
	LinearLayout myLayout;
	TextView mtxtSize;
	TextView mtxtAmount;
	TextView mtxtR;
	static int mIndex;
	String mAmount;
	String mSize;
	int mintSize;
	/**
	 * Remembers the last setGray choice, including one made before the view exists, when setGray
	 * only records it.
	 */
	boolean mblnGrey = false; 
	float mBig;
	float mSmall;
	private android.view.View.OnClickListener listener;

	public static final BundlesSizeFragment newInstance(String name, int i,
			String code,String amount) {
		BundlesSizeFragment f = new BundlesSizeFragment();

		Bundle bdl = new Bundle(2);
		bdl.putString("Name", name);
		bdl.putInt("Index", i);
		bdl.putString("code", code);
		bdl.putString("Amount", amount);

		f.setArguments(bdl);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bundle_size_fragment, container, false);
		myLayout = (LinearLayout) v.findViewById(R.id.root);
		mtxtSize = (TextView) v.findViewById(R.id.textViewBundleSize);
		mtxtAmount = (TextView) v.findViewById(R.id.textViewBundleAmount);
		mtxtR = (TextView) v.findViewById(R.id.textViewR);
		// Read from the freshly inflated layout each time, so the two-thirds scaling always starts
		// from the layout sizes and never compounds over repeated setGray calls.
		mBig = mtxtAmount.getTextSize();
		mSmall = mtxtSize.getTextSize();
		// setBundleSize and setBundleAmount must be called before the view is created, or
		// otherwise the newInstance arguments are used.
		if(mSize == null)
		{
			mSize = getArguments().getString("Name");
		}
		if(mAmount == null)
		{
			mAmount = getArguments().getString("Amount");
		}
		mtxtSize.setText(mSize);
		mtxtAmount.setText(mAmount);
		
		// This restores the look from any earlier setGray call, but the setGray call below, driven
		// by the stored page, decides the final look.
		if (!mblnGrey){
			mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmall);
			mtxtR.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmall);
			mtxtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBig);
			// When isYouth() is true the text is white; otherwise it is dark grey.
			if(MyBrivevikApplication.getInstance().isYouth()) {
				mtxtSize.setTextColor(Color.WHITE);
				mtxtR.setTextColor(Color.WHITE);
				mtxtAmount.setTextColor(Color.WHITE);
			} else {
				mtxtSize.setTextColor(getResources().getColor(R.color.colour_dark_gray));
				mtxtR.setTextColor(getResources().getColor(R.color.colour_dark_gray));
				mtxtAmount.setTextColor(getResources().getColor(R.color.colour_dark_gray));				
			}
		}else{
			// E.g. a 30 px size label becomes 20 px and a 48 px amount becomes 32 px.
			float small = mSmall * (float)(2F/3F);
			float big = mBig * (float)(2F/3F);
			mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, small);
			mtxtR.setTextSize(TypedValue.COMPLEX_UNIT_PX, small);
			mtxtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, big);
			mtxtSize.setTextColor(getResources().getColor(R.color.colour_light_gray));
			mtxtR.setTextColor(getResources().getColor(R.color.colour_light_gray));
			mtxtAmount.setTextColor(getResources().getColor(R.color.colour_light_gray));
		}
		
		mIndex = this.getArguments().getInt("Index");
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		int intOldPage = sp.getInt("bun4", 0);
		
		// With nothing stored the page is 0, so only the fragment with index 1 starts at full
		// size.
		if ((mIndex-1)!= intOldPage){
			setGray(true);
		}else{
			setGray(false);
		}
		myLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is looked up at click time, so it can be set after the view exists;
				// with none set the click does nothing.
				if (listener!=null)
					listener.onClick(v);				
			}
		});

		return v;
	}

	public void setSize(int size) {
		mintSize = size;
	}

	public void setBundleSize(String size) {
		mSize = size;
	}
	
	public void setBundleAmount(String amount) {
		mAmount = amount;
	}
	
	public void setGray(boolean gray){
		mblnGrey = gray;
		
		// Before onCreateView the views are null, so only the flag is stored.
		if (mtxtSize!=null){
			if (!mblnGrey){
				mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmall);
				mtxtR.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmall);
				mtxtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBig);
				if(MyBrivevikApplication.getInstance().isYouth()){
					mtxtSize.setTextColor(Color.WHITE);
					mtxtR.setTextColor(Color.WHITE);
					mtxtAmount.setTextColor(Color.WHITE);	
				}else{
					mtxtSize.setTextColor(getResources().getColor(R.color.colour_dark_gray));
					mtxtR.setTextColor(getResources().getColor(R.color.colour_dark_gray));
					mtxtAmount.setTextColor(getResources().getColor(R.color.colour_dark_gray));						
				}
			}else{
				float small = mSmall * (float)(2F/3F);
				float big = mBig * (float)(2F/3F);
				mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, small);
				mtxtR.setTextSize(TypedValue.COMPLEX_UNIT_PX, small);
				mtxtAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, big);
				mtxtSize.setTextColor(getResources().getColor(R.color.colour_light_gray));
				mtxtR.setTextColor(getResources().getColor(R.color.colour_light_gray));
				mtxtAmount.setTextColor(getResources().getColor(R.color.colour_light_gray));
			}
		}
	}
	
	public void setMyOnClickListner(android.view.View.OnClickListener l) {
		listener = l;
	}

}
