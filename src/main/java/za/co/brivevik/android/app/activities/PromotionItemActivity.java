/*
 * Shows the gift data for one type, passed in the "pType" extra, as a list of expandable buttons
 * fetched through PromotionsDAO. onCreate draws a cached result when it matches and otherwise
 * starts PromotionGiftDataTask. The task caches successful results and calls populateData, or
 * shows an error dialog. When the "header" extra starts with "Gifts", populateData wires a filter
 * button whose choice sets mFilterKey and runs the same task again. The static cache fields are
 * shared by every instance of this activity.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.ExpandButton;
import za.co.brivevik.android.app.dao.PromotionsDAO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.promotions.GiftDataBean;
import za.co.brivevik.android.app.dto.promotions.PromotionGiftDataOutDTO;

public class PromotionItemActivity extends BrivevikActivity {
	/**
	 * Empty means unfiltered; it takes the chosen filter's key and is sent with every fetch.
	 */
	private String mFilterKey = "";
	private String mType ;
	/**
	 * Static so they outlive each activity instance. They hold the last unfiltered result this
	 * activity stored and its type, which onCreate compares with the application's cached result.
	 */
	private static PromotionGiftDataOutDTO sCachedResult;
	private static String sCachedType;
	private String PAGE_NAME = "MyBrivevikPromotionItem";	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.promotions_item);
               
        trackPageStart(mContext, "Promo:View promo details", "Query", null, "Promo:View promo menu (query)");
        
        setUpHeader(getWindow().getDecorView(), getString(R.string.promotions), false);
        setUpToolbar(getWindow().getDecorView());
        
        Button btnFilter = (Button) findViewById(R.id.button1);
        // "All" is only the starting label; after a spinner choice, the click handler matches the
        // button text against the filter values.
        btnFilter.setText("All");
        
        Intent intent = getIntent();
        mType = intent.getStringExtra("pType");
        
    	// A cached gift-data result in the application is shown without a network call, only when
    	// it is the unfiltered result stored by this activity for the same type.
    	PromotionGiftDataOutDTO vCached = MyBrivevikApplication.getInstance().getPromotionGiftDataOutDTO();
    	if (vCached != null && vCached == sCachedResult && TextUtils.equals(mType, sCachedType)) {
    		populateData(vCached);
    	} else {
    		showProgressDialog(getString(R.string.loading), getString(R.string.promotions));
    		new PromotionGiftDataTask().execute();
    	}

    	applyVodafoneFont(getWindow().getDecorView());
    }

    /**
     * Rebuilds the screen from a result. When there are no filter entries, only the empty-display
     * text is shown, and no items are drawn even if the result has some.
     */
    private void populateData(final PromotionGiftDataOutDTO pPromotionGiftDataOutDTO) {
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.relParent);
		rel.setVisibility(View.VISIBLE);
		
		if (pPromotionGiftDataOutDTO.getFilter() != null && pPromotionGiftDataOutDTO.getFilter().size() > 0) {
			final Button btnFilter = (Button) findViewById(R.id.button1);
			Intent intent = getIntent();
			String header = intent.getStringExtra("header");
			
			// The "header" extra decides whether filtering is offered. Any other header shows the
			// empty-display text instead, and the item loop below hides that text again when there
			// is at least one item.
			if (header.startsWith("Gifts")) {
				btnFilter.setVisibility(View.VISIBLE);
				
				btnFilter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						List<String> filter = new ArrayList<String>();
						for (int i = 0; i < pPromotionGiftDataOutDTO.getFilter().size(); i++) {
							filter.add(pPromotionGiftDataOutDTO.getFilter().get(i).getValue());
						}
						
						showSingleWheelSpinner(mContext, btnFilter, filter, new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The selected filter is found by comparing each value with the
								// button's current text. For example, if the second value equals
								// the text, index becomes 1 and that entry's key becomes
								// mFilterKey. If no value matches, index stays 0 and the first
								// entry's key is used.
								int index = 0;
								for (int i = 0; i < pPromotionGiftDataOutDTO.getFilter().size(); i++) {
									if (pPromotionGiftDataOutDTO.getFilter().get(i).getValue().equals(btnFilter.getText().toString())) {
										index = i;
										break;
									}
								}
								
								KeyValuePairOutDTO vSelectedFilter = pPromotionGiftDataOutDTO.getFilter().get(index);
								mFilterKey = vSelectedFilter.getKey();

								// Each selection fetches again with the new key rather than
								// filtering the current items locally.
								showProgressDialog(getString(R.string.loading), getString(R.string.promotions));
								new PromotionGiftDataTask().execute();
							}
							
						});
					}
				});
				
			} else {
				((TextView)findViewById(R.id.promotion_item_no_filter)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.promotion_item_no_filter)).setText(pPromotionGiftDataOutDTO.getEmptyDisplayText());
			}
			
			// A null item array clears earlier items and shows the empty-display text. An empty
			// array also clears them but leaves that text's visibility as it was.
			if (pPromotionGiftDataOutDTO.getItems() == null) {
				((LinearLayout) findViewById(R.id.promotion_items_container)).removeAllViews();
				((TextView)findViewById(R.id.promotion_item_no_filter)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.promotion_item_no_filter)).setText(pPromotionGiftDataOutDTO.getEmptyDisplayText());
			} else {
				LinearLayout linMain = (LinearLayout) findViewById(R.id.promotion_items_container);
				// Earlier items are removed first because populateData runs again after every
				// filter change.
				linMain.removeAllViews();
				
				for (int i = 0; i < pPromotionGiftDataOutDTO.getItems().length; i++) {
					GiftDataBean vGiftDataBean = pPromotionGiftDataOutDTO.getItems()[i];
					
					String name = vGiftDataBean.getHeading();
					ExpandButton btn = new ExpandButton(mContext);
					btn.setTitle(name);
					
					((TextView)findViewById(R.id.promotion_item_no_filter)).setVisibility(View.GONE);

					LinearLayout vDetailsLayout = new LinearLayout(mContext);
					android.widget.LinearLayout.LayoutParams vDetailsLayoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					vDetailsLayout.setLayoutParams(vDetailsLayoutParams);
					vDetailsLayout.setOrientation(LinearLayout.VERTICAL);

					if (vGiftDataBean != null && vGiftDataBean.getLines() != null) {
						// The line list is copied into an array for setData. An item whose lines
						// are null gets a button with only a title.
						KeyValuePairOutDTO[] data = new KeyValuePairOutDTO[vGiftDataBean.getLines().size()];
						for (int j = 0; j < vGiftDataBean.getLines().size(); j++) {
							data[j] = vGiftDataBean.getLines().get(j);
						}
						btn.setData(data);
					}
					
					linMain.addView(btn);
				}
			}
		} else {
			if (pPromotionGiftDataOutDTO != null) {
				((TextView)findViewById(R.id.promotion_item_no_filter)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.promotion_item_no_filter)).setText(pPromotionGiftDataOutDTO.getEmptyDisplayText());
			}
			
		}
		
	}
	
    @Override
	protected void numberClicked(boolean fromRefresh) {
	}
    
	/**
	 * Fetches gift data for mType with the current mFilterKey. An exception is swallowed and
	 * returns null, which onPostExecute reports as an unknown error.
	 */
	private class PromotionGiftDataTask extends AsyncTask<String, String, PromotionGiftDataOutDTO> {

		@Override
		protected PromotionGiftDataOutDTO doInBackground(String... uri) {
			PromotionGiftDataOutDTO vPromotionGiftDataOutDTO = null;
			try {
				PromotionsDAO vPromotionsDAO = new PromotionsDAO();
				vPromotionGiftDataOutDTO = vPromotionsDAO.getGiftData(mContext, mType, mFilterKey);
			} catch (Exception ex) {
			}
			return vPromotionGiftDataOutDTO;
		}

		@Override
		protected void onPostExecute(final PromotionGiftDataOutDTO pPromotionGiftDataOutDTO) {
			if (!isFinishing()) {				
				if (pPromotionGiftDataOutDTO != null && pPromotionGiftDataOutDTO.isSuccessfull()) {
					// Successful results are cached in the application; the next open of this
					// activity reuses an unfiltered one for the same type instead of fetching.
					MyBrivevikApplication.getInstance().setPromotionGiftDataOutDTO(pPromotionGiftDataOutDTO);
					// Only an unfiltered result updates the static cache. A filtered result still
					// replaces the application's cached object, so the identity check in onCreate
					// fails afterwards. For example, after a filter is chosen, reopening the same
					// type shows a progress dialog and fetches again instead of using cached data.
					if (TextUtils.isEmpty(mFilterKey)) {
						sCachedResult = pPromotionGiftDataOutDTO;
						sCachedType = mType;
					}
					populateData(pPromotionGiftDataOutDTO);
					stopProgressDialog();
				} else {
					// A failed result that did arrive is reported through sendOmnitureError and
					// shown in a dialog. OK goes to login with Forced set and Name "promo" when
					// the message equals please_login, ignoring case, and goes home otherwise.
					if (pPromotionGiftDataOutDTO != null) {						
						try {
							sendOmnitureError("Transaction", null, pPromotionGiftDataOutDTO.getMessages().getMessage(), null, "Promo:View promo menu (query)");
							stopProgressDialog();
							showMessageDialog(pPromotionGiftDataOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (pPromotionGiftDataOutDTO.getMessages().getMessage() != null && pPromotionGiftDataOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login))) {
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
						} catch (Exception ex) {
						}
					} else {
						// A null result means the fetch threw. Refreshing and the progress dialog
						// stop, the generic err_unknown message is shown, and OK goes home.
						try {
							stopRefreshing();
							stopProgressDialog();
							
							sendOmnitureError("Query", null, getString(R.string.err_unknown), null, "Promo:View promo menu (query)");
							showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new OnClickListener() {
								@Override
								public void onClick(View v) {
									stopMessageDialog();
									goHome();
								}
							});
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}
    
    /**
     * The toolbar is set up again on every resume so that coming back from another screen redraws
     * it.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	setUpToolbar(getWindow().getDecorView());
	}
    
}
