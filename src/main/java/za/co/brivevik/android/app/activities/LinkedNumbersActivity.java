/*
 * Lists the numbers linked to the signed-in account and switches the app session to the number the
 * user taps. If nobody is logged in, onCreate only offers a dialog that routes to login. Otherwise
 * it shows the cached linked numbers from the application singleton, or fetches them with
 * GetLinkedNumbersTask. populateData turns each number into a button, and a tap starts
 * LoginLinkedNumberTask. On success that task updates the application's login state and chains
 * MenuTask, which stores a menu, syncs it and routes home.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.SelectButton;
import za.co.brivevik.android.app.dao.AuthDAO;
import za.co.brivevik.android.app.dao.NewMenuDAO;
import za.co.brivevik.android.app.dao.VspUserDAO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.menu.NewMenuOutDTO;
import za.co.brivevik.android.app.dto.vspuser.LinkedNumbersOutDTO;
import za.co.brivevik.android.app.util.InternalStorage;

public class LinkedNumbersActivity extends BrivevikActivity {

	private String PAGE_NAME = "MyBrivevikLN";

	/**
	 * Written by a number button's click handler just before LoginLinkedNumberTask starts, and
	 * read on that task's background thread, so it must be set before execute is called.
	 */
	private String mSelectedNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		trackPageStart(mContext, "My linked numbers", "Transaction", "My linked numbers Form", "My linked numbers (transaction)");

		// Android requires window features to be requested before setContentView, which is why
		// these calls come first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.linked_numbers_page);

		setUpHeader(getWindow().getDecorView(), getString(R.string.my_linked_numbers), false);

		setUpToolbar(getWindow().getDecorView());

		setHeaderBottomVisible(false);

		// When nobody is logged in, the layout is made visible behind the dialog. OK opens the
		// login_logout screen with the Forced and Name extras and finishes this screen.
		if (!MyBrivevikApplication.getInstance().isLoggedIn()) {
			((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
			showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bun = new Bundle();
					bun.putBoolean("Forced", true);
					bun.putString("Name", "my_linked_numbers");

					Intent intent = getTheIntent("login_logout");

					intent.putExtras(bun);

					startTheActivity(intent);

					finish();

					stopMessageDialog();
				}
			});
		} else {
			// A cached result is shown without a network call; populateData does not check its
			// success flag.
			if (MyBrivevikApplication.getInstance().getLinkedNumbersOutDTO() != null) {
				populateData(MyBrivevikApplication.getInstance().getLinkedNumbersOutDTO());
			} else {
				showProgressDialog(getString(R.string.loading), getString(R.string.my_linked_numbers));
				new GetLinkedNumbersTask().execute();
			}
		}
	}

	/**
	 * Fetches the linked numbers off the main thread and, on the main thread, either shows them or
	 * shows an error dialog.
	 */
	private class GetLinkedNumbersTask extends AsyncTask<String, String, LinkedNumbersOutDTO> {
		@Override
		protected LinkedNumbersOutDTO doInBackground(String... uri) {
			LinkedNumbersOutDTO vLinkedNumbersOutDTO = null;
			// Any exception leaves the result null, which onPostExecute reports as an unknown
			// error.
			try {
				VspUserDAO vVspUserDAO = new VspUserDAO();
				vLinkedNumbersOutDTO = vVspUserDAO.getLinkedNumbers(mContext);
			} catch (Exception e) {
			}
			return vLinkedNumbersOutDTO;
		}

		protected void onPostExecute(final LinkedNumbersOutDTO pLinkedNumbersOutDTO) {
			// Skips all UI work if the activity is already finishing, so no dialogs are shown on a
			// closing screen.
			if (!isFinishing()) {
				// There are three outcomes: success fills the list; a non-successful response
				// shows the server's message; a null result shows the generic unknown-error text.
				if (pLinkedNumbersOutDTO != null && pLinkedNumbersOutDTO.isSuccessfull()) {
					populateData(pLinkedNumbersOutDTO);

					stopProgressDialog();
				} else if (pLinkedNumbersOutDTO != null) {
					stopProgressDialog();
					((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
					try {
						((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);

						sendOmnitureError("Transaction", null, pLinkedNumbersOutDTO.getMessages().getMessage(), "My linked numbers Form",
								"My linked numbers (transaction)");

						showMessageDialog(pLinkedNumbersOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {

							@Override
							public void onClick(View v) {
								stopMessageDialog();
								// The server message is compared, ignoring case, with the
								// please_login string. A match routes to login, and any other
								// message simply closes this screen.
								if (pLinkedNumbersOutDTO.getMessages().getMessage() != null
										&& pLinkedNumbersOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login))) {
									/**
									 * Route to login
									 */

									Bundle bun = new Bundle();
									bun.putBoolean("Forced", true);
									bun.putString("Name", "my_linked_numbers");

									Intent intent = getTheIntent("login_logout");

									intent.putExtras(bun);

									startTheActivity(intent);

									finish();

									stopMessageDialog();
								}
								/**
								 * Close the page
								 */
								else {
									finish();

									stopMessageDialog();
								}
							}
						});
					} catch (Exception e) {
					}
				} else {
					((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
					// This branch handles a null result, meaning the background call threw or
					// returned nothing.
					try {
						sendOmnitureError("Transaction", null, getString(R.string.err_unknown), "My linked numbers Form",
								"My linked numbers (transaction)");

						stopProgressDialog();

						showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new OnClickListener() {

							@Override
							public void onClick(View v) {
								stopMessageDialog();

								finish();
							}
						});
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the list from scratch with one SelectButton per number, in list order. For example,
	 * three linked numbers give three buttons.
	 */
	private void populateData(LinkedNumbersOutDTO pLinkedNumbersOutDTO) {
		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);

		LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.linked_numbers_container);

		// Clearing first stops a repeat call from adding the same numbers twice.
		vLinearLayout.removeAllViews();

		for (int i = 0; i < pLinkedNumbersOutDTO.getSsoLinkedNumbers().size(); i++) {
			String vLinkedNumber = pLinkedNumbersOutDTO.getSsoLinkedNumbers().get(i);

			final SelectButton but = new SelectButton(mContext);
			but.setTitle(vLinkedNumber);

			but.setMyOnclickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The number is taken from the button's title, which was set to the linked
					// number above.
					mSelectedNumber = but.getTitle();
					showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mSelectedNumber)),
							getString(R.string.my_linked_numbers));
					new LoginLinkedNumberTask().execute();
				}
			});

			vLinearLayout.addView(but);
		}

		// Runs after every button is added, so the new buttons also get the font.
		applyVodafoneFont(getWindow().getDecorView());
	}

	/**
	 * Switches the session to mSelectedNumber and saves the returned account state in the
	 * application singleton.
	 */
	private class LoginLinkedNumberTask extends AsyncTask<String, String, AccountOverviewOutDTO> {
		@Override
		protected AccountOverviewOutDTO doInBackground(String... uri) {
			AccountOverviewOutDTO vAccountOverviewOutDTO = null;

			try {
				AuthDAO vAuthDAO = new AuthDAO();
				// Sends both the chosen number and the number currently stored in the application.
				vAccountOverviewOutDTO = vAuthDAO.getSSOPostLoginDetails(mContext, mSelectedNumber, MyBrivevikApplication.getInstance().getStoredMsisdn());
			} catch (Exception e) {
			}
			return vAccountOverviewOutDTO;
		}

		protected void onPostExecute(final AccountOverviewOutDTO pAccountOverviewOutDTO) {
			if (!isFinishing()) {
				// On success the progress dialog stays open, because MenuTask still has to run
				// before goHome.
				if (pAccountOverviewOutDTO != null && pAccountOverviewOutDTO.isSuccessfull()) {
					MyBrivevikApplication.getInstance().setReloadAccountOverview(true);

					trackPageEnd(mContext, "Transaction", "My linked numbers Form", "My linked numbers (transaction)");

					// Must be set before MenuTask starts, since MenuTask loads and saves the menu
					// under getStoredMsisdn.
					MyBrivevikApplication.getInstance().setStoredMsisdn(pAccountOverviewOutDTO.getVspUser().getMsisdn());

					MyBrivevikApplication.getInstance().setPushNotificationStatus(pAccountOverviewOutDTO.getOptInStatus());

					/**
					 * Set login status
					 */
					MyBrivevikApplication.getInstance().setLoggedIn(true);
					MyBrivevikApplication.getInstance().setLinkedNumber(pAccountOverviewOutDTO.getVspUser().getMsisdn());

					MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(pAccountOverviewOutDTO);
					MyBrivevikApplication.getInstance().setVSPUser(pAccountOverviewOutDTO.getVspUser());

					new LinkedNumbersActivity.MenuTask().execute();
				} else if (pAccountOverviewOutDTO != null) {
					stopProgressDialog();
					sendOmnitureError("Transaction", null, pAccountOverviewOutDTO.getMessages().getMessage(), "My linked numbers Form",
							"My linked numbers (transaction)");

					showMessageDialog(pAccountOverviewOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {

						@Override
						public void onClick(View v) {
							stopMessageDialog();

							goHome();
						}
					});
				} else {
					stopProgressDialog();

					sendOmnitureError("Transaction", null, getString(R.string.err_unknown), "My linked numbers Form", "My linked numbers (transaction)");

					showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new OnClickListener() {

						@Override
						public void onClick(View v) {
							stopMessageDialog();

							goHome();
						}
					});
				}
			}
		}
	}

	/**
	 * Loads the menu for the stored number and always ends by calling goHome once the activity is
	 * not finishing, whether or not the fetch succeeded.
	 */
	private class MenuTask extends AsyncTask<String, String, NewMenuOutDTO> {
		@Override
		protected NewMenuOutDTO doInBackground(String... params) {
			NewMenuOutDTO vNewMenuOutDTO = null;

			try {
				NewMenuDAO vNewMenuDAO = new NewMenuDAO();
				String num = MyBrivevikApplication.getInstance().getStoredMsisdn();
				vNewMenuOutDTO = vNewMenuDAO.getMenu(mContext, num);
			} catch (Exception e) {
			}

			return vNewMenuOutDTO;
		}

		protected void onPostExecute(final NewMenuOutDTO pNewMenuOutDTO) {
			if (!isFinishing()) {
				// On a failed or null response, the debug menu from the application is installed
				// and synced. Any error in that is ignored.
				if (pNewMenuOutDTO == null || !pNewMenuOutDTO.isSuccessfull()) {
					try {
						NewMenuOutDTO vNewMenuOutDTO = MyBrivevikApplication.getInstance().getDebugMenu();
						MyBrivevikApplication.getInstance().setNewMenuOutDTO(vNewMenuOutDTO);
						String num = MyBrivevikApplication.getInstance().getStoredMsisdn();
						syncMenu(num);
					} catch (Exception e) {

					}
					/**
					 * After setting the menu route home
					 */
					goHome();
				} else {
					// Removes every login_logout entry and keeps the id of the last one removed,
					// or 0 if there is none. The i-- stops the loop skipping the element that
					// shifts into the removed slot. For example, keys [a, login_logout,
					// login_logout, b] become [a, b].
					int id = 0;
					for (int i = 0; i < pNewMenuOutDTO.getMenu().size(); i++) {
						if (pNewMenuOutDTO.getMenu().get(i).getMenuKey().equals("login_logout")
								|| pNewMenuOutDTO.getMenu().get(i).getMenuKey().equals("login_logout")) {
							id = pNewMenuOutDTO.getMenu().get(i).getId();
							pNewMenuOutDTO.getMenu().remove(i);
							i--;
						}
					}

					// One Login entry is appended at the end with the recovered id, so the menu
					// ends up with exactly one login_logout item.
					NewMenuOutDTO menu = new NewMenuOutDTO();
					menu.setMenuDisplayName("Login");
					menu.setDraggable(false);
					menu.setMenuKey("login_logout");
					menu.setId(id);
					List<NewMenuOutDTO> lst = new ArrayList<NewMenuOutDTO>();
					// The entry is added to the response's own menu list, so it stays in
					// pNewMenuOutDTO.
					lst = pNewMenuOutDTO.getMenu();
					lst.add(menu);
					pNewMenuOutDTO.setMenu(lst);

					/**
					 * Save the which ever menu we have
					 */
					try {
						// The menu is saved per number under "<msisdn>_menu". A write failure is
						// ignored and the in-memory menu is still set below.
						String pKey = MyBrivevikApplication.getInstance().getStoredMsisdn() + "_menu";
						InternalStorage.writeObject(mContext, pKey, pNewMenuOutDTO);
					} catch (Exception e) {
					}
					MyBrivevikApplication.getInstance().setNewMenuOutDTO(pNewMenuOutDTO);
					String num = MyBrivevikApplication.getInstance().getStoredMsisdn();
					syncMenu(num);

					/**
					 * After setting the menu route home
					 */
					goHome();
				}
			}
		}
	}

	/**
	 * An empty body means a number tap from the shared toolbar does nothing on this screen.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The toolbar is set up again each time the screen returns to the foreground.
		setUpToolbar(getWindow().getDecorView());
	}
}
