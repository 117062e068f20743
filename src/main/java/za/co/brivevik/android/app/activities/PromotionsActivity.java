/*
 * Shows the promotions menu. onCreate sets up the window, header and toolbar, shows a progress
 * dialog and starts GetPromoMenu. That task fetches the menu off the UI thread and, when the menu
 * carries an image URL, downloads the image into mImage. onPostExecute then either fills the
 * screen through populateData or shows an error dialog that leads to login or home. mImage is
 * written in the background step and read in populateData, so populateData relies on running after
 * the task has finished.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.SelectButton;
import za.co.brivevik.android.app.dao.PromotionsDAO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.promotions.PromotionMenuOutDTO;

public class PromotionsActivity extends BrivevikActivity {

	private String PAGE_NAME = "MyBrivevikPromotions";
	/**
	 * Promotion image loaded by GetPromoMenu; it stays null when there is no URL or the download
	 * fails, and populateData then hides the image view.
	 */
	private Bitmap mImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Window features are requested before setContentView below, as the platform requires.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.promotions);

		trackPageStart(mContext, "Promo:View promo menu",
				"Query", null,
				"Promo:View promo menu (query)");
		setUpHeader(getWindow().getDecorView(),
				getString(R.string.promotions), false);
		setUpToolbar(getWindow().getDecorView());
		setHeaderBottomVisible(false);

		showProgressDialog(getResources().getString(R.string.loading_number,
				formatNumber(mstrNumber)), getString(R.string.promotions));
		// The progress dialog shown above is dismissed in onPostExecute, either after a successful
		// fill or before the error dialog appears.
		new GetPromoMenu().execute();
	}
		
	/**
	 * Makes the parent layout visible and fills the message and opt texts. It then clears the menu
	 * container and adds one SelectButton per menu entry in list order, so a repeat call does not
	 * duplicate buttons.
	 */
	private void populateData(final PromotionMenuOutDTO pPromotionMenuOutDTO){
		((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.promotions_message)).setText(pPromotionMenuOutDTO.getPromoMessage());
		((TextView) findViewById(R.id.promotions_opt_status)).setText(pPromotionMenuOutDTO.getOptStatus());
		((TextView) findViewById(R.id.promotions_opt_display)).setText(pPromotionMenuOutDTO.getOptDisplay());

		if (mImage != null) {
		ImageView vPrmotionsImage = (ImageView) findViewById(R.id.promotions_image);
		vPrmotionsImage.setImageBitmap(mImage);
		} else {
			((ImageView) findViewById(R.id.promotions_image)).setVisibility(View.GONE);
		}
		
		final List<KeyValuePairOutDTO> vMenu = pPromotionMenuOutDTO.getPromoMenu();
		LinearLayout vPromotionsMenu = (LinearLayout) findViewById(R.id.promotions_menu);
		vPromotionsMenu.removeAllViews();
		for (int i = 0; i < vMenu.size(); i++) {
		final KeyValuePairOutDTO vKeyValuePairOutDTO = vMenu.get(i);
		SelectButton btn = new SelectButton(mContext);
		btn.setTitle(vKeyValuePairOutDTO.getValue());
		// Only the first button shows its top edge: with three entries, only index 0 gets
		// setTopVisible.
		if (i == 0) {
		btn.setTopVisible();
		}
		btn.setMyOnclickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		Bundle vBundles = new Bundle();
		vBundles.putString("header", vKeyValuePairOutDTO.getValue());
		// The key picks the target. GIVE_A_GIFT opens promo_sms with only the header. Any other
		// key first clears the application's stored gift data, then opens promo_item with the key
		// passed as pType.
		if ("GIVE_A_GIFT".equals(vKeyValuePairOutDTO.getKey())) {
		Intent intent = getTheIntent("promo_sms");
		intent.putExtras(vBundles);
		startTheActivity(intent);
		} else {
		MyBrivevikApplication.getInstance().setPromotionGiftDataOutDTO(null);
		vBundles.putString("pType", vKeyValuePairOutDTO.getKey());
		Intent intent = getTheIntent("promo_item");
		intent.putExtras(vBundles);
		startTheActivity(intent);
		}
		}
		});
		vPromotionsMenu.addView(btn);
		}		
		applyVodafoneFont(getWindow().getDecorView());
	}

	/**
	 * Runs the menu request and the image download on a background thread and hands the result to
	 * onPostExecute on the UI thread.
	 */
	private class GetPromoMenu extends AsyncTask<String, String, PromotionMenuOutDTO> {
		
		@Override
		protected PromotionMenuOutDTO doInBackground(final String... uri) {	
			PromotionMenuOutDTO vPromotionMenuOutDTO = null;
			try {
				PromotionsDAO vPromotionsDAO = new PromotionsDAO();
				vPromotionMenuOutDTO = vPromotionsDAO.getPromoMenu(mContext);
				// An image is fetched only for a successful response whose image URL is non-empty.
				if (vPromotionMenuOutDTO != null && vPromotionMenuOutDTO.isSuccessfull()) {
					if (vPromotionMenuOutDTO.getImageUrl() != null && vPromotionMenuOutDTO.getImageUrl().length() > 0) {	
						String vUrl = vPromotionMenuOutDTO.getImageUrl();
						if (vUrl.contains("http://")) {
							vUrl = vUrl.replace("http://", "https://");
						}
						URL url;
						try {
							url = new URL(vUrl);
							mImage = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						} catch (MalformedURLException e) {
							url = new URL(vPromotionMenuOutDTO.getImageUrl());
							mImage = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						} catch (IOException e) {							
							url = new URL(vPromotionMenuOutDTO.getImageUrl());
							mImage = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						}
					}
				}
			} catch (Exception e) {}
			return vPromotionMenuOutDTO;
		}

		@Override
		protected void onPostExecute(final PromotionMenuOutDTO pPromotionMenuOutDTO) {
			super.onPostExecute(pPromotionMenuOutDTO);			
			// All UI work is skipped when the activity is already finishing, since the task can
			// outlive it.
			if (!isFinishing()) {
				if (pPromotionMenuOutDTO != null && pPromotionMenuOutDTO.isSuccessfull()) {
					populateData(pPromotionMenuOutDTO);
					stopProgressDialog();
				} else {
					((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
					if (pPromotionMenuOutDTO != null) {
						try {
							sendOmnitureError("Query",
									null, pPromotionMenuOutDTO.getMessages().getMessage(), null, "Promo:View promo menu (query)");
							stopProgressDialog();
							showMessageDialog(pPromotionMenuOutDTO.getMessages().getMessage(), getString(R.string.ok), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A message equal to please_login, ignoring case, sends the
									// user to login_logout with Forced set and Name promo, then
									// closes this screen. Any other message returns home.
									if (pPromotionMenuOutDTO.getMessages().getMessage() != null
											&& pPromotionMenuOutDTO.getMessages().getMessage().equalsIgnoreCase(
											getString(R.string.please_login))) {
										Bundle bun = new Bundle();
										bun.putBoolean("Forced", true);
										bun.putString("Name", "promo");
										Intent intent = getTheIntent("login_logout");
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
						} catch (Exception e) {}
					} else {
						// A null result means the request threw or returned nothing. An unknown
						// error is reported and shown, and dismissing the dialog goes home.
						try {
							stopRefreshing();
							stopProgressDialog();
							sendOmnitureError("Query",
									null, getString(R.string.err_unknown), null, "Promo:View promo menu (query)");
							showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									stopMessageDialog();								
									goHome();
								}
							});
						} catch (Exception e) {}
					}
				}
			}	
		}
	}

	/**
	 * Number selection does nothing on this screen.
	 */
	@Override
	protected void numberClicked(final boolean fromRefresh) {}
	

	@Override
	public void onResume() {
		super.onResume();
		// The toolbar is rebuilt on every resume, so it is current whenever the screen returns to
		// the front.
		setUpToolbar(getWindow().getDecorView());
	}
}
