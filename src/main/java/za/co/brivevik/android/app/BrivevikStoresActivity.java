/*
 * Shows store outlets near the device's position, falls back to a list of provinces, and offers a
 * search box whose text goes to a search-results screen. On creation it reads the last known
 * network-provider fix and registers a location listener. Each fix starts a background thread that
 * asks BrivevikOutletsDAO for the nearest outlets, and a Handler on the UI thread draws the result
 * rows. If the network provider is disabled, tracking moves to GPS; if GPS is disabled too,
 * showing the progress dialog starts a second thread that loads provinces. Both handlers answer
 * timeout and invalid-token failures by dropping the session token and opening LoginActivity, and
 * each shown path that leaves the screen first unregisters the current location listener.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import za.co.brivevik.android.app.dao.BrivevikOutletsDAO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletsOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.ProvinceOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.ProvincesOutDTO;

/**
 * 
 * Activity to show Brivevik Stores, this class has two sections, a search section i.e search box with a search button and a query
 * section which list the provinces of South Africa to be queried. 
 * 
 *
 */
public class BrivevikStoresActivity extends BrivevikActivity {
	
	/**
	 * Replaced by a fresh thread on every new location fix, so only the latest reference is kept.
	 */
	private GetNearestStoreThread vGetNearestStoreThread;
	/**
	 * Created while the activity instance is built, with the no-argument Handler constructor. It
	 * is therefore tied to the Looper of the thread that builds the activity, and its
	 * handleMessage runs there, which lets it touch views.
	 */
	private GetNearestStoreHandler vGetNearestStoreHandler = new GetNearestStoreHandler(this);
	
	/**
	 * Inner class which is used to update the UI with what the thread needs to do.
	 * e.g. show a Dialog or show an Exeption Dialog
	 */
	private class GetNearestStoreHandler extends Handler{

		/**
		 * Used only as the owner of the alert dialogs this handler shows.
		 */
		private Context context;
		
		private GetNearestStoreHandler(Context context) {
			super();
			this.context = context;
		}
		
		/**
		 * msg.obj holds either an exception thrown by GetNearestStoreThread or the OutletsOutDTO
		 * it fetched, and the instanceof tests pick the branch. The two session-related exception
		 * types are tested ahead of the general Exception branch, so they get the re-login
		 * handling.
		 */
		@Override
		public void handleMessage(Message msg) {
			//There was a timeout or no network connection
			if(msg.obj instanceof TimeoutException){
				sendOmnitureError("Query", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext, ((TimeoutException)msg.obj).getMessage(), Toast.LENGTH_LONG).show();	
				// Clearing the token forces a new login. The listener is removed before leaving so
				// that new fixes stop starting threads while the user is on the login screen.
				BrivevikApplication.getInstance().invalidateToken();
				
				//Launch the LoginActivity to login again
				Intent intent = new Intent(BrivevikStoresActivity.this, LoginActivity.class);
				if(locationListener!=null){
					locationManager.removeUpdates(locationListener);
				}
				startActivity(intent);
			}else if(msg.obj instanceof InvalidTokenException){
				//The session timed out
				sendOmnitureError("Query", null, ((InvalidTokenException)msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				
				//Launch the LoginActivity to login again
				Intent intent = new Intent(BrivevikStoresActivity.this, LoginActivity.class);
				if(locationListener!=null){
					locationManager.removeUpdates(locationListener);
				}
				startActivity(intent);
			}else if(msg.obj instanceof Exception){
				//Exit for an unexpected exception
				sendOmnitureError("Query", null, ((Exception)msg.obj).getMessage());
				// Other failures keep the user on this screen and show a generic unavailable
				// message instead of the exception text.
				new AlertDialog.Builder(context)
						.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(getResources().getString(R.string.dialog_ok), null)
						.show();
			}else{
				//Show a list of Outlets
				final OutletsOutDTO vOutletsOutDTO = (OutletsOutDTO)msg.obj;
				
				final LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.store_types_layout);
				// Clearing first means each new fix replaces the previous outlet list rather than
				// adding to it.
				vLinearLayout.removeAllViews();
				
				if(vOutletsOutDTO.isSuccessfull()){
					//Tell the user the page heading is changing to Nearest outlets
					((TextView)findViewById(R.id.store_search_find_gps)).setText("Nearest outlets: ");
					
					//output all the stores
					for (int i = 0; i < vOutletsOutDTO.getOutlets().length; i++) {
						// Each outlet becomes a vertical row holding its name and its distance.
						// Both are clickable and open the same details screen.
						final OutletOutDTO vOutletOutDTO = vOutletsOutDTO.getOutlets()[i];
						//Add the outlet listing
						LinearLayout vStoreLayout = new LinearLayout(mContext);
						vStoreLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						vStoreLayout.setOrientation(LinearLayout.VERTICAL);
						vStoreLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_background));
						
						TextView vStoreName = new TextView(mContext);
						vStoreName.setText(vOutletOutDTO.getName());
						vStoreName.setTextSize(17.0F);
						vStoreName.setGravity(Gravity.CENTER_VERTICAL);
						vStoreName.setTypeface(null, Typeface.BOLD);
						vStoreName.setTextColor(Color.rgb(77, 77, 77));
						vStoreName.setPadding(10, 0, 0, 0);
						// vOutletOutDTO is final, so this listener captures the outlet of the
						// current loop pass rather than a later one.
						vStoreName.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View pV) {
								Intent intent = new Intent(BrivevikStoresActivity.this, BrivevikOutletDetailsActivity.class);
								intent.putExtra("header", vOutletOutDTO.getName());
								intent.putExtra("fromPage", "location");
								intent.putExtra("breadCrumb1", mHeader);
								intent.putExtra("breadCrumb4", vOutletOutDTO.getName());
								if(locationListener!=null){
									locationManager.removeUpdates(locationListener);
								}
								startActivity(intent);
							}					
						});
						
