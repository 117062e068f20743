/*
 * Lets a logged-in user send either an airtime amount or a data bundle from the linked number to
 * another number. onCreate checks login, wires up the views and starts GetTransferServicesTask,
 * which loads either the airtime limits or the bundle list from an application-level cache or
 * TransferDAO. The result is kept in mTransferServicesOutDTO, and populateData turns it into pager
 * pages. The radio button flips mblnAirtime and reloads. The transfer button runs validate, which
 * asks for confirmation and then starts TransferAirtimeTask or TransferBundleTask. The static
 * fields (fragments, pager, chevrons, mintOldPage, myOldPage) are shared with the static methods
 * selectPage and selectionChanged, which decide which bundle validate will send.
 */
package za.co.brivevik.android.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import za.co.brivevik.android.app.dao.TransferDAO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.transfer.PerformServiceOperationOutDTO;
import za.co.brivevik.android.app.dto.transfer.TransferServicesInfoDTO;
import za.co.brivevik.android.app.dto.transfer.TransferServicesOutDTO;
import za.co.brivevik.android.app.fragments.TransferBundleSizeFragment;

/**
 * This Activity transfers money (airtime)/bundles from the logged on cellphone to another cellphone number (contact)
 */
public class TransferActivity extends BrivevikActivity {
	/**
	 * Bundle type passed to getAllowedBundleTransfers when the bundle list is fetched from the
	 * server.
	 */
	private static final String BUNDLE_TYPE_DATA = "DATA";
	private Button mbtnTransfer;
	private EditText medtToNumber;
	private EditText medtAmount;
	private TextView mtxtDesc1;
	private TextView mtxtAmount;
	/**
	 * Set by validate from the service at index mintOldPage. TransferBundleTask reads its code and
	 * description in the background and again when reporting success.
	 */
	private TransferServicesInfoDTO selectedTransferServicesInfoDTO;
	/**
	 * Last successful result of GetTransferServicesTask. It holds the airtime min/max and the
	 * array of transferable services. It stays null until a load succeeds, and validate reads it
	 * without a null check.
	 */
	private TransferServicesOutDTO mTransferServicesOutDTO;
	// Request code for picking a contact
	static final int PICK_CONTACT_REQUEST = 1;
	ScrollView scroll1;
	// True when transferring airtime, false when transferring data bundles.
	boolean mblnAirtime = true;
	/**
	 * Static list shared by MyPagerAdapter and the static selection methods, so it outlives any
	 * one activity instance. getFragments replaces it with a new list on each successful load.
	 */
	public static List<TransferBundleSizeFragment> fragments = new ArrayList<TransferBundleSizeFragment>();
	private PagerContainer mContainer;
	static ViewPager pager;
	/**
	 * Index of the selected bundle as recorded by selectPage. validate uses it to index
	 * getTransferServices(), and onCreate resets it to 0.
	 */
	static int mintOldPage = -1;
	/**
	 * Page last passed to selectionChanged. populateData returns the pager to this page and resets
	 * it to 0 when it is beyond the new list. It is static and not reset in onCreate.
	 */
	static int myOldPage = 0;
	static ImageView imgChevLeft;
	static ImageView imgChevRight;
	LinearLayout mlinChevrons;
	Display display;
	/**
	 * 3/10 = 0.3; BIG_SCALE is 0.7 and DIFF_SCALE their difference, 0.4 (within float rounding).
	 */
	public static final float SMALL_SCALE = ((float) 3 / 10);
	public static final float BIG_SCALE = ((float) 7 / 10);
	public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
	/**
	 * Range prompt built by setTextView from the padded min/max amounts.
	 */
	String airtimText = "";
	LinearLayout mlinMain;
	private String PAGE_NAME = "MyBrivevikTransfer";

