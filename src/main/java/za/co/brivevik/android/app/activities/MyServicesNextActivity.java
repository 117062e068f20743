/*
 * Shows the active and available add-on services for one entry of the service list cached on the
 * application singleton, and lets the user switch them on or off. onCreate picks the entry by the
 * "Index" extra and starts GetServicesGroupTask, which uses the cached group for that entry's key
 * or fetches it through VasServicesDAO, then hands it to populateMainList. The rows confirm each
 * change in a dialog, record the chosen service in mVasServiceBean and start ActivateServiceTask
 * or DeactivateServiceTask. Those tasks read mVasServiceBean off the UI thread, clear the group's
 * cache entry on success and reload the group through GetServicesGroupTask.
 */
package za.co.brivevik.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import za.co.brivevik.android.app.controls.ExpandButtonOnly;
import za.co.brivevik.android.app.controls.SelectButtonDown;
import za.co.brivevik.android.app.dao.VasServicesDAO;
import za.co.brivevik.android.app.dto.vas.ManageServiceResultOutDTO;
import za.co.brivevik.android.app.dto.vas.VasServiceBean;
import za.co.brivevik.android.app.dto.vas.VasServicesGroupOutDTO;
import za.co.brivevik.android.app.dto.vas.VasServicesListOutDTO;

/**
 * Fields and helpers used but not declared here, such as mContext, mstrNumber, the dialog helpers
 * and the tracking calls, come from BrivevikActivity.
 */
public class MyServicesNextActivity extends BrivevikActivity{

		/**
		 * Gains one entry for each group load that reports success.
		 */
		List<VasServicesGroupOutDTO> mVasServicesGroup = new ArrayList<VasServicesGroupOutDTO>();
		/**
		 * The service list cached on the application singleton; mSelectedIndex selects the entry
		 * whose key is the group code used for fetching and caching.
		 */
		VasServicesListOutDTO vVasServicesListOutDTO;
		private String PAGE_NAME = "MyBrivevikMyServicesNext";
		protected LinearLayout mlinMain;
		TextView mtxtHeading;
		/**
		 * Position in the cached service list, from the "Index" extra with 0 as the default.
		 */
		int mSelectedIndex;
		/**
		 * The service behind the last toggle or activate button the user touched; the activate and
		 * deactivate tasks read it, so it must be set before either task starts, and a later
		 * selection replaces it.
		 */
		VasServiceBean mVasServiceBean;
	
		
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			mContext = this; 

			// Android accepts window feature requests only before setContentView, so these two
			// calls must stay above it.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			setContentView(R.layout.my_services_next);

			trackPageStart(mContext,"My services","Transaction","My services Form", "My services (transaction)");
			mSelectedIndex = getIntent().getIntExtra("Index", 0);
			
			// toolbar
			setUpHeader(getWindow().getDecorView(), getString(R.string.my_services), false, true);
			setUpToolbar(getWindow().getDecorView());			
			