						TextView vStoreDistance = new TextView(mContext);
						// The distance is shown as reported, with a km suffix; for example, a
						// distance of 2.5 renders as 2.5 km.
						vStoreDistance.setText(vOutletOutDTO.getDistance() + " km");
						vStoreDistance.setTextSize(17.0F);
						vStoreDistance.setGravity(Gravity.CENTER_VERTICAL);
						vStoreDistance.setTextColor(Color.rgb(77, 77, 77));
						vStoreDistance.setPadding(10, 0, 0, 0);
						vStoreDistance.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View pV) {
								Intent intent = new Intent(BrivevikStoresActivity.this, BrivevikOutletDetailsActivity.class);
								intent.putExtra("header", vOutletOutDTO.getName());
								intent.putExtra("fromPage", "location");
								intent.putExtra("fromPage", "location");
								intent.putExtra("breadCrumb4", vOutletOutDTO.getName());
								intent.putExtra("breadCrumb1", mHeader);
								if(locationListener!=null){
									locationManager.removeUpdates(locationListener);
								}
								startActivity(intent);
							}					
						});
						
						vStoreLayout.addView(vStoreName);
						vStoreLayout.addView(vStoreDistance);
						
						vLinearLayout.addView(vStoreLayout);
					}
				}else{
					//Show the error message returned
					sendOmnitureError("Query", null, vOutletsOutDTO.getUserMessages().getMessage());
					// A response that is not successful carries its own user message, which is
					// shown as it is.
					new AlertDialog.Builder(context).setMessage(vOutletsOutDTO.getUserMessages().getMessage())
						.setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
				}
			}
		}
	}
	
	
	/**
	 * Background thread which loads the outlets nearest to the current location
	 */
	private class GetNearestStoreThread extends Thread{
		/**
		 * Handler the result is posted to; each run sends one message through it, holding either
		 * the DTO or the exception.
		 */
		private Handler handler;
		
		GetNearestStoreThread(Handler h) {
			super();
			handler = h;
		}
	
	    @Override
		public void run() {
	        Message message = handler.obtainMessage();
	        try {
	    		BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();
	    		// mLongitude and mLatitude are read when the thread runs, so if a later fix
	    		// overwrites them before this call, the later coordinates are the ones queried.
	    		OutletsOutDTO OutletsOutDTO = vBrivevikOutletsDAO.getNearestStores(mContext, mLongitude, mLatitude);
	    		message.obj = OutletsOutDTO;
	        } catch (Exception e) {
	        	sendOmnitureError("Query", null, e.getMessage());
	        	Log.e(BrivevikStoresActivity.class.getName(), e.getMessage(), e);
	        	message.obj = e;
	        }
	        handler.sendMessage(message);
	    }
	}

	/**
	 * Built the same way as vGetNearestStoreHandler, so it runs on the thread that creates the
	 * activity.
	 */
	private GetDataHandler getDataHandler = new GetDataHandler(this);

	
	/**
	 * Inner class which is used to update the UI with what the thread needs to do.
	 * e.g. show a Dialog or show an Exeption Dialog
	 */
	private class GetDataHandler extends Handler{

		private Context context;
		
		private GetDataHandler(Context context) {
			super();
			this.context = context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The message is rendered only if the progress dialog can be dismissed. If
			// dismissDialog throws, for instance because the dialog was never shown through
			// showDialog, the result is dropped.
			try{
				//Remove the progress dialog
				dismissDialog(GET_DATA_PROGRESS_DIALOG);
			}catch(Exception pE){
				return;
			}
			
			//There was a timeout or no network connection
			if(msg.obj instanceof TimeoutException){
				sendOmnitureError("Query", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(mContext, ((TimeoutException)msg.obj).getMessage(), Toast.LENGTH_LONG).show();	
				BrivevikApplication.getInstance().invalidateToken();
				
				//Launch the LoginActivity to login again
				Intent intent = new Intent(BrivevikStoresActivity.this, LoginActivity.class);
				if(locationListener!=null){
					locationManager.removeUpdates(locationListener);
				}
				startActivity(intent);
			}else if(msg.obj instanceof InvalidTokenException){
				//The session timed out
				sendOmnitureError("Query", null, ((InvalidTokenException)msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				
				//Launch the LoginActivity to login again
				Intent intent = new Intent(BrivevikStoresActivity.this, LoginActivity.class);
				if(locationListener!=null){
					locationManager.removeUpdates(locationListener);
				}
				startActivity(intent);
			}else if(msg.obj instanceof Exception){
				//Exit for an unexpected exception

				sendOmnitureError("Query", null, ((Exception)msg.obj).getMessage());
				new AlertDialog.Builder(context)
						.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(getResources().getString(R.string.dialog_ok), null)
						.show();
			}else{
				//Show a list of provinces
				final ProvincesOutDTO vProvincesOutDTO = (ProvincesOutDTO)msg.obj;
				
				final LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.store_types_layout);
				//Remove the "Finding you location text"
				((TextView)findViewById(R.id.store_search_find_gps)).setVisibility(View.GONE);
				if(vProvincesOutDTO.isSuccessfull()){

					//output all the provinces
					for (int i = 0; i < vProvincesOutDTO.getProvinces().length; i++) {
						final ProvinceOutDTO vProvinceOutDTO = vProvincesOutDTO.getProvinces()[i];
						//Add the province listing
						TextView vStoreName = new TextView(mContext);
						vStoreName.setText(vProvinceOutDTO.getProvinceName());
						vStoreName.setTextSize(17.0F);
						// Sets the row height to the background drawable's intrinsic height, so
						// each row is as tall as its background image.
						vStoreName.setHeight(mContext.getResources().getDrawable(R.drawable.list_background_more).getIntrinsicHeight());
						
						vStoreName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_background_more));

						vStoreName.setGravity(Gravity.CENTER_VERTICAL);
						vStoreName.setTypeface(null, Typeface.BOLD);
						vStoreName.setTextColor(Color.rgb(77, 77, 77));
						vStoreName.setPadding(10, 0, 0, 0);
						vStoreName.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View pV) {
								// Opens the towns screen for the chosen province and passes the
								// page heading and the province name as breadcrumbs.
								Intent intent = new Intent(BrivevikStoresActivity.this, BrivevikTownsActivity.class);
								intent.putExtra("breadCrumb1", mHeader);
								intent.putExtra("breadCrumb2", vProvinceOutDTO.getProvinceName());
								if(locationListener!=null){
									locationManager.removeUpdates(locationListener);
								}
								startActivity(intent);
							}					
						});
						
						vLinearLayout.addView(vStoreName);
					}
				}else{
					//Show the error message returned
					sendOmnitureError("Query", null, vProvincesOutDTO.getUserMessages().getMessage());
					new AlertDialog.Builder(context).setMessage(vProvincesOutDTO.getUserMessages().getMessage())
						.setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
				}
			}
		}
	}
	
	/**
	 * Background thread which loads the list of provinces
	 */
	private class GetDataThread extends Thread{
		private Handler handler;
		
		GetDataThread(Handler h) {
			super();
			handler = h;
		}
	
	    @Override
		public void run() {
	        // Same contract as GetNearestStoreThread: one message carrying either the
	        // ProvincesOutDTO or the exception.
	        Message message = handler.obtainMessage();
	        try {
	    		BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();
		        ProvincesOutDTO provincesOutDTO = vBrivevikOutletsDAO.getProvinces(mContext);
	    		message.obj = provincesOutDTO;
	        } catch (Exception e) {
	        	sendOmnitureError("Query", null, e.getMessage());
	        	Log.e(BrivevikStoresActivity.class.getName(), e.getMessage(), e);
	        	message.obj = e;
	        }
	        handler.sendMessage(message);
	    }
	}

	
	/**
	 * Location state shared by onCreate, changeToGPS and the listeners. provider and location are
	 * replaced when tracking switches to GPS.
	 */
	private LocationManager locationManager;
	private LocationProvider provider;
	private Location location;

	private String mHeader;
	private String mFromScreen;
	private String mSearchString;
	/**
	 * Coordinates are kept as decimal strings from Double.toString. They are written on the UI
	 * thread and read by GetNearestStoreThread.
	 */
	private String mLongitude;
	private String mLatitude;
	/**
	 * Holds the listener currently registered, so each exit path can remove it with one call.
	 */
	private LocationListener locationListener;
	
	private ProgressDialog progressDialog;
	
	private GetDataThread getDataThread;
	/**
	 * Dialog id for showDialog. Showing this dialog is what starts the province download, through
	 * onPrepareDialog.
	 */
	private static final int GET_DATA_PROGRESS_DIALOG = 1;

	/**
	 * Set in onCreate before any thread starts; the threads and handlers use it to build views and
	 * to call the DAO.
	 */
	Context mContext = null;
	
	/**
	 * Called when the BrivevikStoresActivity is first called.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brivevik_store_types_menu);
		
		updatePageNavigation("brivevik outlets");
		sendOmniture("Query");
		mContext = this;
		
		// The launching intent must carry extras. header titles the page, and fromScreen later
		// decides where back navigation goes.
		mHeader = getIntent().getExtras().getString("header");
		mFromScreen = getIntent().getExtras().getString("fromScreen");
		
		((TextView)findViewById(R.id.store_types_heading)).setText(mHeader);
		
		// The search button forwards the typed text to the search-results screen, with this page's
		// heading as the parent breadcrumb.
		findViewById(R.id.store_types_search_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				//Read the search text entered by the user
				mSearchString = ((TextView)findViewById(R.id.store_types_search)).getText().toString();

				Intent vIntent = new Intent(BrivevikStoresActivity.this, BrivevikStoresSearchResultsActivity.class);
				vIntent.putExtra("searchString", mSearchString);
				vIntent.putExtra("header", "Search results");
				vIntent.putExtra("parentHeader", mHeader);
				
				//Cleanup the location listeners, if they still running
				if(locationListener!=null){
					locationManager.removeUpdates(locationListener);
				}
				startActivity(vIntent);
			}
		});
		
		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

	    // Get the last location fix if available
	    Criteria criteria = new Criteria();
	    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		
	    // Only the network provider is tried here. If the device has none, no cached fix is read
	    // and no listener is registered in onCreate.
	    provider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        //See if we may have a last known location fix
        if(provider!=null){
        	// A cached fix, when present, starts a store lookup at once instead of waiting for the
        	// first update.
        	location = locationManager.getLastKnownLocation(provider.getName());
        	if(location!=null){
        		mLatitude = Double.toString(location.getLatitude());
        		mLongitude = Double.toString(location.getLongitude());
        		if(mLatitude!=null&&mLongitude!=null){
        			vGetNearestStoreThread = new GetNearestStoreThread(vGetNearestStoreHandler);
        			vGetNearestStoreThread.start();        		
        		}
        	}
        }

    	// Define a listener that responds to location updates
        locationListener = new LocationListener() {
	        public void onLocationChanged(Location pLocation) {
	        	location = pLocation;
	        	if(location != null)
	        	{
		            mLatitude = Double.toString(location.getLatitude());
		            mLongitude = Double.toString(location.getLongitude());
		            
		            if(mLatitude != null && mLongitude != null)
		            {
		        		vGetNearestStoreThread = new GetNearestStoreThread(vGetNearestStoreHandler);
		        		vGetNearestStoreThread.start();        		
                	}
	        	}
	        	else
	        	{
            		//Fall back to loading the list of provinces
            		showDialog(GET_DATA_PROGRESS_DIALOG);
	        	}
	        }
	        public void onStatusChanged(String provider, int status, Bundle extras) {}
	        public void onProviderEnabled(String provider) {}
	        // Passing this lets changeToGPS unregister the network listener before it installs the
	        // GPS one.
	        public void onProviderDisabled(String provider) {
	        	//Change the texts
	        	((TextView)findViewById(R.id.store_search_find_gps)).setText(getResources().getString(R.string.store_search_finding_gps));
	        	changeToGPS(this);
	        }			      			
		};

		//Listen for new network locations
		if(provider!=null){
			// Uses a minimum time of zero and a minimum distance of 10 metres, so an update, and
			// with it a new lookup, can arrive whenever the device moves 10 metres.
			locationManager.requestLocationUpdates(provider.getName(), 0, 10, locationListener);
		}
    }

	/**
	 * Moves location tracking to the GPS provider. It reads the GPS cached fix, removes the old
	 * listener it is given, then registers a new listener that keeps starting store lookups. If
	 * GPS is also disabled, that listener shows the progress dialog, which loads the province list
	 * instead.
	 */
	protected void changeToGPS(LocationListener pLocationListener) {
	    // Get the last location fix if available
		
        provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
        location = locationManager.getLastKnownLocation(provider.getName());
        
        if(location!=null){
        	mLatitude = Double.toString(location.getLatitude());
            mLongitude = Double.toString(location.getLongitude());
            if(mLatitude!=null&&mLongitude!=null){
        		vGetNearestStoreThread = new GetNearestStoreThread(vGetNearestStoreHandler);
        		vGetNearestStoreThread.start();        		
            }
        }
		
		//Stop the old listener
		if(pLocationListener!=null){
			locationManager.removeUpdates(pLocationListener);
		}

    	// Define a listener that responds to location updates
        locationListener = new LocationListener() {
	        public void onLocationChanged(Location pLocation) {
	        	location = pLocation;
	        	mLatitude = Double.toString(location.getLatitude());
	            mLongitude = Double.toString(location.getLongitude());
	            if(mLatitude!=null&&mLongitude!=null){
	        		vGetNearestStoreThread = new GetNearestStoreThread(vGetNearestStoreHandler);
	        		vGetNearestStoreThread.start();        		
	            }
	        }
	        public void onStatusChanged(String provider, int status, Bundle extras) {}
	        public void onProviderEnabled(String provider) {}
	        public void onProviderDisabled(String provider) {
	        	showDialog(GET_DATA_PROGRESS_DIALOG);
	        }			      			
		};			
		
		// Same update limits as the network listener; from here on, locationListener refers to the
		// GPS listener.
		locationManager.requestLocationUpdates(provider.getName(), 0, 10, locationListener);
	}

	@Override
    public void onBackPressed() {
		//We call finish so that this activity is not put on the activity stack
		finish();
		
		//Cleanup the location listeners, if they still running
		if(locationListener!=null){
			locationManager.removeUpdates(locationListener);
		}
		
		Intent intent = null;
    	// Routing example: a fromScreen of "main" or "home" returns to HomeActivity, while any
    	// other value, including a missing one, opens LoginActivity.
    	if("main".equals(mFromScreen))
    	{
    		intent = new Intent(this,HomeActivity.class);
    	}else if("home".equals(mFromScreen)){
    		intent = new Intent(this,HomeActivity.class);
    	}else{
			intent = new Intent(this,LoginActivity.class);
    	}
		startActivity(intent);
	}

	/**
	 * Called the first time this dialog id is shown; after that the dialog is reused, so any setup
	 * needed on every show lives in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case GET_DATA_PROGRESS_DIALOG:
				progressDialog = new ProgressDialog(this);
				// Touching outside does not close the spinner; it stays until GetDataHandler
				// dismisses it.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(R.string.progress_msg_loading));			
				dialog = progressDialog;
				break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case GET_DATA_PROGRESS_DIALOG:
				//Get the provinces from the server
				getDataThread = new GetDataThread(getDataHandler);
				getDataThread.start();
				break;
		}
	}

}
