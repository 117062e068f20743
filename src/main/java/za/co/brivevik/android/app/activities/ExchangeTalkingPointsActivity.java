/*
 * Shows the user's talking points balance and lets them trade points for one of the redemption
 * options, each shown as a fragment page in a view pager. When the user is logged in, onCreate
 * installs an empty adapter and starts GetTalkingPointsOptionsTask. That task's result, cached in
 * the application or fetched through the DAO, goes to populateData, which builds one page per
 * option after the first, sizes the pager from the screen and sets the chevrons. The static fields
 * fragments, mintOldPage and the chevron views are shared between the activity, its adapter and
 * the static helpers selectPage, selectionChanged and hideChevrons. The exchange button reads the
 * option behind the current page and, after confirmation, runs ExchangeTalkingPointsTask, which on
 * success clears the cached account and talking points data and reloads the options.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dao.TalkingPointsDAO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.talkingpoints.TalkingPointsDTO;
import za.co.brivevik.android.app.dto.talkingpoints.TalkingPointsOptionsBean;
import za.co.brivevik.android.app.fragments.ExchangeSizeFragmnet;

public class ExchangeTalkingPointsActivity extends BrivevikActivity {

	private String PAGE_NAME = "MyBrivevikETP";
	private PagerContainer mContainer;
	/**
	 * Last options DTO that loaded successfully; the exchange button indexes its redemption
	 * options, so it stays null until a load succeeds.
	 */
	TalkingPointsDTO mTalkingPointsDTO;
	/**
	 * Set by the exchange button before ExchangeTalkingPointsTask starts, and read on that task's
	 * background thread.
	 */
	private TalkingPointsOptionsBean mSelectedOption;
	static ViewPager pager;
	/**
	 * Pages, one per redemption option after the first. Static and shared: each MyPagerAdapter
	 * constructor replaces it with the list it is given, and the static selection helpers read it.
	 */
	public static List<ExchangeSizeFragmnet> fragments = new ArrayList<ExchangeSizeFragmnet>();
	ScrollView scroll1;
	/**
	 * Index of the current page, or -1 until onCreate sets it to 0. Page i shows redemption option
	 * i + 1.
	 */
	static int mintOldPage = -1;
	/**
	 * Default display, read in populateData to size the pager.
	 */
	Display display;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Window features must be requested before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.exchange_talking_points_page);
        mContext = this;
        try
        {
			// Pops the top fragment back stack entry immediately, if there is one, and ignores any
			// exception; onStop does the same.
			if(this.getSupportFragmentManager() != null)
				this.getSupportFragmentManager().popBackStackImmediate();
		}
		catch(Exception e)
		{
		}

        mintOldPage = 0;
        
        trackPageStart(mContext, "Transaction", "Exchange talking points", "Exchange talking points Form", "Exchange talking points (transaction)");        
        setUpHeader(this.getWindow().getDecorView(), getString(R.string.exchange_points));
        setUpToolbar(this.getWindow().getDecorView());
        // On this path, only the parent layout and a login prompt are shown; the pager, the task
        // and the button are not set up.
        if (!MyBrivevikApplication.getInstance().isLoggedIn()) {
        	RelativeLayout relParent = (RelativeLayout) findViewById(R.id.relParent);
        	relParent.setVisibility(View.VISIBLE);
        	showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Call on logonlogoff
					Bundle bun = new Bundle();
	            	// Forced and Name go to the login screen; the same pair is sent when the
	            	// options service asks the user to log in.
	            	bun.putBoolean("Forced", true);
	            	bun.putString("Name", "redeem_talking_points");

					Intent intent = getTheIntent("login_logout");
					intent.putExtras(bun);
					startTheActivity(intent);
					finish();
	                stopMessageDialog();
				}
			});
			
			
        }
        else {
		    imgChevLeft = (ImageView) findViewById(R.id.imageViewLeft);
		    imgChevRight= (ImageView) findViewById(R.id.imageViewRight);
		    scroll1 = (ScrollView) findViewById(R.id.scrollView1);
		    display = getWindowManager().getDefaultDisplay();
		    mContainer = (PagerContainer) findViewById(R.id.pager_container);

	        pager = mContainer.getViewPager();
	        // The constructor makes this empty list the static fragments list, so no pages show
	        // until the options arrive.
	        final MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), new ArrayList<ExchangeSizeFragmnet>());
	        pager.setAdapter(adapter);
	        showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), getString(R.string.exchange_points));
	      	// The progress dialog stays up until GetTalkingPointsOptionsTask reaches
	      	// onPostExecute, where every path stops it.
	      	new GetTalkingPointsOptionsTask().execute();

	        Button btnExchangeNow = (Button) findViewById(R.id.talking_points_exchange_now_button);
	        btnExchangeNow.setOnClickListener(new View.OnClickListener() {
	           	@Override
	           	public void onClick(View v)  {
	           		// Any exception, for example when no options have loaded and mTalkingPointsDTO
	           		// is null, is caught and the tap does nothing.
	           		try
	           		{
	           			// Pages start at the second redemption option
	           			mSelectedOption = mTalkingPointsDTO.getRedemptionOptionsBean()[mintOldPage + 1];
	           			// An option whose type equals the talking_points_default_value string is
	           			// not exchanged; only a message is shown.
	           			if (getResources().getString(R.string.talking_points_default_value).equals(mSelectedOption.getOptionType())) {
	           				showMessageDialog(getString(R.string.talking_points_invalid_option));
	           			}
	           			else {
	           				String desc, whole, points;
		           			whole = mSelectedOption.getRedemptionDescription();
		           			// A description without "(" is used whole as desc, with empty points.
		           			int pos = whole.indexOf("(");
		           			if(pos < 0)
		           				pos = whole.length();
		           			// Example: for "Voice (200 points)", pos is 6, desc is "Voice " and
		           			// points is "200 points".
		           			desc = whole.substring(0,pos);       		
		           			points = whole.substring(pos).replace("(", "").replace(")", "");
		           			// Yes dismisses this dialog, shows progress and starts the exchange
		           			// for mSelectedOption; No only dismisses it.
		           			showMessageDialog("Are you sure you want to exchange " + points + " for " + desc + "?", getString(R.string.yes), new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									stopMessageDialog();
									showProgressDialog("Exchanging...", getString(R.string.exchange_points));
									new ExchangeTalkingPointsTask().execute();
								}
							}, getString(R.string.no), new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									stopMessageDialog();
								}
							});
	           			}	          			
	           		}
	           		catch(Exception e)
	           		{
	           		}
	           	}
	        });
	     }
    }
    /**
     * Fills the page from a successful options DTO: shows the layout, bolds the balance inside the
     * message, rebuilds the pages, sizes the pager from the screen and selects the first page.
     */
    private void populateData(TalkingPointsDTO pTalkingPointsDTO)
    {
    	RelativeLayout relParent = (RelativeLayout) findViewById(R.id.relParent);
    	relParent.setVisibility(View.VISIBLE);
		TextView txtDesc = (TextView) findViewById(R.id.textViewDesc);
		String points = "<b>" + pTalkingPointsDTO.getTalkingPoints() + "</b>";
		String mess = pTalkingPointsDTO.getTalkingPointsMessage();
		// Each occurrence of the balance text in the message is wrapped in b tags before the HTML
		// is parsed, so "You have 1200 points" shows 1200 in bold.
		txtDesc.setText(Html.fromHtml(mess.replace(pTalkingPointsDTO.getTalkingPoints(), points)));

		mContainer = (PagerContainer) findViewById(R.id.pager_container);

		// Replaces the static fragments list; the adapter created below is handed this same list.
		getFragments(pTalkingPointsDTO);
		imgChevLeft.setVisibility(View.INVISIBLE);
		// Zero or one page shows no chevrons; otherwise only the right one shows, as the first
		// page is selected.
		if(fragments.size()<=1)
    	{
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevRight.setVisibility(View.INVISIBLE);	
    	}
    	else
    	{
    		imgChevRight.setVisibility(View.VISIBLE);
    	}

		int newsize;
		int mintSize;

		// Both branches take the shorter screen side as newsize and half of it as mintSize.
		// Display.getSize needs API 13, so older devices use the deprecated width and height
		// getters.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
		    android.graphics.Point size = new android.graphics.Point();
		    display.getSize(size);
		    newsize = size.x;
		    if (size.x > size.y)
		    {
		    	newsize = size.y;
		    }
		    mintSize = (int) ((double)newsize * 0.5);
		}
		else
		{
			android.graphics.Point size = new android.graphics.Point();
			size.x = display.getWidth(); // deprecated
		    size.y = display.getHeight(); // deprecated
		    newsize = size.x;
		    if (size.x > size.y)
		    {
		    	newsize = size.y;
		    }
		    mintSize = (int) ((double)newsize * 0.5);
		}
		// Example: a 720 x 1280 screen gives newsize 720, mintSize 360 and mintSizeW 230 (230.4
		// truncated).
		int mintSizeW = (int) ((double)newsize * 0.32);

		for(int i=0;i<fragments.size();i++)
	    {
			if(fragments.get(i) instanceof ExchangeSizeFragmnet)
        	{
				ExchangeSizeFragmnet frag = (ExchangeSizeFragmnet)fragments.get(i);
				// Each page gets the computed size and the Size and Desc values from its own
				// arguments.
				frag.setSize(mintSize);
				String size_data = frag.getArguments().getString("Size");
				String desc = frag.getArguments().getString("Desc");
	            frag.setBundleSize(size_data);
	            frag.setBundleDesc(desc);
        	}
	    }
		pager = mContainer.getViewPager();
		mContainer.fromFragment(6);
		// A new adapter makes the pager ask for every page again. Its constructor assigns
		// fragments to itself, so the list is unchanged.
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);		
		pager.setAdapter(adapter);
		// The pager is mintSizeW wide and mintSize / 2 high, centred; with the example above that
		// is 230 x 180.
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(mintSizeW, mintSize/2);
		layout.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout linChev = (LinearLayout) findViewById(R.id.linChevrons);
		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) linChev.getLayoutParams();
		lay.height = mintSize;
		// Top and bottom margins of minus mintSize / 2.8 pull the chevron row over its neighbours;
		// 360 gives 128 pixels.
		lay.setMargins(10, 0 - (int)(mintSize / 2.8), 10, 0 - (int)(mintSize / 2.8));
		linChev.setLayoutParams(lay);

		pager.setLayoutParams(layout);
		// The offscreen limit equals the page count, so the pager keeps every created page, not
		// only those next to the current one.
		pager.setOffscreenPageLimit(fragments.size());
		pager.setClipChildren(false);
		
		pager.setCurrentItem(0);
		// Records page 0 here because selectionChanged's first-time call skips its delayed
		// selectPage and chevron update; the chevrons were already set above.
		selectPage(0);
		if(fragments.size() > 0)
			selectionChanged(0,true);
		
		adapter.notifyDataSetChanged();

		Handler handle1 = new Handler();		
		// Grays the second page again 100 ms later, after the adapter has been notified.
		handle1.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(fragments.size() > 1)
					fragments.get(1).setGray(true);				
			}
		}, 100);
        scroll1.setVisibility(View.VISIBLE);
        applyVodafoneFont(this.getWindow().getDecorView());
	}

    /**
     * For a manual choice, redraws the toolbar and shows progress. The header comes from the
     * cached account overview or from GetAccountOverViewTask, and GetTalkingPointsOptionsTask is
     * started on every call.
     */
    @Override
	protected void numberClicked(boolean autoLogon) {

		if(!autoLogon){
			setUpToolbar(this.getWindow().getDecorView());
			showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), getString(R.string.exchange_points));
		}
      	if (MyBrivevikApplication.getInstance().getAccountOverviewOutDTO() != null) {
      		setUpHeader(this.getWindow().getDecorView(), getString(R.string.exchange_points));
        }	  
        else{
        	new GetAccountOverViewTask().execute();
        		  
          }
      	
      	new GetTalkingPointsOptionsTask().execute();
	}
    
    /**
     * Loads the account overview, the pre-login account details when the application has none, and
     * the balances, in that order on a background thread. An exception ends the work and returns
     * whatever overview was already fetched, possibly null.
     */
    public class GetAccountOverViewTask extends AsyncTask<String, String, AccountOverviewOutDTO> {
        @Override
        protected AccountOverviewOutDTO doInBackground(String... uri) {
        	AccountOverviewOutDTO vAccountOverviewOutDTO = null;

            try {
            	AccountDAO vAccountDAO = new AccountDAO();
            	vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, "false");
            	if(MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null) {
            		AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext, "false");

            		if (vPreAccountOverviewOutDTO != null && vPreAccountOverviewOutDTO.isSuccessfull())
            			MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
            	}
            	vAccountDAO.getAccountBalances(mContext, "false");
            } catch (Exception e) {

            }
            return vAccountOverviewOutDTO;
        }

        @Override
        protected void onPostExecute(AccountOverviewOutDTO vAccountOverviewOutDTO) {
        	super.onPostExecute(vAccountOverviewOutDTO);
        	// Nothing is touched once the activity is finishing. Refreshing stops either way, but
        	// the header is redrawn only for a successful overview.
        	if(!isFinishing()){
        		stopRefreshing();
        		if(vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.isSuccessfull())
    			{
	                setUpHeader(getWindow().getDecorView(), getString(R.string.exchange_points));
    			}
			}
        }
    }
    
    /*
     * Get talking Points options
     */
    private class GetTalkingPointsOptionsTask extends AsyncTask<String, String, TalkingPointsDTO> {

        @Override
        protected TalkingPointsDTO doInBackground(String... uri) {
        	TalkingPointsDTO vTalkingPointsDTO = null;
            try {
                TalkingPointsDAO vTalkingPointsDAO = new TalkingPointsDAO();
                // A cached DTO from the application is reused instead of calling the service.
                // A fetched DTO is kept as the DAO completed it (its default entry first), as
                // the button reads it.
                if(MyBrivevikApplication.getInstance().getTalkingPointsDTO() == null) {
                	vTalkingPointsDTO = vTalkingPointsDAO.getTalkingPointsOptions(mContext);
                	if (vTalkingPointsDTO != null && vTalkingPointsDTO.isSuccessfull()) MyBrivevikApplication.getInstance().setTalkingPointsDTO(vTalkingPointsDTO);
                } else
                	vTalkingPointsDTO = MyBrivevikApplication.getInstance().getTalkingPointsDTO();

            } catch (Exception e) {
            }
            return vTalkingPointsDTO;
        }

        @Override
        protected void onPostExecute(final TalkingPointsDTO tTalkingPointsDTO) {
        	super.onPostExecute(tTalkingPointsDTO);
        	if(!isFinishing()){
        	
                // On success, the old pages are dropped before populateData builds new ones: with
                // POSITION_NONE, the notify discards every page, and removing the pager's children
                // clears what was drawn.
                if(tTalkingPointsDTO != null && tTalkingPointsDTO.isSuccessfull())
                {
                	mTalkingPointsDTO = tTalkingPointsDTO;
                	//Clear fragments
                	mContainer.getViewPager().getAdapter().notifyDataSetChanged();
                	mContainer.getViewPager().removeAllViews();
                	mContainer.getViewPager().invalidate();

                	populateData(tTalkingPointsDTO);
                	stopProgressDialog();
                	mContainer.postInvalidate();
                }	
                else
                {
                	RelativeLayout relParent = (RelativeLayout) findViewById(R.id.relParent);
	                relParent.setVisibility(View.VISIBLE);

                	// A returned DTO carries the service message. It is reported and shown; OK
                	// opens login if the message matches the please_login text, ignoring case, and
                	// goes home otherwise.
                	if (tTalkingPointsDTO != null) {
                		try
                		{
                			sendOmnitureError("Transaction", null, tTalkingPointsDTO.getMessages().getMessage(), "Exchange talking points Form", "Exchange talking points (transaction)");
                			stopProgressDialog();
                			showMessageDialog(tTalkingPointsDTO.getMessages().getMessage(),getString(R.string.ok),new View.OnClickListener() {
                    			
                				@Override
                				public void onClick(View v) {
                					//If the user has to log in, open the login screen, otherwise go home
                					if(tTalkingPointsDTO.getMessages().getMessage()!=null && tTalkingPointsDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login))){
                						Bundle bun = new Bundle();
                			            bun.putBoolean("Forced", true);
                			            bun.putString("Name", "redeem_talking_points");

                						Intent intent = getTheIntent("login_logout");
                						intent.putExtras(bun);
                						startTheActivity(intent);
                						finish();
                			            stopMessageDialog();
                					}
                					else{
                						goHome();
                						stopMessageDialog();
                					}
                					
                				}
                			});   		
                		}
                		catch(Exception e)
                		{
                		}
                	}
                    else
                    {
                    	// A null result, from an exception or an empty fetch, is reported as an
                    	// unknown query error, and OK returns home.
                    	try
                    	{
                    		stopRefreshing();
                    		stopProgressDialog();
                    		sendOmnitureError("Query", null, getString(R.string.err_unknown), "Exchange talking points Form", "Exchange talking points (transaction)");
                    		showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		                stopMessageDialog();
		    		                goHome();
		    		            }
		    		        });
		    	        } 
		    	        catch(Exception e)
		    	        {
		    	        }
                    }            
                }
            }
        }
    }
    /**
     * Exchanges points for the type of mSelectedOption, which the button sets before starting the
     * task; an exception yields null.
     */
    private class ExchangeTalkingPointsTask extends AsyncTask<String, String, TalkingPointsDTO> {

        @Override
        protected TalkingPointsDTO doInBackground(String... uri) {
        	TalkingPointsDTO vTalkingPointsDTO = null;
            try {
                TalkingPointsDAO vTalkingPointsDAO = new TalkingPointsDAO();
                vTalkingPointsDTO = vTalkingPointsDAO.exchangeTalkingPoints(mContext, mSelectedOption.getOptionType());

            } catch (Exception e) {
            }
            return vTalkingPointsDTO;
        }

        @Override
        protected void onPostExecute(TalkingPointsDTO pTalkingPointsDTO) {
        	
        	if(!isFinishing()){
        	
                if(pTalkingPointsDTO != null && pTalkingPointsDTO.isSuccessfull())
                {
                	// Clearing the cached overview, balances and talking points makes later loads
                	// go to the service. With the talking points cache null, the task started
                	// below fetches fresh options instead of reusing the old DTO.
                	MyBrivevikApplication.getInstance().setReloadAccountOverview(true);
                	MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
                	MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);
                	MyBrivevikApplication.getInstance().setTalkingPointsDTO(null);
                	trackPageEnd(mContext, "Transaction", "Exchange talking points Form", "Exchange talking points (transaction)");        
                	// The options are fetched again (the default entry first), so the pages and
                	// the button read the same list.
                	new GetTalkingPointsOptionsTask().execute();
                	stopProgressDialog();
                	// The success message is shown while the reload runs; populateData rebuilds
                	// the pages when it completes.
                	showMessageDialog(pTalkingPointsDTO.getMessages().getMessage());
    	        }
                else
                {
                	// Failures leave the page as it is: the service message, or the unknown-error
                	// text for a null result, is shown, and OK only dismisses it.
                	if (pTalkingPointsDTO != null) {
                		try
                		{
                			sendOmnitureError("Transaction", null, pTalkingPointsDTO.getMessages().getMessage(), "Exchange talking points Form", "Exchange talking points (transaction)");
	                		stopProgressDialog();
	        	        	showMessageDialog(pTalkingPointsDTO.getMessages().getMessage(), getString(R.string.ok),
	    			            new View.OnClickListener() {
	    			                @Override
	    			                public void onClick(View v) {
	    			                    stopMessageDialog();
	    			                  
	    			                }
	    			            });
                		}
                		catch(Exception e)
                		{
                		}
                	}
                    else
                    {
                    	try
                    	{
                    		sendOmnitureError("Transaction", null, getString(R.string.err_unknown), "Exchange talking points Form", "Exchange talking points (transaction)");
                    		stopProgressDialog();
                    		showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {
		    		            @Override
		    		            public void onClick(View v) {
		    		                stopMessageDialog();
		    		            }
		    		        });
		    	        } 
		    	        catch(Exception e)
		    	        {
		    	        }
                    }            
                }
            }
        }
    }
	   
    public static final float SMALL_SCALE = 0.3f;
    public static final float BIG_SCALE = 0.7f;
    /**
     * Difference of the two scales, 0.4.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    /**
     * Pops the top back stack entry when the activity stops, as onCreate does; any exception is
     * ignored.
     */
    @Override
    public void onStop()
    {
    	super.onStop();
    	try
    	{
			if(this.getSupportFragmentManager() != null)
				this.getSupportFragmentManager().popBackStackImmediate();
		}
		catch(Exception e)
		{
		}
    }
    
    /**
     * Builds a new fragments list with one page per redemption option from index 1 on. An array of
     * n options gives n - 1 pages, and one or zero options give none.
     */
    private void getFragments(TalkingPointsDTO pTalkingPointsDTO)
    {
    	fragments = new ArrayList<ExchangeSizeFragmnet>();

    	// The first redemption option is skipped
    	for(int i=1;i<pTalkingPointsDTO.getRedemptionOptionsBean().length; i++)
	    {
    		TalkingPointsOptionsBean bun =  pTalkingPointsDTO.getRedemptionOptionsBean()[i];
    		String desc, whole, points;
   			whole = bun.getRedemptionDescription();
   			// A description without "(" is used whole as desc, with empty points.
   			int pos = whole.indexOf("(");
   			if(pos < 0)
   				pos = whole.length();
   			desc = whole.substring(0,pos);       		
   			points = whole.substring(pos).replace("(", "").replace(")", "");
    		// Each page gets the option's toString, its index in the options array, and the
    		// description and points split as in the exchange button.
    		fragments.add(ExchangeSizeFragmnet.newInstance(bun.toString(), i, desc, points));
	    }
    }
    
    /**
     * Serves the static fragments list as pager pages; getItem returns the stored instances rather
     * than creating new ones.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fragmentManager, List<ExchangeSizeFragmnet> fragments) {
            super(fragmentManager);
            // Replaces the activity's static list, so the adapter and the static helpers read the
            // list given here until getFragments replaces it.
            ExchangeTalkingPointsActivity.fragments = fragments;
        }

        @Override
        public ExchangeSizeFragmnet getItem(int position) {
            return ExchangeTalkingPointsActivity.fragments.get(position);
        }

        @Override
        public int getCount() {
            return ExchangeTalkingPointsActivity.fragments.size();
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged
            // and ask getItem for all of them again.
            return POSITION_NONE;
        }
    }


	/**
	 * Stores the page index the exchange button uses; called by populateData and from
	 * selectionChanged's delayed runnable.
	 */
	public static void selectPage(int position) {
		mintOldPage = position;		
	}

	/**
	 * Assigned in onCreate and static, so the static helpers can change the chevrons.
	 */
	static ImageView imgChevLeft;
	static ImageView imgChevRight;
	/**
	 * Un-grays the page at index and grays its existing neighbours. Unless this is the first call,
	 * it records the page after 15 ms and sets the chevrons: the left shows unless on the first
	 * page, and the right unless on the last. For three pages, index 1 shows both, and index 2
	 * hides the right and shows the left.
	 */
	public static void selectionChanged(final int index, boolean isFirstTime) {
	
		// Index must be a valid page; only the neighbour updates below are inside try blocks.
		fragments.get(index).setGray(false);
		if(index>0)
		{
			try
			{
				fragments.get(index-1).setGray(true);				
			}
			catch(Exception e)
			{
			}
		}
		try
		{
			if(index<fragments.size() - 1)
			{
				fragments.get(index + 1).setGray(true);				
			}
		}
		catch(Exception e)
		{
		}
		if(!isFirstTime)
		{
			Handler handle = new Handler();
			handle.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					selectPage(index);
					if(index == 0)
					{
						imgChevLeft.setVisibility(View.INVISIBLE);	
						if(fragments.size()>1)
							imgChevRight.setVisibility(View.VISIBLE);						
					}
					else if(index >= fragments.size() - 1)
					{
						imgChevRight.setVisibility(View.INVISIBLE);	
						if(fragments.size()>1)
							imgChevLeft.setVisibility(View.VISIBLE);	
					}
					else
					{
						if(fragments.size()>1)
						{
							imgChevLeft.setVisibility(View.VISIBLE);
							imgChevRight.setVisibility(View.VISIBLE);		
						}
					}
				}
			}, 15);
		}
			
	}
	/**
	 * Hides whichever chevrons are visible and refreshes their drawable state; a later
	 * selectionChanged call with isFirstTime false shows them again.
	 */
	public static void hideChevrons() {
		if(imgChevLeft.getVisibility()==View.VISIBLE)
		{
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevLeft.refreshDrawableState();
		}
		if(imgChevRight.getVisibility() == View.VISIBLE)
		{
			imgChevRight.setVisibility(View.INVISIBLE);
			imgChevRight.refreshDrawableState();	
		}
	}
	/**
	 * Redraws the toolbar each time the activity returns to the foreground.
	 */
	@Override
	 public void onResume() {
		super.onResume();
		setUpToolbar(this.getWindow().getDecorView());
		
	}
}
