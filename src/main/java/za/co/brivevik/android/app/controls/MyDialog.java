/*
 * Builds an alert dialog from a custom layout. The constructor hides every panel and button, and
 * each setter reveals only the parts the caller configures. Negative and neutral buttons appear at
 * once in the shared button panel. The positive button is only recorded, and show() places it
 * according to how many button setters were called. All setters must therefore run before show().
 */
package za.co.brivevik.android.app.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;

public class MyDialog extends Dialog {

	
	TextView mtxtMessage;
	TextView mtxtTitle;
	Button mPositiveSingle;
	Button mPositive;
	Button mNegative;
	Button mNeutral;
	CharSequence mstrPositive = "";
	FrameLayout mLayout;
	LinearLayout mTopPanel;
	LinearLayout mButtonPanel;
	LinearLayout mButtonPanelSingle;
	ScrollView mScroll;
	View.OnClickListener mlstPositive;
	
	/**
	 * Counts calls to the button setters, not distinct buttons, so calling setNegativeButton twice
	 * counts as two.
	 */
	int mintButtonCount = 0;

	
	public MyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.alertdialog);
		mLayout = (FrameLayout)findViewById(R.id.customPanel);
		mtxtMessage = (TextView)findViewById(R.id.message);
		mtxtTitle = (TextView)findViewById(R.id.alertTitle);
		mPositiveSingle = (Button)findViewById(R.id.button1Single);
		mPositive = (Button)findViewById(R.id.button1);
		mNegative = (Button)findViewById(R.id.button2);
		mNeutral = (Button)findViewById(R.id.button3);
		mTopPanel = (LinearLayout)findViewById(R.id.topPanel);
		mButtonPanel = (LinearLayout)findViewById(R.id.buttonPanel);
		mButtonPanelSingle = (LinearLayout)findViewById(R.id.buttonPanelSingle);
		mScroll = (ScrollView)findViewById(R.id.scrollView);
		
		// Everything starts hidden, so a dialog shows only the title, message, custom view and
		// buttons that are set on it.
		mTopPanel.setVisibility(View.GONE);
		mLayout.setVisibility(View.GONE);
		LinearLayout linParent = (LinearLayout)findViewById(R.id.parentPanel);
		mButtonPanel.setVisibility(View.GONE);
		mButtonPanelSingle.setVisibility(View.GONE);
		mScroll.setVisibility(View.GONE);
		mPositiveSingle.setVisibility(View.GONE);
		mPositive.setVisibility(View.GONE);
		mNegative.setVisibility(View.GONE);
		mNeutral.setVisibility(View.GONE);
		mtxtMessage.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
		mtxtTitle.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
		// An alpha of 239 out of 255 makes the panel background slightly translucent. The
		// transparent window background means only the layout's own panel is drawn.
		linParent.getBackground().setAlpha(239);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		MyBrivevikApplication.getInstance().applyVodafoneFont(linParent);
	}
	
	public void setView(View pview ){
		mLayout.setVisibility(View.VISIBLE);
		mLayout.addView(pview);
	}
	
	/**
	 * Message must not be null, since length() is called on it; an empty message hides both the
	 * text and its scroll container.
	 */
	public void setMessage(CharSequence Message){
		if (Message.length() > 0){
			mtxtMessage.setText(Message);
			mScroll.setVisibility(View.VISIBLE);
		} else {
			mtxtMessage.setVisibility(View.GONE);
			mScroll.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(String title){
		mTopPanel.setVisibility(View.VISIBLE);
		mtxtTitle.setText(title);
	}
	
	/**
	 * Only records the text and listener; show() chooses whether they go on the single-button
	 * panel or on the shared one.
	 */
	public void setPositiveButton(CharSequence pstrPositive, View.OnClickListener Listener){
		mintButtonCount++;
		mstrPositive = pstrPositive;
		mlstPositive = Listener;
	}
	
	public void setNegativeButton(CharSequence pstrNegative, View.OnClickListener Listener){
		mintButtonCount++;
		mButtonPanel.setVisibility(View.VISIBLE);
		mNegative.setVisibility(View.VISIBLE);
		mNegative.setText(pstrNegative);
		mNegative.setOnClickListener(Listener);
	}
	
	public void setNeutralButton(CharSequence pstrNeutral, View.OnClickListener Listener){
		mintButtonCount++;
		mButtonPanel.setVisibility(View.VISIBLE);
		mNeutral.setVisibility(View.VISIBLE);
		mNeutral.setText(pstrNeutral);
		mNeutral.setOnClickListener(Listener);
	}
	
	@Override
	public void show(){
		// A single positive button uses the single-button panel, filled from the stored positive
		// text and listener. A single negative or neutral button keeps the shared panel as set.
		if(mintButtonCount == 1 && mNegative.getVisibility() == View.GONE && mNeutral.getVisibility() == View.GONE){
			mButtonPanel.setVisibility(View.GONE);
			mButtonPanelSingle.setVisibility(View.VISIBLE);
			mPositiveSingle.setVisibility(View.VISIBLE);
			mPositiveSingle.setText(mstrPositive);
			mPositiveSingle.setOnClickListener(mlstPositive);
		}else if(mintButtonCount != 1){
			mButtonPanel.setVisibility(View.VISIBLE);
			mButtonPanelSingle.setVisibility(View.GONE);
			mPositive.setVisibility(View.VISIBLE);
			mPositive.setText(mstrPositive);
			mPositive.setOnClickListener(mlstPositive);
		}
		super.show();
	}
	
}
