/*
 * Shows the service groups for the logged-in user's linked number and lets the user open a group
 * or a single service on further screens. onCreate takes one of three paths: it sends the user to
 * login when no session exists, reuses a services list cached on the application object, or shows
 * a progress dialog and starts GetServicesListTask to fetch the list. The task's onPostExecute
 * fills the screen through populateData on success. On failure it reports the error and shows a
 * dialog that leads to login, closes the page, or goes home. numberClicked drops the cached list
 * and fetches again.
 */
package za.co.brivevik.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.ExpandButtonOnly;
import za.co.brivevik.android.app.controls.SelectButton;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dao.VasServicesDAO;
import za.co.brivevik.android.app.dto.vas.VasServiceBean;
import za.co.brivevik.android.app.dto.vas.VasServicesGroupOutDTO;
import za.co.brivevik.android.app.dto.vas.VasServicesListOutDTO;

public class MyServicesActivity extends BrivevikActivity {
	protected LinearLayout mlinMain;
	/**
	 * Holds one slot per service group. It is filled from the application's grouping of the cached
	 * list, or with one null placeholder per entry after a fresh fetch.
	 */
	List<VasServicesGroupOutDTO> mVasServicesGroup = new ArrayList<VasServicesGroupOutDTO>();
	/**
	 * Index of the last tapped group row. populateGroupList uses it as a child position in
	 * mlinMain, so it relies on row order matching list order.
	 */
	int mSelectedIndex;
	/**
	 * Set only by populateData. The task's doInBackground declares a local of the same name, which
	 * does not touch this field.
	 */
	VasServicesListOutDTO vVasServicesListOutDTO;
	boolean refreshing = false;
	private String PAGE_NAME = "MyBrivevikMyServices";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Assigned first because the later steps pass mContext on, such as the button constructors
		// and the DAO calls in the background task.
		mContext = this;
		//Enable the indeterminate progress indicator
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		//Hide the title bar from the application except the Brivevik icon
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Prevents the task to get unneeded focus over view elements for the first time
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The two window features above must be requested before this call, because Android
		// rejects requestWindowFeature once content has been set.
		setContentView(R.layout.my_services);
		
		trackPageStart(mContext, 
				"My services", 
				"Transaction", 
				"My services Form", 
				"My services (transaction)");
		
		// This container is what populateData clears and refills and what populateGroupList
		// indexes into.
		mlinMain = (LinearLayout)findViewById(R.id.linMyServices);
		//Dismiss keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		// The linked number is later formatted into the loading message of the progress dialog.
		mstrNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		
		//Display the specific activity heading
		setUpHeader(getWindow().getDecorView(), getString(R.string.my_services));

		setUpToolbar(getWindow().getDecorView());
		
