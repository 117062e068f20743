/*
 * Shows the outlets for one town, loaded on a worker thread, beneath clickable breadcrumbs that
 * lead back to the stores and towns screens. onCreate reads three breadcrumb extras and calls
 * showDialog. The platform then calls onCreateDialog to build the spinner and onPrepareDialog,
 * which starts GetDataThread. That thread asks BrivevikOutletsDAO for outlets using breadcrumbs
 * two and three and posts the result or the caught exception to GetDataHandler. The handler
 * dismisses the spinner, then sends the user to login, shows an error, or adds one clickable row
 * per outlet.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import za.co.brivevik.android.app.dao.BrivevikOutletsDAO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletsOutDTO;

public class BrivevikOutletResultsActivity extends BrivevikActivity {

	private static final int GET_DATA_PROGRESS_DIALOG = 1;


	private ProgressDialog progressDialog;

	/**
	 * Created during field initialisation, so it is bound to the Looper of the thread building the
	 * activity, and results from GetDataThread are handled there, where the views can be changed.
	 */
	private GetDataHandler getDataHandler = new GetDataHandler(this);

	private GetDataThread getDataThread;

  /**
   * Set in onCreate and read later by the handler and the worker thread; it is null before
   * onCreate runs.
   */
  Context mContext = null;
  
	private String mBreadCrumb1;
	private String mBreadCrumb2;
	private String mBreadCrumb3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.brivevik_stores_per_town_menu);
		
		updatePageNavigation("brivevik outlets:province:town:outlets");
		sendOmniture("Query");
		
    mContext = this;
    
    // The intent must carry extras or getExtras() returns null and these calls fail; crumb 1 leads
    // to the stores screen, crumbs 2 and 3 are both sent to the query, and crumb 3 is also the
    // heading.
    mBreadCrumb1 = this.getIntent().getExtras().getString("breadCrumb1");
    mBreadCrumb2 = this.getIntent().getExtras().getString("breadCrumb2");
    mBreadCrumb3 = this.getIntent().getExtras().getString("breadCrumb3");
		
		TextView vHeading = (TextView)this.findViewById(R.id.brivevik_outlets_per_town_heading);		
		vHeading.setText(mBreadCrumb3);
		
		LinearLayout vLinearLayout = (LinearLayout)this.findViewById(R.id.linearLayoutSearch);
		// The layout's search area is hidden on this screen.
		vLinearLayout.setVisibility(View.GONE);
		
		
	  // The underline spans the whole text, from 0 to its length, so the crumb reads as a link.
	  SpannableString content = new SpannableString(mBreadCrumb1);
	  content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		TextView vBreadcrumb = (TextView)this.findViewById(R.id.outlets_breadcrumb1);
		vBreadcrumb.setText(content);
		vBreadcrumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {
				Intent intent = new Intent(BrivevikOutletResultsActivity.this,
						BrivevikStoresActivity.class);
				intent.putExtra("header", mBreadCrumb1);

				startActivity(intent);
			}
		});
		
	  content = new SpannableString(mBreadCrumb2);
	  content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		// The second crumb is shown in the view with id outlets_breadcrumb3 and opens the towns
		// screen, carrying all three crumbs forward.
		vBreadcrumb = (TextView)this.findViewById(R.id.outlets_breadcrumb3);
		vBreadcrumb.setText(content);
		vBreadcrumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {
				Intent intent = new Intent(BrivevikOutletResultsActivity.this,
						BrivevikTownsActivity.class);
				intent.putExtra("header", mBreadCrumb2);
		    intent.putExtra("breadCrumb1", mBreadCrumb1);
        intent.putExtra("breadCrumb2", mBreadCrumb2);
        intent.putExtra("breadCrumb3", mBreadCrumb3);

				startActivity(intent);
			}
		});	

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int widthPixels= metrics.widthPixels;

		// Showing the dialog is what starts loading, because onPrepareDialog launches the worker
		// thread each time this dialog is shown.
		showDialog(GET_DATA_PROGRESS_DIALOG);
        	
	}
	
	@Override
	public void onBackPressed()
	{
		// Back does not return to the previous activity; this screen finishes and the towns screen
		// starts afresh with the same extras its breadcrumb sends.
		finish();

		Intent intent = new Intent(BrivevikOutletResultsActivity.this, 
				BrivevikTownsActivity.class);
		intent.putExtra("header", mBreadCrumb2);
    intent.putExtra("breadCrumb1", mBreadCrumb1);
    intent.putExtra("breadCrumb2", mBreadCrumb2);
    intent.putExtra("breadCrumb3", mBreadCrumb3);

		this.startActivity(intent);		
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		
		switch (id) {
			case GET_DATA_PROGRESS_DIALOG : 
				
				// Runs only the first time this id is shown; the activity keeps and reuses the
				// managed dialog after that.
				progressDialog = new ProgressDialog(BrivevikOutletResultsActivity.this);

				//do not cancel on touch outside
				progressDialog.setCanceledOnTouchOutside(false);

				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				progressDialog.setMessage(
						this.getResources().getString(R.string.progress_msg_loading));

				return progressDialog;
			
			default:
				return null;
		}
	}
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {

			case GET_DATA_PROGRESS_DIALOG:

				// A new thread starts each time the dialog is prepared, so every showDialog call
				// makes one fresh query.
				getDataThread = new GetDataThread(getDataHandler);
				getDataThread.start();
				
				return;
		
			default:
				return;
		}
	}
	

	private class GetDataHandler extends Handler {

		private Context context;

		private GetDataHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissal comes first; if it throws, the activity is taken to be gone and the
				// result is dropped without touching its views.
				BrivevikOutletResultsActivity.this.dismissDialog(GET_DATA_PROGRESS_DIALOG);
			} catch (Exception e) {

				// Activity already destroyed,so ignore it
				return;
			}
	  
			// The typed failures are tested before the generic Exception branch so their own
			// handling applies: a timeout shows its message in a toast, clears the token and opens
			// login.
			if (msg.obj instanceof TimeoutException) {
        sendOmnitureError("Query", null, ((TimeoutException)msg.obj).getMessage());
				Toast toast = Toast.makeText(mContext,
						((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG);
				toast.show();
				BrivevikApplication.getInstance().invalidateToken();

				// go to the login screen
				Intent intent = new Intent(BrivevikOutletResultsActivity.this, LoginActivity.class);

				startActivity(intent);
			} else if (msg.obj instanceof InvalidTokenException) {
        // An invalid token clears the token and opens login with no toast.
        sendOmnitureError("Query", null, ((InvalidTokenException)msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();

				// go to the login screen
				Intent intent = new Intent(BrivevikOutletResultsActivity.this, LoginActivity.class);

				startActivity(intent);
			} else if (msg.obj instanceof Exception) {
        // Any other exception is reported and shown as a generic unavailable message; the OK
        // button only closes the alert.
        sendOmnitureError("Query", null, ((Exception)msg.obj).getMessage());
				new AlertDialog.Builder(context)
				.setMessage(BrivevikOutletResultsActivity.this
						.getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(
						BrivevikOutletResultsActivity.this.getResources().getString(R.string.dialog_ok),
								null).show();
			} else {
				// Anything that is not an exception is taken to be the DAO's result.
				OutletsOutDTO vOutletsOutDTO = (OutletsOutDTO)msg.obj;
				
				// Get the layout
				LinearLayout vLinearLayout = (LinearLayout) BrivevikOutletResultsActivity.this.findViewById(R.id.brivevik_outlets_per_town_layout1);

				// Check if we were successful
				if(vOutletsOutDTO.isSuccessfull()) {
					// Loop through the items and add to the Layout
					for (int i = 0; i < vOutletsOutDTO.getOutlets().length; i++) {
						// Final so the click listener below can capture it; each row's listener
						// keeps its own outlet.
						final OutletOutDTO vOutletOutDTO = vOutletsOutDTO.getOutlets()[i];					

						TextView vStoreName = new TextView(mContext);
						vStoreName.setText(vOutletOutDTO.getName());
						vStoreName.setTextSize(17);
						// The row height comes from the bounds of the list background drawable,
						// which is also set as the row's background.
						vStoreName.setHeight(mContext.getResources()
								.getDrawable(R.drawable.list_background_more).getBounds().height());
						vStoreName.setBackgroundDrawable(
								mContext.getResources().getDrawable(R.drawable.list_background_more));
						vStoreName.setGravity(Gravity.CENTER_VERTICAL);
						vStoreName.setTypeface(null, Typeface.BOLD);
						vStoreName.setTextColor(Color.rgb(77, 77, 77));
						vStoreName.setPadding(10, 0, 0, 10);
						
						vStoreName.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View pV) {
								Intent intent = new Intent(BrivevikOutletResultsActivity.this,
										BrivevikOutletDetailsActivity.class);

								intent.putExtra("header", vOutletOutDTO.getName());
						    intent.putExtra("breadCrumb1", mBreadCrumb1);
						    intent.putExtra("breadCrumb2", mBreadCrumb2);
						    intent.putExtra("breadCrumb3", mBreadCrumb3);
						    // The outlet name is sent both as header and as a fourth crumb,
						    // extending the trail for the details screen.
						    intent.putExtra("breadCrumb4", vOutletOutDTO.getName());

								startActivity(intent);
							}
						});

						vLinearLayout.addView(vStoreName);
					}
				} else {
					// On an unsuccessful result, the server's user message is added as a plain
					// text row instead of a dialog.
					TextView vStoreName = new TextView(mContext);
					vStoreName.setText(vOutletsOutDTO.getUserMessages().getMessage());
					vStoreName.setTextSize(17);
					vStoreName.setTextColor(Color.rgb(77, 77, 77));
					vLinearLayout.addView(vStoreName);
				}
			}
		}
	}
	
	/**
	 * Thread which handles the long running task of getting the outlets
	 */
	private class GetDataThread extends Thread {

		private Handler handler;

		GetDataThread(Handler h) {
			handler = h;
		}

		@Override
		public void run() {

			// Obtained from the handler so the message is delivered to it; obj carries either the
			// DTO or the exception, and the handler tells them apart by type.
			Message message = handler.obtainMessage();
			try {
				BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();				
				
				OutletsOutDTO vOutletsOutDTO = vBrivevikOutletsDAO.getOutlets(mContext, mBreadCrumb2, mBreadCrumb3);
				message.obj = vOutletsOutDTO;
			} catch (Exception e) {
				// The failure is reported and logged here on the worker thread; the handler
				// reports it again when it receives the exception.
				sendOmnitureError("Query", null, e.getMessage());
				Log.e(BrivevikOutletResultsActivity.class.getName(), e.getMessage(), e);
				message.obj = e;
			}
			handler.sendMessage(message);
		}	
	}
}
