/*
 * A collapsible header with the same layout as ExpandButton, but with no built-in listeners or
 * content. The caller adds detail views with addTheView, attaches its own click and touch handlers
 * to the header, and changes state through doClick, expand or minimise. mblnAccDetailExpanded is
 * shared by those three methods. Detail views are kept when collapsing; only their visibility
 * changes.
 */
package za.co.brivevik.android.app.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;

@SuppressLint("InflateParams")
public class ExpandButtonOnly extends RelativeLayout
{

	Context mContext;
	protected TextView txtAccDet;
	protected ImageView imgAccDet;
	protected LinearLayout linTog,linDetail;
	protected boolean mblnAccDetailExpanded = false;
	
	public ExpandButtonOnly(Context context)
	{
		super(context);
		init(context);
	}
	
	 public ExpandButtonOnly(Context context, AttributeSet attrs) 
	 
	 {  
		 super(context, attrs);
		 init(context);
	 }
	 
	 /**
	  * Deprecation is suppressed for the setBackgroundDrawable and getDrawable calls below.
	  */
	 @SuppressWarnings("deprecation")
	public void init(Context context)
	{
		 
		mContext = context;
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.expandablebutton,null);
        removeAllViews();
        addView(v);
        txtAccDet = (TextView)v.findViewById(R.id.textViewAccDet);
        txtAccDet.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
        imgAccDet = (ImageView)v.findViewById(R.id.imageViewAccDet);
        linTog = (LinearLayout)v.findViewById(R.id.linMain);
        linDetail = (LinearLayout)v.findViewById(R.id.linAccDetail);

	    // Converts 10dp and 1dp to pixels at the screen density; at density 2.0 that gives 20 and
	    // 2 pixels.
	    int marginLR = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10, getResources().getDisplayMetrics());
	    int marginT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1, getResources().getDisplayMetrics());
	    // The cast holds because addView without params on a RelativeLayout assigns
	    // RelativeLayout.LayoutParams, and setMargins edits them in place before layout.
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
	    
	    params.setMargins(marginLR, marginT, marginLR,0);
	    
        // White is the default; the youth check must come after it so that grey replaces it.
        if (Build.VERSION.SDK_INT < 16) 
    		linDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.acc_detail_white));
	    else
	    	linDetail.setBackground(getResources().getDrawable(R.drawable.acc_detail_white));
	    
        // Detail starts empty. Its visibility is left as the layout declares it, while the flag
        // starts false.
        linDetail.removeAllViews();
        if (MyBrivevikApplication.getInstance().isYouth()) 
        {
		     
        	if (Build.VERSION.SDK_INT < 16) 
        		linDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.acc_detail_grey));
		    else
		    	linDetail.setBackground(getResources().getDrawable(R.drawable.acc_detail_grey));
        }
	}
	
	public void setTitle(String text)
	{
		txtAccDet.setText(text);
	}
	
	public String getTitle()
	{
		return txtAccDet.getText().toString();
	}
	
	/**
	 * This replaces any existing header listener. The class has no toggle of its own, so expansion
	 * happens only if the listener calls doClick.
	 */
	public void setMyOnclickListener(OnClickListener listener)
	{
		linTog.setOnClickListener(listener);
	}
	
	public void setMyOnTouchListener(OnTouchListener listener)
	{
		linTog.setOnTouchListener(listener);
	}
	
	public void setMyBackgroundResource(int resid)
	{
		linTog.setBackgroundResource(resid);
	}
	
	/**
	 * Sets the flag and restyles the header only; detail visibility is unchanged, so a following
	 * doClick collapses.
	 */
	public void expand()
	{
		mblnAccDetailExpanded = true;
        linTog.setBackgroundResource(R.drawable.acc_detail_select);
        
        imgAccDet.setImageResource(R.drawable.chevron_up);
        txtAccDet.setTextColor(getResources().getColor(R.color.colour_white));
	}
	
	/**
	 * Toggles header styling and detail visibility from the flag; added views stay in place when
	 * collapsed.
	 */
	public void doClick()
	{
		if (!mblnAccDetailExpanded)
		{
			mblnAccDetailExpanded = true;
	        linTog.setBackgroundResource(R.drawable.acc_detail_select);
	        
	        imgAccDet.setImageResource(R.drawable.chevron_up);
	        txtAccDet.setTextColor(getResources().getColor(R.color.colour_white));
	        
	        linDetail.setVisibility(View.VISIBLE);
		}
		else
		{
			mblnAccDetailExpanded = false;
	        linTog.setBackgroundResource(R.drawable.acc_details_unselect);
	        
	        txtAccDet.setTextColor(getResources().getColor(R.color.colour_dark_gray));
	        
	        imgAccDet.setImageResource(R.drawable.chevron_dark_grey_down);
	        linDetail.setVisibility(View.GONE);
		}
	}
	
	public void minimise()
	{
		mblnAccDetailExpanded = false;
        linTog.setBackgroundResource(R.drawable.acc_details_unselect);
        
        txtAccDet.setTextColor(getResources().getColor(R.color.colour_dark_gray));
        
        imgAccDet.setImageResource(R.drawable.chevron_dark_grey_down);
        linDetail.setVisibility(View.GONE);
	}
	
	/**
	 * Views accumulate across calls and are never removed by this class.
	 */
	public void addTheView(View v)
	{
		linDetail.addView(v);
	}
	
	/**
	 * Returns zero until addTheView has been called.
	 */
	public int getDetailCount()
	{
		return linDetail.getChildCount();
	}
}
