/*
 * Drives a three-level outlet browser (provinces, then the towns of a province, then the outlets
 * of a town), chosen by the ListType extra 0, 1 or 2. onCreate takes the list from the application
 * object when it already holds it; otherwise it shows a progress dialog and starts the matching
 * AsyncTask, whose onPostExecute fills the list or shows an error. Each populate method rebuilds
 * mlinScroll with one inflated row per item. Tapping a row starts "outlets_list" with the next
 * ListType and the province, town and position extras, or, at outlet level, "outlets_detail" with
 * the outlet and the caller's position. The position travels between levels as strings and becomes
 * a Location only in populateOutletData.
 */
package za.co.brivevik.android.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.BrivevikOutletsDAO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletsOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.ProvincesOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.TownsOutDTO;

@SuppressLint("InflateParams")
public class StoreListActivity extends BrivevikActivity {
	
	LinearLayout mlinScroll;
	/**
	 * Caller's position as decimal strings; forwarded untouched to the next level and parsed only
	 * when outlets are shown.
	 */
	private String mLatitude;
	private String mLongitude;
	/**
	 * Selected province and town; the province row sends an empty town, so only level 2 uses both.
	 */
	private String mProv;
	private String mTown;
	/**
	 * 0 lists provinces, 1 lists the towns of mProv, and 2 lists the outlets of mProv and mTown; a
	 * missing extra falls back to 0.
	 */
	private int mintListType = 0;
	/**
	 * Caller's position, built in populateOutletData, or null when the strings do not parse; both
	 * the outlet distances and the detail extras read it.
	 */
	Location locationB;
	private String PAGE_NAME = "MyBrivevikStoreList";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// set the no titles flag before setContentView()
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.store_list);
		mProv = getIntent().getStringExtra("Prov");
		mTown = getIntent().getStringExtra("Town");
		mLatitude = getIntent().getStringExtra("Latitude");
		mLongitude = getIntent().getStringExtra("Longitude");
		mintListType = getIntent().getIntExtra("ListType", 0);
		mlinScroll = (LinearLayout) findViewById(R.id.linScroll);
		setUpHeader(getWindow().getDecorView(),
				getString(R.string.brivevik_outlets), false);
		setUpToolbar(getWindow().getDecorView());

		setHeaderBottomVisible(false);

		// There is no default branch, so any other ListType loads nothing.
		switch (mintListType) {
		case 0:
			if (MyBrivevikApplication.getInstance().getProvincesOutDTO() != null)
				populateProvinceData(MyBrivevikApplication.getInstance()
						.getProvincesOutDTO());
			else {
				// The task's onPostExecute closes this dialog on every result path, unless the
				// activity is finishing by then.
				showProgressDialog(getString(R.string.loading),
						getString(R.string.brivevik_outlets));
				new GetProvinveTask().execute();
			}
			break;
		case 1:
			if (MyBrivevikApplication.getInstance().getTownsOutDTO(mProv) != null)
				populateTownData(MyBrivevikApplication.getInstance()
						.getTownsOutDTO(mProv));
			else {
				showProgressDialog(getString(R.string.loading),
						getString(R.string.brivevik_outlets));
				new GetTownTask().execute();
			}

			break;

		case 2:
			if (MyBrivevikApplication.getInstance().getOutletsOutListDTO(mProv,
					mTown) != null)
				populateOutletData(MyBrivevikApplication.getInstance()
						.getOutletsOutListDTO(mProv, mTown));
			else {
				showProgressDialog(getString(R.string.loading),
						getString(R.string.brivevik_outlets));
				new GetOutletTask().execute();
			}

			break;
		}
	}

	private void populateProvinceData(final ProvincesOutDTO tProvincesOutDTO) {
		RelativeLayout relParent = (RelativeLayout) findViewById(R.id.relParent);
		relParent.setVisibility(View.VISIBLE);
		setUpHeader(getWindow().getDecorView(), "Provinces", false);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clearing first makes a second call replace the rows rather than append to them.
		mlinScroll.removeAllViews();
		for (int i = 0; i < tProvincesOutDTO.getProvinces().length; i++) {
			final View v1 = inflater.inflate(R.layout.store_list_text, null);
			TextView txtName = (TextView) v1.findViewById(R.id.textView1);
			txtName.setText(tProvincesOutDTO.getProvinces()[i].getProvinceName());
			// The tag keeps the province name, so the click listener reads it back instead of
			// indexing the array.
			v1.setTag(tProvincesOutDTO.getProvinces()[i].getProvinceName());

			v1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_MOVE) {
						v1.setBackgroundResource(R.color.colour_light_gray);
					} else {
						v1.setBackgroundResource(android.R.color.transparent);
					}
					// Returning false lets the click listener still run after the tint.
					return false;
				}
			});

			v1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String prov = v1.getTag().toString();
					Bundle bun = new Bundle();
					bun.putString("Prov", prov);
					// The town is sent empty because the next level lists towns and needs only the
					// province.
					bun.putString("Town", "");
					bun.putString("Latitude", mLatitude);
					bun.putString("Longitude", mLongitude);
					// ListType 1 makes the started screen list the towns of this province.
					bun.putInt("ListType", 1);
					Intent intent;
					intent = getTheIntent("outlets_list");
					intent.putExtras(bun);
					startTheActivity(intent);
					
				}
			});

			mlinScroll.addView(v1);
		}

		applyVodafoneFont(getWindow().getDecorView());
	}

	private void populateTownData(final TownsOutDTO tTownsOutDTO) {
		RelativeLayout relParent = (RelativeLayout) findViewById(R.id.relParent);
		relParent.setVisibility(View.VISIBLE);
		setUpHeader(getWindow().getDecorView(), "Towns", false);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mlinScroll.removeAllViews();
		for (int i = 0; i < tTownsOutDTO.getTowns().length; i++) {
			final View v1 = inflater.inflate(R.layout.store_list_text, null);
			TextView txtName = (TextView) v1.findViewById(R.id.textView1);
			txtName.setText(tTownsOutDTO.getTowns()[i].getTownName());
			v1.setTag(tTownsOutDTO.getTowns()[i].getTownName());

			v1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_MOVE) {
						v1.setBackgroundResource(R.color.colour_light_gray);
					} else {
						v1.setBackgroundResource(android.R.color.transparent);
					}
					return false;
				}
			});

			v1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String town = v1.getTag().toString();
					Bundle bun = new Bundle();
					bun.putString("Town", town);
					// mProv is carried forward so the outlet level can query by both province and
					// town.
					bun.putString("Prov", mProv);
					bun.putString("Latitude", mLatitude);
					bun.putString("Longitude", mLongitude);
					// ListType 2 makes the started screen list the outlets of this town.
					bun.putInt("ListType", 2);
					Intent intent;
					intent = getTheIntent("outlets_list");
					intent.putExtras(bun);
					startTheActivity(intent);
				}
			});

			mlinScroll.addView(v1);
		}
		applyVodafoneFont(getWindow().getDecorView());
	}

	private void populateOutletData(final OutletsOutDTO tOutletsOutDTO) {
		RelativeLayout relParent = (RelativeLayout) findViewById(R.id.relParent);
		relParent.setVisibility(View.VISIBLE);
		setUpHeader(getWindow().getDecorView(), "Stores", false);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mlinScroll.removeAllViews();
		// Built once per call and shared by every row's distance and click listener.
		locationB = new Location("Shop location");

		// Double.parseDouble throws on null or non-numeric text, so a missing or bad position
		// leaves locationB null, and computed distances fall back to "0.0".
		try {
			locationB.setLatitude(Double.parseDouble(mLatitude));
			locationB.setLongitude(Double.parseDouble(mLongitude));
		} catch (Exception e) {
			locationB = null;
		}

		for (int i = 0; i < tOutletsOutDTO.getOutlets().length; i++) {
			final OutletOutDTO vOutletOutDTO = tOutletsOutDTO.getOutlets()[i];
			final View v1 = inflater.inflate(R.layout.store, null);
			TextView txtName = (TextView) v1.findViewById(R.id.textViewName);
			TextView txtLine1 = (TextView) v1.findViewById(R.id.textViewLine1);
			TextView txtDist = (TextView) v1.findViewById(R.id.textViewDist);

			ImageView img = (ImageView) v1.findViewById(R.id.imageView2);

			// Uses the same name tests, in the same order, as the marker on the detail screen; the
			// first match wins.
			if (vOutletOutDTO.getName().toLowerCase().contains("brivevik shop")) {
				img.setImageResource(R.drawable.map_marker_red);
			} else if (vOutletOutDTO.getName().toLowerCase()
					.contains("brivevik 4u")) {
				img.setImageResource(R.drawable.map_marker_yellow);
			} else if ((vOutletOutDTO.getName().toLowerCase()
					.contains("approved") || vOutletOutDTO.getName()
					.startsWith("VAD"))) {
				img.setImageResource(R.drawable.map_marker_purple);
			} else if ((vOutletOutDTO.getName().toLowerCase().contains("chatz"))) {
				img.setImageResource(R.drawable.map_marker_blue);
			} else {
				img.setImageResource(R.drawable.map_marker_gray);
			}

			txtName.setText(vOutletOutDTO.getName());
			txtLine1.setText(vOutletOutDTO.getShop());

			// A server distance is used only when it is non-empty and not "0" or "0.0"; otherwise
			// the distance is computed here.
			if (vOutletOutDTO.getDistance() != null
					&& vOutletOutDTO.getDistance().length() != 0
					&& !"0".equals(vOutletOutDTO.getDistance())
					&& !"0.0".equals(vOutletOutDTO.getDistance())) {
				txtDist.setText(vOutletOutDTO.getDistance());
			} else {
				// Coordinates are read as longitude first, then latitude up to the last comma, as
				// on the detail screen.
				String vCoords = vOutletOutDTO.getCoordinates();
				double vShopLongitute = Double.parseDouble(vCoords.substring(0,
						vCoords.indexOf(",")));
				String vLat = vCoords.substring(vCoords.indexOf(",") + 1,
						vCoords.lastIndexOf(","));
				double vShopLatitude = Double.parseDouble(vLat);
				String vDistance = "0.0";
				if (locationB != null) {
					vDistance = getDistance(locationB, vShopLatitude,
							vShopLongitute);
				}
				// Written back into the DTO so the detail screen, which receives this object in
				// the Outlet extra, shows the same figure.
				vOutletOutDTO.setDistance(vDistance);
				txtDist.setText(vOutletOutDTO.getDistance());
			}

			v1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_MOVE) {
						v1.setBackgroundResource(R.color.colour_light_gray);
					} else {
						v1.setBackgroundResource(android.R.color.transparent);
					}
					return false;
				}
			});

			v1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle vBundles = new Bundle();
					vBundles.putSerializable("Outlet", vOutletOutDTO);
					// Without a parsed position the detail screen gets 0,0.
					if (locationB != null) {
						vBundles.putDouble("MyLocLat", locationB.getLatitude());
						vBundles.putDouble("MyLocLong",
								locationB.getLongitude());
					} else {
						vBundles.putDouble("MyLocLat", 0d);
						vBundles.putDouble("MyLocLong", 0d);
					}
					Intent intent;
					intent = getTheIntent("outlets_detail");
					intent.putExtras(vBundles);
					startTheActivity(intent);
				}
			});

			mlinScroll.addView(v1);
		}
		applyVodafoneFont(getWindow().getDecorView());
	}

	/**
	 * Builds a Location for the shop and asks Location.distanceTo for the metres from the caller,
	 * then divides by 1000 before the inherited round formats the value; 2500 m becomes 2.5 before
	 * rounding. The local locationB hides the field of the same name, so the field is not touched
	 * here.
	 */
	private String getDistance(Location pCurrentLocation, double pShopLatitude,
			double pShopLongitude) {
		String vDistance = "";
		Location locationB;

		locationB = new Location("Shop location");
		locationB.setLatitude(pShopLatitude);
		locationB.setLongitude(pShopLongitude);

		vDistance = round(pCurrentLocation.distanceTo(locationB) / 1000);

		return vDistance;
	}

	@Override
	protected void numberClicked(boolean fromRefresh) {
	}

	/**
	 * Rebuilds the toolbar each time the screen returns to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setUpToolbar(getWindow().getDecorView());
	}

	/**
	 * Loads the outlets for mProv and mTown off the main thread; any exception is swallowed and
	 * arrives in onPostExecute as a null result.
	 */
	private class GetOutletTask extends
			AsyncTask<String, String, OutletsOutDTO> {

		@Override
		protected OutletsOutDTO doInBackground(String... params) {
			OutletsOutDTO vOutletsOutDTO = null;
			try {
				BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();
				vOutletsOutDTO = vBrivevikOutletsDAO.getOutlets(mContext, mProv,
						mTown);
			} catch (final Exception e) {

			}
			return vOutletsOutDTO;
		}

		@Override
		protected void onPostExecute(OutletsOutDTO tOutletsOutDTO) {
			super.onPostExecute(tOutletsOutDTO);

			// Skips all UI work, including closing the dialog, when the activity is already
			// closing.
			if (!isFinishing()) {
				stopRefreshing();

				// There are three outcomes: a successful result fills the list, an unsuccessful
				// one shows the server's message, and null (no result or an exception) shows the
				// generic unknown-error text.
				if (tOutletsOutDTO != null && tOutletsOutDTO.isSuccessfull()) {
					// The list is filled before the dialog closes, so the rows are in place when
					// it disappears.
					populateOutletData(tOutletsOutDTO);

					stopProgressDialog();
				} else if (tOutletsOutDTO != null) {
					try {
						stopProgressDialog();
						showMessageDialog(tOutletsOutDTO.getMessages()
								.getMessage());
					} catch (Exception e) {
					}
				} else {
					try {
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_unknown));
					} catch (Exception e) {
					}
				}
			}
		}// end method
	}

	/**
	 * Same flow as GetOutletTask, for the province list; the request needs no province or town.
	 */
	private class GetProvinveTask extends
			AsyncTask<String, String, ProvincesOutDTO> {

		@Override
		protected ProvincesOutDTO doInBackground(String... params) {
			ProvincesOutDTO vProvincesOutDTO = null;
			try {
				BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();
				vProvincesOutDTO = vBrivevikOutletsDAO.getProvinces(mContext);
			} catch (final Exception e) {

			}
			return vProvincesOutDTO;
		}

		@Override
		protected void onPostExecute(ProvincesOutDTO tProvincesOutDTO) {
			super.onPostExecute(tProvincesOutDTO);

			if (!isFinishing()) {
				stopRefreshing();

				// Same three outcomes as the outlet task: fill the list, show the server message,
				// or show the unknown-error text.
				if (tProvincesOutDTO != null && tProvincesOutDTO.isSuccessfull()) {
					populateProvinceData(tProvincesOutDTO);

					stopProgressDialog();
				} else if (tProvincesOutDTO != null) {
					try {
						stopProgressDialog();
						showMessageDialog(tProvincesOutDTO.getMessages()
								.getMessage());
					} catch (Exception e) {
					}
				} else {
					try {
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_unknown));
					} catch (Exception e) {
					}
				}
			}
		}// end method
	}

	/**
	 * Same flow as GetOutletTask, for the towns of mProv.
	 */
	private class GetTownTask extends
			AsyncTask<String, String, TownsOutDTO> {

		@Override
		protected TownsOutDTO doInBackground(String... params) {
			TownsOutDTO vTownsOutDTO = null;
			try {
				BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();
				vTownsOutDTO = vBrivevikOutletsDAO.getTowns(mContext, mProv);
			} catch (final Exception e) {

			}
			return vTownsOutDTO;
		}

		@Override
		protected void onPostExecute(TownsOutDTO tTownsOutDTO) {
			super.onPostExecute(tTownsOutDTO);

			if (!isFinishing()) {
				stopRefreshing();

				// Same three outcomes as the other tasks; on success the town rows replace
				// whatever mlinScroll held.
				if (tTownsOutDTO != null && tTownsOutDTO.isSuccessfull()) {
					populateTownData(tTownsOutDTO);

					stopProgressDialog();
				} else if (tTownsOutDTO != null) {
					try {
						stopProgressDialog();
						showMessageDialog(tTownsOutDTO.getMessages()
								.getMessage());
					} catch (Exception e) {
					}
				} else {
					try {
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_unknown));
					} catch (Exception e) {
					}
				}
			}
		}// end method
	}
}
