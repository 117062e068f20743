/*
 * Lists the user's recent bundle purchases. onCreate checks login first: a logged-out user gets a
 * dialog leading to the login screen. Otherwise, a purchase history already held by the
 * application object is shown at once, and GetOrderHistoryTask fetches it in the background only
 * when none is held. numberClicked clears that cache and always refetches. The task's
 * onPostExecute stops any refresh indicator, then either calls populateData or shows an error
 * dialog.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.Expandable3lineButton;
import za.co.brivevik.android.app.dao.BundlesDAO;
import za.co.brivevik.android.app.dto.bundles.OrderBean;
import za.co.brivevik.android.app.dto.bundles.PurchaseHistoryOutDTO;

public class PurchaseHistoryActivity extends BrivevikActivity {

	boolean refreshing = false;

	private LinearLayout mlinMain;
	private String PAGE_NAME = "MyBrivevikPurchaseHistory";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.purchase_history);

		trackPageFullyCompleted(mContext, "Purchase history",
				"Query", null,
				"Purchase history (query)");

		mlinMain = (LinearLayout) findViewById(R.id.linMain);
		mlinMain.removeAllViews();

		setUpHeader(getWindow().getDecorView(),
				getString(R.string.purchase_history), false);
		setUpToolbar(getWindow().getDecorView());
		setHeaderBottomVisible(false);
		// Logged-out users never reach the fetch. The OK button forwards to login_logout with
		// Forced set and Name purchase_history, then finishes this activity.
		if (!(MyBrivevikApplication.getInstance().isLoggedIn())) {
			((RelativeLayout) findViewById(R.id.relParent))
					.setVisibility(View.VISIBLE);
			showMessageDialog(getString(R.string.err_loggedon),
					getString(R.string.ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bun = new Bundle();
							bun.putBoolean("Forced", true);
							bun.putString("Name", "purchase_history");
							Intent intent = getTheIntent("login_logout");
							intent.putExtras(bun);
							startTheActivity(intent);
							finish();
							stopMessageDialog();
						}
					});
		} else {
			// A history held by the application object is shown directly, with no network call and
			// no progress dialog.
			if (MyBrivevikApplication.getInstance()
					.getPurchaseHistoryOutDTO() != null) {
				PurchaseHistoryOutDTO purchasehistoryoutdto = MyBrivevikApplication
						.getInstance().getPurchaseHistoryOutDTO();
				populateData(purchasehistoryoutdto);
			} else {
				showProgressDialog(getResources().getString(
						R.string.loading_number, formatNumber(mstrNumber)),
						getString(R.string.purchase_history));
				new GetOrderHistoryTask().execute();
			}
		}
	}

	@Override
	protected void numberClicked(final boolean fromRefresh) {
		// The cache is cleared first so the stored history is not reused.
		MyBrivevikApplication.getInstance().clearCache(false, false);
		// When fromRefresh is true, the header, toolbar and progress dialog are left as they are;
		// the fetch below runs in both cases.
		if (!fromRefresh) {
			setUpHeader(getWindow().getDecorView(),
					getString(R.string.purchase_history), false);
			setUpToolbar(getWindow().getDecorView());
			showProgressDialog(getResources().getString(
					R.string.loading_number, formatNumber(mstrNumber)),
					getString(R.string.purchase_history));
		}
		new GetOrderHistoryTask().execute();
	}

	/**
	 * Clears the list and adds one expandable button per order, in the order the DTO returns them,
	 * then shows the parent layout.
	 */
	private void populateData(
			final PurchaseHistoryOutDTO tPurchaseHistoryOutDTO) {
		mlinMain.removeAllViews();
		int size = tPurchaseHistoryOutDTO.getOrders().size();
		// At most ten orders are shown: 25 orders give 10 buttons, and 3 orders give 3.
		if (size > 10) {
			size = 10;
		}
		for (int i = 0; i < size; i++) {
			OrderBean order = (OrderBean) tPurchaseHistoryOutDTO.getOrders().get(i);
			Expandable3lineButton button = new Expandable3lineButton(mContext);
			button.setOrder(order.getOrderDate(), order.getOrderId());
			button.setPrice("Total Price:", order.getOrderAmount());
			button.setStatus("Status:", order.getOrderStatus());
			button.setData(order.getOrderDetails());
			mlinMain.addView(button);
		}
		((RelativeLayout) findViewById(R.id.relParent))
				.setVisibility(View.VISIBLE);
		applyVodafoneFont(getWindow().getDecorView());
	}

	/**
	 * Fetches the purchase history off the UI thread. Any exception yields null, which
	 * onPostExecute reports as an unknown error.
	 */
	private class GetOrderHistoryTask extends
			AsyncTask<String, String, PurchaseHistoryOutDTO> {

		@Override
		protected PurchaseHistoryOutDTO doInBackground(final String... uri) {
			PurchaseHistoryOutDTO vPurchaseHistoryOutDTO = null;
			try {
				BundlesDAO vBundlesDAO = new BundlesDAO();
				vPurchaseHistoryOutDTO = vBundlesDAO
						.getBundlePurchaseHistory(mContext);
			} catch (Exception e) {
			}
			return vPurchaseHistoryOutDTO;
		}

		@Override
		protected void onPostExecute(
				final PurchaseHistoryOutDTO pPurchaseHistoryOutDTO) {
			// The refresh indicator is stopped even when the activity is finishing.
			stopRefreshing();

			if (!isFinishing()) {
				((RelativeLayout) findViewById(R.id.relParent))
						.setVisibility(View.VISIBLE);
				if (pPurchaseHistoryOutDTO != null
						&& pPurchaseHistoryOutDTO.isSuccessfull()) {
					populateData(pPurchaseHistoryOutDTO);
					stopProgressDialog();
				} else if (pPurchaseHistoryOutDTO != null) {
					try {
						sendOmnitureError(
								"Query",
								null,
								pPurchaseHistoryOutDTO.getMessages()
										.getMessage(), null,
								"Purchase history (query)");
						stopProgressDialog();
						showMessageDialog(pPurchaseHistoryOutDTO.getMessages()
								.getMessage(), getString(R.string.ok),
								new View.OnClickListener() {
									@Override
									public void onClick(final View v) {
										// A please_login message, with case ignored, redirects to
										// login with Name purchase_history. Any other message
										// closes this screen rather than going home.
										if (pPurchaseHistoryOutDTO
												.getMessages().getMessage() != null
												&& pPurchaseHistoryOutDTO
														.getMessages()
														.getMessage()
														.equalsIgnoreCase(
																getString(R.string.please_login))) {
											Bundle bun = new Bundle();
											bun.putBoolean("Forced", true);
											bun.putString("Name",
													"purchase_history");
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
					} catch (Exception e) {
					}
				} else {
					// A null result is reported as an unknown error, and OK goes home.
					try {
						sendOmnitureError(
								"Query",
								null,
								getString(R.string.err_unknown),
								null,
								"Purchase history (query)");
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_unknown),
								getString(R.string.ok), new View.OnClickListener() {
									@Override
									public void onClick(final View v) {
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

	@Override
	public void onResume() {
		super.onResume();
		// The toolbar is rebuilt on every resume, so it is current whenever the screen returns to
		// the front.
		setUpToolbar(getWindow().getDecorView());
	}
}
