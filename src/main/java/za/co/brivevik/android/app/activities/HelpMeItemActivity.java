/*
 * Shows the content of one help article, identified by the topicId and articleId extras it was
 * started with. onCreate reads both extras, then uses the application singleton's copy for that
 * pair if it has one, and otherwise runs GetFaqItemTask to fetch the article in the background.
 * populateData writes the first item's topic name into the heading text view and adds one text
 * view per paragraph of that item's article content. A failed fetch shows a dialog whose OK button
 * closes the screen.
 */
package za.co.brivevik.android.app.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.FaqDAO;
import za.co.brivevik.android.app.dto.faq.FaqOutDTO;

public class HelpMeItemActivity extends BrivevikActivity {
	
	/**
	 * Both ids come from the starting intent and are read by the background task, so they must be
	 * set before the task starts in onCreate.
	 */
	private String mTopicId;
	private String mArticleId;
	
	private String PAGE_NAME = "MyBrivevikHMI";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// These are requested ahead of setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.faq);
		
		trackPageFullyCompleted(mContext, "Help", "Query", null, "Help (query)");
		
		mTopicId = (String) getIntent().getSerializableExtra("topicId");
		mArticleId = (String) getIntent().getSerializableExtra("articleId");
		
		setUpHeader(getWindow().getDecorView(), getString(R.string.help_me), false);
		setUpToolbar(getWindow().getDecorView());

		setHeaderBottomVisible(false);
		
		// If data was persisted, iterate and populate
		if (MyBrivevikApplication.getInstance().getFaqOutItemDTO(mTopicId,mArticleId) != null) {
			// A cached DTO for this id pair is used as it is, with no check of its success flag or
			// items.
			populateData(MyBrivevikApplication.getInstance().getFaqOutItemDTO(mTopicId,mArticleId));
			
		// else load it in the background
		} else {
			showProgressDialog(getResources().getString(R.string.loading_help), this.getString(R.string.help_me));
			new GetFaqItemTask().execute(new String[] {});
		}
	}


	private class GetFaqItemTask extends AsyncTask<String, String, FaqOutDTO> {

		@Override
		protected FaqOutDTO doInBackground(String... uri) {
			FaqDAO vFaqDAO;
			FaqOutDTO vFaqOutDTO = null;
			
			try {
				vFaqDAO = new FaqDAO();
				// Exceptions are swallowed, so the task returns null, which onPostExecute reports
				// as an unknown error.
				vFaqOutDTO = vFaqDAO.getFaqItem(mContext,mTopicId,mArticleId);
				
			} catch (Exception vEx) {
				
			}

			return vFaqOutDTO;
		}


		@Override
		protected void onPostExecute(FaqOutDTO pFaqOutDTO) {

			if (!isFinishing()) {
				
			//Check if parsed successfully, populate UI.
				if (pFaqOutDTO != null 
					&& pFaqOutDTO.isSuccessfull()
					&& pFaqOutDTO.getItems() != null ) {
					// Unlike the top-level list, success here does not require a non-empty items
					// array.
					populateData(pFaqOutDTO);
					stopProgressDialog();
					
				} else if (pFaqOutDTO != null) {	//If not, alert user
					// A non-null but failed DTO shows the server's message, and only a null result
					// falls to the generic text below.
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
				} else {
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
	 * Renders only element 0 of the items array. Its topic name becomes the heading, and each
	 * string of its article content becomes one text view, in order.
	 */
	public void populateData(FaqOutDTO pFaqOutDTO) {
		
		// Make all hidden elements visible
		RelativeLayout beatContainer = (RelativeLayout) findViewById(R.id.relParent);
		beatContainer.setVisibility(View.VISIBLE);
		LinearLayout vLayout = (LinearLayout) findViewById(R.id.faq_container);
		
		//Add a view for each item.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
			// left/top/right/bottom
		params.setMargins(10, 10, 10,0);
		
		
		// textView1 is looked up in the activity layout rather than in an inflated row, and is
		// made visible here to serve as the article heading.
		TextView txt = (TextView)findViewById(R.id.textView1);
		txt.setText(pFaqOutDTO.getItems()[0].getTopicName());
		txt.setVisibility(View.VISIBLE);
	
		
		for (int i = 0; i < pFaqOutDTO.getItems()[0].getArticleContent().length; i++) {
			
			final String vString = pFaqOutDTO.getItems()[0].getArticleContent()[i];
			
		
			// All paragraphs share the one params object. For three content strings, this loop
			// adds three stacked text views to faq_container.
			TextView vContent = new TextView(mContext, null,R.style.RegularTextDrakGray24);
			vContent.setLayoutParams(params);
			vContent.setText(vString);
			vContent.setTextColor(getResources().getColor(R.color.colour_dark_gray));
	
			vLayout.addView(vContent);

			
		}
		
		
		// The font pass runs after the paragraph views are added, so they are included.
		applyVodafoneFont(getWindow().getDecorView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The toolbar is rebuilt on every resume as well as in onCreate.
		setUpToolbar(getWindow().getDecorView());
	}
}
