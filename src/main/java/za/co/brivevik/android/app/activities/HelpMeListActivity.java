/*
 * Lists the help entries under one topic, whose id arrives as the topicId extra. onCreate takes
 * the list from the application singleton when it holds one for that topic, and otherwise fetches
 * it with GetFaqListTask; either way, populateData inflates one row per entry into the faq
 * container. Tapping a row starts another screen with this topic id and the entry's article id,
 * under the two extra keys that HelpMeItemActivity reads. A failed fetch shows a dialog whose OK
 * button closes this screen.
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

public class HelpMeListActivity extends BrivevikActivity {
	
	/**
	 * Set from the intent in onCreate. Both the background fetch and every row's click handler
	 * read it, so whatever value arrived, null included, is passed on as it is.
	 */
	private String mTopicId;
	
	
	private String PAGE_NAME = "MyBrivevikHML";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// These are requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.faq);
		
		trackPageFullyCompleted(mContext, "Help", "Query", null, "Help (query)");
		
		mTopicId = (String) getIntent().getSerializableExtra("topicId");
		
		setUpHeader(getWindow().getDecorView(), getString(R.string.help_me), false);
		setUpToolbar(getWindow().getDecorView());
		
		setHeaderBottomVisible(false);

		// If data was persisted, iterate and populate
		if (MyBrivevikApplication.getInstance().getFaqOutListDTO(mTopicId) != null) {
			// A cached list for this topic is used without checking its success flag, and an empty
			// items array renders no rows.
			populateData(MyBrivevikApplication.getInstance().getFaqOutListDTO(mTopicId));
			
		// else load it in the background
		} else {
			// The loading text here is a literal rather than the loading_help resource that the
			// other help screens use.
			showProgressDialog("Loading Help", this.getString(R.string.help_me));
			new GetFaqListTask().execute(new String[] {});
		}
	}


	private class GetFaqListTask extends AsyncTask<String, String, FaqOutDTO> {

		@Override
		protected FaqOutDTO doInBackground(String... uri) {
			FaqDAO vFaqDAO;
			FaqOutDTO vFaqOutDTO = null;
			
			try {
				vFaqDAO = new FaqDAO();
				// Any exception is swallowed, leaving a null result that onPostExecute maps to the
				// generic error.
				vFaqOutDTO = vFaqDAO.getFaqList(mContext,mTopicId);
				
			} catch (Exception vEx) {
				
			}

			return vFaqOutDTO;
		}


		@Override
		protected void onPostExecute(FaqOutDTO pFaqOutDTO) {

			// UI work is skipped once the activity is finishing.
			if (!isFinishing()) {
				
			//Check if parsed successfully, populate UI.
				if (pFaqOutDTO != null 
					&& pFaqOutDTO.isSuccessfull()
					&& pFaqOutDTO.getItems() != null ) {
					// Success needs a successful DTO with a non-null items array. An empty array
					// is accepted and leaves the container empty, because the populate loop runs
					// zero times.
					populateData(pFaqOutDTO);
					stopProgressDialog();
					
				} else if (pFaqOutDTO != null) {	//If not, alert user
					// Any non-null failed DTO shows the server's own message, including one with
					// isSuccessfull false and items present.
					RelativeLayout beatContainer = (RelativeLayout) findViewById(R.id.relParent);
					beatContainer.setVisibility(View.VISIBLE);
					try {
						sendOmnitureError("Query", null, pFaqOutDTO.getMessages().getMessage(), null,"Help (query)");
						
						stopProgressDialog();
						showMessageDialog(pFaqOutDTO.getMessages().getMessage(), getResources().getString(R.string.ok), new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								stopMessageDialog();
								finish();
							}
						});
					} catch (Exception vEx) {
						// do nothing
					}
				} else {	//If not, alert user
					// Only a null result, for example after an exception in doInBackground,
					// reaches the generic unknown-error text.
					RelativeLayout beatContainer = (RelativeLayout) findViewById(R.id.relParent);
					beatContainer.setVisibility(View.VISIBLE);
					try {
						sendOmnitureError("Query", null, getString(R.string.err_unknown), null,"Help (query)");
						
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_unknown), getResources().getString(R.string.ok), new OnClickListener() {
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

	@Override
	protected void numberClicked(boolean pIsRefreshCall) {
	}

	/**
	 * Appends one faq_line row per entry to faq_container, following the order of the items array
	 * and without clearing the container first.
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
			
			// The row is highlighted on DOWN and MOVE and cleared on any other action. Returning
			// false lets the click listener still receive the tap.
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
					// Both ids travel as extras so the next screen can look up or fetch a single
					// article by the pair.
					vBundles.putSerializable("topicId", mTopicId);
					vBundles.putSerializable("articleId", vFaqItemDTO.getArticleId());
					Intent intent = getTheIntent("help_me_2");
					intent.putExtras(vBundles);
					startTheActivity(intent);

			
			}
			});
			
			vLinearLayout.addView(v1);
			
			
		}
		// The font is applied after all rows have been added, so every row is covered.
		applyVodafoneFont(getWindow().getDecorView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The toolbar is rebuilt on every resume, not only when the activity is created.
		setUpToolbar(getWindow().getDecorView());
	}
	
}
