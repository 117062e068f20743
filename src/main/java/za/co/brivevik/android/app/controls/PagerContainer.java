/*
 * Wraps a single ViewPager in a FrameLayout that draws neighbouring pages outside the pager's
 * bounds, hands its own touches to the pager and listens to the pager's scrolling to resize pages.
 * fromFragment picks one of eight screens. That choice selects which activity's static fragments
 * list getRootView reads each page's root MyRelativeLayout from, and which pair of scale formulas
 * onPageScrolled applies to the current and next page. onPageSelected tells the chosen activity
 * about the new selection and fixes the selected page's scale, while onPageScrollStateChanged
 * turns full redraws on while the pager is moving.
 */
package za.co.brivevik.android.app.controls;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.activities.AccountOverview;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage2;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage3;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage4;
import za.co.brivevik.android.app.activities.BuyBundlesActivityPage5;
import za.co.brivevik.android.app.activities.ExchangeTalkingPointsActivity;
import za.co.brivevik.android.app.activities.FreeChangeActivity;
import za.co.brivevik.android.app.activities.TransferActivity;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
	private ViewPager mPager; 
	private Point mCenter = new Point();
    /**
     * True while the pager is dragging or settling; onPageScrolled reads it to decide whether to
     * invalidate the whole container.
     */
    boolean mNeedsRedraw = false;
    /**
     * Screen selector holding one of the constants below; it stays at ACCOUNT_OVERVIEW until
     * fromFragment is called.
     */
    private int mFrag = 1;
    Context mContext;
	
    //Fragments
    public static final int ACCOUNT_OVERVIEW = 1;
    /**
     * onPageSelected matches the literal values 1 to 8 rather than these names, so renumbering any
     * constant here puts it out of step with that switch.
     */
    public static final int BUNDLES1 = 2;
    public static final int BUNDLES2 = 3;
    public static final int BUNDLES3 = 4;
    public static final int BUNDLES4 = 5;
    public static final int EXCHANGE_POINTS = 6;
    public static final int TRANSFER_BUNDLE = 7;
    public static final int FREE_CHANGE = 8;
    
    public PagerContainer(Context context) {
		super(context);
		init(context);
	}
 
	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
 
	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Shared by all three constructors, so every instance gets the same drawing and click setup
	 * whether it is created in code or inflated from XML.
	 */
	private void init(Context context) {
		mContext = context;
		
		//Disable clipping of children so non-selected pages are visible
		setClipChildren(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		//Child clicks have to be handled by outer container
		setClickable(true);
	}
	
	/**
	 * Expects one of the constants above. Any other value makes getRootView return null and leaves
	 * every switch in the listener callbacks without a match, so nothing is scaled or notified.
	 */
	public void fromFragment(int frag){
		mFrag = frag;
	}
	
	@Override
    protected void onFinishInflate() {
        // With no child, getChildAt gives null and the listener call throws a
        // NullPointerException; a child of another type throws a ClassCastException. The catch
        // turns both into the IllegalStateException below.
        try{
           // Always assume that the outer container contains only a single child (the ViewPager)
        	// and cache the reference.
        	mPager = (ViewPager) getChildAt(0);
        	mPager.setOnPageChangeListener(this);
        } catch (Exception e) {
           throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }
	 
	public ViewPager getViewPager() {
       return mPager;  
    }
	 
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      	 		// Stores the midpoint of the new size; for example, 720 by 400 gives (360, 200).
      	 		mCenter.x = w / 2;
      	 		mCenter.y = h / 2;
	}
	 
	/**
	 * Touches that land on the container outside the pager, such as on a visible neighbouring
	 * page, go to the pager so swipes there still scroll it. The pager's result becomes this
	 * view's result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        //Force the container to redirect its touch events to the ViewPager
        return mPager.dispatchTouchEvent(ev);
    }

	/**
	 * Shrinks the page being left and grows the page coming in, linearly in positionOffset, so at
	 * offset 1 the next page reaches the scale onPageSelected gives a selected page. For BUNDLES1
	 * at offset 0.5, cur is 0.8 - 0.2 = 0.6 and next is 0.4 + 0.2 = 0.6, and at offset 1 next is
	 * 0.8. For ACCOUNT_OVERVIEW the pair runs from 1 and 0.4 to 0.4 and 1.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if(positionOffset >= 0 && positionOffset <= 2){
			MyRelativeLayout cur = getRootView(position);
			MyRelativeLayout next = getRootView(position+1);
			// getRootView returns null when a page view can't be looked up, and these checks skip
			// that page.
			if(cur != null)
				switch(mFrag){
					case ACCOUNT_OVERVIEW: cur.setScaleBoth(1 - positionOffset*0.6f); break;
					case BUNDLES1: cur.setScaleBoth(0.8f - positionOffset*0.4f); break;
					case BUNDLES2: cur.setScaleBoth(0.8f - positionOffset*0.4f); break;
					case BUNDLES3: cur.setScaleBoth(0.7f - positionOffset*0.39999998f); break;
					case BUNDLES4: cur.setScaleBoth(0.8f - positionOffset*0.4f); break;
					case EXCHANGE_POINTS: cur.setScaleBoth(0.7f - positionOffset*0.39999998f); break;
					case TRANSFER_BUNDLE: cur.setScaleBoth(0.7f - positionOffset*0.39999998f); break;
					case FREE_CHANGE: cur.setScaleBoth(0.7f - positionOffset*0.39999998f); break;
				}
			if(next != null)
				switch(mFrag){
					case ACCOUNT_OVERVIEW: next.setScaleBoth(0.4f + positionOffset*0.6f); break;
					case BUNDLES1: next.setScaleBoth(0.4f + positionOffset*0.4f); break;
					case BUNDLES2: next.setScaleBoth(0.4f + positionOffset*0.4f); break;
					case BUNDLES3: next.setScaleBoth(0.3f + positionOffset*0.39999998f); break;
					case BUNDLES4: next.setScaleBoth(0.4f + positionOffset*0.4f); break;
					case EXCHANGE_POINTS: next.setScaleBoth(0.3f + positionOffset*0.39999998f); break;
					case TRANSFER_BUNDLE: next.setScaleBoth(0.3f + positionOffset*0.39999998f); break;
					case FREE_CHANGE: next.setScaleBoth(0.3f + positionOffset*0.39999998f); break;
				}
		}
		
		//Invalidate the whole view if the page is scrolling, to avoid
	    //ghosting
	    if (mNeedsRedraw) invalidate();
	}

	/**
	 * Notifies the activity that matches mFrag of the new position, then sets the selected page to
	 * that screen's resting scale of 1, 0.8 or 0.7. The empty catch swallows any exception,
	 * including one caused by a null page from getRootView. In that case the activity has already
	 * been notified but the page's scale is left as it was.
	 */
	@Override
	public void onPageSelected(int position) {
		try{
			MyRelativeLayout cur = getRootView(position);
			switch(mFrag){
				case 1 : AccountOverview.selectionChanged(position);cur.setScaleBoth(1); break;
				case 2 : BuyBundlesActivityPage2.selectionChanged(position, false); cur.setScaleBoth ( 0.8f); break;
				case 3 : BuyBundlesActivityPage3.selectionChanged(position, false); cur.setScaleBoth ( 0.8f); break;
				case 4 : BuyBundlesActivityPage4.selectionChanged(position, false); cur.setScaleBoth( 0.7f); break;
				case 5 : BuyBundlesActivityPage5.selectionChanged(position, false); cur.setScaleBoth( 0.8f); break;
				case 6 : ExchangeTalkingPointsActivity.selectionChanged(position, false); cur.setScaleBoth( 0.7f); break;
				case 7 : TransferActivity.selectionChanged(position, false); cur.setScaleBoth( 0.7f); break;
				case 8 : FreeChangeActivity.selectionChanged(position, false); cur.setScaleBoth( 0.7f); break;
			}
		}catch(Exception ex){
			
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Any state other than idle, that is dragging or settling, enables the full redraws.
		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
	}

	/**
	 * Looks up a page's root MyRelativeLayout through the static fragments list of the activity
	 * chosen by mFrag. If the fragment can't be fetched, has no view, or its root is of another
	 * type, the call throws and the empty catch leaves layout null. An absent R.id.root or an
	 * unknown mFrag also ends in null.
	 */
	private MyRelativeLayout getRootView(int position)
	{
	    MyRelativeLayout layout = null;
	    try{
	    	 switch(mFrag){
	    	 	case ACCOUNT_OVERVIEW : layout = ((MyRelativeLayout)AccountOverview.fragments.get(position).getView().findViewById(R.id.root)); break;
	    	 	case BUNDLES1 : layout = ((MyRelativeLayout)BuyBundlesActivityPage2.fragments.get(position).getView().findViewById(R.id.root)); break;
	    	 	case BUNDLES2 : layout = ((MyRelativeLayout)BuyBundlesActivityPage3.fragments.get(position).getView().findViewById(R.id.root)); break;
	    	 	case BUNDLES3 : layout = ((MyRelativeLayout)BuyBundlesActivityPage4.fragments.get(position).getView().findViewById(R.id.root)); break;
	    	 	case BUNDLES4 : layout = ((MyRelativeLayout)BuyBundlesActivityPage5.fragments.get(position).getView().findViewById(R.id.root)); break;
	    	 	case EXCHANGE_POINTS : layout = ((MyRelativeLayout)ExchangeTalkingPointsActivity.fragments.get(position).getView().findViewById(R.id.root)); break;
	    	 	case TRANSFER_BUNDLE : layout = ((MyRelativeLayout)TransferActivity.fragments.get(position).getView().findViewById(R.id.root)); break;
	    	 	case FREE_CHANGE : layout = ((MyRelativeLayout)FreeChangeActivity.fragments.get(position).getView().findViewById(R.id.root)); break;
	    	 	default : layout = null;
	    	 } 
	    }catch(Exception ex){
	    	
	    }
	    
	    return layout;
	}
}
