/*
 * Inflates a header layout into this view, keeps references to its child views, and styles them
 * once in init with the application's fonts and, in youth mode, different backgrounds. Callers
 * then fill the heading and four corner texts through the setters. setRightLowerText strips the
 * amount and decides whether the separate "R" label is shown. The numbers area gets a touch
 * listener that lights it while pressed and restores its base colour on release. setEnabled
 * forwards to that area, which turns off both its clicks and the highlight.
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.graphics.Color;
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

public class HeaderCtrl extends RelativeLayout {

	TextView mtxtR;
	TextView mtxtHeading;
	TextView mtxtRightUpper;
	TextView mtxtRightLower;
	TextView mtxtLeftUpper;
	TextView mtxtLeftLower;
	RelativeLayout mrelBottom;
	ImageView mimgIcon;

	RelativeLayout mrelNumbers;

	RelativeLayout mrelBackground;
	LinearLayout mlinBackground;


	public HeaderCtrl(Context context) {
		super(context);
		init(context);
	}

	public HeaderCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inflating with a null parent means the header root's layout attributes are not applied
	 * against this view, and removeAllViews leaves the inflated header as the only child.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.header, null);
		this.removeAllViews();
		this.addView(view);
		mtxtHeading = ((TextView)(view.findViewById(R.id.textViewHeader)));
		mtxtRightUpper = ((TextView)(view.findViewById(R.id.textViewBill)));
		mtxtRightLower = ((TextView)(view.findViewById(R.id.textViewBillSoFar)));
		mtxtLeftUpper = ((TextView)(view.findViewById(R.id.textViewName)));
		mtxtLeftLower = ((TextView)(view.findViewById(R.id.textViewNumber)));
		
		mrelBackground = (RelativeLayout) (view.findViewById(R.id.relativeLayout1));
		mlinBackground = (LinearLayout) (view.findViewById(R.id.linearLayoutBill));
		// Youth mode swaps the main background drawable and the bill strip colour; otherwise the
		// colours from the layout stay.
		if(MyBrivevikApplication.getInstance().isYouth()){
			mrelBackground.setBackgroundResource(R.drawable.background_youth);
			mlinBackground.setBackgroundColor(getResources().getColor(R.color.colour_medium_gray));
			
		}
		mtxtR = ((TextView)(view.findViewById(R.id.textViewRand)));
		
		try{
			mtxtR.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
			mtxtR.setVisibility(VISIBLE);

			
			mtxtLeftUpper.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
			mtxtLeftLower.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
			mtxtRightUpper.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
			mtxtRightLower.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
			mtxtHeading.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
			mimgIcon = (ImageView)(view.findViewById(R.id.imageView1));
			mrelBottom = (RelativeLayout)(view.findViewById(R.id.relativeLayout2));
			// Here the text still comes from the layout, so the label's first visibility follows
			// the layout's default text; setRightLowerText checks it again for each new value.
			if(mtxtRightLower.getText().toString().equalsIgnoreCase("Unavailable")){
				mtxtR.setVisibility(View.GONE);
			}else{
				mtxtR.setVisibility(View.VISIBLE);
			}

			mrelNumbers = (RelativeLayout)(view.findViewById(R.id.relNumbers));

			// This base colour must match the one the touch listener restores on release: black in
			// youth mode, dark gray otherwise.
			if(MyBrivevikApplication.getInstance().isYouth()){
					mrelNumbers.setBackgroundColor(Color.BLACK);
			}else{
				mrelNumbers.setBackgroundColor(getResources().getColor(R.color.darkGray));
			}

			// Highlights the numbers area while it is pressed
			mrelNumbers.setOnTouchListener(new RelativeLayout.OnTouchListener(){
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {

						// A disabled area or hidden icon gets no highlight, and its current colour
						// is left unchanged.
						if(!mrelNumbers.isEnabled()){
							return false;
						}
						if(mimgIcon.getVisibility()!=VISIBLE){
							return false;
						}

						// Only DOWN and MOVE keep the light gray; UP, CANCEL and any other action
						// restore the base colour. Every path returns false, so the touch is not
						// consumed and a listener set through setOnNumberClickListner still gets
						// its click.
						if(arg1.getAction() != MotionEvent.ACTION_DOWN && arg1.getAction() != MotionEvent.ACTION_MOVE){
							if(MyBrivevikApplication.getInstance().isYouth()){
								mrelNumbers.setBackgroundColor(Color.BLACK);
							}else{
								mrelNumbers.setBackgroundColor(getResources().getColor(R.color.darkGray));
							}
							return false;
						}
						mrelNumbers.setBackgroundColor(getResources().getColor(R.color.colour_light_gray));
					
						return false;
					}				
				});

				
						
		}catch(Exception ex){

		}
	}

	/**
	 * Disabling also disables the numbers area, which stops its click and, through the isEnabled
	 * check in the touch listener, its highlight.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mrelNumbers.setEnabled(enabled);

	}

	public void setHeaderText(String pstrText){
		mtxtHeading.setText(pstrText);
	}

	public void setRightUpperText(String pstrText){
		mtxtRightUpper.setText(pstrText);
		mtxtRightUpper.setVisibility(VISIBLE);
	}

	/**
	 * Every capital R and every space is removed, so "R 1 250.00" is shown as "1250.00" beside the
	 * separate R label. A null value keeps the previous text but still hides the label, and
	 * "Unavailable" is shown unchanged without it.
	 */
	public void setRightLowerText(String pstrText){
		if(pstrText!=null){
			mtxtRightLower.setText(pstrText.replace("R", "").replace(" ", ""));
		}
		mtxtRightLower.setVisibility(VISIBLE);
		if(pstrText == null || pstrText.equalsIgnoreCase("Unavailable")){
			mtxtR.setVisibility(View.GONE);
		}else{
			mtxtR.setVisibility(View.VISIBLE);
		}
		mtxtRightLower.invalidate();
		
		
	}

	public void setLeftUpperText(String pstrText){
		mtxtLeftUpper.setText(pstrText);
		mtxtLeftUpper.setVisibility(VISIBLE);
	}

	public void setLeftLowerText(String pstrText){
		mtxtLeftLower.setText(pstrText);
		mtxtLeftLower.setVisibility(VISIBLE);
	}

	public void setIconOnClickeListner(OnClickListener lstClick){
		mimgIcon.setOnClickListener(lstClick);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden bottom strip takes no space.
	 */
	public void setBottomVisible(boolean pValue){
		if(pValue){
			mrelBottom.setVisibility(VISIBLE);
		}else{
			mrelBottom.setVisibility(GONE);
		}
	}

	public void setOnNumberClickListner(OnClickListener lstClick){
		mrelNumbers.setOnClickListener(lstClick);
	}

	public void setRandVisible(boolean pValue){
		if(pValue){
			mtxtR.setVisibility(VISIBLE);
		}else{
			mtxtR.setVisibility(GONE);
		}
	}

 }
