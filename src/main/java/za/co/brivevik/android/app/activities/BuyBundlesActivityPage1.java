/*
 * First page of the bundle purchase flow, where the user picks the number to buy for: their own
 * number, a typed number, or one chosen from contacts. When no MSISDN is known, it shows a message
 * whose button sends the user to login, forwarding the current extras. onCreate wires the field,
 * label and buttons. pickContact and onActivityResult fill the field from the contact picker.
 * proceed normalises the number, stores it in the application singleton, clears cached bundle
 * choices and opens page two. numberClicked resets the field to the user's own number and loads
 * the account overview in the background when none is cached.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;

public class BuyBundlesActivityPage1 extends BrivevikActivity {

	boolean mblnFromAccount = false;

	EditText medtContact;

	TextView mtxtWho;

	private String PAGE_NAME = "MyVodacomBB1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		 window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.buy_bundles_page1);
		
		

		if (getIntent() != null && getIntent().hasExtra("AccountOverview"))
			mblnFromAccount = getIntent().getBooleanExtra("AccountOverview",
					false);

		
		trackPageFullyCompleted(mContext, "Buy bundles", "Transaction", null, "Buy bundles (transaction)");

		setUpHeader(getWindow().getDecorView(), getString(R.string.buy_bundle));

		setUpToolbar(getWindow().getDecorView());
		
// Removes any page2Selection extra from this intent, because proceed copies these extras into the
// page two intent.
getIntent().removeExtra("page2Selection");
		// The contact field and label are looked up only in this branch, so medtContact and
		// mtxtWho stay null when no MSISDN is known.
		if (getMsisdn() != null && getMsisdn().length() != 0) {

				medtContact = (EditText) findViewById(R.id.lookup_contact_msisdn);
				mtxtWho = (TextView) findViewById(R.id.textView2);
				mtxtWho.setText(getResources().getString(R.string.buy_bundle_my_number));

				// Restores a number saved by an earlier proceed call; values of two characters or
				// fewer are treated as absent.
				if (MyBrivevikApplication.getInstance().getBuyBundlesNumber() != null && MyBrivevikApplication.getInstance().getBuyBundlesNumber().length()>2) {

					medtContact.setText(MyBrivevikApplication.getInstance()
							.getBuyBundlesNumber());
					if (medtContact.getText().toString().equals(getMsisdn())) {
						mtxtWho.setText(getResources().getString(
								R.string.buy_bundle_my_number));
					} else {
						mtxtWho.setText(getResources().getString(
								R.string.buy_bundle_other));
					}

				}
				medtContact.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Relabels as "myself" or "other" by comparing the field with the user's
						// own number. Returning false lets the EditText still handle the key.
						if (keyCode != KeyEvent.KEYCODE_BACK) {
							if (medtContact.getText().toString()
									.equals(getMsisdn())) {
								mtxtWho.setText(getResources().getString(
										R.string.buy_bundle_myself));
							} else {
								mtxtWho.setText(getResources().getString(
										R.string.buy_bundle_other));
							}
						}
						return false;
					}
				});
				ImageView img = (ImageView) findViewById(R.id.lookup_contact_image);
				if (MyBrivevikApplication.getInstance().isYouth()) {
					img.setImageResource(R.drawable.youth_icon_search_contacts);
				}
				img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						pickContact();
					}
				});
				Button btnProceed = (Button) findViewById(R.id.buttonProceed);
				btnProceed.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						proceed();
					}
				});
				Handler handle1;
				handle1 = new Handler();
				// setBundleScreen(1) runs 500 ms later on the UI thread's looper.
				handle1.postDelayed(new Runnable() {
					@Override
					public void run() {
						setBundleScreen(1);
					}
				}, 500);
				((RelativeLayout) findViewById(R.id.relativeLayoutMain))
						.setVisibility(View.VISIBLE);
				if (MyBrivevikApplication.getInstance().getBuyBundlesNumber() != null
						&& MyBrivevikApplication.getInstance()
								.getBuyBundlesNumber().length()>2) {
					medtContact.setText(MyBrivevikApplication.getInstance()
							.getBuyBundlesNumber());
					if (medtContact.getText().toString().equals(getMsisdn())) {
						mtxtWho.setText(getResources().getString(
								R.string.buy_bundle_myself));
					} else {
						mtxtWho.setText(getResources().getString(
								R.string.buy_bundle_other));
					}
				}
				else
					medtContact.setText(getMsisdn());
				if (medtContact.getText().toString().length() > 2) {
					String name =  getName(medtContact.getText().toString());
					mtxtWho.setText(name);
				}
		} else {
			showMessageDialog(getString(R.string.err_loggedon),
					getString(R.string.ok), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The login intent carries Forced=true, the name buy_bundles, and this page's
					// original extras nested under "Bundle"; this page then finishes.
					Bundle bun = new Bundle();
					bun.putBoolean("Forced", true);
					bun.putString("Name", "buy_bundles");
					Bundle bun1 = getIntent().getExtras();
					bun.putBundle("Bundle", bun1);
					Intent intent = getTheIntent("login_logout");
					intent.putExtras(bun);
					startTheActivity(intent);
					finish();
					stopMessageDialog();
				}
			});
		}
		applyVodafoneFont(getWindow().getDecorView());
		
	}

	/**
	 * Request code that onActivityResult matches to recognise results from the contact picker.
	 */
	static final int PICK_CONTACT_REQUEST = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == RESULT_OK) {
				Uri contactUri = data.getData();

				String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
				Cursor cursor = null;

				try {
					cursor = mContext.getContentResolver().query(contactUri, projection, null, null, null);

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							int columnNum = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							int columnWho = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

							// The number is passed through getFormattedNumber; when the contact
							// has no display name, the label shows the number instead.
							String number = getFormattedNumber(cursor.getString(columnNum));
							String who = cursor.getString(columnWho);

							if (who == null || who.length() < 1)
								who = number;

							mtxtWho.setText(who);
							medtContact.setText(number);
						}
					}
				} finally {
					// The finally block closes the cursor even when the query or a read throws.
					if (cursor != null)
						cursor.close();
				}
			}
		}
	}

	private void pickContact() {

		// setType clears the data URI set in the constructor, so the picker is selected by the
		// phone content type alone.
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
		pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only
														// contacts w/
														// phone numbers
		startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);

	}

	private void proceed() {

		// Strips brackets, spaces and dashes after trimming, e.g. " (082) 123-4567" becomes
		// "0821234567".
		String number = medtContact.getText().toString().trim().replace("(", "").replace(")", "").replace(" ", "").replace("-", "");

		// Adds a leading zero, e.g. "821234567" becomes "0821234567"; an empty field becomes "0".
		if (!number.startsWith("0"))
			number = "0" + number;

		// The length check runs after the zero prefix, so "123" becomes "0123" (4 characters) and
		// is rejected with the validation message.
		if (number != null && number.length() >= 5) {

			// Clears every cached bundle option, bean and summary, and resets the bun2 to bun5
			// preferences to 0, so nothing chosen for an earlier number carries into the new flow.
			MyBrivevikApplication.getInstance().setBuyBundlesNumber(number);
			MyBrivevikApplication.getInstance().setBundleOptionsOutDTO(null);
			MyBrivevikApplication.getInstance().setBundleOptions(null);
			MyBrivevikApplication.getInstance().setBundleTypeOptionsOutDTO(null);
			MyBrivevikApplication.getInstance().setBundleTypeOptions(null);
			MyBrivevikApplication.getInstance().setBundleBean(null);
			MyBrivevikApplication.getInstance().setBundlesOutDTO(null);
			MyBrivevikApplication.getInstance().setPaymentSummaryOutDTO(null);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			editor.putInt("bun2", 0);
			editor.putInt("bun3", 0);
			editor.putInt("bun4", 0);
			editor.putInt("bun5", 0);
			// commit writes the preferences synchronously before page two starts.
			editor.commit();

			Intent intent = getTheIntent("buy_bundles_2");
			if (getIntent() != null && getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
			startTheActivity(intent);
			
			finish();
		} else {
			showMessageDialog(getResources().getString(R.string.login_validation_username));
		}
	}

	@Override
	protected void numberClicked(boolean fromRefresh) {
		// Resets the field to the user's own number and shows the contact name for it.
		medtContact.setText(getMsisdn());
		if (medtContact.getText().toString().length() > 2) {
			String name =  getName(medtContact.getText().toString());
			mtxtWho.setText(name);
		}

		// With a cached overview only the header is redrawn; otherwise a progress dialog is shown
		// and the overview is fetched with "false" as the argument.
		if (MyBrivevikApplication.getInstance()
				.getAccountOverviewOutDTO() != null) {

			setUpHeader(getWindow().getDecorView(), getString(R.string.buy_bundle));
		} else {

			showProgressDialog(getString(R.string.loading),
					getString(R.string.buy_bundle));
			new AccountOverViewTask().execute(new String[] { "false" });
		}
	}

	public class AccountOverViewTask extends
			AsyncTask<String, String, AccountOverviewOutDTO> {

		@Override
		protected AccountOverviewOutDTO doInBackground(final String... uri) {

			// Fetches the overview, then the pre-login details only if none are cached, then
			// balances, whose result is not used here. If the first call throws, null is returned.
			AccountOverviewOutDTO vAccountOverviewOutDTO = null;
			try {
				AccountDAO vAccountDAO = new AccountDAO();
				vAccountOverviewOutDTO = vAccountDAO
						.getAccountOverviewDetails(mContext, uri[0]);
				if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null) {
					AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO
							.getPreLoginAccountOverviewDetails(mContext,
									uri[0]);
					if (vPreAccountOverviewOutDTO != null
							&& vPreAccountOverviewOutDTO.isSuccessfull())
						MyBrivevikApplication.getInstance()
								.setPreLoginAccountDetails(vPreAccountOverviewOutDTO
										.getAccountDetails());
				}
				vAccountDAO.getAccountBalances(mContext, uri[0]);

			} catch (Exception e) {

			}
			return vAccountOverviewOutDTO;
		}

		@Override
		protected void onPostExecute(
				AccountOverviewOutDTO vAccountOverviewOutDTO) {
			super.onPostExecute(vAccountOverviewOutDTO);

			// Nothing touches the views or dialogs once the activity is finishing; the overview is
			// cached only when the response reports success.
			if (!isFinishing()) {
				stopRefreshing();
				stopProgressDialog();
				if (vAccountOverviewOutDTO != null
						&& vAccountOverviewOutDTO.isSuccessfull()) {

					MyBrivevikApplication.getInstance()
							.setAccountOverviewOutDTO(vAccountOverviewOutDTO);


					setUpHeader(getWindow().getDecorView(), getString(R.string.buy_bundle));
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// super finishes this page first. With extras, the flags are checked in the order
		// backMenu, backSubMenu, backBalances, and nothing further starts if none is set. With no
		// extras, goHome runs.
		super.onBackPressed();
		if (getIntent() != null && getIntent().getExtras() != null) {
		if (getIntent().getExtras()
				.getBoolean("backMenu")) {
			Intent intent = new Intent(mContext, MenuNewActivity.class);
			startActivity(intent);
		} else if (getIntent().getExtras().getBoolean(
				"backSubMenu")) {
			Intent intent = new Intent(mContext, MenuSubMenuActivity.class);
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
		} else if (getIntent().getExtras()
				.getBoolean("backBalances")) {
			Bundle bun = new Bundle(2);
			// The detail balances page receives only the Type extra plus AccountOverview=true, not
			// the other extras.
			bun.putString("Type",getIntent().getExtras().getString("Type"));
			bun.putBoolean("AccountOverview", true);
			Intent intent = getTheIntent("detail_balances");
			intent.putExtras(bun);
			startTheActivity(intent);
		}
		} else goHome();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The toolbar is rebuilt on every resume, including the first one after onCreate.
		setUpToolbar(getWindow().getDecorView());
	}
}
