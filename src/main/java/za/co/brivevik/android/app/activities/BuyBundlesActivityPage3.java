/*
 * Runs the third step of a bundle purchase. It shows the bundle-type options for the bundle option
 * chosen earlier as a horizontally swiped pager of option fragments, and the user picks one.
 * Options come from the application singleton's cache or, when that is empty, from GetBundlesTask,
 * which asks BundlesDAO for them off the main thread. populateData turns them into fragments and
 * sizes the pager to the screen. The static fragments list, page index, chevrons and heading are
 * shared with the static selectPage, selectionChanged and hideChevrons methods. proceed stores the
 * pick in the singleton and the "bun3" preference, then opens step four.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.PagerContainer;
import za.co.brivevik.android.app.dao.BundlesDAO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundleTypeOptionsOutDTO;
import za.co.brivevik.android.app.fragments.BundlesOptionTypeFragment;

public class BuyBundlesActivityPage3 extends BrivevikActivity{
	
	/**
	 * Static so the static page helpers and a later instance of this activity see the same pager;
	 * each onCreate and populateData reassigns it.
	 */
	static ViewPager pager;

	boolean mFromBack = false;
	
	public static final float BIG_SCALE = 0.8f;
	public static final float DIFF_SCALE = 0.4f;
	public static final float SMALL_SCALE = 0.4f;
	private PagerContainer mContainer;
	/**
	 * Holds one fragment per displayed option, built by getFragments. Its position i matches
	 * option entry i + 1, because the first option entry is never shown. The list is replaced
	 * rather than cleared on each populate.
	 */
	public static List<BundlesOptionTypeFragment> fragments = new ArrayList<BundlesOptionTypeFragment>();
    /**
     * Index of the selected page in fragments. It is restored from the "bun3" preference and
     * updated by selectPage, by a fragment click and by a successful fetch, which resets it to 0.
     */
    static int mintOldPage = 0;
    
    static ImageView imgChevLeft, imgChevRight;
    
    static TextView txtBundleHeading;
    ScrollView scroll1;
    private String PAGE_NAME = "MyVodacomBB3";
    /**
     * Scratch heading text. In populateData it ends up holding the last fragment's name; only the
     * first fragment's name is written to the heading view there.
     */
    static String strHeading;
    
    private BundleTypeOptionsOutDTO mBundleTypeOptionsOutDTO;
    Display display;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.buy_bundles_page3);
        
        trackPageFullyCompleted(mContext, "Buy bundles", "Transaction", null, "Buy bundles (transaction)");
        
        // Pops any pending back-stack fragment before the layout is wired. Any exception from the
        // fragment manager is swallowed.
        try{
			if(getSupportFragmentManager() != null)
				getSupportFragmentManager().popBackStackImmediate();
		}catch(Exception n){}
		
        /*
         * Toolbar
         */
        setUpHeader(getWindow().getDecorView(), getString(R.string.buy_bundle), false, true);
        setUpToolbar(getWindow().getDecorView());
		
		((RelativeLayout)findViewById(R.id.relativeLayoutMain)).setVisibility(View.VISIBLE);
		
		imgChevLeft = (ImageView)findViewById(R.id.imageViewLeft);
		imgChevRight = (ImageView)findViewById(R.id.imageViewRight);
		
		txtBundleHeading = (TextView)findViewById(R.id.textViewBundleHeading);
		txtBundleHeading.setTypeface(MyBrivevikApplication.getInstance().getVodafoneLtFont());
		
		scroll1 = (ScrollView)findViewById(R.id.scroll1);
		
		/*
		 * Get screen dimensions
		 */
		display = getWindowManager().getDefaultDisplay();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
 	    // Restores the page chosen on an earlier visit, defaulting to the first page.
 	    mintOldPage = prefs.getInt("bun3", 0);
 	    
 	    /*
		 * Swipe container
		 */
		mContainer = (PagerContainer) findViewById(R.id.pager_container);
        pager = mContainer.getViewPager();
        // This adapter wraps whatever fragments the static list still holds, possibly none.
        // populateData later installs a fresh adapter once data arrives.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        
        LinearLayout linButton1 = (LinearLayout)findViewById(R.id.linButton1);
        
        // The youth variant only swaps the first step's icon. The click behaviour is the same.
        if(MyBrivevikApplication.getInstance().isYouth()){
		
			ImageView img = (ImageView)linButton1.findViewById(R.id.imageView1);
			
			img.setImageResource(R.drawable.youth_icon_black_education);
		
		}
        
        // Returns to the first step, carrying this screen's extras forward, and finishes this
        // screen so it is not left on the stack.
        linButton1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent = getTheIntent("buy_bundles");
				
				if(getIntent() != null && getIntent().getExtras() != null){
    				intent.putExtras(getIntent().getExtras());
    			}
				
				startTheActivity(intent);
				finish();
				
			}
		});
		
        // Shows a gray pressed state while the finger is down or moving, and clears it on any
        // other action. Returning false lets the click listener still fire.
        linButton1.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == (MotionEvent.ACTION_DOWN) || event.getAction() == (MotionEvent.ACTION_MOVE)){
					
					linButton1.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
					
				}else{
					
					linButton1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					
				}
				
				return false;
			}
		});
		
		LinearLayout linButton2 = (LinearLayout)findViewById(R.id.linButton2);
		ImageView img = (ImageView)linButton2.findViewById(R.id.imageView4);
		
		// Without a bundle option from the previous step there is nothing to query, so the user is
		// sent home. None of the remaining buttons or data loading is wired in that case.
		if(MyBrivevikApplication.getInstance().getBundleOptions() == null){
			
			goHome();
			
		}else{
		
			// The step-two icon reflects the bundle option picked earlier, looked up by its key.
			int image = getBundleOptionsImage(MyBrivevikApplication.getInstance().getBundleOptions().getKey());
			
			img.setImageResource(image);
			
			linButton2.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					Intent intent = getTheIntent("buy_bundles_2");
					
					if(getIntent() != null && getIntent().getExtras() != null){
    					intent.putExtras(getIntent().getExtras());
    				}
					
					startTheActivity(intent);
					finish();
					
				}
			});
			
			linButton2.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == (MotionEvent.ACTION_DOWN) || event.getAction() == (MotionEvent.ACTION_MOVE)){
						
						linButton2.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
						
					}else{
						
						linButton2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						
					}
					
					return false;
				}
			});
			
			Button btnProceed = (Button)findViewById(R.id.buttonProceed);
	        btnProceed.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					proceed();
					
				}
			});
	        
	        // With no cached type options, shows a progress dialog and fetches them.
	        // GetBundlesTask.onPostExecute then populates the pager and resets the page to 0.
	        if(MyBrivevikApplication.getInstance().getBundleTypeOptionsOutDTO() == null){
	        	
	        	showProgressDialog(getString(R.string.loading), getString(R.string.buy_bundle));
	        	
		        GetBundlesTask task = new GetBundlesTask();
			    task.execute(new String[] {});
	        	
	        }else{
	        	
	        	// Reuses the cached options. The old pages are dropped and the view invalidated
	        	// before populateData builds new ones; the stored page is then reapplied.
	        	mBundleTypeOptionsOutDTO = MyBrivevikApplication.getInstance().getBundleTypeOptionsOutDTO();
	        	
				mContainer.getViewPager().getAdapter().notifyDataSetChanged();
				mContainer.getViewPager().removeAllViews();
				mContainer.getViewPager().invalidate();
	        	
	        	mintOldPage = prefs.getInt("bun3", 0);

	    		populateData(mBundleTypeOptionsOutDTO);
		        
	    		mContainer.getViewPager().setCurrentItem(mintOldPage);
	    		mContainer.postInvalidate();
	    		
	        }
	        
	        
		}
		
        
    }
	
	@Override
    public void onStop() {
       
        super.onStop();
        
        // Pops the fragment back stack as the screen stops, with errors ignored as in onCreate.
        try{
			if(getSupportFragmentManager() != null)
				getSupportFragmentManager().popBackStackImmediate();
		}catch(Exception n){}
        
    }
	
	/**
	 * Builds the pages from the options, sizes the pager and the chevron row, and selects
	 * mintOldPage. It needs display, scroll1, the chevron views and txtBundleHeading set by
	 * onCreate first.
	 */
	private void populateData(BundleTypeOptionsOutDTO vBundleTypeOptionsOutDTO){
		
		/*
		 * Swipe container
		 */
		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		
		getFragments(vBundleTypeOptionsOutDTO);
		
		
		// Starts with the left chevron hidden. The right chevron shows only when there is more
		// than one page to swipe to.
		imgChevLeft.setVisibility(View.INVISIBLE);
		
		if(fragments.size() <=1){
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevRight.setVisibility(View.INVISIBLE);
		}else{
			imgChevRight.setVisibility(View.VISIBLE);
		}
		
	    
	    /*
		 * Get display dimensions
		 */
		Point size = new Point();
		// Display.getSize exists only from API 13. Older devices fall back to the deprecated width
		// and height getters.
		if(Build.VERSION.SDK_INT >= 13)
		    display.getSize(size);
		else{
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
	    
		// Page size is 40% of the shorter screen side. For example, 1080 x 1920 gives min 1080,
		// and 1080 * 0.4 = 432 pixels square.
		int mintSize = size.x;
		if(mintSize > size.y)
			mintSize = size.y;
		
	    mintSize = (int)(mintSize * 0.4);

        for(int i = 0; i < fragments.size(); i++){
        	
        	// Copies i into a final variable so each click listener records its own page index.
        	final int j = i;
        	if (fragments.get(i) instanceof BundlesOptionTypeFragment) {
        		
				BundlesOptionTypeFragment frag1 = (BundlesOptionTypeFragment)fragments.get(i);
				strHeading = frag1.getArguments().getString("Name");
				
				// The heading starts with the first page's name. selectionChanged changes it later
				// on page changes.
				if(i==0)
					txtBundleHeading.setText(strHeading);
				
				frag1.setSize(mintSize);
				
				frag1.setMyOnClickListner(new OnClickListener() {
					
					public void onClick(View v) {

						// Tapping an option selects its page and proceeds at once, so proceed
						// reads this index.
						mintOldPage = j;
						
						proceed();
						
					}
				});
				
			}
        
        }
       
        pager = mContainer.getViewPager();
        
        mContainer.fromFragment(3);
        
        // A new adapter over the freshly built list. Its constructor also reassigns the static
        // fragments field to the same list.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);

        pager.setAdapter(adapter);
        
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(mintSize, mintSize);
        layout.gravity = Gravity.CENTER_HORIZONTAL;
        
        LinearLayout linChev = (LinearLayout)findViewById(R.id.linChevrons);
        
        LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams)linChev.getLayoutParams();
	    lay.height = mintSize;
	    // Negative top and bottom margins of half the page size pull the chevron row over the
	    // pager. With size 432 the row is 432 tall with margins of -216.
	    lay.setMargins(0, 0-mintSize/2, 0, 0-mintSize/2);
	    linChev.setLayoutParams(lay);
	    
	    LinearLayout.LayoutParams lay1 = new LinearLayout.LayoutParams(mintSize, LinearLayout.LayoutParams.WRAP_CONTENT);
	    
	    TextView txtPad = (TextView)linChev.findViewById(R.id.txtPad);
	    
	    // The pad between the chevrons is as wide as one page, so the arrows sit just outside the
	    // centred page.
	    txtPad.setLayoutParams(lay1);
        
        pager.setLayoutParams(layout);
        // Keeping every page alive lets selectionChanged call setGray on neighbouring fragments
        // without them being destroyed.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setClipChildren(false);
        pager.setCurrentItem(mintOldPage);
        
        selectPage(mintOldPage);
        // selectionChanged reads fragments.get(index), so it is skipped when no options were
        // returned. The initial flag skips the heading animation.
        if (fragments.size() > 0)
            selectionChanged(mintOldPage, true);
        
        adapter.notifyDataSetChanged();

	    Handler handle1 = new Handler();
		handle1.postDelayed(new Runnable() {
			
			public void run() {
		        
				// Deferred 100 ms, leaving the pager time to lay out its new pages first.
				setBundleScreen(3);
				
			}
		}, 100);
		
		scroll1.setVisibility(View.VISIBLE);
		
		applyVodafoneFont(getWindow().getDecorView());
	
	}
	
	/**
	 * Creates one fragment per option, starting at index 1 so the first option entry is skipped.
	 * Each fragment gets the entry's text, its index, its key and an icon.
	 */
	private void getFragments(BundleTypeOptionsOutDTO vBundleTypeOptionsOutDTO){
		
		fragments =  new ArrayList<BundlesOptionTypeFragment>();
		
		if(MyBrivevikApplication.getInstance().isYouth()){
			
			for(int i = 1; i < vBundleTypeOptionsOutDTO.getBundleTypeOptions().size(); i++){
				
				int image = R.drawable.youth_bundles_buy_airtime;
				
				// The icon is picked from the lower-cased value, tested for "once", "monthly",
				// then "internet", with airtime as the default. "Once-off Internet" lowercases to
				// "once-off internet" and gets the once icon, because the first match wins.
				if(((KeyValuePairOutDTO)vBundleTypeOptionsOutDTO.getBundleTypeOptions().get(i)).getValue().toLowerCase().contains("once")){
					
					image = R.drawable.youth_bundles_buy_once;
					
				}else if(((KeyValuePairOutDTO)vBundleTypeOptionsOutDTO.getBundleTypeOptions().get(i)).getValue().toLowerCase().contains("monthly")){
					
					image = R.drawable.youth_bundles_buy_monthly;
					
				} else if(((KeyValuePairOutDTO)vBundleTypeOptionsOutDTO.getBundleTypeOptions().get(i)).getValue().toLowerCase().contains("internet")){
	
					image = R.drawable.youth_bundles_buy_intermet;
				
				}
				
				fragments.add(BundlesOptionTypeFragment.newInstance(((KeyValuePairOutDTO)vBundleTypeOptionsOutDTO.getBundleTypeOptions().get(i)).toString(), i, ((KeyValuePairOutDTO)vBundleTypeOptionsOutDTO.getBundleTypeOptions().get(i)).getKey(), image));
				
			}

		}else{
			
			// Same selection as the youth branch, using the standard icon set.
			for(int i = 1; i < vBundleTypeOptionsOutDTO.getBundleTypeOptions().size(); i++){
				
				int image = R.drawable.bundles_buy_airtime;
				
				if(((KeyValuePairOutDTO)vBundleTypeOptionsOutDTO.getBundleTypeOptions().get(i)).getValue().toLowerCase().contains("once")){
					
					image = R.drawable.bundles_buy_once;
					
				}else if(((KeyValuePairOutDTO)vBundleTypeOptionsOutDTO.getBundleTypeOptions().get(i)).getValue().toLowerCase().contains("monthly")){
					
					image = R.drawable.bundles_buy_monthly;
					
				} else if(((KeyValuePairOutDTO)vBundleTypeOptionsOutDTO.getBundleTypeOptions().get(i)).getValue().toLowerCase().contains("internet")){
	
					image = R.drawable.bundles_buy_intermet;
				
				}
				
				fragments.add(BundlesOptionTypeFragment.newInstance(((KeyValuePairOutDTO)vBundleTypeOptionsOutDTO.getBundleTypeOptions().get(i)).toString(), i, ((KeyValuePairOutDTO)vBundleTypeOptionsOutDTO.getBundleTypeOptions().get(i)).getKey(), image));
				
			}
			
		}
		
	}
	
	
	
	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm, List<BundlesOptionTypeFragment> fragments) {
			super(fm);
			BuyBundlesActivityPage3.fragments = fragments;
		}

		public BundlesOptionTypeFragment getItem(int position) {
	    	return fragments.get(position);
		}

		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager discard and recreate every page on
			// notifyDataSetChanged. That is needed because the fragment list is replaced
			// wholesale.
			return POSITION_NONE;
		}
	}
	
	/**
	 * Records the current page only. It does not move the pager.
	 */
	public static void selectPage(int position){

		mintOldPage = position;

	}
	
	/**
	 * Highlights the page at index and grays its immediate neighbours. When inital is false it
	 * also cross-fades the heading to that page's name and updates the chevrons. index must be
	 * within fragments, since get(index) is not guarded.
	 */
	public static void selectionChanged(final int index, boolean inital){

		BundlesOptionTypeFragment frag1 = fragments.get(index);

		frag1.setGray(false);
		
		if(index>0){
			// Neighbour graying swallows exceptions, so a missing neighbour fragment never stops
			// the selection.
			try{
			((BundlesOptionTypeFragment)fragments.get(index-1)).setGray(true);
			}catch(Exception e){}
		}
		try{
			if(index<fragments.size()-1)
				((BundlesOptionTypeFragment)fragments.get(index+1)).setGray(true);
		}catch(Exception e){}
		
		final String strHeading = frag1.getArguments().getString("Name");
		
		if(!inital){

		Handler handle = new Handler();
		// The 15 ms delay runs the update after the current event. It fades the heading out for
		// 100 ms, swaps the text at the end, then fades it back in.
		handle.postDelayed(new Runnable() {
			
			public void run() {
				
				selectPage(index);
				
				Animation in = new AlphaAnimation(0.0f, 1.0f);
				in.setDuration(100);
				
				Animation out = new AlphaAnimation(1.0f, 0.0f);
				out.setDuration(100);
				out.setAnimationListener(new AnimationListener() {
					
					public void onAnimationStart(Animation animation) {
					}
					
					public void onAnimationRepeat(Animation animation) {
					}
					
					public void onAnimationEnd(Animation animation) {
						
						txtBundleHeading.setText(strHeading);
				        txtBundleHeading.startAnimation(in);

						// First page hides the left arrow and the last page hides the right arrow.
						// Any middle page shows both. Arrows appear only when there are at least
						// two pages.
						if(index==0){
							
							imgChevLeft.setVisibility(View.INVISIBLE);
							
							if(fragments.size()>1)
								imgChevRight.setVisibility(View.VISIBLE);
							
						}else if(index>=fragments.size()-1){
							
							imgChevRight.setVisibility(View.INVISIBLE);
							
							if(fragments.size()>1)
								imgChevLeft.setVisibility(View.VISIBLE);
							
						}else{
							
							if(fragments.size()>1){
								imgChevLeft.setVisibility(View.VISIBLE);
								imgChevRight.setVisibility(View.VISIBLE);
							}
							
						}
						
					}
				});
				
				txtBundleHeading.startAnimation(out);
				
			}
		}, 15);
		
		}
		
	}
	
	/**
	 * Hides whichever chevrons are visible and refreshes their drawable state.
	 */
	public static void hideChevrons(){
		
		if(imgChevLeft.getVisibility() == View.VISIBLE){
			
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevLeft.refreshDrawableState();
			
		}
		
		if(imgChevRight.getVisibility() == View.VISIBLE){
			
			imgChevRight.setVisibility(View.INVISIBLE);
			imgChevRight.refreshDrawableState();
			
		}
		
		
	}
	
	/**
	 * Re-fetches the bundle types with a progress dialog. The fromRefresh flag is not read.
	 */
	protected void numberClicked(boolean fromRefresh){
		
		showProgressDialog(getString(R.string.loading), getString(R.string.buy_bundle));
		
		GetBundlesTask task = new GetBundlesTask();
	    task.execute(new String[] {});
	    
	}
	
	private void proceed(){
		// Nothing to store when no bundle type is shown.
		if (mintOldPage >= fragments.size()) {
			return;
		}

		MyBrivevikApplication.getInstance().setBundleTypeOptionsOutDTO(mBundleTypeOptionsOutDTO);
		// Adds one to the page index to reach the matching option entry. Page 0 maps to entry 1
		// because getFragments skipped entry 0.
		MyBrivevikApplication.getInstance().setBundleTypeOptions((KeyValuePairOutDTO)mBundleTypeOptionsOutDTO.getBundleTypeOptions().get(mintOldPage + 1));
		// Clears the chosen bundle, bundle list and payment summary so later steps load them again
		// for the new type.
		MyBrivevikApplication.getInstance().setBundleBean(null);
		MyBrivevikApplication.getInstance().setBundlesOutDTO(null);
		MyBrivevikApplication.getInstance().setPaymentSummaryOutDTO(null);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
	    		.edit();       
	    // Later steps start on their first page. The selected page is saved under "bun3" so coming
	    // back restores it.
	    editor.putInt("bun4", 0);
	    editor.putInt("bun5", 0);
	    editor.commit();

	    editor.putInt("bun3", mintOldPage);
	    editor.commit();

		Intent intent = getTheIntent("buy_bundles_4");
		
		if(getIntent() != null && getIntent().getExtras() != null){
			intent.putExtras(getIntent().getExtras());
		}
		
		startTheActivity(intent);
		finish();
		
	}
	
	
	/**
	 * Back goes explicitly to step two with the same extras, and this screen is finished.
	 */
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
		
		Intent intent = getTheIntent("buy_bundles_2");
		
		if(getIntent() != null && getIntent().getExtras() != null){
			intent.putExtras(getIntent().getExtras());
		}
		
		startTheActivity(intent);
		finish();
	
	}
	
	private class GetBundlesTask extends AsyncTask<String, String, BundleTypeOptionsOutDTO> {
		@Override
		protected BundleTypeOptionsOutDTO doInBackground(String... uri) {

			BundleTypeOptionsOutDTO vBundleTypeOptionsOutDTO = null;
			
			try{

			// Queries with the number and bundle option key kept in the singleton. Any failure,
			// including a missing bundle option, yields null, which onPostExecute treats as an
			// unknown error.
			String number = MyBrivevikApplication.getInstance().getBuyBundlesNumber();
			String bundle = MyBrivevikApplication.getInstance().getBundleOptions().getKey();

			BundlesDAO vBundlesDAO = new BundlesDAO();
			vBundleTypeOptionsOutDTO = vBundlesDAO.getBundleTypes(mContext, number, bundle);

			}catch(Exception n){}
			
			return vBundleTypeOptionsOutDTO;

		}          
		@Override
		protected void onPostExecute(BundleTypeOptionsOutDTO vBundleTypeOptionsOutDTO) {
			super.onPostExecute(vBundleTypeOptionsOutDTO);
			
			// Results are ignored if the activity is already finishing, so no views or dialogs are
			// touched after it closes.
			if (!isFinishing()){
			
			((RelativeLayout)findViewById(R.id.relativeLayoutMain)).setVisibility(View.VISIBLE);
			
			stopRefreshing();
			
			mBundleTypeOptionsOutDTO = vBundleTypeOptionsOutDTO;

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
		    		.edit();       
		    // Fresh data invalidates any stored page, so both the preference and the field go back
		    // to the first page.
		    editor.putInt("bun3", 0);
		    editor.commit();
		    mintOldPage = 0;

	        if(vBundleTypeOptionsOutDTO != null && vBundleTypeOptionsOutDTO.isSuccessfull()){
				
				// Drops the old pages before rebuilding, as in onCreate. The null checks cover a
				// pager whose adapter is not yet set.
				if(mContainer != null && mContainer.getViewPager() != null && mContainer.getViewPager().getAdapter() != null){
					mContainer.getViewPager().getAdapter().notifyDataSetChanged();
					mContainer.getViewPager().removeAllViews();
					mContainer.getViewPager().invalidate();
				}
				
	        	populateData(vBundleTypeOptionsOutDTO);

				stopProgressDialog();
				
				mContainer.getViewPager().setCurrentItem(0);
				mContainer.postInvalidate();

	        }else{
	        	
	        	((LinearLayout)findViewById(R.id.linChevrons)).setVisibility(View.GONE);
	        	
				if(vBundleTypeOptionsOutDTO != null){
					
					try{
					
					// Reports the server message as an error, then shows it in a dialog.
					// Exceptions thrown while doing so are swallowed.
					sendOmnitureError("Query", null, vBundleTypeOptionsOutDTO.getMessages().getMessage(), "Buy bundles", "Buy bundles (transaction)");
					
	    			stopProgressDialog();
	    			
	    			showMessageDialog(vBundleTypeOptionsOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
						
						public void onClick(View v) {
							
							// A message equal to the "please login" text, ignoring case, clears
							// all cached bundle state and opens login. It passes a forced flag and
							// this step's name, and finishes this screen.
							if(vBundleTypeOptionsOutDTO.getMessages().getMessage() != null && vBundleTypeOptionsOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login))){
	
								Bundle bun = new Bundle();
								
								bun.putBoolean("Forced", true);
								bun.putString("Name", "buy_bundles_3");
	
								MyBrivevikApplication.getInstance().setBundleTypeOptionsOutDTO(null);
						    	MyBrivevikApplication.getInstance().setBundleTypeOptions(null);
						    	MyBrivevikApplication.getInstance().setBundleBean(null);
						    	MyBrivevikApplication.getInstance().setBundlesOutDTO(null);
						    	MyBrivevikApplication.getInstance().setPaymentSummaryOutDTO(null);
	
								Intent intent = getTheIntent("login_logout");
								
								intent.putExtras(bun);
								
								startTheActivity(intent);
								
								finish();
								
								stopMessageDialog();
								
							}else{
								
								// Any other message goes back to step two with this screen's
								// extras. This screen is not finished here.
								Intent intent = getTheIntent("buy_bundles_2");
								
								if(getIntent() != null && getIntent().getExtras() != null){
			    					intent.putExtras(getIntent().getExtras());
			    				}
								
								startTheActivity(intent);
								
								stopMessageDialog();
								
							}
							
						}
					});
					
					}catch(Exception n){}
					
				}else{
					
					try{
					
					// A null result has no message, so a generic unknown-error text is reported
					// and shown instead.
					sendOmnitureError("Query", null, getString(R.string.err_unknown), "Buy bundles", "Buy bundles (transaction)");

					stopProgressDialog();
	    			
	    			showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new OnClickListener() {
						
						public void onClick(View v) {
							
							stopMessageDialog();
							
							Intent intent = getTheIntent("buy_bundles_2");
							
							if(getIntent() != null && getIntent().getExtras() != null){
		    					intent.putExtras(getIntent().getExtras());
		    				}
							
							startTheActivity(intent);
							
						}
					});
					
					}catch(Exception n){}
					
				}
				
			}
	        
		}
		}
		
	}
	
	@Override
    public void onResume() {
       
        super.onResume();
        
        // Re-applies the toolbar each time the screen returns to the foreground.
        setUpToolbar(getWindow().getDecorView());
        
    }

}
