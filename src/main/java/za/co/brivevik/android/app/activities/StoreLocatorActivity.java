/*
 * Shows a list of outlets near the user. On create it picks a position: the last known fix from
 * the best enabled fine-accuracy provider, or a fixed fallback point if there is no fix. It then
 * either shows the outlet list cached by the application and refreshes it a second later, or loads
 * the nearest outlets behind a progress dialog. The search icon runs a text search on a background
 * task, and its results replace the list. Four filter checkboxes set flags that populateData reads
 * each time it rebuilds the rows from mOutletsOutDTO. Tapping a row opens the outlet detail
 * screen, and an empty result shows a view that leads to a manual list screen.
 */
package za.co.brivevik.android.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.ExpandButtonOnly;
import za.co.brivevik.android.app.dao.BrivevikOutletsDAO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletsOutDTO;

@SuppressLint("InflateParams") public class StoreLocatorActivity extends BrivevikActivity {

	/**
	 * Container whose children are replaced on every redraw, by populateData with outlet rows or
	 * by populateNoData with the single fallback view.
	 */
	private LinearLayout mlinScroll;
	/**
	 * Latest result from either task, nearest or searched, and the source that filter changes
	 * redraw from. It is assigned even when the task failed or found nothing, so it can be null or
	 * empty.
	 */
	private OutletsOutDTO mOutletsOutDTO;
	/**
	 * Set only when a search returns at least one outlet.
	 */
	private OutletsOutDTO mSearchOutletsOutDTO;
	protected View mainView;
	private ImageView mimgSearch;
	private EditText medtSearch;
	/**
	 * Either a real last-known fix or the fallback point, and null only when no provider is
	 * enabled. The string copies below are what the nearest-store query and the manual list screen
	 * receive.
	 */
	private Location mCurrentLocation;
	private String mLatitude;
	private String mLongitude;

	/**
	 * Filter flags start true to match the checkboxes, which addFilter creates already checked.
	 */
	private boolean mblnShop = true;
	private boolean mbln4U = true;
	private boolean mblnApproved = true;
	private boolean mblnChatz = true;

