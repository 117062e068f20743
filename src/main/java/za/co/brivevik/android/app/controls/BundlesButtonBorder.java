/*
 * Compound button built from the bundlesbutton_border layout that shows a buy or redeem icon. Its
 * touch listener swaps the icon to a pressed image on DOWN and MOVE and back on other actions,
 * then invalidates it. Clicks on view1 are passed to the listener given to setOnClickListener. The
 * disabled flag, set through setEnabled, blocks both feedback and clicks and also changes the
 * background of rel2.
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import za.co.brivevik.android.app.R;

public class BundlesButtonBorder extends RelativeLayout {

	private ImageView imgIcon;
	private RelativeLayout rel1;
	private boolean disabled = false;
	private OnClickListener listener;
	private boolean mRedeem = false;

	public BundlesButtonBorder (Context context) {
		super(context);
		setupButton(context);
	}

	public BundlesButtonBorder (Context context, AttributeSet attrs) {
		super(context, attrs);
		setupButton(context);
	}

	private void setupButton(Context context) {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater)context.getSystemService(infService);

		View v = li.inflate(R.layout.bundlesbutton_border, null);
		this.removeAllViews();
		this.addView(v);

		View v1 = v.findViewById(R.id.view1);
		

		// The background target here is rel2, even though the field name matches BundlesButton's
		// rel1.
		rel1 = (RelativeLayout)v.findViewById(R.id.rel2);
		imgIcon = (ImageView)v.findViewById(R.id.imageView1);

		v1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (disabled == false) {
					if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						if (mRedeem) {
							imgIcon.setImageResource(R.drawable.redeem_button_click);
						} else {
							imgIcon.setImageResource(R.drawable.buy_button_click);
						}
					} else {
						if (mRedeem) {
							imgIcon.setImageResource(R.drawable.redeem_button);
						} else {
							imgIcon.setImageResource(R.drawable.buy_button);
						}
					}
					
					imgIcon.invalidate();
				}

				// Returning false leaves the event unconsumed, so view1's click listener still
				// receives the tap.
				return false;
			}            
		});

		v1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (disabled == false) {
					if (listener != null) {
						listener.onClick(v); 
					}
				}
			}
		});
	}

	public void setImage(int imageId){
		imgIcon.setImageResource(imageId);
	}

	public void setVisible(int visible) {
		setVisibility(visible);
	}

	@Override
	public void setOnClickListener(OnClickListener list) {
		// Only stores the listener; the click handler on view1 calls it after checking the
		// disabled flag.
		listener = list;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			rel1.setBackgroundColor(Color.parseColor("#555555"));
			disabled = false;
		} else {
			rel1.setBackgroundColor(Color.parseColor("#333333"));
			disabled = true;
		}
	}
	
	/**
	 * Sets the image at once and selects which pair of images later touches alternate between.
	 */
	public void setRedeemButton(boolean redeem) {
		mRedeem = redeem;
		
		if (redeem) {
			imgIcon.setImageResource(R.drawable.redeem_button);
		} else {
			imgIcon.setImageResource(R.drawable.buy_button);
		}
	}
}
