/*
 * A collapsible panel whose header row, when tapped, toggles a list of key/value rows built from
 * KeyValuePairOutDTO entries. setData stores the full list and derives a two-entry subset for
 * users who are not logged in; setLoggedOffData can replace that subset. On each expansion
 * buildPanel rebuilds the rows, turns an "ebilling" key into an Update link to the billing screen
 * and, for a logged-in prepaid subscriber with the account-overview flag set, appends a link row
 * to the free-change screen. mblnAccDetailExpanded is shared by the touch listener, the click
 * toggle and minimise.
 */
package za.co.brivevik.android.app.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.activities.FreeChangeActivity;
import za.co.brivevik.android.app.activities.MyBillingActivity;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;

public class ExpandButton extends RelativeLayout
{

	Context mContext;
	protected TextView txtAccDet;
	protected ImageView imgAccDet;
	protected LinearLayout linTog;
	protected LinearLayout linAccDetail;
	/**
	 * Expanded state, read by the touch listener to pick the background to restore and flipped by
	 * the toggle and minimise.
	 */
	protected boolean mblnAccDetailExpanded = false;
	/**
	 * data is the full list and loggedoffdata the subset shown when not logged in; with five
	 * entries, loggedoffdata holds only entries 0 and 1.
	 */
	KeyValuePairOutDTO[] data,loggedoffdata;
	/**
	 * Read only in buildPanel, where it decides whether the prepaid free-change row is added.
	 */
	boolean mFromAccountOverview = false;
	
	
	public ExpandButton(Context context)
	{
		super(context);
		init(context);
	}
	
	 public ExpandButton(Context context, AttributeSet attrs) 
	 
	 {  
		 super(context, attrs);
		 init(context);
	 }
	 
