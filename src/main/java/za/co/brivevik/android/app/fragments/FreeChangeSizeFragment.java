/*
 * A fragment that shows a bundle size and description in the same layout as the exchange size
 * page, and grays out pages that are not first. The size and description come from setBundleSize
 * and setBundleDesc if these are called before onCreateView, and from the newInstance arguments
 * otherwise. Each view creation reads the base text sizes from the fresh layout and then calls
 * setGray from the "Index" argument. Index 0 is shown normally and any higher index is gray,
 * whatever setGray was given earlier.
 */
package za.co.brivevik.android.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;

public class FreeChangeSizeFragment extends Fragment
{
	/**
	 * Static, so every instance shares the index of the last one to create its view.
	 */
	static int mIndex = 0;

	boolean mblnGrey = false;

	/**
	 * Read from the freshly inflated layout, so the two-thirds gray shrink never compounds.
	 */
	float mBig;
	float mSmall;

	String mSize;
	String mDesc;

	int mintSize;

	LinearLayout myLayout;
	TextView mtxtSize;
	TextView mtxtDesc;

	/**
	 * Create a new instance of FreeChangeSizeFragment, providing "name", "index", "size" and "desc" as arguments.
	 */
	public static final FreeChangeSizeFragment newInstance(String name, int index, String size, String desc)
	{
		FreeChangeSizeFragment f = new FreeChangeSizeFragment();

		// Supply index input as an argument.
		Bundle bdl = new Bundle(2);
		bdl.putString("Name", name);
		bdl.putInt("Index", index);
		bdl.putString("Size", size);
		bdl.putString("Desc", desc);
		f.setArguments(bdl);

		return f;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// This inflates the exchange size layout; a root that is not a LinearLayout would fail the
		// cast below.
		final View v = inflater.inflate(R.layout.exchange_size_fragment, container, false);

		// get layout instances
		myLayout = (LinearLayout)v.findViewById(R.id.root);
		mtxtSize = (TextView)v.findViewById(R.id.textViewExchangeSize);
		mtxtDesc = (TextView)v.findViewById(R.id.textViewExchangeDesc);
		
		mBig = mtxtDesc.getTextSize();
		mSmall = mtxtSize.getTextSize();
		
		//data
		if(mSize == null)
		{
			// Stored setter values win over the arguments, so set them before the view is created.
			mSize = getArguments().getString("Size");
		}
		if(mDesc == null)
		{
			mDesc = getArguments().getString("Desc");
		}
		mtxtSize.setText(mSize);
		mtxtDesc.setText(mDesc);
		
		// Styles by the current flag; the index-based setGray call below then restyles the texts
		// again.
		if(!mblnGrey)
		{
			mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmall);
			mtxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBig);
			if(MyBrivevikApplication.getInstance().isYouth())
			{
				mtxtSize.setTextColor(Color.WHITE);
				mtxtDesc.setTextColor(Color.WHITE);
			}
			else
			{
				mtxtSize.setTextColor(getResources().getColor(R.color.colour_dark_gray));
				mtxtDesc.setTextColor(getResources().getColor(R.color.colour_dark_gray));
			}

		}
		else
		{
			float small = 0.6666667F * mSmall;
			float big = 0.6666667F * mBig;
			mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, small);
			mtxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, big);
			mtxtSize.setTextColor(getResources().getColor(R.color.colour_light_gray));
			mtxtDesc.setTextColor(getResources().getColor(R.color.colour_light_gray));
		}

		// Always calls setGray, so the index replaces any grayness chosen before view creation.
		mIndex = getArguments().getInt("Index");
		
		if(mIndex > 0)
		{
			setGray(true);
		}
		else
		{
			setGray(false);
		}

	    return v;
	}

	/**
	 * Stores the size only; nothing in this class reads it.
	 */
	public void setSize(int size)
	{
		mintSize = size;
	}
	
	public void setBundleSize(String size)
	{
		mSize = size;
		
	}
	
	public void setBundleDesc(String desc)
	{
		mDesc = desc;
	}
	
	/**
	 * Returns the setter's value, or the "Desc" argument once onCreateView has copied it in.
	 */
	public String getBundleDesc()
	{
		return mDesc;
	}
	
	/**
	 * For example, a layout size of 24px becomes 16px when gray; the texts are only restyled once
	 * the view exists.
	 */
	public void setGray(boolean gray)
	{
		mblnGrey = gray;
		
		if(mtxtSize != null)
		{
			if(!mblnGrey)
			{
				mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSmall);
				mtxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBig);
				if(MyBrivevikApplication.getInstance().isYouth())
				{
					mtxtSize.setTextColor(Color.WHITE);
					mtxtDesc.setTextColor(Color.WHITE);
				}
				else
				{
					mtxtSize.setTextColor(getResources().getColor(R.color.colour_dark_gray));
					mtxtDesc.setTextColor(getResources().getColor(R.color.colour_dark_gray));
				}
			}
			else
			{			
				float small = 0.6666667F * mSmall;
				float big = 0.6666667F * mBig;
				mtxtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, small);
				mtxtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, big);
				mtxtSize.setTextColor(getResources().getColor(R.color.colour_light_gray));
				mtxtDesc.setTextColor(getResources().getColor(R.color.colour_light_gray));
			}
		}
	}
}
