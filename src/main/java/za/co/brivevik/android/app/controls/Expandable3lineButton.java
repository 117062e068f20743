/*
 * A collapsible order summary: the header shows three label/value lines (order, price, status) and
 * a chevron, and tapping it toggles a list with one block per OrderDetailsBean. buildPanel runs
 * lazily on the first expansion only, so setData must come before the first tap. Later setData
 * calls do not change rows already built. The touch listener gives pressed feedback while the
 * panel is expanded, and mblnDetailExpanded is shared by it and the click toggle.
 */
package za.co.brivevik.android.app.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.bundles.OrderDetailsBean;

@SuppressLint("InflateParams")
public class Expandable3lineButton extends RelativeLayout
{

	Context mContext;
	TextView mtxtTopLeft,mtxtTopRight,mtxtMiddleLeft,mtxtMiddleRight,mtxtBottomLeft,mtxtBottomRight;
	ImageView mimgChevron;
	RelativeLayout mrelMain;
	LinearLayout mlinDetail;
	/**
	 * Expanded state, read by the touch listener and flipped by buildDetail.
	 */
	protected boolean mblnDetailExpanded = false;
	/**
	 * Starts as an empty list, so expanding before setData builds no rows and leaves the detail
	 * empty, which lets a later expansion try again.
	 */
	List<OrderDetailsBean> data = new ArrayList<OrderDetailsBean>();
	
	public Expandable3lineButton(Context context)
	{
		super(context);
		init(context);
	}
	
	 public Expandable3lineButton(Context context, AttributeSet attrs){  
		 super(context, attrs);
		 init(context);
	 }
	 
	 private void init(Context context) {
		mContext = context;
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.expandable3linebutton,null);
        removeAllViews();
        addView(v);
        mtxtTopLeft = (TextView)v.findViewById(R.id.textViewTopLeft);
        mtxtTopRight = (TextView)v.findViewById(R.id.textViewTopRight);
        mtxtMiddleLeft = (TextView)v.findViewById(R.id.textViewMiddleLeft);
        mtxtMiddleRight = (TextView)v.findViewById(R.id.textViewMiddleRight);
        mtxtBottomLeft = (TextView)v.findViewById(R.id.textViewBottomLeft);
        mtxtBottomRight = (TextView)v.findViewById(R.id.textViewBottomRight);
        
        mimgChevron = (ImageView)v.findViewById(R.id.imageView1);
        
        mrelMain = (RelativeLayout)v.findViewById(R.id.relTog);
        mlinDetail = (LinearLayout)v.findViewById(R.id.linDetail);
        
