/*
 * Shows a bundle's size and description in two text views, styled either normally or greyed out.
 * newInstance packs the values into the arguments. onCreateView inflates the layout, records each
 * view's layout text size, and fills the text from the setters or from the arguments. It then
 * styles the views. setGray restyles views that already exist, so the index argument decides the
 * final look: an index above zero greys the pair, while zero or below shows them normally.
 */
package za.co.brivevik.android.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;

public class TransferBundleSizeFragment extends Fragment{
	String mSize, mDesc;
	float mBig, mSmall;
	int mintSize;
	TextView mtxtSize, mtxtDesc;
	boolean mblnGrey = false;
	static int mIndex;
	
	/**
	 * Values go into the arguments so they survive fragment recreation. "Index", "BunName" and
	 * "Desc" are read back here.
	 */
	public static final TransferBundleSizeFragment newInstance (String title, int index, String name, String description ){
		TransferBundleSizeFragment f = new TransferBundleSizeFragment();
		
		Bundle bdl = new Bundle(2);
		bdl.putString("Name", title);
		bdl.putInt("Index", index);
		bdl.putString("BunName", name);
		bdl.putString("Desc", description);
		
		f.setArguments(bdl);
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.exchange_size_fragment, container, false);
		
		mtxtSize = (TextView) v.findViewById(R.id.textViewExchangeSize);
		mtxtDesc = (TextView) v.findViewById(R.id.textViewExchangeDesc);
		
		// The layout's own sizes become the base for both styles, and setGray always scales from
		// these stored values, so greying twice still gives two thirds, not four ninths.
		mBig = mtxtDesc.getTextSize();
		mSmall = mtxtSize.getTextSize();
		
		// The setters only store fields, so size and description must be set before the view is
		// created to appear, or otherwise come from the newInstance arguments.
		if(mSize == null)
		{
			mSize = getArguments().getString("BunName");
		}
		if(mDesc == null)
		{
			mDesc = getArguments().getString("Desc");
		}
		mtxtSize.setText(mSize);
		mtxtDesc.setText(mDesc);
		
		
		if (!mblnGrey) {
			mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmall);
			mtxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBig);
			if (MyBrivevikApplication.getInstance().isYouth()) {
				mtxtSize.setTextColor(Color.WHITE);
				mtxtDesc.setTextColor(Color.WHITE);
			} else {
				mtxtSize.setTextColor(getResources().getColor(R.color.colour_dark_gray));
				mtxtDesc.setTextColor(getResources().getColor(R.color.colour_dark_gray));				
			}
		} else {
			// Greyed text is two thirds of the base size, so an 18px base becomes 12px.
			float smallfloat = mSmall *((float)2/(float)3);				
			float bigfloat = mBig *((float)2/(float)3);
			mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallfloat);
			mtxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigfloat);
			mtxtSize.setTextColor(getResources().getColor(R.color.colour_light_gray));
			mtxtDesc.setTextColor(getResources().getColor(R.color.colour_light_gray));		
		}
		
		// This restyling runs after the branch above, so the index, not a flag set earlier through
		// setGray, decides the style that is shown.
		mIndex  = getArguments().getInt("Index");
		
		if (mIndex > 0) {
			setGray(true);				
		} else {
			setGray(false);
		}
		
		return v;
	}
	
	public void setSize (int Size) {
		this.mintSize = Size;
	} 
	
	public void setBundleSize (String size) {
		this.mSize = size;
	}
	
	public void setBundleDesc (String desc) {
		this.mDesc = desc;
	}
	
	/**
	 * Stores the flag for onCreateView and, once the views exist, restyles them at once, with
	 * white text when the application's isYouth() is true and dark grey otherwise.
	 */
	public void setGray (boolean blnGrey) {
		this.mblnGrey = blnGrey;
		if (mtxtSize != null) {
			if (!mblnGrey) {
				mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmall);
				mtxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBig);
				if (MyBrivevikApplication.getInstance().isYouth()) {
					mtxtSize.setTextColor(Color.WHITE);
					mtxtDesc.setTextColor(Color.WHITE);
				} else {
					mtxtSize.setTextColor(getResources().getColor(R.color.colour_dark_gray));
					mtxtDesc.setTextColor(getResources().getColor(R.color.colour_dark_gray));				
				}
			} else {
				float smallfloat = mSmall *((float)2/(float)3);				
				float bigfloat = mBig *((float)2/(float)3);
				mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallfloat);
				mtxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigfloat);
				mtxtSize.setTextColor(getResources().getColor(R.color.colour_light_gray));
				mtxtDesc.setTextColor(getResources().getColor(R.color.colour_light_gray));			
			}
		}		
	}
	
	

}