			mlinMain = (LinearLayout) findViewById(R.id.linMyServices);
			mtxtHeading = (TextView) findViewById(R.id.textViewHeading);
			vVasServicesListOutDTO = MyBrivevikApplication.getInstance().getVasServicesListOutDTO();
			//Check if its available if not go back
			if(vVasServicesListOutDTO == null){
				goHome();
			} else {
				// An index outside the cached list makes get throw here, so callers must pass a
				// valid position.
				String pNiceName = vVasServicesListOutDTO.getVasServiceList().get(mSelectedIndex).getValue();
				String code = vVasServicesListOutDTO.getVasServiceList().get(mSelectedIndex).getKey();
				//is there something cached then present it quick
				if(MyBrivevikApplication.getInstance().getVasServicesGroupOutDTO(code) == null){
					showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)),getString(R.string.my_services));
					
				}
				new GetServicesGroupTask().execute();
				mtxtHeading.setText(pNiceName);
			}
		    
		}

	
		/**
		 * Rebuilds the screen as two expandable headers, active and available, whose rows are only
		 * built the first time each header is opened.
		 */
		private void populateMainList(final VasServicesGroupOutDTO tVasServicesGroupOutDTO){
			
			((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
			// Clearing first makes a reload replace the old headers instead of adding a second
			// pair below them.
			mlinMain.removeAllViews();
			
			final ExpandButtonOnly activButton = new ExpandButtonOnly(mContext);
			final  ExpandButtonOnly availButton= new ExpandButtonOnly(mContext);
			activButton.setTitle(getString(R.string.my_active));
			availButton.setTitle(getString(R.string.my_available));
			
			mlinMain.addView(activButton);
			mlinMain.addView(availButton);
			
			
			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				
				activButton.setMyOnclickListener(new OnClickListener() {		
					
					public void onClick(View v) {
						activButton.doClick();
						// A detail count of zero means this header has not been filled yet; later
						// clicks only expand or collapse the rows already added.
						if(activButton.getDetailCount()	< 1){
							
							// A null list gets the placeholder row, while an empty list adds no
							// rows at all.
							if(tVasServicesGroupOutDTO.getActiveServices() == null){
								//Create a new view
								View v1 = inflater.inflate(R.layout.no_service, null);
								TextView txtName =  (TextView) v1.findViewById(R.id.textView1);
								txtName.setText("No active services");
								activButton.addTheView(v1);
							} else {
								for(int i = 0; i < tVasServicesGroupOutDTO.getActiveServices().size(); i++ ){
									final VasServiceBean vasServiceBean = tVasServicesGroupOutDTO.getActiveServices().get(i);
									
									String name  = tVasServicesGroupOutDTO.getActiveServices().get(i).getServiceName();
									View v1 = inflater.inflate(R.layout.active_service, null);	
									TextView txtName =  (TextView) v1.findViewById(R.id.textView1);
									txtName.setText(name);
									LinearLayout linLine = (LinearLayout) v1.findViewById(R.id.linearLayout1);
									// The last row hides its separator line, so no divider is
									// drawn below the final service.
									if(i == tVasServicesGroupOutDTO.getActiveServices().size() -1){
										linLine.setVisibility(View.INVISIBLE);
									}
									ToggleButton tog = (ToggleButton) v1.findViewById(R.id.toggleButtonActive);
									// The toggle is checked before its listener is attached, so
									// this initial state does not open a confirmation dialog.
									tog.setChecked(true);
								
									tog.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
								        @Override
								        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
								        	// Kept so that the "no" handler can put this same
								        	// listener back after resetting the toggle.
								        	final CompoundButton.OnCheckedChangeListener toggleListener = this;
								        	// Each row's listener captures its own bean, and
								        	// copying it to the field is how the task learns which
								        	// service to change.
								        	mVasServiceBean = vasServiceBean;
								        	if(isChecked){
								        		String mess = "Are you sure you want to activate " + mVasServiceBean.getServiceName() +
								        				" for " + mVasServiceBean.getServiceCost() + "?";
												
												showMessageDialog(mess, getString(R.string.yes), new OnClickListener() {
													public void onClick(View v) {
														stopMessageDialog();
														showProgressDialog("Activating " + mVasServiceBean.getServiceName(), getString(R.string.manage_my_services));
														new ActivateServiceTask().execute();
													}

												}, getString(R.string.no), new OnClickListener() {
													public void onClick(View v) {
														stopMessageDialog();
														
													}
												});
								        	    
								        		
								        	} else {
								        		String mess = "Are you sure you want to deactivate " + mVasServiceBean.getServiceName() + "?";
												
												showMessageDialog(mess, getString(R.string.yes), new OnClickListener() {
													public void onClick(View v) {
														stopMessageDialog();
														showProgressDialog("Deactivating " + mVasServiceBean.getServiceName(), getString(R.string.manage_my_services));
														new DeactivateServiceTask().execute();
													}

												}, getString(R.string.no), new OnClickListener() {
													public void onClick(View v) {
														stopMessageDialog();
														// Detaching the listener before re-checking stops
														// the reset from firing onCheckedChanged again and
														// showing a second dialog.
														buttonView.setOnCheckedChangeListener(null);
														buttonView.setChecked(true);
														buttonView.setOnCheckedChangeListener(toggleListener);
														
													}
												});
								        		
								        	}
								        	
								        	
								        }

								       
								    });
									activButton.addTheView(v1);
								}
							}
						}
		            }
				});
				
				// Each available service becomes a SelectButtonDown that expands to an action
				// panel with a terms link, the cost and an activate button.
				availButton.setMyOnclickListener(new OnClickListener() {		
					
					public void onClick(View v) {
						availButton.doClick();
						if(availButton.getDetailCount()	< 1){
							
							if(tVasServicesGroupOutDTO.getAvailableServices() == null){
								//Create a new view
								View v1 = inflater.inflate(R.layout.no_service, null);
								TextView txtNo = (TextView) v1.findViewById(R.id.textView1);
								txtNo.setText(getString(R.string.no_available_services));
								availButton.addTheView(v1);
							} else {
								for(int i = 0; i < tVasServicesGroupOutDTO.getAvailableServices().size(); i++ ){
									final VasServiceBean vasServiceBean = tVasServicesGroupOutDTO.getAvailableServices().get(i);
									
									String name  = vasServiceBean.getServiceName();
									final  SelectButtonDown but = new SelectButtonDown(mContext);
									but.setTitle(name);
									LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						                    LinearLayout.LayoutParams.MATCH_PARENT,
						                    LinearLayout.LayoutParams.WRAP_CONTENT);
									but.setLayoutParams(layout);
						            but.setMyOnclickListener(new OnClickListener() {		
				                        public void onClick(View v) {
				                        	but.doClick();
				                        }
						            });
									View v2 = inflater.inflate(R.layout.my_services_action, null);	
									TextView txtAccept = (TextView) v2.findViewById(R.id.accept_terms_text);
									txtAccept.setText(Html.fromHtml(getTermsText("Activate Service")));
									txtAccept.setOnClickListener(new OnClickListener() {
										
										public void onClick(View v) {
											Bundle vBundles = new Bundle();

											// Opens the service's terms link through the "web"
											// intent, with "external" set to true.
											vBundles.putString("url", vasServiceBean.getTermsLink());
											vBundles.putBoolean("external", true);
									        Intent intent = getTheIntent("web");
									        intent.putExtras(vBundles);			
									        startTheActivity(intent);
											
										}
									});
									
									LinearLayout linLine11 = (LinearLayout) v2.findViewById(R.id.linLine11);
									
									// For the last service, both the button's line and the panel's
									// line are hidden, as in the active list.
									if(i == tVasServicesGroupOutDTO.getAvailableServices().size() -1){
										but.setLineVisible(View.INVISIBLE);
										linLine11.setVisibility(View.INVISIBLE);
									}
									TextView txtCost =  (TextView) v2.findViewById(R.id.textViewCost);
									txtCost.setText(vasServiceBean.getServiceCost());
									Button btnActivate = (Button) v2.findViewById(R.id.buttonActivate);
									btnActivate.setOnClickListener(new OnClickListener() {
				                        public void onClick(View v) {
				                        	mVasServiceBean = vasServiceBean;
				                        	String mess = "Are you sure you want to activate " + mVasServiceBean.getServiceName() + " for " + mVasServiceBean.getServiceCost() + "?";

				                        	// A cost without a capital R gets a currency prefix
				                        	// and cents, so "15" reads "for R15.00?"; a null cost
				                        	// keeps the first message and prints "null".
				                        	if( mVasServiceBean.getServiceCost() != null && !mVasServiceBean.getServiceCost().contains("R"))
				                        		mess = "Are you sure you want to activate " + mVasServiceBean.getServiceName() + " for R" + mVasServiceBean.getServiceCost() + ".00?";
				                        	// "Free" has no capital R, so the step above turns it
				                        	// into "RFree.00"; this check puts back the plain
				                        	// form, "for Free?".
				                        	if(mVasServiceBean.getServiceCost() != null && mVasServiceBean.getServiceCost().equalsIgnoreCase("Free"))
				                        		mess = "Are you sure you want to activate " + mVasServiceBean.getServiceName() + " for " + mVasServiceBean.getServiceCost() + "?";
				                        	
				                        	showMessageDialog(mess, getString(R.string.yes), new OnClickListener() {
												public void onClick(View v) {
													stopMessageDialog();
													showProgressDialog(getResources().getString(R.string.activating, mVasServiceBean.getServiceName()),getString(R.string.manage_my_services));
													new ActivateServiceTask().execute();
												}

											}, getString(R.string.no), new OnClickListener() {
												public void onClick(View v) {
													stopMessageDialog();
													
												}
											});
				                        }
									});
									but.addTheView(v2);
									availButton.addTheView(but);
								}
							}
						}
		            }
				});								
							
			applyVodafoneFont(getWindow().getDecorView());
		}
	
	
		/**
		 * A manual refresh drops the cached group before fetching, so GetServicesGroupTask always
		 * calls the server on this path; the progress dialog is skipped when fromRefresh is true.
		 */
		@Override
		protected void numberClicked(final boolean fromRefresh) {
			if(!fromRefresh)
				showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)),getString(R.string.my_services));
			String code = vVasServicesListOutDTO.getVasServiceList().get(mSelectedIndex).getKey();
			MyBrivevikApplication.getInstance().clearVasServicesGroup(code);
			new GetServicesGroupTask().execute();
		
		
		}


		@Override
		public void onResume() {
		    super.onResume();  // Always call the superclass method first

		    // Rebuilt on every resume, not only in onCreate.
		    setUpToolbar(getWindow().getDecorView());
		   
			
		}
	
		/**
		 * Activates mVasServiceBean in the background and reports the result; the server's message
		 * is shown for both success and failure.
		 */
		private class ActivateServiceTask extends AsyncTask<String, String, ManageServiceResultOutDTO> {
			@Override
			protected ManageServiceResultOutDTO doInBackground(final String... uri) {	
				
				ManageServiceResultOutDTO vManageServiceResultOutDTO = null;
				try{
					VasServicesDAO vasServicesDAO = new VasServicesDAO();
					// Any exception leaves the result null, which onPostExecute treats as the
					// unknown-error case.
					vManageServiceResultOutDTO = vasServicesDAO.activateService(mContext,mVasServiceBean.getServiceGroupCode(),mVasServiceBean.getServiceCode());
						
				}catch(Exception e){
				}
				return vManageServiceResultOutDTO;

			}

			protected void onPostExecute(final ManageServiceResultOutDTO pManageServiceResultOutDTO) {
				// Skips all UI work when the activity is closing, since the views and dialogs
				// would belong to a finished screen.
				if(isFinishing())
					return;
				((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.INVISIBLE);

				stopRefreshing();

				// Success needs a result object whose success flag is set; a result that carries a
				// failure message goes to the next branch, and a null result to the last.
				if(pManageServiceResultOutDTO != null && pManageServiceResultOutDTO.isSuccessfull()){
				
					trackPageEnd(mContext,"Transaction","My services Form", "My services (transaction)");
					// The cleared cache entry forces the reload started from the OK button to
					// fetch the changed lists.
					MyBrivevikApplication.getInstance().clearVasServicesGroup(mVasServiceBean.getServiceGroupCode());
					stopProgressDialog();
					showMessageDialog(pManageServiceResultOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
						public void onClick(View v) {
							stopMessageDialog();
							showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)),getString(R.string.my_services));
							// The reload goes through the same cache check as onCreate; the group's
							// entry was cleared above, so it fetches the changed lists.
							new GetServicesGroupTask().execute();
						
						}

					});
				}  else if (pManageServiceResultOutDTO != null) {
					((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
					sendOmnitureError("Transaction",null,pManageServiceResultOutDTO.getMessages().getMessage(),"My services Form", "My services (transaction)");
					stopProgressDialog();
					showMessageDialog(pManageServiceResultOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
						public void onClick(View v) {
							stopMessageDialog();

						}

					});
				}else {
					((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
					sendOmnitureError("Transaction",null,getString(R.string.err_unknown),"My services Form", "My services (transaction)");
					stopProgressDialog();
					showMessageDialog(getString(R.string.err_unknown),getString(R.string.ok), new OnClickListener() {
						public void onClick(View v) {
							stopMessageDialog();
							
						}

					});
				}
			
			}
		}
		
		/**
		 * Same flow as ActivateServiceTask with the deactivate call, except that the OK button
		 * reloads the group in all three outcomes.
		 */
		private class DeactivateServiceTask extends AsyncTask<String, String, ManageServiceResultOutDTO> {
			@Override
			protected ManageServiceResultOutDTO doInBackground(final String... uri) {	
				
				ManageServiceResultOutDTO vManageServiceResultOutDTO = null;
				try{
					VasServicesDAO vasServicesDAO = new VasServicesDAO();
					vManageServiceResultOutDTO = vasServicesDAO.deactivateService(mContext, mVasServiceBean.getServiceGroupCode(), mVasServiceBean.getServiceCode());
						
				}catch(Exception e){
				}
				return vManageServiceResultOutDTO;

			}

			protected void onPostExecute(final ManageServiceResultOutDTO pManageServiceResultOutDTO) {
				if(isFinishing())
					return;
				((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.INVISIBLE);

				stopRefreshing();

				if(pManageServiceResultOutDTO != null && pManageServiceResultOutDTO.isSuccessfull()){
				
					trackPageEnd(mContext,"Transaction", "My services Form", "My services (transaction)");
					MyBrivevikApplication.getInstance().clearVasServicesGroup(mVasServiceBean.getServiceGroupCode());
					stopProgressDialog();
					showMessageDialog(pManageServiceResultOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
						public void onClick(View v) {
							stopMessageDialog();
							showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)),getString(R.string.my_services));
							new GetServicesGroupTask().execute();
						
						}

					});
				}  else if (pManageServiceResultOutDTO != null) {
					((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
					sendOmnitureError("Transaction",null,pManageServiceResultOutDTO.getMessages().getMessage(),"My services Form", "My services (transaction)");
					stopProgressDialog();
					showMessageDialog(pManageServiceResultOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
						public void onClick(View v) {
							stopMessageDialog();
							// The reload after a failure uses any cached group, since the cache is
							// only cleared on success; populateMainList then rebuilds the rows,
							// and each active toggle comes back checked.
							new GetServicesGroupTask().execute();

						}

					});
				}else {
					((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
					sendOmnitureError("Transaction",null,getString(R.string.err_unknown),"My services Form", "My services (transaction)");
					stopProgressDialog();
					showMessageDialog(getString(R.string.err_unknown),getString(R.string.ok), new OnClickListener() {
						public void onClick(View v) {
							stopMessageDialog();
							new GetServicesGroupTask().execute();
							
						}

					});
				}
			
			}
		}
		
		/**
		 * Loads the group for the selected list entry, from the cache if present or from the
		 * server, and then fills the screen or shows an error.
		 */
		private class GetServicesGroupTask extends AsyncTask<String, String, VasServicesGroupOutDTO> {
			@Override
			protected VasServicesGroupOutDTO doInBackground(final String... params) {	
				
				VasServicesGroupOutDTO vVasServicesGroupOutDTO = null;
				try{
					
					String code = vVasServicesListOutDTO.getVasServiceList().get(mSelectedIndex).getKey();
					VasServicesDAO vVasServicesDAO = new VasServicesDAO();
					//is there something cached then present it quick
					if(MyBrivevikApplication.getInstance().getVasServicesGroupOutDTO(code) == null){
						vVasServicesGroupOutDTO = vVasServicesDAO.getVasServicesGroup(mContext,code);
						
					} else {
						vVasServicesGroupOutDTO =  MyBrivevikApplication.getInstance().getVasServicesGroupOutDTO(code);
						
						
					}
						
				}catch(Exception e){
				}
				return vVasServicesGroupOutDTO;

			}

			@Override
			protected void onPostExecute(final VasServicesGroupOutDTO tVasServicesGroupOutDTO) {
				super.onPostExecute(tVasServicesGroupOutDTO);   
				
				// Skips the UI update when the activity is closing, as in the other tasks.
				if(isFinishing())
					return;
				
				stopRefreshing();
			
				final String mess;
				// Null comes from an exception in doInBackground or from a null result from the
				// DAO.
				if(tVasServicesGroupOutDTO ==  null){
					((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
					//shouldnt happen at all
					VasServicesGroupOutDTO tVasServicesGroupOutDTO1 = new VasServicesGroupOutDTO() ;
					tVasServicesGroupOutDTO1.setActiveServices(null);
					tVasServicesGroupOutDTO1.setAvailableServices(null);
					try {
						sendOmnitureError("Transaction",null,getString(R.string.err_unknown),"My services Form", "My services (transaction)");
						stopProgressDialog();

						showMessageDialog(getString(R.string.err_unknown),getString(R.string.ok), new OnClickListener() {
							public void onClick(View v) {
								stopMessageDialog();
								// The screen cannot work without a group, so dismissing the error
								// closes it.
								finish();

							}

						});
						
					} catch (Exception e) {
					}
					
				}  else if (tVasServicesGroupOutDTO != null && tVasServicesGroupOutDTO.isSuccessfull()) {
				  	// Only a result with the success flag set is listed and drawn.
				  	mVasServicesGroup.add(tVasServicesGroupOutDTO);
					populateMainList(tVasServicesGroupOutDTO);
			
					stopProgressDialog();
					
				} else {
				   	((RelativeLayout)findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
				   	if(tVasServicesGroupOutDTO != null){
				   		mess = tVasServicesGroupOutDTO.getMessages().getMessage();
						try {
								
								sendOmnitureError("Transaction",null,tVasServicesGroupOutDTO.getMessages().getMessage(), "My services Form", "My services (transaction)");
								stopProgressDialog();
	
								showMessageDialog(mess, getString(R.string.ok), new OnClickListener() {
									public void onClick(View v) {
										// The server's message is compared with the please_login
										// string, ignoring case; a match opens the login screen
										// with "Forced" set to true and "Name" set to
										// "vas_services", and any other message closes this
										// screen.
										if(mess != null && mess.equalsIgnoreCase(getString(R.string.please_login))) {
											Bundle bun = new Bundle();
											bun.putBoolean("Forced", true);
											bun.putString("Name", "vas_services");
											Intent vIntent = getTheIntent("login_logout");
											vIntent.putExtras(bun);
											startTheActivity(vIntent);
											finish();
											stopMessageDialog();
										} else {
											finish();
											stopMessageDialog();
										}

									}

								});
							
						} catch (Exception e) {
						}

				   	}
				}
			}
		}
}
