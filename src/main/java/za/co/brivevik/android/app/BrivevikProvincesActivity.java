/*
 * Lists provinces loaded on a worker thread, beneath a breadcrumb that leads back to the stores
 * screen; tapping a province opens the towns screen. onCreate reads breadCrumb1, breadCrumb2 and
 * breadCrumb2Code from the intent and calls showDialog, whose onPrepareDialog starts
 * GetDataThread. The thread fetches provinces through BrivevikOutletsDAO and posts either the
 * result or the caught exception to GetDataHandler. The handler dismisses the spinner, then sends
 * the user to login, shows an alert, or adds one clickable row per province.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import za.co.brivevik.android.app.dao.BrivevikOutletsDAO;
import za.co.brivevik.android.app.dto.vodacomoutlets.ProvinceOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.ProvincesOutDTO;

public class BrivevikProvincesActivity extends BrivevikActivity {

	private static final int GET_DATA_PROGRESS_DIALOG = 1;


	private ProgressDialog progressDialog;

	/**
	 * Created during field initialisation, so it is bound to the Looper of the thread building the
	 * activity, and messages posted by GetDataThread are handled there, where the views can be
	 * changed.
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
	private String mBreadCrumb2Code;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.brivevik_provinces_menu);
		
		updatePageNavigation("brivevik outlets:province");
		sendOmniture("Query");
		
    mContext = this;
    
    // The intent must carry extras or getExtras() returns null and these calls fail; breadCrumb2
    // titles the page, and breadCrumb2Code is only passed on to the towns screen.
    mBreadCrumb1 = this.getIntent().getExtras().getString("breadCrumb1");
    mBreadCrumb2 = this.getIntent().getExtras().getString("breadCrumb2");
    mBreadCrumb2Code = this.getIntent().getExtras().getString("breadCrumb2Code");
		
		TextView vHeading = (TextView)this.findViewById(R.id.brivevik_provinces_heading);		
		vHeading.setText(mBreadCrumb2);
		
	  // breadCrumb1 is read from the intent again rather than from the field; both hold the same
	  // value.
	  SpannableString content = new SpannableString(
	  		this.getIntent().getExtras().getString("breadCrumb1"));
	  content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		TextView vBreadcrumb = (TextView)this.findViewById(R.id.provinces_breadcrumb);
		vBreadcrumb.setText(content);
		vBreadcrumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {
				Intent intent = new Intent(BrivevikProvincesActivity.this,
						BrivevikStoresActivity.class);
				intent.putExtra("header", mBreadCrumb1);

				startActivity(intent);
			}
		});

		// Showing the dialog is what starts the load, because onPrepareDialog launches the worker
		// thread.
		showDialog(GET_DATA_PROGRESS_DIALOG);
        	
	}
	
	@Override
	public void onBackPressed()
	{
		// Back finishes this screen and starts the stores screen with breadCrumb1 as header, the
		// same target the breadcrumb opens.
		finish();

		Intent intent = new Intent(BrivevikProvincesActivity.this, 
				BrivevikStoresActivity.class);
		intent.putExtra("header", mBreadCrumb1);

		this.startActivity(intent);		
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		
		switch (id) {
			case GET_DATA_PROGRESS_DIALOG : 
				
				// Runs only the first time this id is shown; the activity keeps and reuses the
				// managed dialog after that.
				progressDialog = new ProgressDialog(BrivevikProvincesActivity.this);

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
				BrivevikProvincesActivity.this.dismissDialog(GET_DATA_PROGRESS_DIALOG);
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
				Intent intent = new Intent(BrivevikProvincesActivity.this, LoginActivity.class);

				startActivity(intent);
			} else if (msg.obj instanceof InvalidTokenException) {
        // An invalid token clears the token and opens login with no toast.
        sendOmnitureError("Query", null, ((InvalidTokenException)msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();

				// go to the login screen
				Intent intent = new Intent(BrivevikProvincesActivity.this, LoginActivity.class);

				startActivity(intent);
			} else if (msg.obj instanceof Exception) {
        // Any other exception is reported and shown as a generic unavailable message; the OK
        // button only closes the alert.
        sendOmnitureError("Query", null, ((Exception)msg.obj).getMessage());
				new AlertDialog.Builder(context)
				.setMessage(BrivevikProvincesActivity.this
						.getResources().getString(R.string.error_msg_function_unavailable))
						.setNeutralButton(
						BrivevikProvincesActivity.this.getResources().getString(R.string.dialog_ok),
								null).show();
			} else {
				// Anything that is not an exception is taken to be the DAO's result.
				ProvincesOutDTO vProvincesOutDTO = (ProvincesOutDTO)msg.obj;
				
				// Get the layout
				LinearLayout vLinearLayout = (LinearLayout) BrivevikProvincesActivity.this.findViewById(R.id.brivevik_provinces_layout);

				// Check if we were successful
				if(vProvincesOutDTO.isSuccessfull()) {
					// Loop through the items and add to the Layout
					for (int i = 0; i < vProvincesOutDTO.getProvinces().length; i++) {
						// Final so the click listener below can capture it; each row's listener
						// keeps its own province.
						final ProvinceOutDTO vProvinceOutDTO = vProvincesOutDTO.getProvinces()[i];					

						TextView vStoreName = new TextView(mContext);
						vStoreName.setText(vProvinceOutDTO.getProvinceName());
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
						// Padding is 10 on the left only.
						vStoreName.setPadding(10, 0, 0, 0);
						
						vStoreName.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View pV) {
								Intent intent = new Intent(BrivevikProvincesActivity.this,
										BrivevikTownsActivity.class);

								// The tapped province name becomes both the towns screen header
								// and breadCrumb3, while the first two crumbs and the code are
								// passed on unchanged.
								intent.putExtra("header", vProvinceOutDTO.getProvinceName());
						    intent.putExtra("breadCrumb1", mBreadCrumb1);
						    intent.putExtra("breadCrumb2", mBreadCrumb2);
						    intent.putExtra("breadCrumb2Code", mBreadCrumb2Code);
						    intent.putExtra("breadCrumb3", vProvinceOutDTO.getProvinceName());

								startActivity(intent);
							}
						});

						vLinearLayout.addView(vStoreName);
					}
				} else {
          // On an unsuccessful result, the server's user message is reported and shown in an
          // alert, and no rows are added.
          sendOmnitureError("Query", null, vProvincesOutDTO.getUserMessages().getMessage());
					new AlertDialog.Builder(context)
					.setMessage(vProvincesOutDTO.getUserMessages().getMessage())
					.setNeutralButton(
					BrivevikProvincesActivity.this.getResources().getString(R.string.dialog_ok),
							null).show();
				}
			}
		}
	}
	
	/**
	 * Thread which handles the long running task of getting the provinces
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
				
				ProvincesOutDTO vProvincesOutDTO = vBrivevikOutletsDAO.getProvinces(mContext);
				message.obj = vProvincesOutDTO;
			} catch (Exception e) {
				// The failure is reported and logged here on the worker thread; the handler
				// reports it again when it receives the exception.
				sendOmnitureError("Query", null, e.getMessage());
				Log.e(BrivevikProvincesActivity.class.getName(), e.getMessage(), e);
				message.obj = e;
			}
			handler.sendMessage(message);
		}	
	}
}
