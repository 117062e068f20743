/*
 * Shows the towns for the area named by the breadCrumb2 extra, loading the list on a worker thread
 * while a spinner is shown. onCreate reads the breadcrumb extras and calls showDialog. The
 * platform then builds the spinner in onCreateDialog and calls onPrepareDialog, which starts
 * GetDataThread. The thread asks BrivevikOutletsDAO for the towns and posts either the result or
 * the caught exception to GetDataHandler. The handler dismisses the spinner, then opens login,
 * shows an error, or adds one tappable row per town. mContext and both breadcrumbs are read by the
 * worker thread, so they must be set before showDialog.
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
import za.co.brivevik.android.app.dto.vodacomoutlets.TownOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.TownsOutDTO;

/**
 * Brivevik Towns Menu
 */
public class BrivevikTownsActivity extends BrivevikActivity  {

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch views.
	 */
	private GetDataHandler getDataHandler = new GetDataHandler(this);
	Context mContext = null;

	/**
	 * Breadcrumb labels from the launching intent. The first links back to the stores screen. The
	 * second is the heading and the key for the town lookup.
	 */
	private String mBreadCrumb1;
	private String mBreadCrumb2;

	private ProgressDialog progressDialog;
	private GetDataThread getDataThread;
	/**
	 * Id shared by showDialog, onCreateDialog, onPrepareDialog and dismissDialog, so all four must
	 * use the same value.
	 */
	private static final int GET_DATA_PROGRESS_DIALOG = 1;