	 @SuppressLint("NewApi")
	public void init(Context context)
	{
		 
		mContext = context;
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.expandablebutton,null);
        // Clears existing children so that calling the public init again does not stack a second
        // copy of the layout.
        removeAllViews();
        addView(v);
        try {
        txtAccDet = (TextView)v.findViewById(R.id.textViewAccDet);
        txtAccDet.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
        
        imgAccDet = (ImageView)v.findViewById(R.id.imageViewAccDet);
        
        linTog = (LinearLayout)v.findViewById(R.id.linMain);
        linAccDetail = (LinearLayout)v.findViewById(R.id.linAccDetail);
        // The detail area starts hidden to match the initial collapsed flag.
        linAccDetail.setVisibility(View.GONE);
        if (MyBrivevikApplication.getInstance().isYouth()) 
        {
		     
        	// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        	if (Build.VERSION.SDK_INT < 16) 
        		linAccDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.acc_detail_grey));
		    else
		    	linAccDetail.setBackground(getResources().getDrawable(R.drawable.acc_detail_grey));
        }
	       
        linTog.setOnTouchListener(new View.OnTouchListener() 
        {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				
				// Down and move leave the background alone; any other action, including cancel,
				// falls through to the restore below.
				if (event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE)
				{
				}
				else
				{
					// restore the background once the touch is released
					if (mblnAccDetailExpanded)
						linTog.setBackgroundResource(R.drawable.acc_detail_select);
					else
						linTog.setBackgroundResource(R.drawable.acc_details_unselect);
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// and does the toggle.
				return false;
			}
		});
        
        linTog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				buildAccDetail();
				
			}
		});
        }
        catch (Exception ex)
        {}
	}
	
	/**
	 * Collapses without toggling and removes the rows, so the next expansion rebuilds them from
	 * the current data.
	 */
	public void minimise()
	{
		mblnAccDetailExpanded = false;
        linTog.setBackgroundResource(R.drawable.acc_details_unselect);
        
        txtAccDet.setTextColor(getResources().getColor(R.color.colour_dark_gray));
        
        imgAccDet.setImageResource(R.drawable.chevron_dark_grey_down);
        
        linAccDetail.removeAllViews();
        linAccDetail.setVisibility(View.GONE);
	}
	
	public void setTitle(String text)
	{
		txtAccDet.setText(text);
	}
	
	/**
	 * Order matters: calling this after setLoggedOffData overwrites that subset. With one entry,
	 * or null, loggedoffdata becomes the same array or null.
	 */
	public void setData(KeyValuePairOutDTO[] data2)
	{
		data = data2;
		if (data2!=null&&data2.length>1)
		{
			loggedoffdata = new KeyValuePairOutDTO[2];
			loggedoffdata[0] = data[0];
			loggedoffdata[1] = data[1];
		}
		else
			loggedoffdata = data2;
	}
	
	public void setLoggedOffData(KeyValuePairOutDTO[] loggedoffData)
	{
		// A null argument is ignored, which keeps the subset derived in setData.
		if (loggedoffData!=null)
		{
			loggedoffdata = loggedoffData;
		}
	}
	
	private void buildAccDetail()
	{
		// The Handler is bound to the calling thread's looper, the UI thread for a click, so the
		// toggle runs on a later pass of that loop.
		Handler handle = new Handler();
		handle.post(new Runnable() {
			
			@Override
			public void run() {
				
				if (!mblnAccDetailExpanded)
				{
					
					mblnAccDetailExpanded = true;
			        linTog.setBackgroundResource(R.drawable.acc_detail_select);
			        
			        imgAccDet.setImageResource(R.drawable.chevron_up);
			        txtAccDet.setTextColor(getResources().getColor(R.color.colour_white));
			        
			        // Old rows are removed before buildPanel adds new ones, so repeated expansions
			        // do not duplicate rows.
			        linAccDetail.removeAllViews();
			        
			        linAccDetail.setVisibility(View.VISIBLE);
			        buildPanel();
				}
				else
				{
					mblnAccDetailExpanded = false;
			        linTog.setBackgroundResource(R.drawable.acc_details_unselect);
			        txtAccDet.setTextColor(getResources().getColor(R.color.colour_dark_gray));
			        imgAccDet.setImageResource(R.drawable.chevron_dark_grey_down);
			        linAccDetail.removeAllViews();
			        linAccDetail.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void buildPanel()
	{
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linLine = null;
		
		// logged-off users only see the first two entries
		KeyValuePairOutDTO[] theData = data;
		if (!MyBrivevikApplication.getInstance().isLoggedIn())
		{
			// When no subset is cached but data has at least two entries, the subset is built and
			// cached here. With zero or one entry, the full data is shown. Logged-in users always
			// get the full data.
			if (loggedoffdata!=null)
				theData = loggedoffdata;
			else
				if (data!=null&&data.length>1)
				{
					loggedoffdata = new KeyValuePairOutDTO[2];
					loggedoffdata[0] = data[0];
					loggedoffdata[1] = data[1];
					theData = loggedoffdata;
				}
				else
					if (data!=null)
						theData = data;
		}
		
		linAccDetail.removeAllViews();
		
		try
		{
			for (int i=0;i<theData.length;i++)
			{
				String key = theData[i].getKey();
				String value = theData[i].getValue();
				
				RelativeLayout linRow = (RelativeLayout)inflater.inflate(R.layout.acc_detail_line, null);
				TextView txtKey = (TextView)linRow.findViewById(R.id.textView1);
				TextView txtValue = (TextView)linRow.findViewById(R.id.textView2);
				linLine = (LinearLayout)linRow.findViewById(R.id.linLineAcc);
				
				// The last row hides its separator, so n rows show n-1 separators.
				if (i == theData.length - 1)
				{
					linLine.setVisibility(View.GONE);
				}
				
				// This is a case-insensitive substring match, so a key such as "eBilling status"
				// also matches. Its value is replaced by an underlined Update link that opens the
				// billing screen.
				if (key.toLowerCase().contains("ebilling"))
				{
					txtValue.setText(Html.fromHtml("<u>Update</u>"));
					txtValue.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							Intent intent = new Intent(mContext,MyBillingActivity.class);
							mContext.startActivity(intent);
						} 
					});
				}
				else
				{
					txtValue.setText(value);
				}
				
				txtKey.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
				txtValue.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
				
				// A colon is added only when the value text is non-blank. Key "Balance " with
				// value "R10" shows "Balance:", and with an empty value shows "Balance".
				if (txtValue.getText().toString().trim().length()>0)
					txtKey.setText(key.trim()+":");
				else
					txtKey.setText(key.trim());
				linAccDetail.addView(linRow);
			}
			
			if (MyBrivevikApplication.getInstance().isLoggedIn())
			{
				String subscriberProfile = MyBrivevikApplication.getInstance().getAccountOverviewOutDTO().getSubscriberProfile();
				// Profile codes "p" or "prepaid" match regardless of case.
				if ((subscriberProfile.trim().equalsIgnoreCase("p"))||(subscriberProfile.toLowerCase().equalsIgnoreCase("prepaid")))
				{
					if (mFromAccountOverview)
					{
						// linLine still points at the last data row's separator, hidden above, and
						// it is shown again because another row follows.
						linLine.setVisibility(View.VISIBLE);
						
						RelativeLayout linRow = (RelativeLayout)inflater.inflate(R.layout.acc_detail_line, null);
						TextView txtKey = (TextView)linRow.findViewById(R.id.textView1);
						TextView txtValue = (TextView)linRow.findViewById(R.id.textView2);
						
						txtKey.setText(getResources().getString(R.string.free_change_name));
						txtValue.setText(Html.fromHtml("<u>Update</u>"));
						txtValue.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								Intent intent = new Intent(mContext,FreeChangeActivity.class);
								mContext.startActivity(intent);
							} 
						});
						
						txtKey.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
						txtValue.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
						
						linLine = (LinearLayout)linRow.findViewById(R.id.linLineAcc);
						
						// The appended row is now last, so its separator is hidden. INVISIBLE
						// keeps its space, unlike GONE.
						linLine.setVisibility(View.INVISIBLE);
						linAccDetail.addView(linRow);
					}
				}
			}
			
			linAccDetail.invalidate();
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Must be set before the panel is expanded, because the flag is read only while the rows are
	 * being built.
	 */
	public void setFromAccountOverview(boolean pFromAccountOverview)
	{
		mFromAccountOverview = pFromAccountOverview;
	}
	
}
