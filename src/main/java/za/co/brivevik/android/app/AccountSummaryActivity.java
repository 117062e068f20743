/*
 * Shows an account summary for the logged-in user or for one of the user's linked numbers. Each
 * fetch is driven by showing the progress dialog: onPrepareDialog starts a
 * GetAccountSummaryThread. That worker may first switch the application's current user to
 * mNumberSelected, then asks AccountSummaryDAO for the summary and posts either the result or the
 * caught exception to GetAccountSummaryHandler. The handler closes the dialog and routes failures
 * to a toast, an alert or the login screen. Otherwise it hides every child of the summary layout
 * and reshows the rows chosen by the subscriber profile string. mNumberSelected is written on the
 * UI thread and read on the worker thread.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.dao.AccountSummaryDAO;
import za.co.brivevik.android.app.dto.account.summary.ContractBean;
import za.co.brivevik.android.app.dto.account.summary.ExtendedAccountSummaryOutDTO;
import za.co.brivevik.android.app.dto.account.summary.PrepaidBean;

public class AccountSummaryActivity extends LoggedInActivity {
	/**
	 * Id of the managed progress dialog. onCreateDialog builds it and onPrepareDialog starts a
	 * fetch each time it is shown, so calling showDialog with this id is how a fetch is requested.
	 */
	private static final int GET_ACC_SUMMARY_PROGRESS_DIALOG = 1;
	/**
	 * The most recently started worker; every show of the dialog replaces it with a new one, and
	 * the reference is only assigned and started here.
	 */
	private GetAccountSummaryThread getAccountSummaryThread;
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and
	 * handleMessage runs on the UI thread, where the views may be changed.
	 */
	private GetAccountSummaryHandler getAccountSummaryHandler = new GetAccountSummaryHandler(this);
	private ProgressDialog progressDialog;
	/**
	 * Number whose summary is fetched. onCreate sets it from the current user and the spinner
	 * listener sets it on selection; the worker thread reads it in run.
	 */
	private String mNumberSelected;
	/**
	 * Spinner index to select. populateMsisdn overwrites it with the current user's index when
	 * that number is in the list; otherwise the stored value, 0 by default, is used.
	 */
	private int mSelectedPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		updatePageNavigation("account summary");
		sendOmniture("Query");

		System.out.println("in onCreate");
		setContentView(R.layout.account_summary_page);
		TextView headerTextView = (TextView) findViewById(R.id.usage_summary_heading);
		// The starting intent must carry extras with a "header" string, which becomes the heading
		// text.
		headerTextView.setText(getIntent().getExtras().getString("header"));

		// Starts with the logged-in user's own number, so the first fetch below needs no user
		// switch.
		mNumberSelected = BrivevikApplication.getInstance().getVspUser().getMsisdn();

		// Fills either the spinner or the single-number text before the listener is attached and
		// before the first fetch.
		populateMsisdn();

		final Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.account_summary_mah_spinner);

		vLinkedMsisdnsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Takes the chosen number from the spinner; comparing it with the current user
				// decides whether a fetch starts.
				mNumberSelected = (String) vLinkedMsisdnsSpinner.getSelectedItem();
				// Choosing the number that is already the current user starts nothing. Any other
				// number shows the progress dialog, and preparing that dialog starts a worker that
				// switches user and then fetches.
				if (!mNumberSelected.equals(BrivevikApplication.getInstance().getVspUser().getMsisdn())) {
					mSelectedPosition = vLinkedMsisdnsSpinner.getSelectedItemPosition();
					showDialog(GET_ACC_SUMMARY_PROGRESS_DIALOG);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// First fetch, for the number set above; the progress dialog stays up until the handler
		// dismisses it.
		showDialog(GET_ACC_SUMMARY_PROGRESS_DIALOG);
	}

	/**
	 * Shows either a spinner of linked numbers or the single current number. With a non-null
	 * linked list, the spinner gets one entry per linked number and is set to the index of the
	 * current user's number. The loop keeps the last match if the number occurs twice, and leaves
	 * mSelectedPosition unchanged if the number is absent. With a null list only the msisdn text
	 * views are shown.
	 */
	private void populateMsisdn() {
		ArrayList<String> vLinkedMsisdnsCollection = BrivevikApplication.getInstance().getLinkedUsers();
		if (vLinkedMsisdnsCollection != null) {
			Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.account_summary_mah_spinner);
			// The array is sized to the list, so an empty list gives a spinner with no entries.
			String vLinkedMsisdns[] = vLinkedMsisdnsCollection.toArray(new String[vLinkedMsisdnsCollection.size()]);
			ArrayAdapter<String> msisdnAdapter = new ArrayAdapter<String>(this, R.layout.brivevik_spinner_item,
					vLinkedMsisdns);
			msisdnAdapter.setDropDownViewResource(R.layout.brivevik_spinner_list_item);
			vLinkedMsisdnsSpinner.setAdapter(msisdnAdapter);

			System.out.println("Setting selected position: " + mSelectedPosition);
			for (int i = 0; i < vLinkedMsisdns.length;  i++) {
				if (vLinkedMsisdns[i].equals(BrivevikApplication.getInstance().getVspUser().getMsisdn())){
					System.out.println("mSelectedPosition in loop: " + i);
					mSelectedPosition = i;
				}
			}
			
			vLinkedMsisdnsSpinner.setSelection(mSelectedPosition);
			
			
			System.out.println("vLinkedMsisdnsSpinner.getSelectedItemPosition(): " + vLinkedMsisdnsSpinner.getSelectedItemPosition());
			System.out.println("vLinkedMsisdnsSpinner.getSelectedItemPosition(): " + vLinkedMsisdnsSpinner.getSelectedItem());
			// The spinner and its label become visible only on this branch; the plain msisdn views
			// stay as the layout declares them.
			vLinkedMsisdnsSpinner.setVisibility(View.VISIBLE);
			findViewById(R.id.account_summary_mah_textview).setVisibility(View.VISIBLE);
		} else {

			// Without linked users the number is shown as plain text, taken from mNumberSelected,
			// which onCreate set to the current user just before this call.
			System.out.println("msisdn in account summary: " + mNumberSelected);
			TextView msisdnValueTextView = (TextView) findViewById(R.id.msisdn_value_textview);
			msisdnValueTextView.setText(mNumberSelected);

			((TextView) findViewById(R.id.msisdn_textview)).setVisibility(View.VISIBLE);
			msisdnValueTextView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Background worker for one fetch. It reads mNumberSelected from the enclosing activity while
	 * run executes, not when it is constructed, so the field's value at that moment decides which
	 * number is switched to and looked up.
	 */
	private class GetAccountSummaryThread extends Thread {
		private Handler handler;
		/**
		 * Passed to the data access call as its context.
		 */
		private Context mContext;

		GetAccountSummaryThread(Handler h, Context pContext) {
			handler = h;
			mContext = pContext;
		}

		/**
		 * Runs off the UI thread, so it touches no views. Every outcome travels to the handler in
		 * message.obj, either the summary object or an exception, and each path that ends normally
		 * sends one message.
		 */
		public void run() {

			// Obtained up front so that each branch below only fills obj and sends.
			Message message = handler.obtainMessage();

			// When the chosen number is not the current user, the application's current user is
			// switched first. A failed switch ends the run without any lookup.
			if (!mNumberSelected.equals(BrivevikApplication.getInstance().getVspUser().getMsisdn())) {
				try {
					BrivevikApplication.getInstance().changeVspUser(mNumberSelected);
				} catch (TimeoutException e) {
					sendOmnitureError("Query", null, e.getMessage());
					// The exception itself is the payload; the handler tells a failure from a
					// result by instanceof checks.
					message.obj = e;
					handler.sendMessage(message);
					return;
				} catch (Exception e) {
					sendOmnitureError("Query", null, e.getMessage());
					Log.e(AccountSummaryActivity.class.getName(), e.getMessage(), e);
					message.obj = e;
					handler.sendMessage(message);
					return;
				}
			}

			// The lookup below is always for mNumberSelected.
			try {
				AccountSummaryDAO accountSummaryDAO = new AccountSummaryDAO();
				System.out.println("Looking up summary for user " + mNumberSelected);
				// Any exception from the lookup is passed on unchanged as the payload, so the
				// handler applies the same type checks as for a failed user switch.
				ExtendedAccountSummaryOutDTO extendedAccountSummaryOutDTO = accountSummaryDAO
						.getExtendedAccountSummary(mContext, mNumberSelected);
				message.obj = extendedAccountSummaryOutDTO;
			} catch (Exception e) {
				sendOmnitureError("Query", null, e.getMessage());
				Log.e(AccountSummaryActivity.class.getName(), e.getMessage(), e);
				message.obj = e;
			}

			// Sent once, after either the result or the exception has been stored.
			handler.sendMessage(message);
		}
	}

	/**
	 * Receives each worker result on the UI thread and renders it. Each populate method here owns
	 * one row, a label view and a value view that are shown or hidden together. Several fall back
	 * from the contract bean to the prepaid bean, and most hide their row when data is missing.
	 */
	private class GetAccountSummaryHandler extends Handler {
		/**
		 * Used to build the toast and alert dialogs.
		 */
		private Context context;

		private GetAccountSummaryHandler(Context context) {
			this.context = context;
		}

		public void handleMessage(Message msg) {

			try {
				// dismissDialog throws when no dialog with this id has been created for the
				// activity. In that case the result is dropped and no view is touched.
				dismissDialog(GET_ACC_SUMMARY_PROGRESS_DIALOG);
			} catch (Exception e) {
				return;
			}

			// The two named exception types are checked before the general Exception case.
			// Timeouts and invalid tokens go to the login screen, any other exception shows a
			// generic alert, and anything else is taken to be the summary.
			if (msg.obj instanceof TimeoutException) {
				sendOmnitureError("Query", null, ((TimeoutException) msg.obj).getMessage());
				Toast.makeText(context, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
				// Clears the stored token and opens the login screen; this activity is not
				// finished here.
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(AccountSummaryActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof InvalidTokenException) {
				// Same route as a timeout, but without a toast.
				sendOmnitureError("Query", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
				Intent intent = new Intent(AccountSummaryActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (msg.obj instanceof Exception) {
				sendOmnitureError("Query", null, ((Exception) msg.obj).getMessage());
				// Any other failure shows a fixed unavailable message rather than the exception
				// text; OK just closes the alert.
				new AlertDialog.Builder(context)
						.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
			} else {
				// Any payload that is not an exception is cast to the summary type.
				final ExtendedAccountSummaryOutDTO extendedAccountSummaryOutDTO = (ExtendedAccountSummaryOutDTO) msg.obj;
				if (extendedAccountSummaryOutDTO.isSuccessfull()) {

					// KK is the hour within AM/PM counting from 0. In an English locale, 14:05
					// formats as "02:05 PM" and 12:30 as "00:30 PM"; the last-updated methods
					// append " today".
					SimpleDateFormat lastUpdatedDateFormat = new SimpleDateFormat("KK:mm a");
					// Day, full month name and year; used for expiry, upgrade, last payment and
					// debit order dates.
					SimpleDateFormat expiryDateFormat = new SimpleDateFormat("dd MMMM yyyy");
					// Stays null if the profile lookup fails. Null matches no profile branch
					// below, so after the reset every child of the summary layout stays hidden.
					String vSubscriberProfile = null;

					try {
						// Fetched here on the UI thread. A failure shows the alert, but rendering
						// still continues with a null profile.
						vSubscriberProfile = BrivevikApplication.getInstance().getSubscriberProfile();
					} catch (ClientProtocolException e) {
						sendOmnitureError("Query", null, e.getMessage());
						new AlertDialog.Builder(context)
								.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
								.setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
					} catch (IOException e) {
						sendOmnitureError("Query", null, e.getMessage());
						new AlertDialog.Builder(context)
								.setMessage(getResources().getString(R.string.error_msg_function_unavailable))
								.setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
					}

					// Every direct child of this layout is hidden first, so rows from an earlier
					// number or profile do not stay on screen. Each populate call below then
					// reshows only its own rows.
					LinearLayout vLayout = (LinearLayout) findViewById(R.id.linearLayout4);

					for (int i = 0; i < vLayout.getChildCount(); i++) {
						View child = vLayout.getChildAt(i);
						child.setVisibility(View.GONE);
					}

					System.out.println("vSubscriberProfile: " + vSubscriberProfile);
					// Profiles are matched by exact, case-sensitive string, and an unlisted value
					// shows nothing. CNVSP shows the contract rows plus last payment and debit
					// order rows, without upgrade or expiry dates.
					if ("CNVSP".equals(vSubscriberProfile)) {
						populateContractLastUpdated(extendedAccountSummaryOutDTO.getContractBean(),
								lastUpdatedDateFormat);
						populateFreeMinutes(extendedAccountSummaryOutDTO.getContractBean());
						populatePackage(extendedAccountSummaryOutDTO.getContractBean());
						populateContractSmsRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateContractMmsRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateContractDataRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateBillSoFar(extendedAccountSummaryOutDTO.getContractBean());
						populateLastPaymentMade(extendedAccountSummaryOutDTO);
						populateLastPaymentDate(extendedAccountSummaryOutDTO, expiryDateFormat);
						populateDebitOrderDate(extendedAccountSummaryOutDTO, expiryDateFormat);
					} else if ("CNMAH".equals(vSubscriberProfile)) {
						populateContractLastUpdated(extendedAccountSummaryOutDTO.getContractBean(),
								lastUpdatedDateFormat);
						populateFreeMinutes(extendedAccountSummaryOutDTO.getContractBean());
						populatePackage(extendedAccountSummaryOutDTO.getContractBean());
						populateNextUpgradeDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateContractExpiryDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateContractSmsRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateContractMmsRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateContractDataRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateBillSoFar(extendedAccountSummaryOutDTO.getContractBean());
					} else if ("HNVSP".equals(vSubscriberProfile)) {
						populateHybridLastUpdated(extendedAccountSummaryOutDTO, lastUpdatedDateFormat);
						populateHybridAirtimeBalance(extendedAccountSummaryOutDTO);
						populateLastPaymentMade(extendedAccountSummaryOutDTO);
						populateLastPaymentDate(extendedAccountSummaryOutDTO, expiryDateFormat);
						populateDebitOrderDate(extendedAccountSummaryOutDTO, expiryDateFormat);
					} else if ("HMAH".equals(vSubscriberProfile)) {
						populateHybridLastUpdated(extendedAccountSummaryOutDTO, lastUpdatedDateFormat);
						populateNextUpgradeDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateContractExpiryDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateHybridSmsRemaining(extendedAccountSummaryOutDTO);
						populateHybridMmsRemaining(extendedAccountSummaryOutDTO);
						populateHybridDataRemaining(extendedAccountSummaryOutDTO);
						populateHybridAirtimeBalance(extendedAccountSummaryOutDTO);
						populateLastPaymentMade(extendedAccountSummaryOutDTO);
						populateLastPaymentDate(extendedAccountSummaryOutDTO, expiryDateFormat);
						populateDebitOrderDate(extendedAccountSummaryOutDTO, expiryDateFormat);
					} else if ("HNMAH".equals(vSubscriberProfile)) {
						populateHybridLastUpdated(extendedAccountSummaryOutDTO, lastUpdatedDateFormat);
						populateNextUpgradeDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateContractExpiryDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateHybridSmsRemaining(extendedAccountSummaryOutDTO);
						populateHybridMmsRemaining(extendedAccountSummaryOutDTO);
						populateHybridDataRemaining(extendedAccountSummaryOutDTO);
						populateHybridAirtimeBalance(extendedAccountSummaryOutDTO);

					} else if ("Prepaid".equals(vSubscriberProfile)) {
						populatePrepaidLastUpdated(extendedAccountSummaryOutDTO.getPrepaidBean(), lastUpdatedDateFormat);
						populateAirtimeBalance(extendedAccountSummaryOutDTO);
						populateTalkingPoints(extendedAccountSummaryOutDTO.getPrepaidBean());
						populatePrepaidDataRemaining(extendedAccountSummaryOutDTO.getPrepaidBean());
					} else if ("Ccorp".equals(vSubscriberProfile)) {
						populateContractLastUpdated(extendedAccountSummaryOutDTO.getContractBean(),
								lastUpdatedDateFormat);
						populateFreeMinutes(extendedAccountSummaryOutDTO.getContractBean());
						populatePackage(extendedAccountSummaryOutDTO.getContractBean());
						populateNextUpgradeDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateContractExpiryDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateContractSmsRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateContractMmsRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateContractDataRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateBillSoFar(extendedAccountSummaryOutDTO.getContractBean());
					} else if ("CMAH".equals(vSubscriberProfile)) {
						populateContractLastUpdated(extendedAccountSummaryOutDTO.getContractBean(),
								lastUpdatedDateFormat);
						populateFreeMinutes(extendedAccountSummaryOutDTO.getContractBean());
						populatePackage(extendedAccountSummaryOutDTO.getContractBean());
						populateNextUpgradeDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateContractExpiryDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateContractSmsRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateContractMmsRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateContractDataRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateBillSoFar(extendedAccountSummaryOutDTO.getContractBean());
						populateLastPaymentMade(extendedAccountSummaryOutDTO);
						populateLastPaymentDate(extendedAccountSummaryOutDTO, expiryDateFormat);
						populateDebitOrderDate(extendedAccountSummaryOutDTO, expiryDateFormat);
					} else if ("Hcorp".equals(vSubscriberProfile)) {
						populateContractLastUpdated(extendedAccountSummaryOutDTO.getContractBean(),
								lastUpdatedDateFormat);
						populateFreeMinutes(extendedAccountSummaryOutDTO.getContractBean());
						populatePackage(extendedAccountSummaryOutDTO.getContractBean());
						populateNextUpgradeDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateContractExpiryDate(extendedAccountSummaryOutDTO.getContractBean(), expiryDateFormat);
						populateContractSmsRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateContractMmsRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateContractDataRemaining(extendedAccountSummaryOutDTO.getContractBean());
						populateHybridAirtimeBalance(extendedAccountSummaryOutDTO);
					}
				} else {
					// An unsuccessful summary shows its user message. The OK button moves the
					// spinner to getMAHMsisdn, and that selection goes through the spinner
					// listener, which fetches again if the number differs from the current user.
					sendOmnitureError("Query", null, extendedAccountSummaryOutDTO.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
							.setMessage(extendedAccountSummaryOutDTO.getUserMessages().getMessage())
							.setNeutralButton(getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											final Spinner vLinkedMsisdnsSpinner = (Spinner) findViewById(R.id.account_summary_mah_spinner);
											// The loop is bounded by the linked user list, which
											// is checked for null on each pass, so with no linked
											// users nothing is selected. The first matching
											// position wins.
											for (int i = 0; BrivevikApplication.getInstance().getLinkedUsers() != null && i < BrivevikApplication.getInstance().getLinkedUsers()
													.size(); i++) {
												if (vLinkedMsisdnsSpinner.getItemAtPosition(i).equals(
														BrivevikApplication.getInstance().getMAHMsisdn())) {
													vLinkedMsisdnsSpinner.setSelection(i);
													break;
												}
											}

										}
									}).show();
				}
			}
		}
		
		/**
		 * The contract bean wins over the prepaid bean. The contract date is a long read as epoch
		 * milliseconds, and 0 hides the row. The prepaid date is a yyyy-MM-dd string, reformatted
		 * with pSimpleDateFormat and hidden when null or empty. With neither bean the row is
		 * hidden.
		 */
		private void populateDebitOrderDate(ExtendedAccountSummaryOutDTO pExtendedAccountSummaryOutDTO, SimpleDateFormat pSimpleDateFormat) {
			TextView lastPaymentDateTextView = (TextView) findViewById(R.id.debit_order_date_value_textview);
			if(pExtendedAccountSummaryOutDTO.getContractBean() != null){
				if(pExtendedAccountSummaryOutDTO.getContractBean().getDebitOrderDate() != 0){
					lastPaymentDateTextView.setText(pSimpleDateFormat.format(new Date(pExtendedAccountSummaryOutDTO.getContractBean().getDebitOrderDate())));
					((TextView) findViewById(R.id.debit_order_date_textview)).setVisibility(View.VISIBLE);
					lastPaymentDateTextView.setVisibility(View.VISIBLE);
				}else{
					lastPaymentDateTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
					((TextView) findViewById(R.id.debit_order_date_textview)).setVisibility(View.GONE);
					lastPaymentDateTextView.setVisibility(View.GONE);
				}
			}else if(pExtendedAccountSummaryOutDTO.getPrepaidBean() != null){
				if(pExtendedAccountSummaryOutDTO.getPrepaidBean().getDebitOrderDate() != null && !pExtendedAccountSummaryOutDTO.getPrepaidBean().getDebitOrderDate().equals("")){
					try{
						lastPaymentDateTextView.setText(pSimpleDateFormat.format(new SimpleDateFormat("yyyy-MM-dd").parse(pExtendedAccountSummaryOutDTO.getPrepaidBean().getDebitOrderDate())));
					}catch(ParseException pe){
						// A string that does not parse is shown as received rather than hiding the
						// row.
						lastPaymentDateTextView.setText(pExtendedAccountSummaryOutDTO.getPrepaidBean().getDebitOrderDate());
					}
					((TextView) findViewById(R.id.debit_order_date_textview)).setVisibility(View.VISIBLE);
					lastPaymentDateTextView.setVisibility(View.VISIBLE);
				}else{
					lastPaymentDateTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
					((TextView) findViewById(R.id.debit_order_date_textview)).setVisibility(View.GONE);
					lastPaymentDateTextView.setVisibility(View.GONE);
				}
			}else{
				lastPaymentDateTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
				((TextView) findViewById(R.id.debit_order_date_textview)).setVisibility(View.GONE);
				lastPaymentDateTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Same contract-then-prepaid order as the debit order date, but both beans carry the date
		 * as a yyyy-MM-dd string. It is reformatted with pSimpleDateFormat, or shown unchanged if
		 * parsing fails. The row is hidden when the string is null or empty or when neither bean
		 * exists.
		 */
		private void populateLastPaymentDate(ExtendedAccountSummaryOutDTO pExtendedAccountSummaryOutDTO,
				SimpleDateFormat pSimpleDateFormat) {
			TextView lastPaymentDateTextView = (TextView) findViewById(R.id.last_payment_date_value_textview);
			// Input pattern for the stored strings; the output pattern comes from the caller.
			SimpleDateFormat vLastPaymentDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			
			if(pExtendedAccountSummaryOutDTO.getContractBean() != null){
				if(pExtendedAccountSummaryOutDTO.getContractBean().getDateLastPaid() != null && !pExtendedAccountSummaryOutDTO.getContractBean().getDateLastPaid().equals("") ){
					try{
						lastPaymentDateTextView.setText(pSimpleDateFormat.format((vLastPaymentDateFormat.parse(pExtendedAccountSummaryOutDTO.getContractBean().getDateLastPaid()))));
					}catch(ParseException pe){
						lastPaymentDateTextView.setText(pExtendedAccountSummaryOutDTO.getContractBean().getDateLastPaid());
					}
					((TextView) findViewById(R.id.last_payment_date_textview)).setVisibility(View.VISIBLE);
					lastPaymentDateTextView.setVisibility(View.VISIBLE);
				}else{
					lastPaymentDateTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
					((TextView) findViewById(R.id.last_payment_date_textview)).setVisibility(View.GONE);
					lastPaymentDateTextView.setVisibility(View.GONE);
				}
			}else if(pExtendedAccountSummaryOutDTO.getPrepaidBean() != null){
				if(pExtendedAccountSummaryOutDTO.getPrepaidBean().getDateLastPaid() != null && !pExtendedAccountSummaryOutDTO.getPrepaidBean().getDateLastPaid().equals("")){
					try{
						lastPaymentDateTextView.setText(pSimpleDateFormat.format((vLastPaymentDateFormat.parse(pExtendedAccountSummaryOutDTO.getPrepaidBean().getDateLastPaid()))));
					}catch(ParseException pe){
						lastPaymentDateTextView.setText(pExtendedAccountSummaryOutDTO.getPrepaidBean().getDateLastPaid());
					}
					((TextView) findViewById(R.id.last_payment_date_textview)).setVisibility(View.VISIBLE);
					lastPaymentDateTextView.setVisibility(View.VISIBLE);
				}else{
					lastPaymentDateTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
					((TextView) findViewById(R.id.last_payment_date_textview)).setVisibility(View.GONE);
					lastPaymentDateTextView.setVisibility(View.GONE);
				}
			}else{
				lastPaymentDateTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
				((TextView) findViewById(R.id.last_payment_date_textview)).setVisibility(View.GONE);
				lastPaymentDateTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows the last amount paid, from the contract bean or, when there is none, from the
		 * prepaid bean, prefixed with "R ": an amount of "150.5" shows as "R 150.5". The row hides
		 * for null, empty or "0.0". The test compares strings, so only that exact text counts as
		 * zero.
		 */
		private void populateLastPaymentMade(ExtendedAccountSummaryOutDTO pExtendedAccountSummaryOutDTO) {
			TextView lastPaymentDateTextView = (TextView) findViewById(R.id.last_payment_made_value_textview);
			if(pExtendedAccountSummaryOutDTO.getContractBean() != null){
				if(pExtendedAccountSummaryOutDTO.getContractBean().getAmountLastPaid() != null && !pExtendedAccountSummaryOutDTO.getContractBean().getAmountLastPaid().equals("") && !pExtendedAccountSummaryOutDTO.getContractBean().getAmountLastPaid().equals("0.0")){
					lastPaymentDateTextView.setText("R " + pExtendedAccountSummaryOutDTO.getContractBean().getAmountLastPaid());
					((TextView) findViewById(R.id.last_payment_made_textview)).setVisibility(View.VISIBLE);
					lastPaymentDateTextView.setVisibility(View.VISIBLE);
				}else{
					lastPaymentDateTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
					((TextView) findViewById(R.id.last_payment_made_textview)).setVisibility(View.GONE);
					lastPaymentDateTextView.setVisibility(View.GONE);
				}
			}else if(pExtendedAccountSummaryOutDTO.getPrepaidBean() != null){
				if(pExtendedAccountSummaryOutDTO.getPrepaidBean().getAmountLastPaid() != null && !pExtendedAccountSummaryOutDTO.getPrepaidBean().getAmountLastPaid().equals("") && !pExtendedAccountSummaryOutDTO.getPrepaidBean().getAmountLastPaid().equals("0.0")){
					lastPaymentDateTextView.setText("R " + pExtendedAccountSummaryOutDTO.getPrepaidBean().getAmountLastPaid());
					((TextView) findViewById(R.id.last_payment_made_textview)).setVisibility(View.VISIBLE);
					lastPaymentDateTextView.setVisibility(View.VISIBLE);
				}else{
					lastPaymentDateTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
					((TextView) findViewById(R.id.last_payment_made_textview)).setVisibility(View.GONE);
					lastPaymentDateTextView.setVisibility(View.GONE);
				}
			}else{
				lastPaymentDateTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
				((TextView) findViewById(R.id.last_payment_made_textview)).setVisibility(View.GONE);
				lastPaymentDateTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows getSMSTotal in the SMS row. A positive count is shown as its number and -1 as the
		 * limitless text. Zero, any other negative value or a null bean hides the row.
		 */
		private void populateContractSmsRemaining(ContractBean pContractBean) {
			TextView smsRemainingValueTextView = (TextView) findViewById(R.id.sms_remaining_value_textview);
			if (pContractBean != null) {
				System.out.println("pContractBean.getSMSTotal(): " + pContractBean.getSMSTotal());
				if (pContractBean.getSMSTotal() > 0) {
					smsRemainingValueTextView.setText(Integer.toString(pContractBean.getSMSTotal()));

					((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.VISIBLE);
					smsRemainingValueTextView.setVisibility(View.VISIBLE);
				} else if (pContractBean.getSMSTotal() == -1) {
					smsRemainingValueTextView.setText(getResources().getString(R.string.limitless));

					((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.VISIBLE);
					smsRemainingValueTextView.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.GONE);
					smsRemainingValueTextView.setVisibility(View.GONE);
				}
			} else {
				((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.GONE);
				smsRemainingValueTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows getMMSSent in the MMS row when it is positive; zero, negative or a null bean hides
		 * the row. Unlike the SMS row, there is no -1 case.
		 */
		private void populateContractMmsRemaining(ContractBean pContractBean) {

			TextView smsRemainingValueTextView = (TextView) findViewById(R.id.mms_remaining_value_textview);
			if (pContractBean != null) {
				System.out.println("pContractBean.getMMSSent(): " + pContractBean.getMMSSent());
				if (pContractBean.getMMSSent() > 0) {
					smsRemainingValueTextView.setText(Integer.toString(pContractBean.getMMSSent()));

					((TextView) findViewById(R.id.mms_remaining_textview)).setVisibility(View.VISIBLE);
					smsRemainingValueTextView.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.mms_remaining_textview)).setVisibility(View.GONE);
					smsRemainingValueTextView.setVisibility(View.GONE);
				}
			} else {
				((TextView) findViewById(R.id.mms_remaining_textview)).setVisibility(View.GONE);
				smsRemainingValueTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Hybrid version of the SMS row: it reads getSMSTotal from the contract bean when present,
		 * else from the prepaid bean. The rules are the same: a positive value shows the count, -1
		 * the limitless text, anything else hides the row.
		 */
		private void populateHybridSmsRemaining(ExtendedAccountSummaryOutDTO pExtendedAccountSummaryOutDTO) {
			TextView smsRemainingValueTextView = (TextView) findViewById(R.id.sms_remaining_value_textview);
			if (pExtendedAccountSummaryOutDTO.getContractBean() != null) {
				if (pExtendedAccountSummaryOutDTO.getContractBean().getSMSTotal() > 0) {
					smsRemainingValueTextView.setText(Integer.toString(pExtendedAccountSummaryOutDTO.getContractBean()
							.getSMSTotal()));
					((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.VISIBLE);
					smsRemainingValueTextView.setVisibility(View.VISIBLE);
				} else if (pExtendedAccountSummaryOutDTO.getContractBean().getSMSTotal() == -1) {
					smsRemainingValueTextView.setText(getResources().getString(R.string.limitless));

					((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.VISIBLE);
					smsRemainingValueTextView.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.GONE);
					smsRemainingValueTextView.setVisibility(View.GONE);
				}
			} else if (pExtendedAccountSummaryOutDTO.getPrepaidBean() != null) {
				if (pExtendedAccountSummaryOutDTO.getPrepaidBean().getSMSTotal() > 0) {
					smsRemainingValueTextView.setText(Integer.toString(pExtendedAccountSummaryOutDTO.getPrepaidBean()
							.getSMSTotal()));
					((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.VISIBLE);
					smsRemainingValueTextView.setVisibility(View.VISIBLE);
				} else if (pExtendedAccountSummaryOutDTO.getPrepaidBean().getSMSTotal() == -1) {
					smsRemainingValueTextView.setText(getResources().getString(R.string.limitless));

					((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.VISIBLE);
					smsRemainingValueTextView.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.GONE);
					smsRemainingValueTextView.setVisibility(View.GONE);
				}
			} else {

				((TextView) findViewById(R.id.sms_remaining_textview)).setVisibility(View.GONE);
				smsRemainingValueTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Hybrid MMS row: the contract bean supplies getMMSSent and the prepaid bean
		 * getMMSRemaining. Only positive values are shown; with neither bean the row is hidden.
		 */
		private void populateHybridMmsRemaining(ExtendedAccountSummaryOutDTO pExtendedAccountSummaryOutDTO) {
			TextView smsRemainingValueTextView = (TextView) findViewById(R.id.mms_remaining_value_textview);
			if (pExtendedAccountSummaryOutDTO.getContractBean() != null) {
				if (pExtendedAccountSummaryOutDTO.getContractBean().getMMSSent() > 0) {
					smsRemainingValueTextView.setText(Integer.toString(pExtendedAccountSummaryOutDTO.getContractBean()
							.getMMSSent()));
					((TextView) findViewById(R.id.mms_remaining_textview)).setVisibility(View.VISIBLE);
					smsRemainingValueTextView.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.mms_remaining_textview)).setVisibility(View.GONE);
					smsRemainingValueTextView.setVisibility(View.GONE);
				}
			} else if (pExtendedAccountSummaryOutDTO.getPrepaidBean() != null) {
				if (pExtendedAccountSummaryOutDTO.getPrepaidBean().getMMSRemaining() > 0) {
					smsRemainingValueTextView.setText(Integer.toString(pExtendedAccountSummaryOutDTO.getPrepaidBean()
							.getMMSRemaining()));
					((TextView) findViewById(R.id.mms_remaining_textview)).setVisibility(View.VISIBLE);
					smsRemainingValueTextView.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.mms_remaining_textview)).setVisibility(View.GONE);
					smsRemainingValueTextView.setVisibility(View.GONE);
				}
			} else {
				((TextView) findViewById(R.id.mms_remaining_textview)).setVisibility(View.GONE);
				smsRemainingValueTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows the package description when it is non-empty; a null bean or a null or empty
		 * description hides the row.
		 */
		private void populatePackage(ContractBean pContractBean) {
			TextView packageValueTextView = (TextView) findViewById(R.id.package_value_textview);
			if (pContractBean != null && pContractBean.getPackageDescr() != null
					&& pContractBean.getPackageDescr().length() > 0) {
				packageValueTextView.setText(pContractBean.getPackageDescr());
				((TextView) findViewById(R.id.package_textview)).setVisibility(View.VISIBLE);
				packageValueTextView.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.package_textview)).setVisibility(View.GONE);
				packageValueTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Free minutes arrive as a string and are shown unchanged when non-empty; otherwise the
		 * row is hidden.
		 */
		private void populateFreeMinutes(ContractBean pContractBean) {
			TextView freeMinRemainValueTextView = (TextView) findViewById(R.id.free_min_remain_value_textview);

			if (pContractBean != null && pContractBean.getFreeMinutes() != null
					&& pContractBean.getFreeMinutes().length() > 0) {
				freeMinRemainValueTextView.setText(pContractBean.getFreeMinutes());

				((TextView) findViewById(R.id.free_min_remain_textview)).setVisibility(View.VISIBLE);
				freeMinRemainValueTextView.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.free_min_remain_textview)).setVisibility(View.GONE);
				freeMinRemainValueTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Unlike most rows, this one is never hidden: with no bean or no current date it shows the
		 * unavailable text instead. The time uses the caller's hour pattern and is suffixed with "
		 * today".
		 */
		private void populateContractLastUpdated(ContractBean pContractBean, SimpleDateFormat lastUpdatedDateFormat) {
			TextView lastUpdatedValueTextView = (TextView) findViewById(R.id.last_updated_value_textview);
			if (pContractBean != null && pContractBean.getCurrentDate() != null) {
				lastUpdatedValueTextView.setText(lastUpdatedDateFormat.format(pContractBean.getCurrentDate())
						+ " today");
				((TextView) findViewById(R.id.last_updated_textview)).setVisibility(View.VISIBLE);
				lastUpdatedValueTextView.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.last_updated_textview)).setVisibility(View.VISIBLE);
				lastUpdatedValueTextView.setVisibility(View.VISIBLE);
				lastUpdatedValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
			}
		}

		/**
		 * Takes the current date from the contract bean if it exists, else from the prepaid bean,
		 * and shows the unavailable text when that bean has no date. With neither bean nothing
		 * changes, so the row keeps the hidden state set by the handler's reset.
		 */
		private void populateHybridLastUpdated(ExtendedAccountSummaryOutDTO extendedAccountSummaryOutDTO,
				SimpleDateFormat lastUpdatedDateFormat) {
			TextView lastUpdatedValueTextView = (TextView) findViewById(R.id.last_updated_value_textview);
			if (extendedAccountSummaryOutDTO.getContractBean() != null) {
				if (extendedAccountSummaryOutDTO.getContractBean().getCurrentDate() != null) {
					lastUpdatedValueTextView.setText(lastUpdatedDateFormat.format(extendedAccountSummaryOutDTO.getContractBean()
							.getCurrentDate()) + " today");
					((TextView) findViewById(R.id.last_updated_textview)).setVisibility(View.VISIBLE);
					lastUpdatedValueTextView.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.last_updated_textview)).setVisibility(View.VISIBLE);
					lastUpdatedValueTextView.setVisibility(View.VISIBLE);
					lastUpdatedValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
				}
			} else if (extendedAccountSummaryOutDTO.getPrepaidBean() != null) {
				if (extendedAccountSummaryOutDTO.getPrepaidBean().getCurrentDate() != null) {
					lastUpdatedValueTextView.setText(lastUpdatedDateFormat.format(extendedAccountSummaryOutDTO.getPrepaidBean()
							.getCurrentDate()) + " today");
					((TextView) findViewById(R.id.last_updated_textview)).setVisibility(View.VISIBLE);
					lastUpdatedValueTextView.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.last_updated_textview)).setVisibility(View.VISIBLE);
					lastUpdatedValueTextView.setVisibility(View.VISIBLE);
					lastUpdatedValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
				}
			}
		}

		/**
		 * Joins the data total's byte value and unit with a space, so a value of 500 with unit
		 * "MB" shows as "500 MB". A missing bean or total hides the row.
		 */
		private void populateContractDataRemaining(ContractBean pContractBean) {
			TextView dataRemainingValueTextView = (TextView) findViewById(R.id.data_remaining_value_textview);
			if (pContractBean != null && pContractBean.getDataTotal() != null) {
				dataRemainingValueTextView.setText(pContractBean.getDataTotal().getByte() + " "
						+ pContractBean.getDataTotal().getUnit());

				((TextView) findViewById(R.id.data_remaining_textview)).setVisibility(View.VISIBLE);
				dataRemainingValueTextView.setVisibility(View.VISIBLE);
			} else {

				((TextView) findViewById(R.id.data_remaining_textview)).setVisibility(View.GONE);
				dataRemainingValueTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Tries the contract bean's data total first, then the prepaid bean's data remaining, each
		 * rendered as value, space, unit. A contract bean with no total falls through to the
		 * prepaid bean; if neither yields data the row is hidden.
		 */
		private void populateHybridDataRemaining(ExtendedAccountSummaryOutDTO pExtendedAccountSummaryOutDTO) {
			TextView dataRemainingValueTextView = (TextView) findViewById(R.id.data_remaining_value_textview);
			if (pExtendedAccountSummaryOutDTO.getContractBean() != null
					&& pExtendedAccountSummaryOutDTO.getContractBean().getDataTotal() != null) {
				dataRemainingValueTextView.setText(pExtendedAccountSummaryOutDTO.getContractBean().getDataTotal()
						.getByte()
						+ " "
						+ pExtendedAccountSummaryOutDTO.getContractBean().getDataTotal().getUnit());

				((TextView) findViewById(R.id.data_remaining_textview)).setVisibility(View.VISIBLE);
				dataRemainingValueTextView.setVisibility(View.VISIBLE);
			} else if (pExtendedAccountSummaryOutDTO.getPrepaidBean() != null
					&& pExtendedAccountSummaryOutDTO.getPrepaidBean().getDataRemaining() != null) {
				dataRemainingValueTextView.setText(pExtendedAccountSummaryOutDTO.getPrepaidBean().getDataRemaining()
						.getByte()
						+ " "
						+ pExtendedAccountSummaryOutDTO.getPrepaidBean().getDataRemaining().getUnit());

				((TextView) findViewById(R.id.data_remaining_textview)).setVisibility(View.VISIBLE);
				dataRemainingValueTextView.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.data_remaining_textview)).setVisibility(View.GONE);
				dataRemainingValueTextView.setVisibility(View.GONE);
			}

		}

		/**
		 * Builds the amount from its whole and fractional parts joined as they are, so whole 12
		 * with fraction 50 gives "R 12.50" and with fraction 5 gives "R 12.5". A -1 whole part or
		 * a null bean only sets the unavailable text and leaves visibility unchanged, so after the
		 * handler's reset the row stays hidden. When the amount is shown, the balance note appears
		 * too.
		 */
		private void populateBillSoFar(ContractBean pContractBean) {
			TextView accBalanceValueTextView = (TextView) findViewById(R.id.account_balance_value_textview);
			if (pContractBean != null) {
				if (pContractBean.getIntBalance() == -1) {
					accBalanceValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
				}
				else
				{
					accBalanceValueTextView.setText("R " + pContractBean.getIntBalance() + "."
							+ pContractBean.getFrBalance());
	
					((TextView) findViewById(R.id.account_balance_textview)).setVisibility(View.VISIBLE);
					accBalanceValueTextView.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.airtime_balance_note_field)).setVisibility(View.VISIBLE);
				}
				

			} else {
				accBalanceValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
			}
		}

		/**
		 * The row is shown only when the bean has a non-null getRicaStatus. It then shows the
		 * formatted expiry date, or the literal "Not available" when the date is null. Otherwise
		 * only the text changes and the row keeps its current visibility.
		 */
		private void populateContractExpiryDate(ContractBean pContractBean, SimpleDateFormat pExpiryDateFormat) {
			TextView contractExpiryDateValueTextView = (TextView) findViewById(R.id.contract_expiry_date_value_textview);
			if (pContractBean != null && pContractBean.getRicaStatus() != null) {
				if (pContractBean.getExpiryDate() != null) {
					contractExpiryDateValueTextView.setText(pExpiryDateFormat.format(pContractBean.getExpiryDate()));
				} else {
					contractExpiryDateValueTextView.setText("Not available");
				}
				((TextView) findViewById(R.id.account_summary_contract_expiry_date)).setVisibility(View.VISIBLE);
				contractExpiryDateValueTextView.setVisibility(View.VISIBLE);
			} else {
				contractExpiryDateValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
			}
		}

		/**
		 * Prefers the prepaid bean and falls back to the contract bean, the reverse of
		 * populateHybridAirtimeBalance. A -1 whole part shows the unavailable text; otherwise the
		 * amount is "R " + whole + "." + fraction. The row and the balance note are shown whenever
		 * either bean exists; with neither bean nothing changes.
		 */
		private void populateAirtimeBalance(ExtendedAccountSummaryOutDTO pExtendedAccountSummaryOutDTO) {
			TextView airtimeBalanceValueTextView = (TextView) findViewById(R.id.airtime_balance_value_textview);
			TextView airtimeBalanceNote = (TextView) findViewById(R.id.airtime_balance_note_field);
			if (pExtendedAccountSummaryOutDTO.getPrepaidBean() != null) {
				if (pExtendedAccountSummaryOutDTO.getPrepaidBean().getIntBalance() != -1) {
					airtimeBalanceValueTextView.setText("R "
							+ pExtendedAccountSummaryOutDTO.getPrepaidBean().getIntBalance() + "."
							+ pExtendedAccountSummaryOutDTO.getPrepaidBean().getFrBalance());

					((TextView) findViewById(R.id.airtime_balance_textview)).setVisibility(View.VISIBLE);
					airtimeBalanceValueTextView.setVisibility(View.VISIBLE);
				} else {
					airtimeBalanceValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));

					((TextView) findViewById(R.id.airtime_balance_textview)).setVisibility(View.VISIBLE);
					airtimeBalanceValueTextView.setVisibility(View.VISIBLE);
				}
				airtimeBalanceNote.setVisibility(View.VISIBLE);
			}

			else if (pExtendedAccountSummaryOutDTO.getContractBean() != null) {
				if (pExtendedAccountSummaryOutDTO.getContractBean().getIntBalance() != -1) {
					airtimeBalanceValueTextView.setText("R "
							+ pExtendedAccountSummaryOutDTO.getContractBean().getIntBalance() + "."
							+ pExtendedAccountSummaryOutDTO.getContractBean().getFrBalance());

					((TextView) findViewById(R.id.airtime_balance_textview)).setVisibility(View.VISIBLE);
					airtimeBalanceValueTextView.setVisibility(View.VISIBLE);
				} else {
					airtimeBalanceValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));

					((TextView) findViewById(R.id.airtime_balance_textview)).setVisibility(View.VISIBLE);
					airtimeBalanceValueTextView.setVisibility(View.VISIBLE);
				}
				airtimeBalanceNote.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * Always shows the row: the formatted upgrade date, or the unavailable text when the bean
		 * or the date is missing.
		 */
		private void populateNextUpgradeDate(ContractBean pContractBean, SimpleDateFormat pExpiryDateFormat) {
			TextView nextUpgradeValueTextView = (TextView) findViewById(R.id.next_upgrade_value_textview);
			if (pContractBean != null && pContractBean.getNextUpgradeDate() != null) {
				nextUpgradeValueTextView.setText(pExpiryDateFormat.format(pContractBean.getNextUpgradeDate()));
				((TextView) findViewById(R.id.next_upgrade_textview)).setVisibility(View.VISIBLE);
				nextUpgradeValueTextView.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.next_upgrade_textview)).setVisibility(View.VISIBLE);
				nextUpgradeValueTextView.setVisibility(View.VISIBLE);
				nextUpgradeValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
			}
		}

		/**
		 * Prepaid counterpart of the contract last-updated row; it also stays visible and falls
		 * back to the unavailable text.
		 */
		private void populatePrepaidLastUpdated(PrepaidBean pPrepaidBean, SimpleDateFormat pLastUpdatedDateFormat) {
			TextView lastUpdatedValueTextView = (TextView) findViewById(R.id.last_updated_value_textview);
			if (pPrepaidBean != null && pPrepaidBean.getCurrentDate() != null) {
				lastUpdatedValueTextView
						.setText(pLastUpdatedDateFormat.format(pPrepaidBean.getCurrentDate()) + " today");
				((TextView) findViewById(R.id.last_updated_textview)).setVisibility(View.VISIBLE);
				lastUpdatedValueTextView.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.last_updated_textview)).setVisibility(View.VISIBLE);
				lastUpdatedValueTextView.setVisibility(View.VISIBLE);
				lastUpdatedValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
			}
		}

		/**
		 * Talking points are shown as given. A missing bean or value keeps the row visible with
		 * the unavailable text.
		 */
		private void populateTalkingPoints(PrepaidBean pPrepaidBean) {
			TextView talkingPointsValueTextView = (TextView) findViewById(R.id.talking_points_value_textview);
			if (pPrepaidBean != null && pPrepaidBean.getTalkingPoints() != null) {
				talkingPointsValueTextView.setText(pPrepaidBean.getTalkingPoints());
				((TextView) findViewById(R.id.talking_points_textview)).setVisibility(View.VISIBLE);
				talkingPointsValueTextView.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.talking_points_textview)).setVisibility(View.VISIBLE);
				talkingPointsValueTextView.setVisibility(View.VISIBLE);
				talkingPointsValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));
			}
		}

		/**
		 * Same value-space-unit rendering as the contract data row, but taken from
		 * getDataRemaining; missing data hides the row.
		 */
		private void populatePrepaidDataRemaining(PrepaidBean pPrepaidBean) {
			TextView dateRemainingValueTextView = (TextView) findViewById(R.id.data_remaining_value_textview);
			if (pPrepaidBean != null && pPrepaidBean.getDataRemaining() != null) {
				dateRemainingValueTextView.setText(pPrepaidBean.getDataRemaining().getByte() + " "
						+ pPrepaidBean.getDataRemaining().getUnit());

				((TextView) findViewById(R.id.data_remaining_textview)).setVisibility(View.VISIBLE);
				dateRemainingValueTextView.setVisibility(View.VISIBLE);
			} else {

				((TextView) findViewById(R.id.data_remaining_textview)).setVisibility(View.GONE);
				dateRemainingValueTextView.setVisibility(View.GONE);
			}
		}

		/**
		 * Checks the contract bean first, then the prepaid bean. Unlike populateAirtimeBalance,
		 * the note is shown before any check and the row is always made visible. It shows the
		 * unavailable text when neither bean exists or the whole part is -1.
		 */
		private void populateHybridAirtimeBalance(ExtendedAccountSummaryOutDTO extendedAccountSummaryOutDTO) {
			TextView airtimeBalanceValueTextView = (TextView) findViewById(R.id.airtime_balance_value_textview);
			TextView airtimeBalanceNote = (TextView) findViewById(R.id.airtime_balance_note_field);
			airtimeBalanceNote.setVisibility(View.VISIBLE);

			if (extendedAccountSummaryOutDTO.getContractBean() != null) {
				// A balance of -1 means the balance is unavailable
				if (extendedAccountSummaryOutDTO.getContractBean().getIntBalance() != -1) {

					airtimeBalanceValueTextView.setText("R "
							+ extendedAccountSummaryOutDTO.getContractBean().getIntBalance() + "."
							+ extendedAccountSummaryOutDTO.getContractBean().getFrBalance());
					((TextView) findViewById(R.id.airtime_balance_textview)).setVisibility(View.VISIBLE);
					airtimeBalanceValueTextView.setVisibility(View.VISIBLE);
				} else {
					airtimeBalanceValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));

					((TextView) findViewById(R.id.airtime_balance_textview)).setVisibility(View.VISIBLE);
					airtimeBalanceValueTextView.setVisibility(View.VISIBLE);
				}
			} else if (extendedAccountSummaryOutDTO.getPrepaidBean() != null) {
				if (extendedAccountSummaryOutDTO.getPrepaidBean().getIntBalance() != -1) {
					airtimeBalanceValueTextView.setText("R "
							+ extendedAccountSummaryOutDTO.getPrepaidBean().getIntBalance() + "."
							+ extendedAccountSummaryOutDTO.getPrepaidBean().getFrBalance());

					((TextView) findViewById(R.id.airtime_balance_textview)).setVisibility(View.VISIBLE);
					airtimeBalanceValueTextView.setVisibility(View.VISIBLE);
				} else {
					airtimeBalanceValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));

					((TextView) findViewById(R.id.airtime_balance_textview)).setVisibility(View.VISIBLE);
					airtimeBalanceValueTextView.setVisibility(View.VISIBLE);
				}
			}

			else {
				airtimeBalanceValueTextView.setText(getResources().getString(R.string.progress_msg_unavailable));

				((TextView) findViewById(R.id.airtime_balance_textview)).setVisibility(View.VISIBLE);
				airtimeBalanceValueTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The activity's managed-dialog mechanism calls this only the first time an id is shown, and
	 * later showDialog calls reuse the same dialog, so no fetch starts here. An unknown id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case GET_ACC_SUMMARY_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			// Touches outside the dialog do not close it, so the loading message stays until the
			// handler dismisses it.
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
		case GET_ACC_SUMMARY_PROGRESS_DIALOG:
			// Each time the progress dialog is shown, the summary is fetched again
			getAccountSummaryThread = new GetAccountSummaryThread(getAccountSummaryHandler, this);
			getAccountSummaryThread.start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes this screen and opens HomeActivity explicitly, instead of returning to whatever
		// started this activity.
		finish();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}
}
