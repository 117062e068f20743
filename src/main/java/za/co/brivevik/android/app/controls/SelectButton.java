/*
 * Provides a tappable row built from the selector_button layout, with a title and an image. A
 * touch listener on the inflated view paints a gray background while a finger is down or moving
 * and a transparent one on any other action. It returns false, so click listeners still receive
 * the events. setMyOnclickListener attaches one listener to both the row and its image, so a tap
 * on either one triggers it.
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.R;

public class SelectButton extends RelativeLayout{
	
	private TextView txtTitle;
	/**
	 * The inflated root; the touch highlight and the click listeners are attached to it rather
	 * than to this layout.
	 */
	private View v;

	public SelectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SelectButton(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context)
	{
		String inflater = Context.LAYOUT_INFLATER_SERVICE; 
		LayoutInflater li; 
		li = (LayoutInflater) context.getSystemService(inflater); 
		v = li.inflate(R.layout.selector_button, null); 
		removeAllViews();
		this.addView(v);
		
		txtTitle = (TextView) v.findViewById(R.id.textView1);
		
		v.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN ||event.getAction() == MotionEvent.ACTION_MOVE){
					SelectButton.this.v.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
				}else
					SelectButton.this.v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				return false;
			}
			
		} );
	}
	
	public void setTitle( CharSequence text){
		txtTitle.setText(text);
	}
	
	/**
	 * Returns the current title text converted to a String.
	 */
	public String getTitle(){
		return txtTitle.getText().toString();
	}
	
	public void setTopVisible(){
		((LinearLayout)v.findViewById(R.id.linTopLine)).setVisibility(VISIBLE);
	}
	
	public void setMyOnclickListener(OnClickListener l){
		v.setOnClickListener(l);
		((ImageView)v.findViewById(R.id.imageView1)).setOnClickListener(l);
	}
}
