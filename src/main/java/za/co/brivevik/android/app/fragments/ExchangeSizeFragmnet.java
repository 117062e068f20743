/*
 * Text size and colour are restyled from sizes read out of the freshly inflated layout. Gray
 * shrinks both texts to two thirds and makes them light gray, while normal uses the layout sizes
 * with white for youth users or dark gray otherwise. At view creation the "Index" argument grays
 * pages above 1, unless setGray was already called. mIndex is static and so is shared by every
 * instance.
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

/**
 * Shows a bundle size and description. The text comes from setBundleSize and setBundleDesc, which
 * must be called before onCreateView because they do not update an existing view, or otherwise from
 * the newInstance arguments.
 */
public class ExchangeSizeFragmnet extends Fragment
{
	/**
	 * Static, so it holds the index of whichever instance most recently created its view.
	 */
	static int mIndex = 0;

	boolean mblnGrey = false;
	/**
	 * Set by every setGray call, including the one onCreateView makes itself, so the index rule
	 * applies only until grayness has been set once.
	 */
	boolean mblnGreySet = false;

	/**
	 * Captured from the layout on each view creation, so the two-thirds shrink starts again from
	 * the layout sizes and does not compound.
	 */
	float mBig;
	float mSmall;

	String mSize;
	String mDesc;

	int mintSize;

	TextView mtxtSize;
	TextView mtxtDesc;

	/**
	 * Create a new instance of ExchangeSizeFragmnet, providing "name", "index", "size" and "desc" as arguments.
	 */
	public static final ExchangeSizeFragmnet newInstance(String name, int index, String size, String desc)
	{
		ExchangeSizeFragmnet f = new ExchangeSizeFragmnet();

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
		final View v = inflater.inflate(R.layout.exchange_size_fragment, container, false);

		// get layout instances
		mtxtSize = (TextView)v.findViewById(R.id.textViewExchangeSize);
		mtxtDesc = (TextView)v.findViewById(R.id.textViewExchangeDesc);
		
		// The description size is taken as the larger one; for example 30px becomes 20px when
		// gray.
		mBig = mtxtDesc.getTextSize();
		mSmall = mtxtSize.getTextSize();
		
		//data
		if(mSize == null)
		{
			mSize = getArguments().getString("Size");
		}
		if(mDesc == null)
		{
			mDesc = getArguments().getString("Desc");
		}
		mtxtSize.setText(mSize);
		mtxtDesc.setText(mDesc);
		
		// Styles by the current flag; the setGray call below may restyle the texts straight away.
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

		mIndex = getArguments().getInt("Index");
		
		if(!mblnGreySet)
		{
			// Indices 0 and 1 stay normal; any higher index is grayed.
			if(mIndex > 1)
			{
				setGray(true);
			}
			else
			{
				setGray(false);
			}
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
	 * Records that grayness was chosen explicitly, then restyles the texts only if the view has
	 * been created.
	 */
	public void setGray(boolean gray)
	{
		mblnGrey = gray;
		mblnGreySet = true;
		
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