	/**
	 * onCreate method to display the UI
	 * 
	 * @param savedInstanceState
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// requestWindowFeature must run before setContentView; Android throws if features are
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.transfer);
		// Remove fragments from previous activities
		try {
			if (getSupportFragmentManager() != null) {
				// popBackStackImmediate pops at most the top back-stack entry; any exception from
				// it is ignored.
				getSupportFragmentManager().popBackStackImmediate();
			}
		} catch (Exception ex) {
		}
		// Because mintOldPage is static, this stops validate from indexing the new service list
		// with a page chosen on an earlier instance.
		mintOldPage = 0;
		trackPageStart(mContext, "Transfer data bundles", "Transaction", "Transfer data bundles Form", "Transfer data bundles (transaction)");
		if (getIntent() != null) {
			// The extra is read only when present; without it the field keeps its default of true,
			// so the screen opens in airtime mode.
			if (getIntent().hasExtra("airtime")) {
				mblnAirtime = getIntent().getBooleanExtra("airtime", false);
			}
		}
		airtimText = "";
		mlinMain = (LinearLayout) findViewById(R.id.linMain);
		mlinChevrons = (LinearLayout) findViewById(R.id.linChevrons);
		// Setup the header with the login name and number.
		setUpHeader(getWindow().getDecorView(), getString(R.string.transfer));
		// Setup the footer with the buttons.
		setUpToolbar(getWindow().getDecorView());
		// Not logged in: the parent layout is made visible so the dialog has a screen behind it.
		// OK opens the login screen with Forced=true and Name="transfer", then finishes. No views
		// are wired and no data is loaded on this path.
		if (!MyBrivevikApplication.getInstance().isLoggedIn()) {
			RelativeLayout relEverything = (RelativeLayout) findViewById(R.id.relParent);
			relEverything.setVisibility(View.VISIBLE);

			showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bun = new Bundle();
					bun.putBoolean("Forced", true);
					bun.putString("Name", "transfer");
					final Intent intent = getTheIntent("login_logout");
					intent.putExtras(bun);
					startTheActivity(intent);
					finish();
					stopMessageDialog();
				}
			});
		}
		// Set up the UI elements.
		else {
			imgChevLeft = (ImageView) findViewById(R.id.imageViewLeft);
			imgChevRight = (ImageView) findViewById(R.id.imageViewRight);
			scroll1 = (ScrollView) findViewById(R.id.scrollView1);
			display = getWindowManager().getDefaultDisplay();
			mContainer = (PagerContainer) findViewById(R.id.pager_container);
			pager = mContainer.getViewPager();
			// The adapter reads the static fragments list, which may still hold pages from an
			// earlier load until populateData rebuilds it.
			MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
			pager.setAdapter(adapter);
			mtxtDesc1 = (TextView) findViewById(R.id.textView2);
			mtxtAmount = (TextView) findViewById(R.id.textView3);
			medtAmount = (EditText) findViewById(R.id.editTextAmount);
			// The screen starts in the airtime layout. In bundle mode the pager stays hidden until
			// GetTransferServicesTask's onPostExecute shows it.
			mContainer.setVisibility(View.GONE);
			mlinChevrons.setVisibility(View.GONE);
			medtAmount.setVisibility(View.VISIBLE);
			mtxtDesc1.setText(getString(R.string.transfer_airtime_to));
			mtxtAmount.setText(getString(R.string.transfer_airtime_amount));
			mbtnTransfer = (Button) findViewById(R.id.buttonTransfer);
			if (airtimText.length() > 5) {
				mtxtAmount.setText(airtimText);
			}
			mbtnTransfer.setText(getString(R.string.transfer));

			TextView txtAccept = (TextView) findViewById(R.id.accept_terms_text);
			txtAccept.setText(Html.fromHtml(getTermsText("Transfer")));
			txtAccept.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle vBundles = new Bundle();
					// The terms URL is chosen from mblnAirtime at click time, so it follows later
					// radio switches.
					if (mblnAirtime) {
						vBundles.putString("url", getResources().getString(R.string.url_mobi) + "/mobile/app/airtimetransfertermsappandconditions");
					} else {
						vBundles.putString("url", getResources().getString(R.string.url_mobi) + "/mobile/app/dataappbundletransfertermsandcondition");
					}
					vBundles.putBoolean("external", true);
					final Intent intent = getTheIntent("web");
					intent.putExtras(vBundles);
					startTheActivity(intent);
				}
			});
			medtToNumber = (EditText) findViewById(R.id.lookup_contact_msisdn);
			RadioButton type = (RadioButton) findViewById(R.id.radio0);
			RadioButton bundl = (RadioButton) findViewById(R.id.radio1);
			// radio0's listener is registered only further down, so checking radio1 here does not
			// trigger a second load.
			if (!mblnAirtime) {
				bundl.setChecked(true);
				medtAmount.setVisibility(View.GONE);
				mtxtDesc1.setText(getString(R.string.transfer_bundle_to));
			} else {
				mtxtDesc1.setText(getString(R.string.transfer_airtime_to));
				setTextView();
			}
			type.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The listener fires when radio0 is checked and when it is unchecked, so a
					// switch in either direction sets the mode and reloads.
					mblnAirtime = isChecked;
					if (isChecked) {
						mContainer.setVisibility(View.GONE);
						mlinChevrons.setVisibility(View.GONE);
						medtAmount.setVisibility(View.VISIBLE);
						mtxtDesc1.setText(getString(R.string.transfer_airtime_to));
						setTextView();
						mbtnTransfer.setText(getString(R.string.transfer));
					} else {
						mContainer.setVisibility(View.VISIBLE);
						mlinChevrons.setVisibility(View.VISIBLE);
						medtAmount.setVisibility(View.GONE);
						mtxtDesc1.setText(getString(R.string.transfer_bundle_to));
						mtxtAmount.setText(getString(R.string.transfer_bundle_amount));
						mbtnTransfer.setText(getString(R.string.transfer));
						try {
							mContainer = null;
							pager = null;
						} catch (Exception ex) {

						}
						// Looks up the container again and gives its pager a new adapter over the
						// current fragments list before the reload arrives.
						mContainer = (PagerContainer) findViewById(R.id.pager_container);
						pager = mContainer.getViewPager();
						MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
						pager.setAdapter(adapter);
					}
					// Each switch shows progress and reloads services for the new mode, possibly
					// from the application cache, and clears any amount typed.
					showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(MyBrivevikApplication.getInstance().getStoredMsisdn())), getString(R.string.transfer));
					new GetTransferServicesTask().execute();
					medtAmount.setText("");
				}
			});
			ImageView img = (ImageView) findViewById(R.id.lookup_contact_image);
			if (MyBrivevikApplication.getInstance().isYouth()) {
				img.setImageResource(R.drawable.youth_icon_search_contacts);
			}
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pickContact();
				}
			});
			// Same view as mbtnTransfer; clicking it only runs validate, which shows a
			// confirmation before anything is sent.
			Button btnTransfer = (Button) findViewById(R.id.buttonTransfer);
			btnTransfer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					validate();
				}
			});
			// Initial load; its onPostExecute stops this progress dialog on every path.
			showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(MyBrivevikApplication.getInstance().getStoredMsisdn())), getString(R.string.transfer));
			new GetTransferServicesTask().execute();
		}
	}

	/**
	 * Display the selected msisdn
	 * 
	 * @param fromRefresh
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) {
		// Only a direct number change rebuilds the header and toolbar, picks up the newly linked
		// number and shows progress; a refresh skips this.
		if (!fromRefresh) {
			setUpHeader(getWindow().getDecorView(), getString(R.string.transfer));
			setUpToolbar(getWindow().getDecorView());
			mstrNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();
			showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), mContext.getResources().getString(R.string.transfer));
		}
		// With an overview already cached only the header is redrawn; otherwise
		// GetAccountOverViewTask fetches it and redraws the header when done.
		if (MyBrivevikApplication.getInstance().getAccountOverviewOutDTO() != null) {
			setUpHeader(getWindow().getDecorView(), getString(R.string.transfer));
		} else {
			new GetAccountOverViewTask().execute();
		}
		// Clearing both caches makes GetTransferServicesTask call TransferDAO for the current
		// number rather than reuse the previous number's limits or bundles.
		MyBrivevikApplication.getInstance().setAirtimeTransferServicesOutDTO(null);
		MyBrivevikApplication.getInstance().setBundleTransferServicesOutDTO(null);
		new GetTransferServicesTask().execute();
	}

	/**
	 * Display the min transfer value and max transfer value
	 */
	private void setTextView() {
		// While mTransferServicesOutDTO is still null in airtime mode, nothing changes and the
		// previous label stays.
		if (mblnAirtime) {
			if (mTransferServicesOutDTO != null) {
				String min = mTransferServicesOutDTO.getMinAmount();
				String max = mTransferServicesOutDTO.getMaxAmount();
				// Pads one-decimal amounts to two places: "5.5" has its dot at index 1 == 3-2, so
				// it becomes "5.50". "10" (no dot) and "5.50" (dot at 1, not 2) stay unchanged.
				if (min.indexOf(".") >= 0 && min.indexOf(".") == min.length() - 2) {
					min += "0";
				}
				if (max.indexOf(".") >= 0 && max.indexOf(".") == max.length() - 2) {
					max += "0";
				}
				// The same padded range goes into airtimText and into the amount label.
				airtimText = getString(R.string.select_amount, min, max);
				mtxtAmount.setText(getString(R.string.transfer_airtime_amount, min, max));
			}
		} else {
			mtxtAmount.setText(getString(R.string.transfer_bundle_amount));
		}

	}

