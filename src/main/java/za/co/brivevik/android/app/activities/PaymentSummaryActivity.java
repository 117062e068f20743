/*
 * Shows the final step of a bundle or airtime purchase. It reads the payment method and an airtime
 * flag from the launching intent, builds five step rows that jump back to earlier purchase
 * screens, and shows a summary either already held by the application object or fetched by
 * GetPaymentSummary. populateData turns the summary's key/value pairs into rows, wires card
 * selection and the terms link. Buy runs proceed, which checks card fields for card payments and
 * starts ActivateServiceTask; its result picks a success dialog, a server error dialog or a
 * generic error. mPay, mFromAirtime, mPaymentSummaryOutDTO and the card fields are shared by the
 * UI callbacks and both background tasks.
 */
package za.co.brivevik.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.BundlesDAO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.bundles.CreditCardBean;
import za.co.brivevik.android.app.dto.bundles.PaymentSummaryOutDTO;

public class PaymentSummaryActivity extends BrivevikActivity {

	/**
	 * Payment method codes stored in mPay. Each code maps to the same string in two places: the
	 * fifth row's icon key and the order type sent by GetPaymentSummary (CREDIT_CARD,
	 * ADD_TO_ACCOUNT, DEDUCT_AIRTIME).
	 */
	public static int ADD_TO_BILL = 0;
	public static int CREDIT_CARD = 1;
	public static int DEDUCT_AIRTIME = 2;

	/**
	 * Stays ADD_TO_BILL when the intent carries no "pay" extra and the airtime flag is not set.
	 */
	int mPay = ADD_TO_BILL;
	EditText mCCVV;
	LinearLayout mlinSummary;
	PaymentSummaryOutDTO mPaymentSummaryOutDTO;
	Button mExpiryCCButton;
	Button mChooseCCButton;
	Button mBuyButton;
	/**
	 * Card details copied from the form by proceed just before the purchase starts; for non-card
	 * payments they keep their current values, null unless set earlier, and are passed to
	 * purchaseBundles as they are.
	 */
	private String mCCNumber = null;
	private String mCCExpiryDate = null;
	private String mCCCVV = null;
	/**
	 * When true, the amount comes from getAirtimeAmount instead of the bundle bean, rows four and
	 * five are hidden, and bundle type options are not read for the third row or the summary
	 * request.
	 */
	boolean mFromAirtime = false;
	/**
	 * Used only by ActivateServiceTask to label the purchase for tracking: a key ending in "O" is
	 * logged as once-off, anything else as recurring. For example, prepaid and hybrid users get
	 * "CREDIT_CARD", which ends in "D", so their purchases are always logged as recurring.
	 */
	private String mBundlesSubTypesKey;

	private String PAGE_NAME = "MyBrivevikPaymentSummary";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// Progress bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Hides the default system Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.payment_summary);

		trackPageFullyCompleted(mContext, "Payment summary", "Transaction", null, "Payment summary (transaction)");

		// "CC" selects card and "BILL" selects add to bill; any other value falls through to
		// deduct airtime.
		if (getIntent() != null && getIntent().hasExtra("pay")) {
			String vPay = getIntent().getStringExtra("pay");
			if (vPay.equals("CC")) {
				mPay = CREDIT_CARD;
			} else if (vPay.equals("BILL")) {
				mPay = ADD_TO_BILL;
			} else {
				mPay = DEDUCT_AIRTIME;
			}
		}
		if (getIntent() != null && getIntent().hasExtra("airtime")) {
			mFromAirtime = getIntent().getBooleanExtra("airtime", false);
		}
		// The airtime flag overrides the "pay" extra, so airtime purchases always go through the
		// card checks in proceed.
		if (mFromAirtime) {
			mPay = CREDIT_CARD;

		}
		setUpHeader(getWindow().getDecorView(), getString(R.string.buy_bundle), false, true);
		setUpToolbar(getWindow().getDecorView());
		setBundleScreen(10);

		// A cached summary is reused only if it reports success; otherwise a fresh one is fetched
		// further down.
		mPaymentSummaryOutDTO = MyBrivevikApplication.getInstance().getPaymentSummaryOutDTO();
		mlinSummary = (LinearLayout) findViewById(R.id.payment_summary_container);
		mChooseCCButton = (Button) findViewById(R.id.payment_summary_choose_cc);
		mExpiryCCButton = (Button) findViewById(R.id.payment_summary_choose_expiry);
		mCCVV = (EditText) findViewById(R.id.payment_summary_credit_card_cvv);

