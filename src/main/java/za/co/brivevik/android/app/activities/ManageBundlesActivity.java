/*
 * Shows the user's bundle groups as expandable rows, each listing the active bundles with a toggle
 * that deactivates one. onCreate checks the login state and starts GetMyBundlesTask, which loads
 * the bundle options (from the application cache or BundlesDAO) and, for each option after the
 * first, its active bundles into mActive. On the UI thread the task builds mBundles, caches the
 * options and calls populateData, which adds one ExpandButtonOnly per option plus a Buy button.
 * Tapping a row fills it through populateDetail, and unchecking a toggle confirms and then runs
 * DeactivateServiceTask. The click handlers, populateDetail and the tasks pass data through shared
 * fields such as mBundleKey, mActiveBundlesOutDTO, mbtnBundles and mintIndex.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.ActiveBundles;
import za.co.brivevik.android.app.controls.ExpandButtonOnly;
import za.co.brivevik.android.app.controls.ManageBundles;
import za.co.brivevik.android.app.controls.MyButton;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dao.BundlesDAO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundleBean;
import za.co.brivevik.android.app.dto.bundles.BundleOptionsOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundlesOutDTO;
import za.co.brivevik.android.app.dto.vas.ManageServiceResultOutDTO;

public class ManageBundlesActivity extends BrivevikActivity {
	protected LinearLayout mlinMain;

	/**
	 * Key of the option row last tapped; GetBundleDetailTask reads it to pick which cached or
	 * fetched active bundles to load.
	 */
	private String mBundleKey = "";
	/**
	 * Group code of the bundle confirmed for deactivation; set just before DeactivateServiceTask
	 * starts, which sends it and later clears the cache entry stored under it.
	 */
	private String mBundleGroupCode;
	/**
	 * Bundle confirmed for deactivation; DeactivateServiceTask sends its service code.
	 */
	private BundleBean mSelectedBundleBean;

	/**
	 * Set by populateData's loop on each pass, so once that loop ends it holds the last option
	 * index (3 for four options); populateDetail uses this value to pick the entry in mBundles.
	 */
	private int mintIndex = -1;


	/**
	 * Active bundles for the row being filled; set by a row's click handler or by
	 * GetBundleDetailTask before populateDetail reads it.
	 */
	private BundlesOutDTO mActiveBundlesOutDTO = null;

	/**
	 * One entry per bundle option, index 0 included, so an option index can be used directly as a
	 * position in this list.
	 */
	private List<ManageBundles> mBundles = new ArrayList<ManageBundles>();
	/**
	 * One entry per option key whose active-bundles lookup succeeded; filled on the background
	 * thread and searched by the row click handlers.
	 */
	private List<ActiveBundles> mActive = new ArrayList<ActiveBundles>();
	/**
	 * Row that populateDetail adds its views to; set when an empty row is tapped.
	 */
	private ExpandButtonOnly mbtnBundles;
	private String PAGE_NAME = "MyBrivevikManageBundles";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in mContext because the inner tasks and listeners pass it to the DAOs and the
		// inflater.
		mContext = this;
		// Android needs window features requested before setContentView, so these two calls must
		// stay above it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.manage_bundles);
		trackPageStart(mContext, "Manage bundles", "Transaction", "Manage bundles Form", "Manage bundles (transaction)");
		mlinMain = (LinearLayout) findViewById(R.id.linMain);
		((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
		setUpHeader(getWindow().getDecorView(), getString(R.string.manage_bundles));
		setUpToolbar(getWindow().getDecorView());
		// Without a login no data is requested; the dialog's only action opens the login screen
		// with Forced and Name extras and closes this screen.
		if (MyBrivevikApplication.getInstance().isLoggedIn() == false) {
			((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
			
			showMessageDialog(getString(R.string.err_loggedon), 
					getString(R.string.ok),
					new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bun = new Bundle();
							bun.putBoolean("Forced", true);
							bun.putString("Name","manage_bundles");;
							Intent intent = getTheIntent("login_logout");
							intent.putExtras(bun);
							startTheActivity(intent);
							finish();
							stopMessageDialog();
						}
					});			
		} else {
			// This dialog stays up until populateData or one of the error branches in
			// GetMyBundlesTask stops it.
			showProgressDialog(getResources()
					.getString(R.string.loading_number,formatNumber(mstrNumber)),
					mContext.getResources().getString(
							R.string.manage_bundles));
			
			new GetMyBundlesTask().execute();

		}
	}

	// //////////////////////////////////
	// //////////////////////////////////
	// GET DATA
	// //////////////////////////////////
	// //////////////////////////////////
	private class GetMyBundlesTask extends AsyncTask<String, String, BundleOptionsOutDTO> {

		@Override
		protected BundleOptionsOutDTO doInBackground(String... uri) {

			BundleOptionsOutDTO vBundleOptionsOutDTO = null;

			try {
				// Cleared first so a reload does not leave a second copy of each group's entry.
				mActive.clear();
				BundlesDAO vBundlesDAO = new BundlesDAO();

				// A cached options result is reused; only when none is cached is the network call
				// made.
				if (MyBrivevikApplication.getInstance().getManageBundleOptionsOutDTO() == null)
					vBundleOptionsOutDTO = vBundlesDAO.getBundlesForManage(mContext);
				else
					vBundleOptionsOutDTO = MyBrivevikApplication.getInstance().getManageBundleOptionsOutDTO();

				if (vBundleOptionsOutDTO.isSuccessfull()) {
					// Starts at 1, so the option at index 0 never gets an active-bundles lookup;
					// with three options only the keys at 1 and 2 are queried, the same rows
					// populateData shows.
					for (int i = 1; i < vBundleOptionsOutDTO.getBundleOptions().size(); i++) {
						KeyValuePairOutDTO key = vBundleOptionsOutDTO.getBundleOptions().get(i);

						// The linked number is preferred; the stored number is used when the
						// linked one is null or empty.
						String num = MyBrivevikApplication.getInstance().getLinkedMsisdn();
						if (num == null || num.length() < 1) {
							num = MyBrivevikApplication.getInstance().getStoredMsisdn();
						}

						final BundlesOutDTO bun;

						// A cached active-bundles result for this key is reused; otherwise it is
						// fetched for the chosen number.
						if (MyBrivevikApplication.getInstance().getActiveBundlesOutDTO(key.getKey()) != null) {
							bun = MyBrivevikApplication.getInstance().getActiveBundlesOutDTO(key.getKey());
						} else {
							bun = vBundlesDAO.getActiveBundles(mContext, num, key.getKey());
						}

						// Only successful results are kept, so a key without an entry later shows
						// the no-bundles text when its row is tapped.
						if (bun.isSuccessfull()) {
							ActiveBundles act = new ActiveBundles();
							act.mKey = key.getKey();
							act.mBundlesOutDTO = bun;
							mActive.add(act);
						}
					}
				}

			} catch (Exception e) {

			}
			// Any exception above is swallowed, so this is null if the options call threw, or the
			// options result even when a later per-key call failed partway.
			return vBundleOptionsOutDTO;
		}

		@Override
		protected void onPostExecute(BundleOptionsOutDTO vBundleOptionsOutDTO) {
			super.onPostExecute(vBundleOptionsOutDTO);
			 // When the activity is finishing, no views or dialogs are touched.
			 if (!isFinishing()) {
			stopRefreshing();

			if (vBundleOptionsOutDTO != null && vBundleOptionsOutDTO.isSuccessfull()) {
				mBundles.clear();
				// Starts at 0, unlike the rows, so positions in mBundles line up with option
				// indexes.
				for (int i = 0; i < vBundleOptionsOutDTO.getBundleOptions().size(); i++) {
					final ManageBundles bun = new ManageBundles();
					bun.setBundleOptions(vBundleOptionsOutDTO.getBundleOptions().get(i));
					mBundles.add(bun);
				}
				MyBrivevikApplication.getInstance().setBundleOptionsOutDTO(vBundleOptionsOutDTO);
				populateData(vBundleOptionsOutDTO);
				stopProgressDialog();
			} else {
				((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
				// A non-null failed result shows the server's message; if the session is gone the
				// OK button forces a new login, otherwise the error is tracked and the message
				// shown.
				if (vBundleOptionsOutDTO != null) {
					if (MyBrivevikApplication.getInstance().isLoggedIn() == false) {
						try {
							stopProgressDialog();
							showMessageDialog(vBundleOptionsOutDTO.getMessages().getMessage(), getString(R.string.ok),
									new View.OnClickListener() {
										public void onClick(View v) {
											Bundle bun = new Bundle();
											bun.putBoolean("Forced", true);
											bun.putString("Name","manage_bundles");;
											Intent intent = getTheIntent("login_logout");
											intent.putExtras(bun);
											startTheActivity(intent);
											finish();
											stopMessageDialog();
										}
									});
						} catch (Exception e) {

						}
					} else {
						try {
							sendOmnitureError("Transaction", 
									null, vBundleOptionsOutDTO.getMessages().getMessage(), "Manage bundles Form", "Manage bundles (transaction)");
							stopProgressDialog();

							showMessageDialog(vBundleOptionsOutDTO.getMessages().getMessage());
						} catch (Exception e) {

						}
					}
				} else {
					((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);

					// A null result is handled like a lost session: the error is tracked and OK
					// forces a new login.
					try {
						sendOmnitureError("Transaction", 
								null, getString(R.string.err_loggedon), "Manage bundles Form", "Manage bundles (transaction)");
						stopProgressDialog();

						showMessageDialog(getString(R.string.err_loggedon),
								getString(R.string.ok),
								new View.OnClickListener() {
									public void onClick(View v) {
										Bundle bun = new Bundle();
										bun.putBoolean("Forced", true);
										bun.putString("Name","manage_bundles");;
										Intent intent = getTheIntent("login_logout");
										intent.putExtras(bun);
										startTheActivity(intent);
										finish();
										stopMessageDialog();
									}
								});
					} catch (Exception e) {

					}
				}
			}
		 }
		}
	}

	private void populateData(BundleOptionsOutDTO vBundleOptionsOutDTO) {

		((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
		// Cleared first so a reload replaces the rows instead of adding a second set.
		mlinMain.removeAllViews();
		// Index 0 gets no row; with options [A, B, C] only B and C appear.
		for (int i = 1; i < vBundleOptionsOutDTO.getBundleOptions().size(); i++) {
			mintIndex = i;
			final KeyValuePairOutDTO key = vBundleOptionsOutDTO.getBundleOptions().get(i);
			final ExpandButtonOnly but = new ExpandButtonOnly(mContext);
			but.setTitle(key.getValue());
			mlinMain.addView(but);
			but.setMyOnclickListener(new View.OnClickListener() {
				public void onClick(View v) {

					but.doClick();

					// Details are built only while the row has none, so later taps just run
					// doClick and do not add a second copy.
					if (but.getDetailCount() < 1) {
						mbtnBundles = but;
						boolean done = false;
						// Searches mActive for the tapped key case-insensitively; each match fills
						// the row from the prefetched result.
						for (int i = 0; i < mActive.size(); i++) {
							mBundleKey = key.getKey();
							if (mActive.get(i).mKey.equalsIgnoreCase(mBundleKey)) {
								done = true;
								mActiveBundlesOutDTO = mActive.get(i).mBundlesOutDTO;
								populateDetail(key.getValue());
							}
						}
						// No prefetched result for this key means populateDetail gets null and
						// shows the no-bundles text.
						if (done == false) {
							mActiveBundlesOutDTO = null;
							populateDetail(key.getValue());
						}
					}
				}
			});
		}

		// The Buy button is appended after all rows and opens the buy_bundles screen.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLine = (LinearLayout) inflater.inflate(R.layout.button, null);
		MyButton btnBuy = (MyButton) linearLine.findViewById(R.id.buttonMyButton);
		btnBuy.setText(getString(R.string.buy));
		btnBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent intent = getTheIntent("buy_bundles");
					startTheActivity(intent);
			}
		});
		mlinMain.addView(linearLine);
		// The font is applied after all rows are added so the new views get it too.
		applyVodafoneFont(getWindow().getDecorView());
		stopProgressDialog();
	}

	private void populateDetail(final String type) {
		((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
		// Stores the result on the ManageBundles entry at mintIndex, not on the one for the tapped
		// row's own index.
		mBundles.get(mintIndex).setActiveBundlesOutDTO(mActiveBundlesOutDTO);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mActiveBundlesOutDTO != null && mActiveBundlesOutDTO.isSuccessfull()) {
			// A successful result with an empty list gets the same no-bundles text as a failure.
			if (mActiveBundlesOutDTO.getBundles().size() < 1) {
				TextView textView = new TextView(mContext, null, R.style.RegularTextMediumGray24);
				final LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				parms.setMargins(20, 10, 20, 10);
				textView.setTextColor(getResources().getColor(R.color.colour_medium_gray));
				textView.setText(getResources().getString(R.string.manage_bundles_no_bundles));
				textView.setLayoutParams(parms);
				mbtnBundles.addTheView(textView);
			} else {
				// Starts at 1, so the bundle at index 0 gets no line; with one bundle in the list
				// neither a line nor the no-bundles text is added.
				for (int i = 1; i < mActiveBundlesOutDTO.getBundles().size(); i++) {
					// Copied into a final local so the listener below can read the bundle at this
					// index.
					final int j = i;
					final View v1 = inflater.inflate(R.layout.active_service, null);
					final TextView txt = (TextView) v1.findViewById(R.id.textView1);
					txt.setText(mActiveBundlesOutDTO.getBundles().get(i).getServiceName());

					LinearLayout lin = (LinearLayout) v1.findViewById(R.id.linearLayout1);

					// The last line hides its linearLayout1; for three bundles that is the line
					// for index 2.
					if (i == mActiveBundlesOutDTO.getBundles().size() - 1) {
						lin.setVisibility(View.INVISIBLE);
					}

					final ToggleButton tog = (ToggleButton) v1.findViewById(R.id.toggleButtonActive);
					// Every listed bundle is active, so the toggle starts checked; it is set
					// before the listener is attached, so this call does not fire it.
					tog.setChecked(true);

					tog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							// Only unchecking reacts; rechecking, as the Cancel button does, is
							// ignored.
							if (isChecked == false) {

								showMessageDialog(getString(R.string.deactivate_bundle,txt.getText().toString()), getString(R.string.deactivate), 
										new View.OnClickListener() {
									public void onClick(View v) {
										stopMessageDialog();
										// Group code and bundle are copied to fields before the
										// task starts, because DeactivateServiceTask reads them
										// from there.
										mBundleGroupCode = mActiveBundlesOutDTO.getBundles().get(j).getServiceGroupCode();
										mSelectedBundleBean = mActiveBundlesOutDTO.getBundles().get(j);

										showProgressDialog(
												getResources().getString(R.string.manage_bundles_deactivating),
												getString(R.string.manage_bundles));
										new DeactivateServiceTask().execute();
										// Disabled so the bundle cannot be toggled again while its
										// request runs.
										tog.setEnabled(false);
									}

								}, getString(R.string.cancel), 
								new View.OnClickListener() {
									public void onClick(View v) {
										stopMessageDialog();
										// Flips the toggle back to checked; the listener then sees
										// isChecked true and does nothing.
										tog.setChecked(tog.isChecked() == true ? false : true);
									}

								});

							}

						}
					});
					mbtnBundles.addTheView(v1);
				}
			}
		} else {
			// A null or failed result gets the no-bundles text.
			TextView textView = new TextView(mContext, null, R.style.RegularTextMediumGray24);
			final LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			parms.setMargins(20, 10, 20, 10);
			textView.setTextColor(getResources().getColor(R.color.colour_medium_gray));
			textView.setText(getResources().getString(R.string.manage_bundles_no_bundles));
			textView.setLayoutParams(parms);
			mbtnBundles.addTheView(textView);
		}

		applyVodafoneFont(getWindow().getDecorView());
		stopProgressDialog();
	}

	/**
	 * Loads active bundles for mBundleKey into mActiveBundlesOutDTO from the cache or BundlesDAO,
	 * then fills mbtnBundles on success or shows an error and collapses the row.
	 */
	class GetBundleDetailTask extends AsyncTask<String, String, Void> {

		@Override
		protected Void doInBackground(String... params) {

			try {
				String num = MyBrivevikApplication.getInstance().getLinkedMsisdn();
				if (num == null || num.length() < 1) {
					num = MyBrivevikApplication.getInstance().getStoredMsisdn();
				}

				BundlesDAO vBundlesDAO = new BundlesDAO();

				// Cached result reused when present; otherwise fetched with the linked or stored
				// number.
				if (MyBrivevikApplication.getInstance().getActiveBundlesOutDTO(mBundleKey) == null) {

					mActiveBundlesOutDTO = vBundlesDAO.getActiveBundles(mContext, num, mBundleKey);

				} else {
					mActiveBundlesOutDTO = MyBrivevikApplication.getInstance().getActiveBundlesOutDTO(mBundleKey);
				}

			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			 if (!isFinishing()) {
			stopRefreshing();
			if (mActiveBundlesOutDTO != null && mActiveBundlesOutDTO.isSuccessfull()) {
				populateDetail("");
				stopProgressDialog();
				// Called after the details are added to the row.
				mbtnBundles.doClick();
				
			} else {
				if (mActiveBundlesOutDTO != null) {
					try {
						sendOmnitureError("Transaction", 
								null, mActiveBundlesOutDTO.getMessages().getMessage(), "Manage bundles Form", "Manage bundles (transaction)");
						stopProgressDialog();
						showMessageDialog(mActiveBundlesOutDTO.getMessages().getMessage());
						// On a server error the row is collapsed after the message is shown.
						mbtnBundles.minimise();
					} catch (Exception e) {

					}
				} else {
					try {
						sendOmnitureError("Transaction", 
								null, getString(R.string.err_unknown), "Manage bundles Form", "Manage bundles (transaction)");
						stopProgressDialog();

						showMessageDialog(getString(R.string.err_unknown),
								getString(R.string.ok),
								new View.OnClickListener() {
									public void onClick(View v) {
										stopMessageDialog();
									}
								});
					} catch (Exception e) {

					}
				}
			}
			 }
		}
	}

	private class DeactivateServiceTask extends AsyncTask<String, String,ManageServiceResultOutDTO> {
        
        @Override
        protected ManageServiceResultOutDTO doInBackground(String... uri) {

            ManageServiceResultOutDTO vManageServiceResultOutDTO = null;
            
            try{
                BundlesDAO vBundlesDAO = new BundlesDAO();
                // Sends the confirmed bundle's group code and service code; an exception leaves
                // the result null, which is reported as an unknown error.
                vManageServiceResultOutDTO  = vBundlesDAO.manageBundle(mContext,mBundleGroupCode,mSelectedBundleBean.getServiceCode());
            }catch(Exception e){
                
            }
            return vManageServiceResultOutDTO;
        }

        @Override
        protected void onPostExecute(final ManageServiceResultOutDTO vManageServiceResultOutDTO) {
            super.onPostExecute(vManageServiceResultOutDTO);
             if (!isFinishing()) {
            stopRefreshing();
            // Progress is stopped before any outcome, so every branch below only shows a message.
            stopProgressDialog();

            if (vManageServiceResultOutDTO != null && vManageServiceResultOutDTO.isSuccessfull()) {
                // Flags the account overview for reloading after a change.
                MyBrivevikApplication.getInstance().setReloadAccountOverview(true);
                showMessageDialog(vManageServiceResultOutDTO.getUserMessages().getMessage());
                // Clears the cached active bundles stored under the group code, so a later lookup
                // for that key fetches them again.
                MyBrivevikApplication.getInstance().setActiveBundlesOutDTO(mBundleGroupCode, null);

            }else if (vManageServiceResultOutDTO != null) {
                sendOmnitureError("Transaction", 
                        null, vManageServiceResultOutDTO.getUserMessages().getMessage(), "Manage bundles Form", "Manage bundles (transaction)");
                
                // The tracked error uses the user message while the dialog shows the general
                // message.
                showMessageDialog(vManageServiceResultOutDTO.getMessages().getMessage(), getString(R.string.ok),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                stopMessageDialog();
                            }
                        });

            } else {
                sendOmnitureError("Transaction", 
                        null, getString(R.string.err_unknown), "Manage bundles Form", "Manage bundles (transaction)");
                
                // With no result at all, OK closes the dialog and returns to the home screen.
                showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                stopMessageDialog();
                                goHome();
                            }
                        });
            }
             }
        }
    }
	// ///////////////////////////////////////////////////////////////
	// OnResume
	// //////////////////////////////////////////////////////////////

	@Override
	public void onResume() {
		super.onResume();
		// The toolbar is set up again each time the screen comes back.
		setUpToolbar(getWindow().getDecorView());
	}

	@Override
	protected void numberClicked(final boolean fromRefresh) {
		// When the number was picked rather than refreshed, the header, number and progress dialog
		// are set for the newly linked number.
		if (fromRefresh == false) {
			setUpHeader(getWindow().getDecorView(), getString(R.string.manage_bundles));
			setUpToolbar(getWindow().getDecorView());
			mstrNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();
			showProgressDialog(
					getResources()
							.getString(R.string.loading_number,formatNumber(mstrNumber)),
					mContext.getResources().getString(
							R.string.manage_bundles));
		}
		// The account overview is fetched only when none is cached; otherwise the header is just
		// set up again.
		if (MyBrivevikApplication.getInstance().getAccountOverviewOutDTO() != null) {
			setUpHeader(getWindow().getDecorView(), getString(R.string.manage_bundles));
		} else {
			new GetAccountOverViewTask().execute();
		}

		// Clears the cached active bundles for every option key, index 0 included, so nothing from
		// the previous number is reused.
		if (MyBrivevikApplication.getInstance().getManageBundleOptionsOutDTO() != null) {
			for (int i = 0; i < MyBrivevikApplication.getInstance().getManageBundleOptionsOutDTO().getBundleOptions()
					.size(); i++) {
				KeyValuePairOutDTO key = MyBrivevikApplication.getInstance().getManageBundleOptionsOutDTO()
						.getBundleOptions().get(i);
				MyBrivevikApplication.getInstance().setActiveBundlesOutDTO(key.getKey(), null);
			}
		}
		 
		// With the options cache cleared, GetMyBundlesTask fetches the options and every group's
		// bundles again.
		MyBrivevikApplication.getInstance().setManageBundleOptionsOutDTO(null);
		
		new GetMyBundlesTask().execute();
	}
	public class GetAccountOverViewTask extends AsyncTask<String, String, AccountOverviewOutDTO> {

		@Override
		protected AccountOverviewOutDTO doInBackground(String... uri) {

			AccountOverviewOutDTO vAccountOverviewOutDTO = null;

			try {

				AccountDAO vAccountDAO = new AccountDAO();
				// Fetched on the background thread; any exception leaves the result null, and
				// onPostExecute then changes nothing.
				vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, "false");

				// Pre-login account details are fetched only when none are stored and kept only on
				// success.
				if(MyBrivevikApplication.getInstance().getPreLoginAccountDetails()==null){
					
					AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext, "false");
					
					if (vPreAccountOverviewOutDTO != null && vPreAccountOverviewOutDTO.isSuccessfull()) {
						MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
					}
				}
				// Balances are requested too; the return value is not kept here.
				vAccountDAO.getAccountBalances(mContext, "false");
			} catch (Exception e) {
			}
			return vAccountOverviewOutDTO;

		}

		@Override
		protected void onPostExecute(AccountOverviewOutDTO vAccountOverviewOutDTO) {
			super.onPostExecute(vAccountOverviewOutDTO);

			 if (!isFinishing()) {
				 stopRefreshing();
				 
				 // The header is set up again only when the overview call succeeded.
				 if (vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.isSuccessfull()) {
					setUpHeader(getWindow().getDecorView(), getString(R.string.manage_bundles));
				}
			 }
		}
	}

	

	
}
