/*
 * Runs a text search for outlets and lists the matches, falling back to a list of provinces to
 * browse when the search does not succeed. Showing the progress dialog is what starts a search:
 * onPrepareDialog launches a worker thread that calls the DAO and posts either the result or the
 * caught exception to a handler on the UI thread. The handler dismisses the dialog, sends timeouts
 * and token failures to the login screen, shows an alert for other errors, and otherwise builds
 * one clickable row per outlet. An unsuccessful search result starts a second worker that loads
 * provinces, whose handler fills the same layout with province rows. The search text is a field
 * shared by the search button, the worker thread and the result captions.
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
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import za.co.brivevik.android.app.dao.BrivevikOutletsDAO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletsOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.ProvinceOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.ProvincesOutDTO;

public class BrivevikStoresSearchResultsActivity extends BrivevikActivity {

    /**
     * Id of the single managed dialog; every showDialog call with it, first search or button
     * press, ends up starting a new search thread in onPrepareDialog.
     */
    private static final int GET_DATA_PROGRESS_DIALOG = 1;

    private ProgressDialog progressDialog;
    private GetDataThread getDataThread;
    private GetProvincesThread getProvincesThread;
    /**
     * Created during construction on the main thread, so these handlers process worker messages on
     * the UI thread; the activity is passed in as the context for their alert dialogs.
     */
    private GetDataHandler getDataHandler = new GetDataHandler(this);
    private GetProvincesHandler getProvincesHandler = new GetProvincesHandler(this);

    private String mHeader;
    private String mFromScreen;
    /**
     * Starts as the intent's search text and is replaced by the text box on each button press; the
     * worker reads it when it runs, and the result captions and detail intents read it afterwards.
     */
    private String mSearchString;
    /**
     * Set in onCreate and then used by worker threads for DAO calls and by handlers for Toasts and
     * new row views.
     */
    Context mContext = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.brivevik_stores_per_town_menu);

        updatePageNavigation("brivevik outlets:search result");
        sendOmniture("Query");

        mContext = this;

        // Assumes the launching intent carries extras; with none, getExtras() returns null and
        // these calls throw.
        mHeader = getIntent().getExtras().getString("header");
        mFromScreen = getIntent().getExtras().getString("fromScreen");
        mSearchString = getIntent().getExtras().getString("searchString");

        ((TextView) findViewById(R.id.brivevik_outlets_per_town_heading)).setText(mHeader);

        ((TextView) findViewById(R.id.outlets_breadcrumb1)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.outlets_breadcrumb2)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.outlets_breadcrumb3)).setVisibility(View.GONE);

        // Reads the current text box value into mSearchString, then reshows the dialog, which
        // triggers a fresh search through onPrepareDialog.
        findViewById(R.id.store_types_search_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSearchString = ((TextView) findViewById(R.id.store_types_search)).getText().toString();
                showDialog(GET_DATA_PROGRESS_DIALOG);
            }
        });

        // Runs the first search with the search string passed in the intent.
        showDialog(GET_DATA_PROGRESS_DIALOG);

    }

    @Override
    public void onBackPressed() {
        // Closes this screen and reopens the stores screen, using this intent's breadCrumb1 as its
        // header and passing useGps through unchanged.
        finish();

        Intent intent = new Intent(this, BrivevikStoresActivity.class);
        intent.putExtra("header", getIntent().getExtras().getString("breadCrumb1"));
        intent.putExtra("useGps", getIntent().getExtras().getString("useGps"));
        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case GET_DATA_PROGRESS_DIALOG:
                // A managed dialog is built only on its first showDialog; later calls reuse it and
                // only call onPrepareDialog, which is why the search thread is started there and
                // not here.
                progressDialog = new ProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.progress_msg_loading));
                dialog = progressDialog;
                break;
            default:
                dialog = null;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case GET_DATA_PROGRESS_DIALOG:
                // Each preparation starts a new thread; the field keeps only the most recent one.
                getDataThread = new GetDataThread(getDataHandler);
                getDataThread.start();
                break;
            default:
                break;
        }
    }

    private class GetDataThread extends Thread {
        private Handler handler;

        GetDataThread(Handler h) {
            handler = h;
        }

        public void run() {
            // The message is obtained from the handler so it is delivered to it; obj carries
            // either the DTO or the exception, and the handler tells them apart with instanceof.
            Message message = handler.obtainMessage();

            try {
                BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();
                // A null mSearchString makes trim() throw, which the catch below turns into an
                // error message like any DAO failure.
                OutletsOutDTO vOutletsOutDTO = vBrivevikOutletsDAO.searchStores(mContext, mSearchString.trim());
                message.obj = vOutletsOutDTO;

            } catch (Exception e) {
                // The failure is reported here and logged, and the handler reports it again when
                // it processes the exception.
                sendOmnitureError("Query", null, e.getMessage());
                Log.e(BrivevikStoresSearchResultsActivity.class.getName(), e.getMessage(), e);
                message.obj = e;
            }

            handler.sendMessage(message);
        }
    }

    private class GetDataHandler extends Handler {
        private Context context;

        private GetDataHandler(Context c) {
            context = c;
        }

        public void handleMessage(Message msg) {
            // Only errors are dismissed up front; a DTO result is dismissed inside its own branch
            // below.
            if (msg.obj instanceof Exception) {
                try {
                    dismissDialog(GET_DATA_PROGRESS_DIALOG);
                } catch (Exception e) {
                    // The dialog is not managed by this activity any more.
                }
            }
            // Because the catch only stores Exception instances, these specific types are
            // Exceptions too, so they must be tested before the general Exception branch or that
            // branch would handle them.
            if (msg.obj instanceof TimeoutException) {
                // Skips the Toast and navigation when the activity is already closing, for example
                // after the back button finished it.
                if (!isFinishing()) {
                    sendOmnitureError("Query", null,
                            ((TimeoutException) msg.obj).getMessage());
                    Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG)
                            .show();
                    // Drops the stored token before opening the login screen so the user must sign
                    // in again.
                    BrivevikApplication.getInstance().invalidateToken();
                    Intent intent = new Intent(BrivevikStoresSearchResultsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            } else if (msg.obj instanceof InvalidTokenException) {
                if (!isFinishing()) {
                    sendOmnitureError("Query", null,
                            ((InvalidTokenException) msg.obj).getMessage());
                    BrivevikApplication.getInstance().invalidateToken();
                    Intent intent = new Intent(BrivevikStoresSearchResultsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            } else if (msg.obj instanceof Exception) {
                if (!isFinishing()) {
                    sendOmnitureError("Query", null,
                            ((Exception) msg.obj).getMessage());
                    new AlertDialog.Builder(context).setMessage(
                            getResources().getString(R.string.error_msg_function_unavailable))
                            .setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
                }
            } else {
                // Anything that is not an exception is the search DTO posted by GetDataThread.
                OutletsOutDTO vOutletsOutDTO = (OutletsOutDTO) msg.obj;
                LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.brivevik_outlets_per_town_layout1);
                // Clears rows from any earlier search so a repeated search replaces rather than
                // appends results.
                vLinearLayout.removeAllViews();

                if (vOutletsOutDTO.isSuccessfull()) {
                    try {
                        // If the dialog can no longer be dismissed, the result is dropped and no
                        // rows are built.
                        dismissDialog(GET_DATA_PROGRESS_DIALOG);
                    } catch (Exception e) {
                        return;
                    }

                    ((TextView) findViewById(R.id.store_search_find_gps)).setVisibility(View.VISIBLE);
                    // With 3 outlets the caption reads Results for "x": followed by 3 rows; with 0
                    // outlets it shows the Sorry caption and the loop below adds nothing.
                    if (vOutletsOutDTO.getOutlets().length > 0) {
                        ((TextView) findViewById(R.id.store_search_find_gps)).setText("Results for \"" + mSearchString + "\":");
                    } else {
                        ((TextView) findViewById(R.id.store_search_find_gps))
                                .setText("Sorry. No results were found for \"" + mSearchString + "\".");
                    }

                    for (int i = 0; i < vOutletsOutDTO.getOutlets().length; i++) {
                        // Declared final so each row's click listener captures its own outlet.
                        final OutletOutDTO vOutletOutDTO = vOutletsOutDTO.getOutlets()[i];

                        TextView vStoreName = new TextView(mContext);
                        vStoreName.setText(vOutletOutDTO.getName());
                        vStoreName.setTextSize(17);
                        // Row height is taken from the bounds of the list background drawable, the
                        // same drawable set as the background on the next line.
                        vStoreName.setHeight(mContext.getResources().getDrawable(R.drawable.list_background_more)
                                .getBounds().height());
                        vStoreName.setBackgroundDrawable(mContext.getResources().getDrawable(
                                R.drawable.list_background_more));
                        vStoreName.setGravity(Gravity.CENTER_VERTICAL);
                        vStoreName.setTypeface(null, Typeface.BOLD);
                        vStoreName.setTextColor(Color.rgb(77, 77, 77));
                        vStoreName.setPadding(10, 0, 0, 10);

                        // Keeps each name on one line, cutting long names at the end with an
                        // ellipsis.
                        vStoreName.setMaxLines(1);
                        TextUtils.TruncateAt ta = TextUtils.TruncateAt.END;
                        vStoreName.setEllipsize(ta);
                        vStoreName.setMarqueeRepeatLimit(Integer.MAX_VALUE);
                        vStoreName.setMovementMethod(new ScrollingMovementMethod());
                        vStoreName.setHorizontallyScrolling(true);

                        vStoreName.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(BrivevikStoresSearchResultsActivity.this,
                                        BrivevikOutletDetailsActivity.class);
                                // The details screen gets the parent header as both header and
                                // first breadcrumb, the outlet name as breadCrumb4, this screen's
                                // header as fromPage, and the current search string.
                                intent.putExtra("header", getIntent().getExtras().getString("parentHeader"));
                                intent.putExtra("breadCrumb1", getIntent().getExtras().getString("parentHeader"));
                                intent.putExtra("breadCrumb4", vOutletOutDTO.getName());
                                intent.putExtra("fromPage", mHeader);
                                intent.putExtra("searchString", mSearchString);
                                intent.putExtra("parentParentHeader", getIntent().getExtras().getString(
                                        "parentHeader"));
                                startActivity(intent);
                            }
                        });
                        vLinearLayout.addView(vStoreName);
                    }
                } else {
                    // Any unsuccessful search, including an empty one reported as a message, loads
                    // provinces so the user can browse instead.
                    getProvincesThread = new GetProvincesThread(getProvincesHandler);
                    getProvincesThread.start();

                    try {
                        dismissDialog(GET_DATA_PROGRESS_DIALOG);
                    } catch (Exception e) {
                        return;
                    }

                    // The exact text No data found is treated as an empty result and shown as the
                    // Sorry caption; any other message is reported and shown in an alert.
                    if ("No data found".equals(vOutletsOutDTO.getUserMessages().getMessage())) {
                        ((TextView) findViewById(R.id.store_search_find_gps)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.store_search_find_gps))
                                .setText("Sorry. No results were found for \"" + mSearchString + "\".");
                    } else {
                        sendOmnitureError("Query", null,
                                vOutletsOutDTO.getUserMessages().getMessage());
                        new AlertDialog.Builder(context).setMessage(
                                vOutletsOutDTO.getUserMessages().getMessage()).setNeutralButton(
                                getResources().getString(R.string.dialog_ok), null).show();
                    }
                }
            }
        }
    }

    private class GetProvincesThread extends Thread {
        private Handler handler;

        GetProvincesThread(Handler h) {
            handler = h;
        }

        public void run() {
            // Same pattern as GetDataThread: obj becomes the provinces DTO or the caught
            // exception.
            Message message = handler.obtainMessage();

            try {
                BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();
                ProvincesOutDTO vProvincesOutDTO = vBrivevikOutletsDAO.getProvinces(mContext);
                message.obj = vProvincesOutDTO;

            } catch (Exception e) {
                // As in the search worker, the error is reported here and again by the handler.
                sendOmnitureError("Query", null, e.getMessage());
                Log.e(BrivevikStoresSearchResultsActivity.class.getName(), e.getMessage(), e);
                message.obj = e;
            }

            handler.sendMessage(message);
        }
    }

    private class GetProvincesHandler extends Handler {
        private Context context;

        private GetProvincesHandler(Context c) {
            context = c;
        }

        public void handleMessage(Message msg) {
            // Every message, result or error, first dismisses the dialog; if that fails, the
            // message is ignored entirely.
            try {
                dismissDialog(GET_DATA_PROGRESS_DIALOG);
            } catch (Exception e) {
                return;
            }

            // Same routing as the search handler: timeout and token errors lead to login, other
            // exceptions to the generic unavailable alert.
            if (msg.obj instanceof TimeoutException) {
                sendOmnitureError("Query", null,
                        ((TimeoutException) msg.obj).getMessage());
                Toast.makeText(mContext, ((TimeoutException) msg.obj).getMessage(), Toast.LENGTH_LONG).show();
                BrivevikApplication.getInstance().invalidateToken();
                Intent intent = new Intent(BrivevikStoresSearchResultsActivity.this, LoginActivity.class);
                startActivity(intent);
            } else if (msg.obj instanceof InvalidTokenException) {
                sendOmnitureError("Query", null,
                        ((InvalidTokenException) msg.obj).getMessage());
                BrivevikApplication.getInstance().invalidateToken();
                Intent intent = new Intent(BrivevikStoresSearchResultsActivity.this, LoginActivity.class);
                startActivity(intent);
            } else if (msg.obj instanceof Exception) {
                sendOmnitureError("Query", null,
                        ((Exception) msg.obj).getMessage());
                new AlertDialog.Builder(context).setMessage(
                        getResources().getString(R.string.error_msg_function_unavailable)).setNeutralButton(
                        getResources().getString(R.string.dialog_ok), null).show();
            } else {
                ProvincesOutDTO vProvincesOutDTO = (ProvincesOutDTO) msg.obj;
                // The layout is not cleared here because the search handler emptied it before
                // starting this thread, so province rows fill an empty list.
                LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.brivevik_outlets_per_town_layout1);

                if (vProvincesOutDTO.isSuccessfull()) {
                    for (int i = 0; i < vProvincesOutDTO.getProvinces().length; i++) {
                        final ProvinceOutDTO vProvinceOutDTO = vProvincesOutDTO.getProvinces()[i];

                        TextView vStoreName = new TextView(mContext);
                        vStoreName.setText(vProvinceOutDTO.getProvinceName());
                        vStoreName.setTextSize(17);
                        vStoreName.setHeight(mContext.getResources().getDrawable(R.drawable.list_background_more)
                                .getBounds().height());
                        vStoreName.setBackgroundDrawable(mContext.getResources().getDrawable(
                                R.drawable.list_background_more));
                        vStoreName.setGravity(Gravity.CENTER_VERTICAL);
                        vStoreName.setTypeface(null, Typeface.BOLD);
                        vStoreName.setTextColor(Color.rgb(77, 77, 77));
                        // Same row styling as outlet rows, but with no bottom padding and no
                        // single-line truncation.
                        vStoreName.setPadding(10, 0, 0, 0);

                        vStoreName.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Opens the towns screen for the chosen province, passing this
                                // screen's header as breadCrumb1, the parent header, and the
                                // province name as breadCrumb2.
                                Intent intent = new Intent(BrivevikStoresSearchResultsActivity.this, BrivevikTownsActivity.class);
                                intent.putExtra("breadCrumb1", mHeader);
                                intent.putExtra("parentParentHeader", getIntent().getExtras().getString("parentHeader"));
                                intent.putExtra("breadCrumb2", vProvinceOutDTO.getProvinceName());
                                startActivity(intent);
                            }
                        });
                        vLinearLayout.addView(vStoreName);

                    }
                } else {
                    // A failed province lookup is reported and its server message shown, leaving
                    // the list empty.
                    sendOmnitureError("Query", null,
                            vProvincesOutDTO.getUserMessages().getMessage());
                    new AlertDialog.Builder(context).setMessage(vProvincesOutDTO.getUserMessages().getMessage())
                            .setNeutralButton(getResources().getString(R.string.dialog_ok), null).show();
                }
            }
        }
    }
}