        mrelMain.setOnTouchListener(new View.OnTouchListener() 
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// While pressed, only an expanded panel gets the light grey look; a collapsed one
				// keeps its background.
				if (event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (mblnDetailExpanded)
						mrelMain.setBackgroundResource(R.drawable.button_light_gray);
				}
				else
				{
					// On release or cancel, an expanded panel gets the square select drawable
					// rather than the one buildDetail sets.
					if (mblnDetailExpanded)
						mrelMain.setBackgroundResource(R.drawable.acc_detail_select_square);
					else
						mrelMain.setBackgroundResource(R.drawable.acc_details_unselect);
				}
				// Returning false lets the click listener run the toggle.
				return false;
			}
		});
        
        mrelMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buildDetail();
				
			}
		});
        
	}
	 
	 public void setOrder(String top_label, String top_value)
	 {
		 mtxtTopLeft.setText(top_label);
		 mtxtTopRight.setText(top_value);
	 }
	 
	 public void setPrice(String middle_label, String middle_value)
	 {
		 mtxtMiddleLeft.setText(middle_label);
		 mtxtMiddleRight.setText(middle_value);
	 }
	 
	 public void setStatus(String bottom_label, String bottom_value)
	 {
		 mtxtBottomLeft.setText(bottom_label);
		 mtxtBottomRight.setText(bottom_value);
	 }
	 
	 /**
	  * Stores the list reference as given; it is read only when the rows are first built.
	  */
	 public void setData(List<OrderDetailsBean> data2)
	 {
		 data = data2;
	 }
	 
	 /**
	  * Toggles the flag, the header background, the chevron and all six text colours, and shows or
	  * hides the detail list.
	  */
	 private void buildDetail()
	 {
		if (!mblnDetailExpanded)
		{
			mblnDetailExpanded = true;
			mrelMain.setBackgroundResource(R.drawable.acc_detail_select);
	        mimgChevron.setImageResource(R.drawable.chevron_up);
	        mtxtTopLeft.setTextColor(getResources().getColor(R.color.colour_white));
	        mtxtTopRight.setTextColor(getResources().getColor(R.color.colour_white));
	        mtxtMiddleLeft.setTextColor(getResources().getColor(R.color.colour_white));
	        mtxtMiddleRight.setTextColor(getResources().getColor(R.color.colour_white));
	        mtxtBottomLeft.setTextColor(getResources().getColor(R.color.colour_white));
	        mtxtBottomRight.setTextColor(getResources().getColor(R.color.colour_white));
	        mlinDetail.setVisibility(View.VISIBLE);
	        // the detail rows are only built on the first expansion
	        if (mlinDetail.getChildCount()<1)
	        	buildPanel();
		}
		else
		{
			mblnDetailExpanded = false;
			mrelMain.setBackgroundResource(R.drawable.acc_details_unselect);
	        mimgChevron.setImageResource(R.drawable.chevron_dark_grey_down);
	        mtxtTopLeft.setTextColor(getResources().getColor(R.color.colour_dark_gray));
	        mtxtTopRight.setTextColor(getResources().getColor(R.color.colour_dark_gray));
	        mtxtMiddleLeft.setTextColor(getResources().getColor(R.color.colour_dark_gray));
	        mtxtMiddleRight.setTextColor(getResources().getColor(R.color.colour_dark_gray));
	        mtxtBottomLeft.setTextColor(getResources().getColor(R.color.colour_dark_gray));
	        mtxtBottomRight.setTextColor(getResources().getColor(R.color.colour_dark_gray));
	        // Collapsing hides the rows but keeps them, so reopening shows the same rows without
	        // rebuilding.
	        mlinDetail.setVisibility(View.GONE);
		}
	 }
	 
	 private void buildPanel()
	 {
		 
		 LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		try
		{
		 	// Each bean produces one item_detail block with five fixed labels and the bean's
		 	// values.
		 	for (int i=0;i<data.size();i++)
			{
		 		String amount = data.get(i).getOrderAmount();
		 		String date = data.get(i).getOrderDate();
		 		String id = data.get(i).getOrderId();
		 		String type = data.get(i).getPaymentType();
		 		String desc = data.get(i).getProductDescription();
		 			
				LinearLayout linRow = (LinearLayout)inflater.inflate(R.layout.item_detail, null);
				
				TextView txtKey1a = (TextView)linRow.findViewById(R.id.textView1a);
				TextView txtValue1b = (TextView)linRow.findViewById(R.id.textView1b);
				
				TextView txtKey2a = (TextView)linRow.findViewById(R.id.textView2a);
				TextView txtValue2b = (TextView)linRow.findViewById(R.id.textView2b);
				
				TextView txtKey3a = (TextView)linRow.findViewById(R.id.textView3a);
				TextView txtValue3b = (TextView)linRow.findViewById(R.id.textView3b);
				
				TextView txtKey4a = (TextView)linRow.findViewById(R.id.textView4a);
				TextView txtValue4b = (TextView)linRow.findViewById(R.id.textView4b);
				
				TextView txtKey5a = (TextView)linRow.findViewById(R.id.textView5a);
				TextView txtValue5b = (TextView)linRow.findViewById(R.id.textView5b);
				
				LinearLayout linTop = (LinearLayout)linRow.findViewById(R.id.linLineTop);
				// Only the first block hides its top separator, so separators appear between
				// blocks; three orders show two.
				if (i == 0)
					linTop.setVisibility(View.GONE);
				
				txtKey1a.setText("Item:");
				txtValue1b.setText(desc);
				txtKey2a.setText("Price:");
				txtValue2b.setText(amount);
				txtKey3a.setText("Payment Type:");
				txtValue3b.setText(type);
				txtKey4a.setText("Order Number:");
				txtValue4b.setText(id);
				txtKey5a.setText("Order Date:");
				txtValue5b.setText(date);
				
				mlinDetail.addView(linRow);
				
			}
		 	// The application font is applied once to the whole detail container after all blocks
		 	// are added.
		 	MyBrivevikApplication.getInstance().applyVodafoneFont(mlinDetail);
		}
		catch (Exception ex)
		{}
		 		
	 }
}
