/*
 * A collapsible row control that inflates a layout holding a title, down and up chevrons, a detail
 * container (mlinTog) and two divider lines. Callers fill the container with addTheView and attach
 * one click listener to the title and both chevrons through setMyOnclickListener. doClick flips
 * mblnDetailExpanded and swaps the visibility of the chevrons, the container and the upper line.
 * Nothing in this class calls doClick itself, so a click toggles the row only if the caller's
 * listener calls it.
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.os.Build;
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

public class SelectButtonDown extends RelativeLayout {
	
	TextView txtTitle;
	View rootView;
	
	ImageView mimgChevronUp;
	ImageView mimgChevronDown;
	LinearLayout mlinTog;
	LinearLayout mlinLine1;
	LinearLayout mlinLine2;
	
	/**
	 * Becomes true the first time an expand finds the upper line INVISIBLE, and is never reset;
	 * from then on every collapse sets that line INVISIBLE, even after setLineVisible made it
	 * visible.
	 */
	boolean lastLine = false;
	
	/**
	 * Starts false, so the first doClick expands.
	 */
	boolean mblnDetailExpanded;
	
	
	public SelectButtonDown(Context context) {
		super(context);
		init(context);
	}

	public SelectButtonDown(Context context, AttributeSet aAtt) {
		super(context, aAtt);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater vLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout_ attributes on the XML root are not applied;
		// addView then gives it this layout's default params.
		rootView = vLayoutInflater.inflate( R.layout.selector_button_down, null );
		
		// Clears any children first so this control holds only the inflated layout.
		removeAllViews();
		addView(rootView);
		txtTitle = (TextView) rootView.findViewById(R.id.textView1);
		mimgChevronDown = (ImageView) rootView.findViewById(R.id.imageView1);
		mimgChevronUp = (ImageView) rootView.findViewById(R.id.imageView2);
		mlinTog = (LinearLayout) rootView.findViewById(R.id.linAction);
		mlinLine1 = (LinearLayout) rootView.findViewById(R.id.linLineBottom);
		mlinLine2 = (LinearLayout) rootView.findViewById(R.id.linLineUpper);
		
		// Youth users get a grey background on the detail container.
		if ( MyBrivevikApplication.getInstance().isYouth() ) {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16)
		         mlinTog.setBackgroundDrawable(getResources().getDrawable(R.drawable.acc_detail_grey));
		    else
		         mlinTog.setBackground(getResources().getDrawable(R.drawable.acc_detail_grey));
		}
		
		// Starts collapsed: the up chevron is hidden but keeps its space, and the container is
		// GONE so it takes none.
		mimgChevronUp.setVisibility(View.INVISIBLE);
		mlinTog.setVisibility(View.GONE);
		
		txtTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Highlights the whole row while the title is pressed or dragged and clears it on
                // any other action; returning false leaves the event to the click listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                	rootView.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
                } else {
                	rootView.setBackgroundColor(getResources().getColor(android.R.color.transparent));                	
                }
                return false;
            }
		});
	}
	
	public void setTitle(CharSequence aText){
		txtTitle.setText(aText);
	}
	
	public String getTitle(){
		return txtTitle.getText().toString();
	}
	
	/**
	 * Sets the same listener on all three views, so tapping the title or either chevron has the
	 * same effect; the chevrons are looked up again by the same ids init used.
	 */
	public void setMyOnclickListener(View.OnClickListener aListener){
		txtTitle.setOnClickListener(aListener);
		
		ImageView vimgChevronDown = (ImageView) rootView.findViewById(R.id.imageView1);
		vimgChevronDown.setOnClickListener(aListener);
		
		ImageView vimgChevronUp = (ImageView) rootView.findViewById(R.id.imageView2);
		vimgChevronUp.setOnClickListener(aListener);
	}
	
	public void doClick(){
		if (!mblnDetailExpanded){
			mblnDetailExpanded = true;
			mimgChevronUp.setVisibility(View.VISIBLE);
			mimgChevronDown.setVisibility(View.INVISIBLE);
			mlinTog.setVisibility(View.VISIBLE);
			
			// Only an INVISIBLE upper line is shown on expand; one set GONE through setLineVisible
			// stays hidden.
			if (mlinLine2.getVisibility() == View.INVISIBLE){
				mlinLine2.setVisibility(View.VISIBLE);
				lastLine = true;
			}
		}else{
			mblnDetailExpanded = false;
			
			mimgChevronUp.setVisibility(View.INVISIBLE);
			mimgChevronDown.setVisibility(View.VISIBLE);
			mlinTog.setVisibility(View.GONE);
			
			if (lastLine){
				mlinLine2.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void addTheView(View aView){
		mlinTog.addView(aView);
	}
	
	public int getDetailCount(){
		return mlinTog.getChildCount();
	}
	
	/**
	 * aLinCase is a View visibility constant applied to both lines; a later doClick may still
	 * change the upper line.
	 */
	public void setLineVisible(int aLinCase){
		mlinLine1.setVisibility(aLinCase);
		mlinLine2.setVisibility(aLinCase);
	}

}