		// Without a session, the parent layout is made visible only to host the dialog. Pressing
		// OK opens login with Forced=true and Name=vas_services in the extras, then finishes this
		// screen.
		if (!MyBrivevikApplication.getInstance().isLoggedIn()) {
			

			((RelativeLayout) findViewById(R.id.relParent))
					.setVisibility(View.VISIBLE);
			// Display the messagebox and when the user press ok navigate to the
			// login page
			showMessageDialog(getString(R.string.err_loggedon),
					getString(R.string.ok), new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bun = new Bundle();

							bun.putBoolean("Forced", true);
							bun.putString("Name", "vas_services");
							Intent intent = getTheIntent("login_logout");
							intent.putExtras(bun);
							startTheActivity(intent);
							finish();
							stopMessageDialog();
						}
					});

		} else {
			//Determine whether we have any cached data first.
			if(MyBrivevikApplication.getInstance().getVasServicesListOutDTO() != null) {
				// On the cached path no progress dialog is shown and no background fetch is
				// started.
				mVasServicesGroup = MyBrivevikApplication.getInstance().getVasServicesGroupOutDTO(MyBrivevikApplication.getInstance().getVasServicesListOutDTO());
				populateData(MyBrivevikApplication.getInstance().getVasServicesListOutDTO());
			} else {
				// The task's onPostExecute dismisses this dialog, but only when the activity is
				// not finishing.
				showProgressDialog(
						getResources().getString(R.string.loading_number, formatNumber(mstrNumber)),
						getString(R.string.my_services));
				
				new GetServicesListTask()
						.execute(new String[] {});
			}
		}
		
		
	}

	/**
	 * Rebuilds the screen from the given list with one SelectButton per entry, titled with the
	 * entry's value. Each button's tag holds its position, so tapping the third row sends Index 2
	 * to the my_services_1 screen.
	 */
	private void populateData(VasServicesListOutDTO tVasServicesListOutDTO) {
		((RelativeLayout) findViewById(R.id.relParent))
		.setVisibility(View.VISIBLE);
		vVasServicesListOutDTO = tVasServicesListOutDTO;
		//Clear existing expandable boxes.
		mlinMain.removeAllViews();
		// Clearing mlinMain before this loop keeps a refresh from leaving duplicate rows. Child i
		// of mlinMain always corresponds to list entry i.
		for (int i = 0; i < vVasServicesListOutDTO.getVasServiceList().size(); i++) {
			//get the group name from the object
			String value = vVasServicesListOutDTO.getVasServiceList().get(i)
					.getValue();
			//create expandable group
			final SelectButton vExpand = new SelectButton(mContext);
			vExpand.setTitle(value);
			//add the group index to the tag
			//and add it to the main view
			vExpand.setTag(i);

			vExpand.setMyOnclickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bun = new Bundle();
					// The index is read from the captured button's tag and not from i, because the
					// anonymous listener can only capture final locals and the loop counter is not
					// one.
					mSelectedIndex = Integer.parseInt(vExpand.getTag()
							.toString());

					bun.putInt("Index", mSelectedIndex);
					Intent intent = getTheIntent("my_services_1");
					intent.putExtras(bun);
					startTheActivity(intent);
				}
			});
			mlinMain.addView(vExpand);

		}
		
		// Runs after the loop so that the new rows are already under the decor view passed in.
		applyVodafoneFont(getWindow().getDecorView());
	}

	/**
	 * Takes the child at mSelectedIndex as the parent and adds two expandable sub-groups, active
	 * and available. Each sub-group builds its rows only on a click while its getDetailCount() is
	 * below 1. A null service list gives a single "no services" row, and each service row carries
	 * its VasServiceBean as its tag.
	 */
	protected void populateGroupList(
			final VasServicesGroupOutDTO tVasServicesGroupOutDTO) {

		((RelativeLayout) findViewById(R.id.relParent))
				.setVisibility(View.VISIBLE);
		//Get the top expandable view
		final ExpandButtonOnly mainButton = (ExpandButtonOnly) mlinMain
				.getChildAt(mSelectedIndex);
		// Declared final so the active group's listener can inflate the no-service view with it.
		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//Create active services expandable group
		final ExpandButtonOnly activButton = new ExpandButtonOnly(mContext);
		//Create available services expandable group
		final ExpandButtonOnly availButton = new ExpandButtonOnly(mContext);
		//Set text
		activButton.setTitle(getString(R.string.my_active));
		availButton.setTitle(getString(R.string.my_available));
		//Set listener
		activButton.setMyOnclickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//Expand or collapse view
				activButton.doClick();
				//Check if data is loaded already loaded
				if (activButton.getDetailCount() < 1) {
					//Check if there's any active services
					//If null then say so else add list to group
					if (tVasServicesGroupOutDTO.getActiveServices() == null) {
						//Create view for no service specific text
						View noServiceView = inflater.inflate(R.layout.no_service, null);

						((TextView) noServiceView.findViewById(R.id.textView1))
								.setText("No active services");

						activButton
								.addTheView(noServiceView);

					} else {

						for (int i = 0; i < tVasServicesGroupOutDTO
								.getActiveServices().size(); i++) {
							String name = tVasServicesGroupOutDTO
									.getActiveServices().get(i).getServiceName();
							final ExpandButtonOnly btn = new ExpandButtonOnly(
									mContext);
							btn.setTitle(name);
							// The bean itself is stored as the tag. The click listener reads it
							// back and passes it as the Serializable extra "VasService".
							btn.setTag(tVasServicesGroupOutDTO
									.getActiveServices().get(i));

							btn.setMyOnclickListener(new View.OnClickListener() {

								public void onClick(View v) {
									final VasServiceBean bean = (VasServiceBean) btn
											.getTag();
									Bundle bun = new Bundle();

									bun.putSerializable("VasService", bean);
									// Available=false marks a service from the active list. The
									// available list below sends true to the same my_services_2
									// screen.
									bun.putBoolean("Available", false);

									Intent intent = getTheIntent("my_services_2");
									intent.putExtras(bun);

									startTheActivity(intent);

								}
							});
							activButton.addTheView(btn);

						}

					}
				}
			}
		});
		//Add the expandable sub items to the main parent
		mainButton.addTheView(activButton);
		mainButton.addTheView(availButton);
		availButton.setMyOnclickListener(new View.OnClickListener() {

			public void onClick(View v) {
				availButton.doClick();
				//Check if data is loaded already loaded

				if (availButton.getDetailCount() < 1) {
					//Check if there's any available services
					//If null then say so else add list to group
					if (tVasServicesGroupOutDTO.getAvailableServices() == null) {

						// This branch gets its own inflater from mContext and does not use the
						// final one declared above.
						LayoutInflater inflater = (LayoutInflater) mContext
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						//View for no services specific view
						View noServiceView = inflater.inflate(R.layout.no_service, null);

						((TextView) noServiceView.findViewById(R.id.textView1))
								.setText("No available services");

						availButton
								.addTheView(noServiceView);

					} else {

						for (int i = 0; i < tVasServicesGroupOutDTO
								.getAvailableServices().size(); i++) {
							String name = tVasServicesGroupOutDTO
									.getAvailableServices().get(i)
									.getServiceName();
							final ExpandButtonOnly btn = new ExpandButtonOnly(
									mContext);
							btn.setTitle(name);
							btn.setTag(tVasServicesGroupOutDTO
									.getAvailableServices().get(i));

							btn.setMyOnclickListener(new View.OnClickListener() {

								public void onClick(View v) {
									final VasServiceBean bean = (VasServiceBean) btn
											.getTag();
									Bundle bun = new Bundle();

									bun.putSerializable("VasService", bean);
									// true here, in contrast to false for active services, is the
									// only difference between the two click handlers.
									bun.putBoolean("Available", true);

									Intent intent = getTheIntent("my_services_2");
									intent.putExtras(bun);

									startTheActivity(intent);

								}
							});
							availButton.addTheView(btn);

						}

					}

				}
			}
		});
		applyVodafoneFont(getWindow().getDecorView());
	
				
		// Closes any progress dialog still showing once the sub-groups are attached.
		stopProgressDialog();

	}

	/**
	 * Runs the fetch off the main thread. doInBackground uses the cached list when one exists, or
	 * else asks VasServicesDAO. When no account overview is cached, it also calls
	 * AccountDAO.getAccountOverviewDetails and discards its result. Any exception is swallowed, so
	 * the result can be null.
	 */
	private class GetServicesListTask extends
			AsyncTask<String, String, VasServicesListOutDTO> {

		@Override
		protected VasServicesListOutDTO doInBackground(
				final String... uri) {

			VasServicesListOutDTO vVasServicesListOutDTO = null;
			try {
				VasServicesDAO vVasServicesDAO = new VasServicesDAO();
				
				if(MyBrivevikApplication.getInstance().getVasServicesListOutDTO() == null){
					vVasServicesListOutDTO = vVasServicesDAO.getVasServicesList(mContext);
				} else {
					vVasServicesListOutDTO = MyBrivevikApplication.getInstance().getVasServicesListOutDTO();
				}
				
				if(MyBrivevikApplication.getInstance().getAccountOverviewOutDTO() == null) {
					AccountDAO vAccountDAO = new AccountDAO();
					vAccountDAO.getAccountOverviewDetails(mContext, "false");
				} 
				
			} catch (Exception e) {
			}

			// Returns null when the DAO call threw before assignment. onPostExecute treats that as
			// an unknown error.
			return vVasServicesListOutDTO;

		}

		@Override
		protected void onPostExecute(
				final VasServicesListOutDTO tVasServicesListOutDTO) {
			super.onPostExecute(tVasServicesListOutDTO);

			// Skips all UI work when the activity is already closing, for example after the user
			// left during loading.
			if (!isFinishing()) {
				stopRefreshing();
				
				if (tVasServicesListOutDTO != null
						&& tVasServicesListOutDTO.isSuccessfull()) {
					// Resets to one null placeholder per entry. For a list of 4 groups this gives
					// [null, null, null, null], and no group details are filled here.
					mVasServicesGroup = new ArrayList<VasServicesGroupOutDTO>();
					for (int i = 0; i < tVasServicesListOutDTO
							.getVasServiceList().size(); i++) {
						mVasServicesGroup.add(null);
					}
					setUpHeader(getWindow().getDecorView(), getString(R.string.my_services));
					populateData(tVasServicesListOutDTO);
					stopProgressDialog();
					
					
				} else {
					// A response that arrived but was not successful: its message is reported
					// through sendOmnitureError and shown in a dialog.
					if (tVasServicesListOutDTO != null) {

						((RelativeLayout) findViewById(R.id.relParent))
						.setVisibility(View.VISIBLE);
						try{
						sendOmnitureError("Transaction", 
								null, 
								tVasServicesListOutDTO.getMessages()
										.getMessage(), 
								"My services Form", 
								"My services (transaction)");
						
						stopProgressDialog();
						// Display the messagebox and when the user press ok navigate to the
						// login page if a login is required, otherwise close this page
						showMessageDialog(tVasServicesListOutDTO.getMessages()
								.getMessage(), getString(R.string.ok),
								new View.OnClickListener() {
									public void onClick(View v) {

										// Compares the message with the please_login text,
										// ignoring case. On a match it opens login the same way
										// onCreate does; any other message just closes this page.
										if (tVasServicesListOutDTO.getMessages()
												.getMessage() != null
												&& tVasServicesListOutDTO.getMessages()
														.getMessage()
														.equalsIgnoreCase(
																getString(R.string.please_login))) {
											Bundle bun = new Bundle();

											bun.putBoolean("Forced", true);
											bun.putString("Name", "vas_services");
											Intent intent = getTheIntent("login_logout");
											intent.putExtras(bun);
											startTheActivity(intent);
											finish();
											stopMessageDialog();
										} else {

											finish();
											stopMessageDialog();
										}

									}
								});
						} catch(Exception e) {}
					} else {
						((RelativeLayout) findViewById(R.id.relParent))
						.setVisibility(View.VISIBLE);
						// A null result means the fetch failed or threw. The unknown-error text is
						// reported and shown, and OK sends the user home.
						try{
						sendOmnitureError("Transaction", 
								null, 
								getString(R.string.err_unknown), 
								"My services Form", 
								"My services (transaction)");
						
						// Display the messagebox and when the user press ok navigate to the
						// home page of the application
						stopProgressDialog();
						showMessageDialog(
								getString(R.string.err_unknown),
								getString(R.string.ok),
								new View.OnClickListener() {
									public void onClick(View v) {

										 stopMessageDialog();
										goHome();
										
									}
								});
						} catch(Exception e){}
					}

				}

			}

		}

	}

	/**
	 * Clears the application cache, then always starts a new fetch. Header, toolbar and progress
	 * dialog are reset only when the call does not come from a refresh.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) {
		
		//Clear cache
		MyBrivevikApplication.getInstance().clearCache(false, false);
		if(!fromRefresh){
			setUpHeader(getWindow().getDecorView(), getString(R.string.my_services));
			setUpToolbar(getWindow().getDecorView());
			//Loading your [msisdn] your services.
			showProgressDialog(
					getResources().getString(R.string.loading_number, formatNumber(mstrNumber)),
					getString(R.string.my_services));
		}
		//Clear the VAS services cache.
		MyBrivevikApplication.getInstance().setVasServicesListOutDTO(null);
		//Get new vas services.
		new GetServicesListTask().execute(new String[] {});
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Re-runs the toolbar setup on every resume, including a return from the screens this one
		// opens.
		setUpToolbar(getWindow().getDecorView());
		
	}

}