		// Prepaid and hybrid profiles get a fixed key regardless of the bundle type the user
		// chose.
		if ((isPrepaid(MyBrivevikApplication.getInstance().getSubscriberProfile()) || isHybrid(MyBrivevikApplication
				.getInstance().getSubscriberProfile()))) {
			mBundlesSubTypesKey = "CREDIT_CARD"; // prepaid customers are enforced to use credit card payment method
		} else {
			mBundlesSubTypesKey = MyBrivevikApplication.getInstance().getBundleTypeOptions().getKey();
		}

		mExpiryCCButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showExpiryDateWheelSpinner(mContext, mExpiryCCButton);
			}
		});

		mBuyButton = (Button) findViewById(R.id.buttonBuy);
		mBuyButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				proceed();

			}
		});

		// Build the header lines
		mlinSummary.removeAllViews();

		// First line
		final LinearLayout linButton1 = (LinearLayout) findViewById(R.id.linButton1);
		// Youth users see a different icon on the first step row; nothing else about the row
		// changes.
		if (MyBrivevikApplication.getInstance().isYouth()) {
			ImageView vImageView = (ImageView) linButton1.findViewById(R.id.imageView1);
			vImageView.setImageResource(R.drawable.youth_icon_black_education);
		}
		// Each step row starts its target screen and finishes this one, so the summary is rebuilt
		// from scratch when the user returns.
		linButton1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = getTheIntent("buy_bundles");
				startTheActivity(intent);
				finish();
			}
		});
		// Tints the row while the finger is down or moving and clears it on any other action;
		// returning false lets the click listener still receive the tap.
		linButton1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					linButton1.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
				} else {
					linButton1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return false;
			}
		});

		// 2nd line
		final LinearLayout linButton2 = (LinearLayout) findViewById(R.id.linButton2);
		ImageView img = (ImageView) linButton2.findViewById(R.id.imageView2a);
		// Without bundle options the rows cannot be built, so the user is sent home and the rest
		// of setup, including showing the scroll view, is skipped.
		if (MyBrivevikApplication.getInstance().getBundleOptions() == null) {
			goHome();
		} else {

			int image = getBundleOptionsImage(MyBrivevikApplication.getInstance().getBundleOptions().getKey());
			img.setImageResource(image);
			linButton2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = getTheIntent("buy_bundles_2");
					startTheActivity(intent);
					finish();
				}
			});
			linButton2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						linButton2.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
					} else {
						linButton2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					return false;
				}
			});

			// 3rd line
			final LinearLayout linButton3 = (LinearLayout) findViewById(R.id.linButton3);
			ImageView img1 = (ImageView) linButton3.findViewById(R.id.imageView3a);
			// In the airtime flow null is passed, so getBundleTypeOptions is never read there.
			image = getBundleTypeOptionsImage(mFromAirtime ? null : MyBrivevikApplication.getInstance().getBundleTypeOptions().getValue());
			img1.setImageResource(image);
			linButton3.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Bundle vBundle = new Bundle();
					vBundle.putBoolean("back", true);
					if (mFromAirtime) {
						Intent intent = getTheIntent("buy_bundles_air");
						startTheActivity(intent);
						finish();
					} else {
						Intent intent = getTheIntent("buy_bundles_3");
						startTheActivity(intent);
						finish();
					}
				}
			});
			linButton3.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						linButton3.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
					} else {
						linButton3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					return false;
				}
			});

			// 4th line
			final LinearLayout linButton4 = (LinearLayout) findViewById(R.id.linButton4);
			linButton4.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = getTheIntent("buy_bundles_4");
					startTheActivity(intent);
					finish();
				}
			});
			linButton4.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						linButton4.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
					} else {
						linButton4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					return false;
				}
			});

			// 5th line
			final LinearLayout linButton5 = (LinearLayout) findViewById(R.id.linButton5);
			ImageView img2 = (ImageView) linButton5.findViewById(R.id.imageView5a);
			String im;

			// Same mapping as the order type in GetPaymentSummary, so the icon matches the method
			// sent to the server.
			if (mPay == CREDIT_CARD) {
				im = "CREDIT_CARD";
			} else if (mPay == ADD_TO_BILL) {
				im = "ADD_TO_ACCOUNT";
			} else {
				im = "DEDUCT_AIRTIME";
			}
			image = getBundlePaymentImage(im);
			img2.setImageResource(image);

			linButton5.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = getTheIntent("buy_bundles_5");
					startTheActivity(intent);
					finish();
				}
			});
			linButton5.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						linButton5.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
					} else {
						linButton5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					return false;
				}
			});

			// The airtime flow has no fourth or fifth step, so those rows are hidden after being
			// wired.
			if (mFromAirtime) {
				linButton4.setVisibility(View.GONE);
				linButton5.setVisibility(View.GONE);
			}

			// Make sure someone is logged in!
			if (!MyBrivevikApplication.getInstance().isLoggedIn()) {

				// Need to show the screen behind the message dialog
				final RelativeLayout relAll = (RelativeLayout) findViewById(R.id.relParent);
				// The parent layout is made visible so the login dialog appears over the screen.
				// OK opens login with "Forced" and "Name" extras naming this screen, then finishes
				// this activity.
				relAll.setVisibility(View.VISIBLE);

				// Show the message dialog
				showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), new OnClickListener() {
					@Override
					public void onClick(View v) {

						Bundle bun = new Bundle();
						bun.putBoolean("Forced", true);
						bun.putString("Name", "payment_summary");

						Intent intent = getTheIntent("login_logout");
						intent.putExtras(bun);

						startTheActivity(intent);
						finish();
						stopMessageDialog();
					}
				});

			} // User is logged in, we can continue
			else {

				// Load the payment summary
				if (mPaymentSummaryOutDTO == null || !mPaymentSummaryOutDTO.isSuccessfull()) {

					// Show the progress dialog
					showProgressDialog(getString(R.string.loading), getString(R.string.buy_bundle));

					// Get the payment summary with a background task
					new GetPaymentSummary().execute();

				} else {

					// The data is populated, keep going
					populateData();
				}

				// Show the amount and clear the currency label
				final TextView txtAmount = (TextView) findViewById(R.id.textView4Amount);
				final TextView txtR = (TextView) findViewById(R.id.textView4R);
				// Example: a cost printed as "50.0" ends with ".0" and becomes "50"; "49.99" is
				// left unchanged. The currency label is then cleared.
				String amount = String.valueOf(mFromAirtime ? MyBrivevikApplication.getInstance().getAirtimeAmount() : MyBrivevikApplication.getInstance().getBundleBean().getServiceCost());
				if (amount.endsWith(".0")) {
					amount = amount.replace(".0", "");
				}
				txtAmount.setText(amount);
				txtR.setText("");

				// Button cancel
				final Button btnCancel = (Button) findViewById(R.id.buttonCancel);
				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel abandons the purchase and returns home.
						goHome();
					}
				});

			}

			// Shown in both the logged-in and logged-out branches, so the dialog always has the
			// screen behind it.
			final ScrollView scroll1 = (ScrollView) findViewById(R.id.scroll1);
			scroll1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the summary rows from mPaymentSummaryOutDTO and wires the card chooser and terms
	 * text. Both callers invoke it only after a successful summary is stored, and it runs on the
	 * UI thread.
	 */
	private void populateData() {

		// Show the screen behind the message dialog
		final RelativeLayout relAll = (RelativeLayout) findViewById(R.id.relParent);
		relAll.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Clears earlier rows so calling this again does not duplicate lines.
		mlinSummary.removeAllViews();
		// Go through each value
		String inBundle = "";
		String outBundle = "";
		// Every pair gets an inflated row, but rate lines are held back rather than added, so they
		// can be merged below.
		for (int i = 0; i < mPaymentSummaryOutDTO.getPaymentSummaryValues().size(); i++) {

			// Get the item
			KeyValuePairOutDTO vKeyValuePairOutDTO = (KeyValuePairOutDTO) mPaymentSummaryOutDTO.getPaymentSummaryValues().get(i);

			// The layout to show
			final View v1 = inflater.inflate(R.layout.payment_summary_line, null);
			final TextView txt1 = (TextView) v1.findViewById(R.id.textView1);
			final TextView txt2 = (TextView) v1.findViewById(R.id.textView2);

			// The items to show
			txt1.setText(vKeyValuePairOutDTO.getKey() + ":");
			txt2.setText(vKeyValuePairOutDTO.getValue());

			// The in bundle and out of bundle rates should be shown as one line, so record them for now
			if (vKeyValuePairOutDTO.getValue().toLowerCase(Locale.getDefault()).contains("in bundle rate")
					|| vKeyValuePairOutDTO.getValue().toLowerCase(Locale.getDefault()).contains("in-bundle rate")) {
				inBundle = vKeyValuePairOutDTO.getValue().replace("rate of ", "rate: ");
			} // Set the out of bundle rate
			else if (vKeyValuePairOutDTO.getValue().toLowerCase(Locale.getDefault()).contains("out of bundle rate")
					|| vKeyValuePairOutDTO.getValue().toLowerCase(Locale.getDefault()).contains("out-bundle rate")) {
				// Out-of-bundle rates are kept the same way and shown on the right side of the
				// merged row.
				outBundle = vKeyValuePairOutDTO.getValue().replace("rate of ", "rate: ");
			} // The line is not relating to the bundle rate
			else {
				// Add this view to the layout
				mlinSummary.addView(v1);
			}
		}

		// Need to add the bundle rates as one line
		if (inBundle.length() > 1 || outBundle.length() > 1) {

			// The layout to show
			final View v1 = inflater.inflate(R.layout.payment_summary_line, null);
			final TextView txt1 = (TextView) v1.findViewById(R.id.textView1);
			final TextView txt2 = (TextView) v1.findViewById(R.id.textView2);
			final LinearLayout linLine = (LinearLayout) v1.findViewById(R.id.linLine);

			// With COMPLEX_UNIT_PX, applyDimension returns 14 unchanged, and setTextSize(float)
			// reads that value as scaled pixels, so the merged row uses 14sp text.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14, getResources().getDisplayMetrics());
			txt1.setTextSize(px);
			txt2.setTextSize(px);
			txt1.setTextColor(getResources().getColor(R.color.colour_lighter_gray));
			txt2.setTextColor(getResources().getColor(R.color.colour_lighter_gray));
			linLine.setVisibility(View.GONE);

			// The items to show
			txt1.setText(inBundle);
			txt2.setText(outBundle);
			txt2.setTypeface(null, Typeface.NORMAL); // Make it not bold

			// Add this view to the layout
			mlinSummary.addView(v1);
		}

		// See if we have some credit cards
		if (mPaymentSummaryOutDTO.getCreditCards() != null && mPaymentSummaryOutDTO.getCreditCards().size() > 0
				&& mPay == CREDIT_CARD) {

			// Show the credit cards button
			mChooseCCButton.setVisibility(View.VISIBLE);
		}

		// Lists the stored card numbers in order. Picking one reveals the CVV and expiry panel;
		// proceed treats a null tag on this button as no card chosen and reads the number from its
		// text.
		mChooseCCButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> cards = new ArrayList<String>();

				for (int i = 0; i < mPaymentSummaryOutDTO.getCreditCards().size(); i++) {
					String num = ((CreditCardBean) mPaymentSummaryOutDTO.getCreditCards().get(i)).getCardNumber();
					cards.add(num);
				}

				showSingleWheelSpinner(mContext, mChooseCCButton, cards, new OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.payment_summary_cc_details).setVisibility(View.VISIBLE);
					}
				});

			}
		});

		setBundleScreen(6);
		final TextView txtAccept = (TextView) findViewById(R.id.accept_terms_text);
		txtAccept.setText(Html.fromHtml(getTermsText("Buy")));
		// Opens the summary's own terms link when it is non-empty; otherwise it opens the default
		// contract terms page built from the url_mobi string. The link is flagged as external
		// either way.
		txtAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link for the T&Cs, falling back to the default terms page if there is no link
				Bundle vBundles = new Bundle();
				if (mPaymentSummaryOutDTO.getTermsAndConditionsLink() != null
						&& mPaymentSummaryOutDTO.getTermsAndConditionsLink().length() > 0) {
					vBundles.putString("url", mPaymentSummaryOutDTO.getTermsAndConditionsLink());
				} else {
					vBundles.putString("url", getResources().getString(R.string.url_mobi)
							+ "/mobile/app/appcontracttermsandcondition");
				}
				vBundles.putBoolean("external", true);

				Intent intent = getTheIntent("web");
				intent.putExtras(vBundles);
				startTheActivity(intent);
			}
		});

		applyVodafoneFont(getWindow().getDecorView());

	}

	/**
	 * For card payments, checks run in a fixed order: card chosen, CVV of at least three
	 * characters after trimming, expiry chosen. The first failure shows a message and returns
	 * without buying. Example: a CVV of "12 " trims to "12", length 2, so the CVV message appears.
	 * Other payment methods go straight to the purchase.
	 */
	private void proceed() {
		if (mPay == CREDIT_CARD) // Need to check the CCV details are valid
		{
			if (mChooseCCButton.getTag() == null) {
				showMessageDialog("Please select a Credit Card!");
				return;
			} else if (mCCVV.getText().toString().trim().length() < 3) {
				showMessageDialog("Please enter your credit cards CVV number!");
				return;
			} else if (mExpiryCCButton.getTag() == null) {
				showMessageDialog("Please select your credit cards Expiry date!");
				return;
			} else {
				mCCNumber = mChooseCCButton.getText().toString().trim();
				mCCCVV = mCCVV.getText().toString().trim();
				mCCExpiryDate = mExpiryCCButton.getText().toString().trim();
			}
		}

		// Ready to go
		showProgressDialog("Please wait while purchasing bundle...", getString(R.string.buy_bundle));

		// The purchase uses the card fields set above and the order data from
		// mPaymentSummaryOutDTO.
		new ActivateServiceTask().execute();
	}

	/**
	 * Returns to the payment step and forwards the original extras, so "pay" and "airtime" are
	 * restored there.
	 */
	public void onBackPressed() {
		super.onBackPressed();

		Intent intent = getTheIntent("buy_bundles_5");
		if (getIntent() != null && getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startTheActivity(intent);
		finish();
	}

	@Override
	protected void numberClicked(boolean refresh) {
		// not used
	}

	@Override
	public void onResume() {
		super.onResume();

		// The toolbar is rebuilt on every resume, not just at creation.
		setUpToolbar(getWindow().getDecorView());
	}

	/**
	 * Sends the purchase in the background and reports the outcome through dialogs on the UI
	 * thread.
	 */
	private class ActivateServiceTask extends AsyncTask<String, String, VSPOutDTO> {

		@Override
		protected VSPOutDTO doInBackground(String... uri) {

			VSPOutDTO vVSPOutDTO = null;
			try {
				BundlesDAO vBundlesDAO = new BundlesDAO();
				// Target number, order number and product codes all come from the loaded summary.
				// Any exception, including one from a missing summary, leaves null, which
				// onPostExecute reports as an unknown error.
				vVSPOutDTO = vBundlesDAO.purchaseBundles(mContext, mPaymentSummaryOutDTO.getTargetMsisdn(),
						mPaymentSummaryOutDTO.getOrderNumber(), mPaymentSummaryOutDTO.getProductGroupCode(),
						mPaymentSummaryOutDTO.getProductVasCode(), mCCNumber, mCCCVV, mCCExpiryDate);
			} catch (Exception e) {
			}
			return vVSPOutDTO;
		}

		@Override
		protected void onPostExecute(VSPOutDTO pVSPOutDTO) {
			// Make sure the activity is active
			if (!isFinishing()) {

				stopRefreshing();
				if (pVSPOutDTO != null && pVSPOutDTO.isSuccessfull()) {

					// Reload the account overview
					MyBrivevikApplication.getInstance().setReloadAccountOverview(true);

					// The tracked name is the bundle options value in the airtime flow, otherwise
					// the bundle bean's service name.
					final String mServiceName = mFromAirtime ? MyBrivevikApplication.getInstance().getBundleOptions().getValue() : MyBrivevikApplication.getInstance().getBundleBean().getServiceName();

					trackPageEnd(mContext, "Transaction",
							"Buy Bundles Form",
							"Buy bundles (transaction)");

					// Once-Off
					if (mBundlesSubTypesKey.endsWith("O")) {
						// Tracking string has the form ";name;1;amount", for example ";Data;1;99"
						// for one item costing 99.
						trackPurchase(mContext, ";" + mServiceName + ";" + "1" + ";"
								+ mPaymentSummaryOutDTO.getOrderAmount(),
								"Once-Off",
								"Buy Bundles Form",
								"Buy bundles (transaction)");
					}
					// Recurring
					else {
						trackPurchase(mContext, ";" + mServiceName + ";" + "1" + ";"
								+ mPaymentSummaryOutDTO.getOrderAmount(),
								"Reocurring",
								"Buy Bundles Form",
								"Buy bundles (transaction)");
					}

					MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
					MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);

					try {
						stopProgressDialog();
						// OK goes home, while "New purchase" restarts at the first step of the
						// flow.
						showMessageDialog(pVSPOutDTO.getMessages().getMessage(), getString(R.string.ok),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										stopMessageDialog();
										goHome();
									}
								}, "New purchase", new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = getTheIntent("buy_bundles");
										startTheActivity(intent);
										finish();
									}
								});
					} catch (Exception e) {
					}
				} else if (pVSPOutDTO != null) {
					try {
						sendOmnitureError("Transaction", null,
								pVSPOutDTO.getMessages().getMessage(), "Buy Bundles Form",
								"Buy bundles (transaction)");
						stopProgressDialog();
						showMessageDialog(pVSPOutDTO.getMessages().getMessage(), getString(R.string.ok),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										stopMessageDialog();
										Intent intent = getTheIntent("buy_bundles_5");
										startTheActivity(intent);
										finish();
									}
								});
					} catch (Exception e) {
					}
				} else {
					try {
						sendOmnitureError("Transaction", null, getString(R.string.err_unknown),
								"Buy Bundles Form",
								"Buy bundles (transaction)");
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										stopMessageDialog();
										Intent intent = getTheIntent("buy_bundles_5");
										startTheActivity(intent);
										finish();
									}
								});
					} catch (Exception e) {
					}
				}
			}
		}

	}

	// Private class to get the payment summary on a background thread
	private class GetPaymentSummary extends AsyncTask<String, String, PaymentSummaryOutDTO> {

		@Override
		protected PaymentSummaryOutDTO doInBackground(String... params) {
			PaymentSummaryOutDTO vPaymentSummaryOutDTO = null;
			try {
				BundlesDAO vBundlesDAO = new BundlesDAO();
				String amount = String.valueOf((mFromAirtime ? MyBrivevikApplication.getInstance().getAirtimeAmount() : MyBrivevikApplication.getInstance().getBundleBean().getServiceCost()));
				String number = MyBrivevikApplication.getInstance().getBuyBundlesNumber();
				String sel = MyBrivevikApplication.getInstance().getBundleOptions().getKey();
				String pOrderType;
				if (mPay == CREDIT_CARD) {
					pOrderType = "CREDIT_CARD";
				} else if (mPay == ADD_TO_BILL) {
					pOrderType = "ADD_TO_ACCOUNT";
				} else {
					pOrderType = "DEDUCT_AIRTIME";
				}
				vPaymentSummaryOutDTO = vBundlesDAO.paymentSummary(mContext, number, pOrderType, sel, amount,
						mFromAirtime ? null : MyBrivevikApplication.getInstance().getBundleBean());
			} catch (Exception e) {
			}
			return vPaymentSummaryOutDTO;
		}

		@Override
		protected void onPostExecute(final PaymentSummaryOutDTO vPaymentSummaryOutDTO) {
			super.onPostExecute(vPaymentSummaryOutDTO);

			// Make sure the activity is active
			if (!isFinishing()) {

				stopRefreshing();
				// A successful summary is stored in the field only, not in the application object;
				// rows are populated before the progress dialog closes.
				if (vPaymentSummaryOutDTO != null && vPaymentSummaryOutDTO.isSuccessfull()) {
					mPaymentSummaryOutDTO = vPaymentSummaryOutDTO;
					populateData();
					stopProgressDialog();
				} else if (vPaymentSummaryOutDTO != null) {
					try {
						sendOmnitureError("Transaction", null, vPaymentSummaryOutDTO
								.getMessages().getMessage(), "Buy Bundles Form",
								"Buy bundles (transaction)");
						stopProgressDialog();
						showMessageDialog(vPaymentSummaryOutDTO.getMessages().getMessage(), getString(R.string.ok),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										// If the server message matches the please_login string
										// (ignoring case), OK opens a forced login naming this
										// screen; any other message sends the user back to the
										// payment step.
										if (vPaymentSummaryOutDTO.getMessages().getMessage() != null
												&& vPaymentSummaryOutDTO.getMessages().getMessage()
														.equalsIgnoreCase(getString(R.string.please_login))) {
											Bundle bun = new Bundle();
											bun.putBoolean("Forced", true);
											bun.putString("Name", "payment_summary");

											Intent intent = getTheIntent("login_logout");
											intent.putExtras(bun);
											startTheActivity(intent);
											finish();
											stopMessageDialog();
										} else {
											Intent intent = getTheIntent("buy_bundles_5");
											startTheActivity(intent);
											finish();
											stopMessageDialog();
										}
									}
								});
					} catch (Exception e) {
					}
				} else {
					// A null summary shows the generic unknown error, and OK returns to the
					// payment step.
					try {
						sendOmnitureError("Transaction", null, getString(R.string.err_unknown),
								"Buy Bundles Form",
								"Buy bundles (transaction)");
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										stopMessageDialog();
										Intent intent = getTheIntent("buy_bundles_5");
										startTheActivity(intent);
										finish();
									}
								});
					} catch (Exception e) {
					}
				}
			}
		}

	}
}