	/**
	 * This method allows us to find a number in the contacts book by pulling up
	 * those contacts on the screen for the user to select a number.
	 */
	private void pickContact() {
		// Create an intent to "pick" a contact, as defined by the content
		// provider URI
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
		// Intent.setType clears the data URI set in the constructor, so the picker is chosen by
		// the phone MIME type. It returns a phone-data URI whose NUMBER column can be read.
		pickContactIntent.setType(Phone.CONTENT_TYPE);
		startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
	}

	/**
	 * Assigns the selected number from the contacts book to the recipient field
	 * (medtToNumber) textfield
	 * 
	 * @param requestCode
	 *            The requestCode represents who is calling onActivityResult()
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the contact-pick result is handled; every request is still passed to super first.
		if (requestCode == PICK_CONTACT_REQUEST) {
			// If the request went well (OK) and the request was PICK_CONTACT_REQUEST
			if (resultCode == Activity.RESULT_OK) {
				// Get the URI that points to the selected contact
				Uri contactUri = data.getData();
				// We only need the NUMBER column, because there will be only one row in the result
				String[] projection = { Phone.NUMBER };

				Cursor cursor = null;
				try {
					// Perform the query on the contact to get the NUMBER column
					// We don't need a selection or sort order (there's only one result for the given URI)
					cursor = mContext.getContentResolver().query(contactUri, projection, null, null, null);
					// If the cursor returned is valid, get the phone number
					if (cursor != null && (cursor.getCount() > 0)) {

						// Only the first row is read; an empty or null cursor leaves the recipient
						// field unchanged.
						cursor.moveToFirst();
						// Retrieve the phone number from the NUMBER column
						int column = cursor.getColumnIndex(Phone.NUMBER);
						String number = cursor.getString(column);
						// getFormattedNumber returns null for a number it cannot use; the field is
						// then left as it was and an error is shown.
						final String numberTouse = getFormattedNumber(number);
						if (numberTouse != null) {
							medtToNumber.setText(numberTouse);
						} else {
							showMessageDialog(getResources().getString(R.string.error_msg_valid_number));
						}

					}

				} finally {
					// The cursor is closed on every path, including when reading the row throws.
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}

	}

	/**
	 * Checks if all the necessary fields have been captured That is the amount,
	 * the numbers to transfer from and to The min and max transfer amounts Used
	 * to open a dialog asking if the user want to continue with the transfer
	 * 
	 */
	private void validate() {
		// From is the linked number, not the stored one used in the loading message.
		String from = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		String to = getFormattedNumber(medtToNumber.getText().toString().trim());
		// The recipient must be exactly 10 characters after getFormattedNumber, in both modes;
		// anything else, including null, stops here.
		if (to == null || to.length() != 10) {
			if (mblnAirtime) {
				sendOmnitureError("Transaction", null, getString(R.string.select_number), "Transfer airtime Form", "Transfer airtime (transaction)");
			} else {
				sendOmnitureError("Transaction", null, getString(R.string.select_number), "Transfer data bundles Form", "Transfer data bundles (transaction)");
			}
			showMessageDialog(getString(R.string.select_number));
		} else if (mblnAirtime) {
			// An empty amount shows the same padded min/max prompt as setTextView. Like the rest
			// of this branch, it relies on mTransferServicesOutDTO having been loaded.
			if (medtAmount.getText().toString().trim().length() < 1) {
				String min = mTransferServicesOutDTO.getMinAmount();
				String max = mTransferServicesOutDTO.getMaxAmount();
				if (min.indexOf(".") >= 0 && min.indexOf(".") == min.length() - 2) {
					min += "0";
				}
				if (max.indexOf(".") >= 0 && max.indexOf(".") == max.length() - 2) {
					max += "0";
				}
				String amt = getString(R.string.select_amount, min, max);
				sendOmnitureError("Transaction", null, amt, "Transfer airtime Form", "Transfer airtime (transaction)");
				showMessageDialog(amt);
			} else {
				double amount;
				try {
					// Non-numeric text such as "abc" shows the enter-amount message and returns
					// before any range check.
					amount = Double.parseDouble(medtAmount.getText().toString().trim());
				} catch (NumberFormatException e) {
					showMessageDialog(getString(R.string.enter_amount));
					return;
				}
				String min = mTransferServicesOutDTO.getMinAmount();
				String max = mTransferServicesOutDTO.getMaxAmount();
				if (min.indexOf(".") >= 0 && min.indexOf(".") == min.length() - 2) {
					min += "0";
				}
				if (max.indexOf(".") >= 0 && max.indexOf(".") == max.length() - 2) {
					max += "0";
				}
				String amt = getString(R.string.select_amount, min, max);
				// The sending number must also be exactly 10 characters.
				if ((from.length() < 10) || (from.length() > 10)) {
					sendOmnitureError("Transaction", null, getString(R.string.select_from), "Transfer airtime Form", "Transfer airtime (transaction)");
					showMessageDialog(getString(R.string.select_from));
				} else if ((to.length() < 10) || (to.length() > 10)) {
					sendOmnitureError("Transaction", null, getString(R.string.login_validation_username), "Transfer airtime Form", "Transfer airtime (transaction)");
					showMessageDialog(getString(R.string.login_validation_username));
				} else if ((amount < Double.parseDouble(mTransferServicesOutDTO.getMinAmount())) || (amount > Double.parseDouble(mTransferServicesOutDTO.getMaxAmount()))) {
					sendOmnitureError("Transaction", null, amt, "Transfer airtime Form", "Transfer airtime (transaction)");
					showMessageDialog(amt);
				} else {
					// The amount is truncated to int for display: 12.75 shows "R12.00".
					// TransferAirtimeTask truncates the same way, so 12 is what is sent.
					String mess = "Are you sure you want to transfer R" + (int) amount + ".00 from ";
					mess += MyBrivevikApplication.getInstance().getLinkedMsisdn() + " to " + getFormattedNumber(medtToNumber.getText().toString()) + "?";
					showMessageDialog(mess, getString(R.string.yes), new View.OnClickListener() {
						public void onClick(View v) {
							stopMessageDialog();
							showProgressDialog(getString(R.string.transferring), getString(R.string.transfer_airtime));
							new TransferAirtimeTask().execute();

						}
					}, getString(R.string.no), new View.OnClickListener() {
						public void onClick(View v) {
							stopMessageDialog();
						}
					});
				}
			}
		} else {
			// Bundle mode does no amount check. The bundle is the service at mintOldPage, the
			// index last recorded by selectPage, which must lie within the services array.
			selectedTransferServicesInfoDTO = mTransferServicesOutDTO.getTransferServices()[mintOldPage];
			String mess = "Are you sure you want to transfer " + selectedTransferServicesInfoDTO.getServiceName() + " from ";
			mess += MyBrivevikApplication.getInstance().getLinkedMsisdn() + " to " + getFormattedNumber(medtToNumber.getText().toString()) + "?";
			showMessageDialog(mess, getString(R.string.yes), new View.OnClickListener() {
				public void onClick(View v) {
					stopMessageDialog();
					showProgressDialog(getString(R.string.transferring), getString(R.string.transfer_bundle));
					new TransferBundleTask().execute();
				}
			}, getString(R.string.no), new View.OnClickListener() {
				public void onClick(View v) {
					stopMessageDialog();
				}
			});
		}
	}