	/**
	 * onCreate
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.brivevik_towns_menu);
		updatePageNavigation("brivevik outlets:province:town");

		sendOmniture("Query");
		
		mContext = this;

		// getExtras must not be null here, because these fields are read later by the worker
		// thread.
		mBreadCrumb1 = this.getIntent().getExtras().getString("breadCrumb1");
		mBreadCrumb2 = this.getIntent().getExtras().getString("breadCrumb2");
		
		// Header
		TextView vHeader = (TextView) this.findViewById(R.id.brivevik_towns_heading);
		vHeader.setText(this.getIntent().getExtras().getString("breadCrumb2"));

		// BreadCrumbs
		SpannableString content = new SpannableString(mBreadCrumb1);
		// Underlines the label from index 0 to its length, so the whole breadcrumb reads as a
		// link.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		TextView vBreadcrumb = (TextView) this.findViewById(R.id.towns_breadcrumb1);
		vBreadcrumb.setText(content);
		vBreadcrumb.setOnClickListener(new View.OnClickListener() { // back to region/province screen
			public void onClick(View pV) {
				Intent intent;
				intent = new Intent(BrivevikTownsActivity.this, BrivevikStoresActivity.class);
				intent.putExtra("header", mBreadCrumb1);
				BrivevikTownsActivity.this.startActivity(intent);
			}
		});

		// Showing the dialog is what starts the load, through onPrepareDialog, so it must stay
		// after the breadcrumb fields are set.
		showDialog(GET_DATA_PROGRESS_DIALOG);

	}

	/**
	 * onBackPressed
	 *
	 * Move to brivevik stores
	 */
	@Override
	public void onBackPressed() {
		// finish
		finish();
		// finish comes first so this screen leaves the back stack. The stores screen gets both
		// breadcrumbs plus useGps copied from this intent.
		Intent intent = new Intent(this, BrivevikStoresActivity.class);
		intent.putExtra("header", mBreadCrumb1);
		intent.putExtra("breadCrumb1", mBreadCrumb1);
		intent.putExtra("breadCrumb2", mBreadCrumb2);
        intent.putExtra("useGps", this.getIntent().getExtras().getString("useGps"));
		this.startActivity(intent);
	}

	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case GET_DATA_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.progress_msg_loading));
			return progressDialog;
		default:
			return null;
		}
	}

	/**
	 * Runs each time the dialog is shown, after onCreateDialog on the first show, so every
	 * showDialog call starts a fresh GetDataThread.
	 */
	@Override
	protected void onPrepareDialog(int pId, Dialog pDialog) {

		switch (pId) {
		case GET_DATA_PROGRESS_DIALOG:
			getDataThread = new GetDataThread(getDataHandler);
			getDataThread.start();
			break;
		}
	}

	/**
	 * GetDataHandler
	 *
	 * Download handler
	 */
	private class GetDataHandler extends Handler
	{
	    private Context context;

	    private GetDataHandler(Context context)
	    {
	        this.context = context;
	    }

	    /**
	     * Runs on the main thread, with msg.obj holding either a TownsOutDTO or the exception
	     * thrown by the worker.
	     */
	    public void handleMessage(Message msg)
	    {
	    	try {
	    		// If dismissing throws, the message is dropped and the screen is not updated.
	    		dismissDialog(GET_DATA_PROGRESS_DIALOG);

	    	} catch(Exception e) {
	    		return;
	    	}

	        // The two specific exception types are tested before the general Exception branch;
	        // reordering would send them to the generic error dialog. Both clear the token and
	        // open login, but only a timeout also shows its message as a toast.
	        if (msg.obj instanceof TimeoutException)
	        {
				sendOmnitureError("Query", null, ((TimeoutException) msg.obj).getMessage());
	        	Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
	        	BrivevikApplication.getInstance().invalidateToken();
	        	Intent intent = new Intent(BrivevikTownsActivity.this, LoginActivity.class);
	        	BrivevikTownsActivity.this.startActivity(intent);
	        }
			else if (msg.obj instanceof InvalidTokenException)
	        {
				sendOmnitureError("Query", null, ((InvalidTokenException) msg.obj).getMessage());
				BrivevikApplication.getInstance().invalidateToken();
	        	Intent intent = new Intent(BrivevikTownsActivity.this, LoginActivity.class);
	        	BrivevikTownsActivity.this.startActivity(intent);
	        }
	        else if (msg.obj instanceof Exception)
	        {
				sendOmnitureError("Query", null, ((Exception) msg.obj).getMessage());
				new AlertDialog.Builder(context)
	                .setMessage(getResources().getString(R.string.error_msg_function_unavailable))
	                .setNeutralButton(getResources().getString(R.string.dialog_ok), null)
	                .show();
	        } else {
	        	// Anything that is not an exception is taken to be the town list. Rows are
	        	// appended to the layout, so a second load adds to what is already shown.
	        	TownsOutDTO vTownsOutDTO = (TownsOutDTO)msg.obj;

				LinearLayout vLinearLayout = (LinearLayout)findViewById(R.id.brivevik_towns_layout1);

				// Loop through data
				for (int i=0; i< vTownsOutDTO.getTowns().length; i++)  {
					// final so the click listener below can capture this town.
					final TownOutDTO vTownOutDTO = vTownsOutDTO.getTowns()[i];

					TextView vStoreName = new TextView(mContext);
					vStoreName.setText(vTownOutDTO.getTownName());
					vStoreName.setTextSize(17);
					vStoreName.setHeight(mContext.getResources().getDrawable(R.drawable.list_background_more).getBounds().height());
					vStoreName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_background_more));
					vStoreName.setGravity(Gravity.CENTER_VERTICAL);
			    	vStoreName.setTypeface(null, Typeface.BOLD);
			    	vStoreName.setTextColor(Color.rgb(77, 77, 77));
			    	vStoreName.setPadding(10, 0, 0, 0);
			    	// Tapping a row opens the outlet results for that town. The town name is sent
			    	// as header and as the third and fourth breadcrumbs, and the first two
			    	// breadcrumbs are carried through.
			    	vStoreName.setOnClickListener(new View.OnClickListener() {
			    		public void onClick(View pV) {
			    			Intent intent;
			    			intent = new Intent(BrivevikTownsActivity.this, BrivevikOutletResultsActivity.class);
			        		intent.putExtra("header", vTownOutDTO.getTownName());
			        		intent.putExtra("breadCrumb1", mBreadCrumb1);
			        		intent.putExtra("breadCrumb2", mBreadCrumb2);
			        		intent.putExtra("breadCrumb3", vTownOutDTO.getTownName());
			        		intent.putExtra("breadCrumb4", vTownOutDTO.getTownName());
			        		BrivevikTownsActivity.this.startActivity(intent);
						}
					});

		    		// Add the TextView
		    		vLinearLayout.addView(vStoreName);
				}
	        }
	    }
	}

	private class GetDataThread extends Thread {

		private Handler handler;

		GetDataThread(Handler h) {
			handler = h;
		}

		/**
		 * Runs off the main thread. Both the success path and the catch path end in the single
		 * sendMessage below.
		 */
		public void run() {
			// The message is obtained from this handler, so sendMessage delivers it to
			// GetDataHandler.
			Message message = handler.obtainMessage();

			try
			{
				BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();

				TownsOutDTO vTownsOutDTO = vBrivevikOutletsDAO.getTowns(mContext, mBreadCrumb2);

				// send object back
				message.obj = vTownsOutDTO;
			}
			catch (Exception ex) {
				BrivevikTownsActivity.this.sendOmnitureError("Query", null, ex.getMessage());
				Log.e(BrivevikStoresActivity.class.getName(), ex.getMessage(), ex);
				// The exception itself is posted so the handler can pick its branch by type.
				message.obj = ex;
			}

			// send / display message
			handler.sendMessage(message);
		}
	}
}