	private String PAGE_NAME = "MyBrivevikStoreLocator";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		trackPageFullyCompleted(mContext, "Brivevik outlets", "Query", "Brivevik outlets Form", "Brivevik outlets (query)");

		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.store_locator);

		mlinScroll = (LinearLayout) findViewById(R.id.linScroll);
		mimgSearch = (ImageView) findViewById(R.id.imgSearch);
		medtSearch = (EditText) findViewById(R.id.editText1);

		setUpHeader(getWindow().getDecorView(), getString(R.string.brivevik_outlets), false);
		setUpToolbar(getWindow().getDecorView());
		setHeaderBottomVisible(false);

		buildFilter();

		mimgSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String vSearch = medtSearch.getText().toString().trim();

				// The text is trimmed first, so input made only of spaces counts as empty and is
				// reported instead of searched.
				if (vSearch.length() < 1) {

					sendOmnitureError("Query", null, getString(R.string.search_criteria), "Brivevik outlets Form", "Brivevik outlets (query)");

					showMessageDialog(getString(R.string.search_criteria));

				} else {
					showProgressDialog(getString(R.string.searching), getString(R.string.brivevik_outlets));
					SearchOutletsTask vTask = new SearchOutletsTask();
					vTask.execute();
				}
			}
		});

		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		// With enabledOnly set to true, getBestProvider returns null when no enabled provider
		// meets the criteria. In that case the screen is revealed only after the dialog is
		// dismissed, and it then shows the no-data view.
		String vProvider = lm.getBestProvider(crit, true);

		if (vProvider == null) {
			showMessageDialog(getString(R.string.no_location), getString(R.string.ok), new OnClickListener() {
				public void onClick(View v) {
					stopMessageDialog();
					findViewById(R.id.relParent).setVisibility(View.VISIBLE);
					populateNoData();
				}
			});
		} else {
			// getLastKnownLocation can return null, for example when the provider has never
			// produced a fix, so the else branch fills in fixed coordinates.
			mCurrentLocation = lm.getLastKnownLocation(vProvider);
			if (mCurrentLocation != null) {
				mLatitude = Double.toString(mCurrentLocation.getLatitude());
				mLongitude = Double.toString(mCurrentLocation.getLongitude());
			} else {
				// No last known fix: fall back to a default location
				mCurrentLocation = new Location(LocationManager.GPS_PROVIDER);
				mLatitude = "-26.1113";
				mLongitude = "27.9609";

				mCurrentLocation.setLatitude(Double.parseDouble(mLatitude));
				mCurrentLocation.setLongitude(Double.parseDouble(mLongitude));
			}

			// A new activity starts with this field null, so the cached-list branch or the load
			// branch is the one that runs here.
			if (mSearchOutletsOutDTO != null) {
				populateData(mSearchOutletsOutDTO);
			} else if (MyBrivevikApplication.getInstance().getOutletsOutDTO() != null) {
				mOutletsOutDTO = MyBrivevikApplication.getInstance().getOutletsOutDTO();
				populateData(mOutletsOutDTO);

				// The cached list is drawn at once. The refresh runs 1000 ms later with no
				// progress dialog, and its onPostExecute then overwrites mOutletsOutDTO and
				// redraws.
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					@SuppressWarnings("deprecation")
					public void run() {
						GetOutletsTask vTask = new GetOutletsTask();
						vTask.execute();
					}
				}, 1000);
			} else {
				showProgressDialog(getResources().getString(R.string.loading_outlets), getString(R.string.brivevik_outlets));

				GetOutletsTask vTask = new GetOutletsTask();
				vTask.execute();
			}
		}

		applyVodafoneFont(mainView);
	}

	/**
	 * Fetches the outlets nearest the current coordinates. On an exception doInBackground returns
	 * null, which onPostExecute reports as an unknown error that sends the user home.
	 */
	private class GetOutletsTask extends AsyncTask<String, String, OutletsOutDTO> {
		@Override
		protected OutletsOutDTO doInBackground(String... uri) {
			OutletsOutDTO vOutletsOutDTO = null;

			try {
				BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();

				// The DAO takes longitude before latitude.
				vOutletsOutDTO = vBrivevikOutletsDAO.getNearestStores(mContext, mLongitude, mLatitude);

			} catch (Exception e) {
			}

			return vOutletsOutDTO;
		}

		@Override
		protected void onPostExecute(OutletsOutDTO tOutletsOutDTO) {
			super.onPostExecute(tOutletsOutDTO);

			// Skips all view and dialog work if the activity is closing when the result arrives.
			if (!isFinishing()) {
				stopRefreshing();

				// Stored even on failure, so a later filter toggle falls through to populateNoData
				// instead of redrawing old rows.
				mOutletsOutDTO = tOutletsOutDTO;

				if (tOutletsOutDTO != null && tOutletsOutDTO.isSuccessfull()) {
					populateData(tOutletsOutDTO);
					stopProgressDialog();
				} else {
					// The server answered but flagged a failure. Its own message is shown, and OK
					// only closes the dialog.
					if (tOutletsOutDTO != null) {
						try {
							stopProgressDialog();

							sendOmnitureError("Query", null, tOutletsOutDTO.getMessages().getMessage(), "Brivevik outlets Form", "Brivevik outlets (query)");

							showMessageDialog(tOutletsOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
								public void onClick(View v) {
									stopMessageDialog();
								}
							});
						} catch (Exception e) {
						}
					} else {
						// No response object at all: a generic error is shown, and OK leaves for
						// the home screen.
						try {
							stopProgressDialog();

							sendOmnitureError("Query", null, getString(R.string.err_unknown), "Brivevik outlets Form", "Brivevik outlets (query)");

							showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new OnClickListener() {
								public void onClick(View v) {
									stopMessageDialog();
									goHome();
								}
							});
						} catch (Exception e) {
						}
					}
				}

			}
		}
	}

	/**
	 * Rebuilds the list in server order and adds a row only for an outlet whose category flag is
	 * on. Each call ends by reapplying the font to the whole window, because new rows were added.
	 */
	private void populateData(OutletsOutDTO tOutletsOutDTO) {
		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
		mlinScroll.removeAllViews();

		for (int i = 0; i < tOutletsOutDTO.getOutlets().length; i++) {
			OutletOutDTO vOutletOutDTO = tOutletsOutDTO.getOutlets()[i];
			View v = null;

			// Categories are checked in this order and the first match wins, so a name containing
			// both "brivevik shop" and "chatz" counts as a shop. Outlets matching no category are
			// always shown in gray, whatever the filters say.
			if (vOutletOutDTO.getName().toLowerCase().contains("brivevik shop")) {
				if (mblnShop) {
					v = getStoreView(vOutletOutDTO, R.drawable.map_marker_red);
				}
			} else if (vOutletOutDTO.getName().toLowerCase().contains("brivevik 4u")) {
				if (mbln4U) {
					v = getStoreView(vOutletOutDTO, R.drawable.map_marker_yellow);
				}
			} else if (vOutletOutDTO.getName().toLowerCase().contains("approved") || vOutletOutDTO.getName().startsWith("VAD")) {
				if (mblnApproved) {
					v = getStoreView(vOutletOutDTO, R.drawable.map_marker_purple);
				}
			} else if (vOutletOutDTO.getName().toLowerCase().contains("chatz")) {
				if (mblnChatz) {
					v = getStoreView(vOutletOutDTO, R.drawable.map_marker_blue);
				}
			} else {
				v = getStoreView(vOutletOutDTO, R.drawable.map_marker_gray);
			}

			if (v != null) {
				mlinScroll.addView(v);
			}
		}

		applyVodafoneFont(getWindow().getDecorView());
	}

	/**
	 * Inflates one outlet row with the given marker image and wires its touch highlight and its
	 * tap to the detail screen.
	 */
	private View getStoreView(final OutletOutDTO vOutletOutDTO, int pImg) {
		final View v1 = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.store, null);
		TextView txtName = (TextView) v1.findViewById(R.id.textViewName);
		TextView txtLine1 = (TextView) v1.findViewById(R.id.textViewLine1);
		TextView txtDist = (TextView) v1.findViewById(R.id.textViewDist);
		ImageView img = (ImageView) v1.findViewById(R.id.imageView2);

		img.setImageResource(pImg);

		txtName.setText(vOutletOutDTO.getName());
		txtLine1.setText(vOutletOutDTO.getShop());

		// A distance that is null, empty, "0" or "0.0" is treated as missing and is computed here
		// from the outlet coordinates.
		if (vOutletOutDTO.getDistance() == null || vOutletOutDTO.getDistance().length() == 0 || "0".equals(vOutletOutDTO.getDistance()) || "0.0".equals(vOutletOutDTO.getDistance())) {
			// Coordinates are "longitude,latitude,..."
			String vCoords = vOutletOutDTO.getCoordinates();
			// For example, "28.04,-26.2,0" gives longitude 28.04 and latitude -26.2 (the text
			// between the first and the last comma). The string must therefore contain at least
			// two commas.
			double vShopLongitute = Double.parseDouble(vCoords.substring(0, vCoords.indexOf(",")));

			String vLat = vCoords.substring(vCoords.indexOf(",") + 1, vCoords.lastIndexOf(","));

			double vShopLatitude = Double.parseDouble(vLat);

			String vDistance = "0.0";

			if (mCurrentLocation != null) {
				vDistance = getDistance(mCurrentLocation, vShopLatitude, vShopLongitute);
			}

			// Writing the computed value back into the shared DTO means later redraws of the same
			// list take the else branch and skip the calculation.
			vOutletOutDTO.setDistance(vDistance);

			txtDist.setText(vOutletOutDTO.getDistance());
		} else {
			txtDist.setText(vOutletOutDTO.getDistance());
		}

		v1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The row is gray while pressed or dragged and transparent on release or cancel.
				// Returning false leaves the event unconsumed, so the click listener still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					v1.setBackgroundResource(R.color.colour_light_gray);
				} else {
					v1.setBackgroundResource(android.R.color.transparent);
				}

				return false;
			}
		});

		v1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle vBundles = new Bundle();

				vBundles.putSerializable("Outlet", vOutletOutDTO);

				// Zeros are sent when no position is known.
				if (mCurrentLocation != null) {
					vBundles.putDouble("MyLocLat", mCurrentLocation.getLatitude());
					vBundles.putDouble("MyLocLong", mCurrentLocation.getLongitude());
				} else {
					vBundles.putDouble("MyLocLat", 0.0);
					vBundles.putDouble("MyLocLong", 0.0);
				}

				Intent intent = getTheIntent("outlets_detail");
				intent.putExtras(vBundles);
				startTheActivity(intent);
			}
		});

		return v1;

	}

	/**
	 * Location.distanceTo returns metres, so dividing by 1000 gives kilometres before rounding.
	 * For example, 2350 m becomes 2.35 before round formats it.
	 */
	private String getDistance(Location pCurrentLocation, double pShopLatitude, double pShopLongitude) {
		Location locationB = new Location("Shop location");
		locationB.setLatitude(pShopLatitude);
		locationB.setLongitude(pShopLongitude);

		return round(pCurrentLocation.distanceTo(locationB) / 1000);
	}

	@Override
	protected void numberClicked(boolean pBlnFromRefresh) {
	}

	@Override
	public void onResume() {
		super.onResume();

		// The toolbar is set up again each time the activity returns to the foreground.
		setUpToolbar(getWindow().getDecorView());
	}

	/**
	 * Runs a free-text store search with the current contents of the search box.
	 */
	private class SearchOutletsTask extends AsyncTask<String, String, OutletsOutDTO> {

		@Override
		protected OutletsOutDTO doInBackground(String... params) {
			OutletsOutDTO vOutletsOutDTO = null;

			try {
				BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();

				vOutletsOutDTO = vBrivevikOutletsDAO.searchStores(mContext, medtSearch.getText().toString().trim());

			} catch (Exception e) {
			}

			return vOutletsOutDTO;
		}

		@Override
		protected void onPostExecute(OutletsOutDTO tOutletsOutDTO) {
			super.onPostExecute(tOutletsOutDTO);

			if (!isFinishing()) {
				// Even an empty or null result replaces the list source, so a later filter toggle
				// shows the no-data view, not the earlier results.
				mOutletsOutDTO = tOutletsOutDTO;

				// Only the outlet count decides success here. isSuccessfull is not checked, unlike
				// in GetOutletsTask.
				if (tOutletsOutDTO != null && tOutletsOutDTO.getOutlets() != null && tOutletsOutDTO.getOutlets().length >= 1) {
					mSearchOutletsOutDTO = tOutletsOutDTO;
					populateData(tOutletsOutDTO);
					stopProgressDialog();
				} else {
					populateNoData();
					stopProgressDialog();
				}
			}
		}
	}

	/**
	 * Replaces the list with a view that can open the manual list screen. The message line appears
	 * only when there is search text to quote.
	 */
	private void populateNoData() {
		View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.store_locator_manual, null);
		TextView txtMess = (TextView) v.findViewById(R.id.textView1);
		Button btnManual = (Button) v.findViewById(R.id.button1);

		String vSearchString = medtSearch.getText().toString().trim();

		if (vSearchString == null || vSearchString.length() == 0) {
			txtMess.setVisibility(View.GONE);
		} else {
			// For example, a search for xyz shows the no_stores_ret text followed by ' "xyz".'.
			String mess = getString(R.string.no_stores_ret) + " \"" + vSearchString + "\".";
			txtMess.setText(mess);
			txtMess.setVisibility(View.VISIBLE);
		}

		btnManual.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle vBundle = new Bundle();

				// The manual list screen gets an empty town and province, list type 0, and the
				// same coordinates used for the nearest-store query.
				vBundle.putString("Town", "");
				vBundle.putString("Prov", "");
				vBundle.putString("Latitude", mLatitude);
				vBundle.putString("Longitude", mLongitude);
				vBundle.putInt("ListType", 0);

				Intent intent = getTheIntent("outlets_list");
				intent.putExtras(vBundle);
				startTheActivity(intent);
			}
		});

		mlinScroll.removeAllViews();
		mlinScroll.addView(v);

		applyVodafoneFont(getWindow().getDecorView());
		applyVodafoneFont(mainView);
	}

	/**
	 * Clearing the container first keeps a repeat call from adding a second panel.
	 */
	private void buildFilter() {
		LinearLayout linFilter = (LinearLayout) findViewById(R.id.linFilter);
		linFilter.removeAllViews();
		linFilter.setVisibility(View.VISIBLE);

		final ExpandButtonOnly btnExpand = new ExpandButtonOnly(mContext);

		btnExpand.setTitle("Filter your search");
		btnExpand.setMyOnclickListener(new OnClickListener() {
			public void onClick(View v) {
				btnExpand.doClick();
			}
		});

		// Each title must contain the text that the checkbox listener in addFilter matches on, or
		// toggling it changes no flag.
		addFilter(btnExpand, R.drawable.map_marker_red, "Brivevik Shop");
		addFilter(btnExpand, R.drawable.map_marker_yellow, "Brivevik 4U");
		addFilter(btnExpand, R.drawable.map_marker_purple, "Brivevik Approved Distributor");
		addFilter(btnExpand, R.drawable.map_marker_blue, "Chatz");

		linFilter.addView(btnExpand);
	}

	/**
	 * Adds one checkbox row to the expandable panel. A change updates the matching category flag
	 * and redraws the list at once from mOutletsOutDTO.
	 */
	private void addFilter(ExpandButtonOnly btnFilter, int pImageId, final String text) {
		final RelativeLayout v1 = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.filter_stores, null);

		if (MyBrivevikApplication.getInstance().isYouth()) {
			v1.setBackgroundColor(getResources().getColor(R.color.youth_button_colour));
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// With COMPLEX_UNIT_PX, applyDimension returns 90 unchanged, so each row is 90 physical
		// pixels tall at any screen density.
		int valueIn = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 90, metrics);

		LayoutParams parms = new LayoutParams(LayoutParams.MATCH_PARENT, valueIn);
		v1.setLayoutParams(parms);

		TextView txtName = (TextView) v1.findViewById(R.id.textViewStore);
		ImageView imgName = (ImageView) v1.findViewById(R.id.imageViewStore);
		CheckBox chkName = (CheckBox) v1.findViewById(R.id.checkBoxStore);
		LinearLayout linLineFilter = (LinearLayout) v1.findViewById(R.id.linLineFilter);

		// Chatz is the last filter added, so its row hides the separator line under it.
		if (text.toLowerCase().equals("chatz")) {
			linLineFilter.setVisibility(View.INVISIBLE);
		}

		txtName.setText(text);
		imgName.setImageResource(pImageId);
		// The box is checked before the listener is attached, so this call triggers no flag change
		// or redraw.
		chkName.setChecked(true);

		btnFilter.addTheView(v1);

		chkName.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// These text checks must agree with the filter titles passed in buildFilter and
				// with the name checks in populateData. "Brivevik 4U" is caught by "4u" here but by
				// "brivevik 4u" there.
				if (text.toLowerCase().contains("brivevik shop")) {
					mblnShop = isChecked;
				} else if (text.toLowerCase().contains("4u")) {
					mbln4U = isChecked;
				} else if (text.toLowerCase().contains("approved") || text.startsWith("VAD")) {
					mblnApproved = isChecked;
				} else if (text.toLowerCase().contains("chatz")) {
					mblnChatz = isChecked;
				}

				// Redraws from the last result. If that result is null or has no outlets, the
				// fallback view is shown instead.
				if (mOutletsOutDTO != null && mOutletsOutDTO.getOutlets() != null && mOutletsOutDTO.getOutlets().length > 0) {
					populateData(mOutletsOutDTO);
				} else {
					populateNoData();
				}

			}
		});

	}
}