	/**
	 * Adapter used to allow us to swap views
	 * 
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
			// so a replaced fragments list shows its new pages.
			return POSITION_NONE;
		}

		public MyPagerAdapter(FragmentManager fragmentManager, List<TransferBundleSizeFragment> fragments) {
			super(fragmentManager);

			// Callers pass the static list itself. getItem and getCount read the static field at
			// call time, so they see any later replacement by getFragments.
			TransferActivity.fragments = fragments;
		}

		@Override
		public TransferBundleSizeFragment getItem(int position) {
			// Returns the stored fragment instance rather than creating a new one.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Get the airtime transfer limits or the list of data bundles that can be
	 * transferred
	 * 
	 */
	private class GetTransferServicesTask extends AsyncTask<String, String, TransferServicesOutDTO> {

		/**
		 * Runs on a background thread and reads mblnAirtime when it runs, so it loads whichever
		 * mode is current at that moment.
		 */
		protected TransferServicesOutDTO doInBackground(String... uri) {
			TransferServicesOutDTO vTransferServicesOutDTO = null;
			try {
				TransferDAO vTransferDAO = new TransferDAO();
				if (mblnAirtime) {
					// A cached result from the application object avoids a network call; clearing
					// the cache (as numberClicked does) forces a fetch.
					if (MyBrivevikApplication.getInstance().getAirtimeTransferServicesOutDTO() == null) {
						vTransferServicesOutDTO = vTransferDAO.getAllowedAirtimeTransfers(mContext);
					} else {
						vTransferServicesOutDTO = MyBrivevikApplication.getInstance().getAirtimeTransferServicesOutDTO();
					}
				} else {
					if (MyBrivevikApplication.getInstance().getBundleTransferServicesOutDTO() == null) {
						vTransferServicesOutDTO = vTransferDAO.getAllowedBundleTransfers(mContext, BUNDLE_TYPE_DATA);
					} else {
						vTransferServicesOutDTO = MyBrivevikApplication.getInstance().getBundleTransferServicesOutDTO();
					}
				}
			} catch (Exception e) {
			}
			return vTransferServicesOutDTO;
		}

