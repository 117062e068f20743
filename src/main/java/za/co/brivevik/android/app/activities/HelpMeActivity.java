/*
 * Shows the top-level help topics as a tappable list, taking them from the application singleton
 * when it already holds a non-empty list and otherwise fetching them on a background task.
 * onCreate chooses the source, and GetFaqListTask runs the fetch and on success hands the result
 * to populateData. populateData inflates one row per item into the faq container. A failed fetch
 * shows a message dialog whose OK button closes the screen, and tapping a row starts another
 * screen with the item's article id attached.
 */
package za.co.brivevik.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.FaqDAO;
import za.co.brivevik.android.app.dto.faq.FaqItemDTO;
import za.co.brivevik.android.app.dto.faq.FaqOutDTO;

public class HelpMeActivity extends BrivevikActivity {
	
	private String PAGE_NAME = "MyBrivevikHelpMe";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		mContext = this;
		// Window features have to be requested before setContentView below, because Android
		// rejects the request once content has been set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.faq);
		
		trackPageFullyCompleted(mContext, "Help", "Query", null, "Help (query)");
		
		setUpHeader(getWindow().getDecorView(), getString(R.string.help_me), false);
		setUpToolbar(getWindow().getDecorView());
		
		setHeaderBottomVisible(false);

		// If data was persisted, iterate and populate
		if ((MyBrivevikApplication.getInstance().getFaqOutMainDTO() != null) && (MyBrivevikApplication.getInstance().getFaqOutMainDTO().getItems().length > 0)) {
			// The cached list is used only when it has at least one item, so an empty array falls
			// through to a fresh fetch.
			populateData(MyBrivevikApplication.getInstance().getFaqOutMainDTO());
			
		// else load it in the background
		} else {
			// The progress dialog stays up until onPostExecute stops it.
			showProgressDialog(getResources().getString(R.string.loading_help), this.getString(R.string.help_me));
			new GetFaqListTask().execute(new String[] {});
		}
	}


	/**
	 * execute is called with an empty array, so doInBackground takes what it needs from mContext
	 * rather than from its arguments.
	 */
	private class GetFaqListTask extends AsyncTask<String, String, FaqOutDTO> {

		@Override
		protected FaqOutDTO doInBackground(String... uri) {
			FaqDAO vFaqDAO;
			FaqOutDTO vFaqOutDTO = null;
			
			// Any exception from the DAO leaves the result null, which onPostExecute treats as the
			// unknown-error case.
			try {
				vFaqDAO = new FaqDAO();
				vFaqOutDTO = vFaqDAO.getFaqMainList(mContext);
				
			} catch (Exception vEx) {
				
			}

			return vFaqOutDTO;
		}


		@Override
		protected void onPostExecute(FaqOutDTO pFaqOutDTO) {

			// All UI work is skipped if the activity is already finishing, since the dialogs and
			// views would belong to a closing window.
			if (!isFinishing()) {
				
				//Check if parsed and items exist, populate UI.
				if (pFaqOutDTO != null 
					&& pFaqOutDTO.isSuccessfull()
					&& pFaqOutDTO.getItems() != null
					&& (pFaqOutDTO.getItems().length >0) ) {
					// Success needs a non-null DTO flagged successful with a non-empty items
					// array, and the rows are built before the progress dialog is dismissed.
					populateData(pFaqOutDTO);
					stopProgressDialog();
					
				} else {	//If not, alert user
					// Every failure reveals the container before any dialog appears.
					RelativeLayout beatContainer = (RelativeLayout) findViewById(R.id.relParent);
					beatContainer.setVisibility(View.VISIBLE);
					
					// The server's own message is shown only when the items array exists but is
					// empty. Any other failure uses the generic unknown-error text, for example a
					// non-null DTO with isSuccessfull false and two items.
					if (pFaqOutDTO != null && pFaqOutDTO.getItems() != null
							&& pFaqOutDTO.getItems().length == 0) {
						
						try {
							sendOmnitureError("Query", null, pFaqOutDTO.getMessages().getMessage(), null,"Help (query)");
							
							stopProgressDialog();
							showMessageDialog(pFaqOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Dismissing the dialog also finishes the activity, so the
									// user goes back to the previous screen instead of seeing an
									// empty list.
									stopMessageDialog();
									finish();
								}
							});
						} catch (Exception vEx) {
							// do nothing
						}
					} else {
						try {
							sendOmnitureError("Query", null, getString(R.string.err_unknown), null,"Help (query)");
							
							stopProgressDialog();
							showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									stopMessageDialog();
									finish();
								}
							});
						} catch (Exception vEx) {
							// do nothing
						}
					}
				}
				
			}
		}

	}

	@Override
	protected void numberClicked(boolean pIsRefreshCall) {
	}

	/**
	 * Appends one inflated faq_line row per item to faq_container in array order, without clearing
	 * the container first, so each call adds a further set of rows.
	 */
	public void populateData(FaqOutDTO pFaqOutDTO) {
		
		// Make all hidden elements visible
		RelativeLayout beatContainer = (RelativeLayout) findViewById(R.id.relParent);
		beatContainer.setVisibility(View.VISIBLE);
		LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.faq_container);
		
		//Add a view for each item.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		
		for (int i = 0; i < pFaqOutDTO.getItems().length; i++) {
			
			final FaqItemDTO vFaqItemDTO = pFaqOutDTO.getItems()[i];
			
			View v1 = inflater.inflate(R.layout.faq_line, null);
			TextView txt = (TextView)v1.findViewById(R.id.textView1);
			txt.setText(vFaqItemDTO.getTopicName());
			
			// Highlights the row while a finger is down or moving and clears it on any other
			// action, such as UP or CANCEL. Returning false leaves the event unconsumed, so the
			// click listener below still fires.
			v1.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
					v1.setBackgroundColor(getResources().getColor(R.color.colour_dark_gray));}
					else{
					v1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					return false;
				}
				
				
				
			});
			v1.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				
					Bundle vBundles = new Bundle();
					// The item's article id is stored under the key topicId, the same key that the
					// list and item screens in this package read from their intents.
					vBundles.putSerializable("topicId", vFaqItemDTO.getArticleId());
					Intent intent = getTheIntent("help_me_1");
					intent.putExtras(vBundles);
					startTheActivity(intent);

			
			}
			});
			
			vLinearLayout.addView(v1);
			
			
		}
		// The font pass runs over the whole decor view after the rows exist, so the new rows get
		// it as well.
		applyVodafoneFont(getWindow().getDecorView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The toolbar is set up again on every resume, not only in onCreate, so it is rebuilt
		// whenever the screen comes back to the foreground.
		setUpToolbar(getWindow().getDecorView());
	}
}