		// Show the available bundles to the user and allow them to select a
		// bundle to transfer
		@Override
		protected void onPostExecute(TransferServicesOutDTO pTransferServicesOutDTO) {
			// Results arriving after the activity has started finishing are dropped, so no views
			// or dialogs are touched.
			if (!isFinishing()) {
				final RelativeLayout relEverything = (RelativeLayout) findViewById(R.id.relParent);
				relEverything.setVisibility(View.VISIBLE);
				// Success: stores the result, updates the amount label and, in bundle mode,
				// refreshes and shows the pager before populateData rebuilds the pages.
				if ((pTransferServicesOutDTO != null) && (pTransferServicesOutDTO.isSuccessfull())) {
					mlinMain.setVisibility(View.VISIBLE);
					mTransferServicesOutDTO = pTransferServicesOutDTO;
					setTextView();
					if (!mblnAirtime) {
						try {
							// An IllegalStateException from refreshing the pager is ignored, so
							// the pages are still built by populateData below.
							mContainer.getViewPager().getAdapter().notifyDataSetChanged();
							mContainer.getViewPager().removeAllViews();
							mContainer.getViewPager().invalidate();
							mContainer.postInvalidate();
							mContainer.setVisibility(View.VISIBLE);
							mlinChevrons.setVisibility(View.VISIBLE);
						} catch (IllegalStateException ex) {

						}
					}
					populateData(pTransferServicesOutDTO);
					stopProgressDialog();
				} else if (pTransferServicesOutDTO != null) {
					// There was a message (customised) to be displayed
					stopProgressDialog();
					try {
						sendOmnitureError("Transaction", null, pTransferServicesOutDTO.getMessages().getMessage(), "Transfer data bundles Form", "Transfer data bundles (transaction)");
						showMessageDialog(pTransferServicesOutDTO.getMessages().getMessage(), getString(R.string.ok), new View.OnClickListener() {
							public void onClick(View v) {
								if ((pTransferServicesOutDTO.getMessages().getMessage() != null) && (pTransferServicesOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login)))) {
									Bundle bun = new Bundle();
									bun.putBoolean("Forced", true);
									bun.putString("Name", "transfer");
									final Intent intent = getTheIntent("login_logout");
									intent.putExtras(bun);
									startTheActivity(intent);
									finish();
									stopMessageDialog();
								} else {
									goHome();
									stopMessageDialog();
								}

							}
						});
					} catch (Exception ex) {
					}
				} else {
					// Something unexpected happened
					try {
						sendOmnitureError("Transaction", null, getResources().getString(R.string.err_unknown), "Transfer data bundles Form", "Transfer data bundles (transaction)");
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {
							public void onClick(View v) {
								goHome();
								stopMessageDialog();
							}
						});
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Build the bundle pages and size the pager to the screen.
	 * @param pTransferServicesOutDTO
	 */
	@SuppressLint("NewApi")
	private void populateData(TransferServicesOutDTO pTransferServicesOutDTO) {
		// Looks the container up again because the radio listener may have replaced mContainer.
		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		getFragments(pTransferServicesOutDTO);
		// Page 0 is shown first, so the left chevron is hidden; the right one appears only when
		// there is more than one page.
		imgChevLeft.setVisibility(View.INVISIBLE);
		if (fragments.size() <= 1) {
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevRight.setVisibility(View.INVISIBLE);
		} else {
			imgChevRight.setVisibility(View.VISIBLE);
		}
		Point size = new Point();
		// Display.getSize exists from API 13; older devices use the deprecated width and height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.x = display.getWidth(); // deprecated
			size.y = display.getHeight(); // deprecated
		}
		// Sizes come from the shorter screen side. For 720x1280: newsize 720, mintSize 720*5/10 =
		// 360, mintSizeW 720*32/100 = 230 (integer division).
		int newsize = size.x;
		if (size.x > size.y) {
			newsize = size.y;
		}
		int mintSize = (int) ((newsize * 5) / 10);
		int mintSizeW = (int) ((newsize * 32) / 100);
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i) instanceof TransferBundleSizeFragment) {
				TransferBundleSizeFragment frag = (TransferBundleSizeFragment) fragments.get(i);
				// Each page gets the computed size, and its name and description are read back
				// from the fragment's own arguments.
				frag.setSize(mintSize);
				frag.setBundleSize(frag.getArguments().getString("BunName"));
				frag.setBundleDesc(frag.getArguments().getString("Desc"));
			}
		}
		pager = mContainer.getViewPager();
		mContainer.fromFragment(7);
		// A fresh adapter over the newly built list, so the pager shows the new pages.
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// The pager is mintSizeW wide and mintSize/2 tall, centred: 230x180 for the 720 example.
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(mintSizeW, mintSize / 2);
		layout.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout linChev = (LinearLayout) findViewById(R.id.linChevrons);

		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) linChev.getLayoutParams();
		// Chevron row height is mintSize-100 (260 for 360). Top and bottom margins are
		// -(int)(360/2.8) = -128, which pulls the row over the pager.
		lay.height = mintSize - 100;
		lay.setMargins(10, 0 - (int) (mintSize / 2.8), 10, 0 - (int) (mintSize / 2.8));
		linChev.setLayoutParams(lay);
		pager.setLayoutParams(layout);
		// The offscreen limit equals the page count, so every page stays alive and setGray reaches
		// created fragments on either side.
		pager.setOffscreenPageLimit(fragments.size());
		pager.setClipChildren(false);
		// Clamps the remembered page when the new list is shorter, e.g. page 4 with 3 bundles
		// becomes 0.
		if (myOldPage >= fragments.size()) {
			myOldPage = 0;
		}
		pager.setCurrentItem(myOldPage);
		// Bundle mode: records the selection and greys the neighbours at once. It repeats
		// selectionChanged 100 ms later on the main thread, after setBundleScreen runs.
		if (!mblnAirtime) {
			selectPage(myOldPage);
			selectionChanged(myOldPage, true);
			adapter.notifyDataSetChanged();
			Handler handle1 = new Handler();
			handle1.postDelayed(new Runnable() {

				@Override
				public void run() {
					setBundleScreen(4);
					selectionChanged(myOldPage, true);
				}
			}, 100);
		}
		// The form becomes visible only after a successful load has built the pages.
		scroll1.setVisibility(View.VISIBLE);
		applyVodafoneFont(getWindow().getDecorView());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Remove fragments from previous activities
		try {
			if (getSupportFragmentManager() != null) {
				// Pops the top back-stack entry each time the activity stops, ignoring any
				// exception.
				getSupportFragmentManager().popBackStackImmediate();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Set the fragments.
	 * @param pTransferServicesOutDTO
	 */
	private void getFragments(TransferServicesOutDTO pTransferServicesOutDTO) {
		// A new list rather than clearing the old one; the adapter and static methods pick it up
		// through the static field.
		fragments = new ArrayList<TransferBundleSizeFragment>();
		for (int i = 0; i < pTransferServicesOutDTO.getTransferServices().length; i++) {
			TransferServicesInfoDTO bun = pTransferServicesOutDTO.getTransferServices()[i];
			// Splits the service's toString at its first hyphen. "500MB - Monthly" gives points
			// "500MB" and desc "Monthly", and "1GB - 30-day" gives desc "30day" because every
			// hyphen in the rest is removed. Each toString is expected to contain a hyphen:
			// indexOf returns -1 otherwise and substring throws.
			String whole = bun.toString();
			int pos = whole.indexOf("-");
			String points = whole.substring(0, pos).trim();
			String desc = whole.substring(pos).replace("-", "").trim();
			// The fragment keeps the full text, its page index and the two split parts.
			fragments.add(TransferBundleSizeFragment.newInstance(bun.toString(), i, points, desc));
		}
	}

	public static void selectPage(int position) {
		// Records the index validate will use to choose the bundle.
		mintOldPage = position;
	}

	/**
	 * Changes the colours of the pictures on both sides of the selected page
	 * @param index
	 * @param initial
	 */
	public static void selectionChanged(final int index, boolean initial) {
		// index must be a valid position in fragments. The neighbour updates are guarded, so page
		// 0 or the last page greys only its single neighbour.
		myOldPage = index;
		fragments.get(index).setGray(false);
		if (index > 0) {
			try {
				fragments.get(index - 1).setGray(true);
			} catch (Exception ex) {
			}
		}
		try {
			if (index < fragments.size() - 1) {
				fragments.get(index + 1).setGray(true);
			}
		} catch (Exception ex) {
		}
		// For a user-driven change, 15 ms later the selected index is recorded and the chevrons
		// updated. First page: left hidden. Last page: right hidden. Any other page: both shown.
		// With 3 pages, index 2 hides the right chevron and shows the left. new Handler() binds to
		// the calling thread's Looper, so this must be called from a thread that has one, such as
		// the main thread.
		if (!initial) {
			final Handler handle = new Handler();
			handle.postDelayed(new Runnable() {

				@Override
				public void run() {
					selectPage(index);
					if (index == 0) {
						imgChevLeft.setVisibility(View.INVISIBLE);
						if (fragments.size() > 1) {
							imgChevRight.setVisibility(View.VISIBLE);
						}
					} else if (index >= fragments.size() - 1) {
						imgChevRight.setVisibility(View.INVISIBLE);
						if (fragments.size() > 1) {
							imgChevLeft.setVisibility(View.VISIBLE);
						}
					} else {
						if (fragments.size() > 1) {
							imgChevLeft.setVisibility(View.VISIBLE);
							imgChevRight.setVisibility(View.VISIBLE);
						}
					}
				}
			}, 15);
		}
	}

	public static void hideChevrons() {
		// Only chevrons that are currently visible are hidden. The static image views must already
		// have been assigned in onCreate.
		if (imgChevLeft.getVisibility() == View.VISIBLE) {
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevLeft.refreshDrawableState();
		}
		if (imgChevRight.getVisibility() == View.VISIBLE) {
			imgChevRight.setVisibility(View.INVISIBLE);
			imgChevRight.refreshDrawableState();
		}
	}

	/**
	 * Do a service call to get the account overview and balances of the user
	 * 
	 */
	public class GetAccountOverViewTask extends AsyncTask<String, String, AccountOverviewOutDTO> {

		protected AccountOverviewOutDTO doInBackground(String... uri) {
			AccountOverviewOutDTO vAccountOverviewOutDTO = null;
			try {
				AccountDAO vAccountDAO = new AccountDAO();
				// Fetches the overview, fetches pre-login details once when none are held, then
				// requests balances; only the overview result is returned.
				vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, "false");
				// If pre-login data is not in memory, get it and store it
				if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null) {
					AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext, "false");
					if ((vPreAccountOverviewOutDTO != null) && (vPreAccountOverviewOutDTO.isSuccessfull())) {
						MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
					}
				}
				vAccountDAO.getAccountBalances(mContext, "false");
			} catch (Exception e) {
			}
			return vAccountOverviewOutDTO;
		}

		@Override
		protected void onPostExecute(AccountOverviewOutDTO vAccountOverviewOutDTO) {
			super.onPostExecute(vAccountOverviewOutDTO);
			if (!isFinishing()) {
				// Refreshing stops on every result; the header is redrawn only on success.
				stopRefreshing();
				if ((vAccountOverviewOutDTO != null) && (vAccountOverviewOutDTO.isSuccessfull())) {
					setUpHeader(getWindow().getDecorView(), getString(R.string.transfer));
				}
			}
		}
	}

	/**
	 * Transfer the airtime amount to another number
	 */
	private class TransferAirtimeTask extends AsyncTask<String, String, PerformServiceOperationOutDTO> {

		protected PerformServiceOperationOutDTO doInBackground(String... uri) {
			PerformServiceOperationOutDTO vPerformServiceOperationOutDTO = null;
			try {
				// Parses the field again and truncates: "12.75" is sent as "12". The min and max
				// are passed as the unpadded server strings.
				double amt = Double.parseDouble(medtAmount.getText().toString());
				int amt1 = (int) amt;
				TransferDAO vTransferDAO = new TransferDAO();
				vPerformServiceOperationOutDTO = vTransferDAO.performAirtimeTransfer(mContext, MyBrivevikApplication.getInstance().getLinkedMsisdn(),
						getFormattedNumber(medtToNumber.getText().toString()), amt1 + "", mTransferServicesOutDTO.getMinAmount(), mTransferServicesOutDTO.getMaxAmount());
			} catch (Exception e) {
			}
			return vPerformServiceOperationOutDTO;
		}

		@Override
		protected void onPostExecute(PerformServiceOperationOutDTO pPerformServiceOperationOutDTO) {
			if (!isFinishing()) {
				stopProgressDialog();
				try {
					// Success clears the cached balances and overview and sets the reload flag, so
					// screens that read them fetch fresh data.
					if ((pPerformServiceOperationOutDTO != null) && (pPerformServiceOperationOutDTO.isSuccessfull())) {
						MyBrivevikApplication.getInstance().setReloadAccountOverview(true);
						MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
						MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);
						trackTransfer(mContext, ";BUNAIRTO;;;event17=" + medtAmount.getText().toString(), "Transfer airtime Form", "Transfer airtime (transaction)");
						trackPageEnd(mContext, "Transaction", "Transfer airtime Form", "Transfer airtime (transaction)");

						// The message is built from the fields before they are cleared below, so
						// that order must stay.
						String mess = "Transfer of R" + medtAmount.getText().toString() + ".00 from ";
						mess += MyBrivevikApplication.getInstance().getLinkedMsisdn() + " to " + getFormattedNumber(medtToNumber.getText().toString()) + " has been successful";
						showMessageDialog(mess);
						medtToNumber.setText("");
						medtAmount.setText("");
					} else if (pPerformServiceOperationOutDTO != null) {
						sendOmnitureError("Transaction", null, pPerformServiceOperationOutDTO.getMessages().getMessage(), "Transfer airtime", "Transfer airtime (transaction)");
						showMessageDialog(pPerformServiceOperationOutDTO.getMessages().getMessage(), getString(R.string.ok), new View.OnClickListener() {
							public void onClick(View v) {
								stopMessageDialog();
							}
						});
					} else {
						sendOmnitureError("Transaction", null, getString(R.string.err_unknown), "Transfer airtime", "Transfer airtime (transaction)");
						showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {
							public void onClick(View v) {
								stopMessageDialog();
							}
						});
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Transfer the selected data bundle to another number
	 */
	private class TransferBundleTask extends AsyncTask<String, String, PerformServiceOperationOutDTO> {

		protected PerformServiceOperationOutDTO doInBackground(String... uri) {
			PerformServiceOperationOutDTO vPerformServiceOperationOutDTO = null;
			try {
				TransferDAO vTransferDAO = new TransferDAO();
				// Sends the code and description of the bundle chosen in validate to the recipient
				// as formatted at send time.
				vPerformServiceOperationOutDTO = vTransferDAO.performBundleTransfer(mContext, MyBrivevikApplication.getInstance().getLinkedMsisdn(),
						getFormattedNumber(medtToNumber.getText().toString()), selectedTransferServicesInfoDTO.getServiceCode(), selectedTransferServicesInfoDTO.getServiceDesc());
			} catch (Exception e) {
			}
			return vPerformServiceOperationOutDTO;
		}

		@Override
		protected void onPostExecute(PerformServiceOperationOutDTO pPerformServiceOperationOutDTO) {
			if (!isFinishing()) {
				stopProgressDialog();
				try {
					if ((pPerformServiceOperationOutDTO != null) && (pPerformServiceOperationOutDTO.isSuccessfull())) {
						MyBrivevikApplication.getInstance().setReloadAccountOverview(true);
						MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
						MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);
						trackTransfer(mContext, ";BUNDATAO;;;event17=" + selectedTransferServicesInfoDTO.getServiceDesc(), "Transfer data bundles Form", "Transfer data bundles (transaction)");
						trackPageEnd(mContext, "Transaction", "Transfer data bundles Form", "Transfer data bundles (transaction)");
						// On success the server's own message is shown rather than a composed one,
						// then both fields are cleared.
						showMessageDialog(pPerformServiceOperationOutDTO.getMessages().getMessage());
						medtToNumber.setText("");
						medtAmount.setText("");
					} else if (pPerformServiceOperationOutDTO != null) {
						sendOmnitureError("Transaction", null, pPerformServiceOperationOutDTO.getMessages().getMessage(), "Transfer data bundles Form", "Transfer data bundles (transaction)");
						showMessageDialog(pPerformServiceOperationOutDTO.getMessages().getMessage(), getString(R.string.ok), new View.OnClickListener() {
							public void onClick(View v) {
								stopMessageDialog();
							}
						});
					} else {
						sendOmnitureError("Transaction", null, getString(R.string.err_unknown), "Transfer data bundles Form", "Transfer data bundles (transaction)");
						showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {
							public void onClick(View v) {
								stopMessageDialog();
							}
						});
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the toolbar each time the activity returns to the foreground.
		setUpToolbar(getWindow().getDecorView());
	}
}
