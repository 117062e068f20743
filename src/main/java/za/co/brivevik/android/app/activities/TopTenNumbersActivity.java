/*
 * Lists the numbers the user dialled most, for either cellphones or landlines, with call counts
 * and matching phone contacts where found. onCreate sends users who aren't logged in to login.
 * Otherwise it shows the application's cached list straight away and refetches it after five
 * seconds, or shows a progress dialog and fetches it at once. GetTopTenTask loads the data in the
 * background and hands it to populateData, which rebuilds the rows. The refreshing flag, set by
 * numberClicked and cleared by populateData, keeps the cellphone/landline choice from being acted
 * on while a reload is running.
 */
package za.co.brivevik.android.app.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.account.LineDTO;
import za.co.brivevik.android.app.dto.account.MyContact;
import za.co.brivevik.android.app.dto.account.TopTenLinesOutDTO;

public class TopTenNumbersActivity extends BrivevikActivity {

    /**
     * The last list shown. It is kept so that switching between cellphone and landline can redraw
     * from it without another fetch.
     */
    TopTenLinesOutDTO mTopTenLinesOutDTO;
    LinearLayout mlinMain;
    TextView mtxtMonth;
    private RadioButton mradCell;
    private RadioButton mradLand;
    /**
     * True from the moment numberClicked starts a reload until populateData draws the new result.
     * While it is true, the radio buttons are disabled and the listener undoes any change.
     */
    boolean refreshing = false;

    private String PAGE_NAME = "MyBrivevikTopTen";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.top_ten_numbers);

        // Records the page view under the cellphone labels, because the cellphone button is
        // checked by default.
        trackPageFullyCompleted(mContext, "Top 10 dialled numbers:Cellphone numbers", "Query", null, "Top 10 Cellphone numbers (query)");

        mlinMain = (LinearLayout) findViewById(R.id.linMain);
        mtxtMonth = (TextView) findViewById(R.id.textViewMonth);
        mradCell = (RadioButton) findViewById(R.id.radio0);
        mradLand = (RadioButton) findViewById(R.id.radio1);
        mradCell.setText(getString(R.string.cellphone));
        mradLand.setText(getString(R.string.landline));
        mradCell.setChecked(true);
        mtxtMonth.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());

        // Only the cellphone button is watched. populateData reads its checked state to pick which
        // list to draw, so no separate landline listener is needed.
        mradCell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (!refreshing) {
                    populateData(mTopTenLinesOutDTO);
                } else {
                    // Puts the button back to its previous state, so the selection can't change
                    // during a reload.
                    mradCell.setChecked(!mradCell.isChecked());
                }

            }
        });

        setUpHeader(getWindow().getDecorView(), getString(R.string.top_ten));
        setUpToolbar(getWindow().getDecorView());

        if (!MyBrivevikApplication.getInstance().isLoggedIn()) {

            final RelativeLayout vlayTmp = (RelativeLayout) findViewById(R.id.relParent);
            vlayTmp.setVisibility(View.VISIBLE);

            // Pressing OK opens login with the "Forced" and "Name" extras and finishes this
            // screen, so the list is only loaded after a fresh visit.
            showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Bundle bun = new Bundle();
                    bun.putBoolean("Forced", true);
                    bun.putString("Name", "top_10_dialled_numbers");
                    final Intent intent = getTheIntent("login_logout");
                    intent.putExtras(bun);
                    startTheActivity(intent);
                    finish();
                    stopMessageDialog();
                }
            });
        } else {
            // Cached data gives an instant display. The delayed task at 5000 ms then replaces it
            // with a fresh copy without a progress dialog.
            if (MyBrivevikApplication.getInstance().getTopTenLinesOutDTO() != null) {
                populateData(MyBrivevikApplication.getInstance().getTopTenLinesOutDTO());

                // Show the cached list, then fetch it again after a delay
                final Handler handle = new Handler();
                handle.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final GetTopTenTask vTask = new GetTopTenTask();
                        vTask.execute();
                    }
                }, 5000);
            } else {
                // The dialog text includes the formatted current number from the base class.
                showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), getString(R.string.top_ten));
                final GetTopTenTask vTask = new GetTopTenTask();
                vTask.execute();
            }
        }
    }

    @Override
    protected void numberClicked(boolean pblnRefresh) {
        // Disables both radio buttons before anything else, so the view can't be switched while
        // the cache is cleared and new data is loading.
        refreshing = true;
        mradCell.setEnabled(false);
        mradLand.setEnabled(false);

        MyBrivevikApplication.getInstance().clearCache(false, false);

        // When pblnRefresh is true, the header, toolbar and progress dialog are left alone, so the
        // refresh runs without a blocking dialog.
        if (!pblnRefresh) {
            setUpHeader(getWindow().getDecorView(), getString(R.string.top_ten));
            setUpToolbar(getWindow().getDecorView());
            showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), getString(R.string.top_ten));
        }

        // Get the overview if it's not already cached so we can update the balances
        if (MyBrivevikApplication.getInstance().getAccountOverviewOutDTO() != null) {
            setUpHeader(getWindow().getDecorView(), getString(R.string.top_ten));
        } else {
            // This overview task and the top-ten task below run at the same time. Each one calls
            // stopRefreshing when it finishes.
            final TopTenNumbersActivity.GetAccountOverViewTask vTask = new TopTenNumbersActivity.GetAccountOverViewTask();
            vTask.execute();
        }

        final GetTopTenTask vTask = new GetTopTenTask();
        vTask.execute();
    }

    private void populateData(final TopTenLinesOutDTO pTopTenLinesOutDTO) {
        // Receiving data ends any reload, so the radio buttons are turned back on and the flag is
        // cleared here rather than in the task.
        refreshing = false;
        mradCell.setEnabled(true);
        mradLand.setEnabled(true);

        final RelativeLayout vlayTmp = (RelativeLayout) findViewById(R.id.relParent);
        vlayTmp.setVisibility(View.VISIBLE);

        // Stored before drawing so the radio listener can redraw the same data later.
        mTopTenLinesOutDTO = pTopTenLinesOutDTO;
        mtxtMonth.setText(getString(R.string.num_calls) + " " + pTopTenLinesOutDTO.getMonth());
        mtxtMonth.setTypeface(null, Typeface.BOLD);

        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mlinMain.removeAllViews();
        List<LineDTO> vPlans = new ArrayList<LineDTO>();
        if (mradCell.isChecked()) {
            vPlans = pTopTenLinesOutDTO.getCellphones();
        } else {
            vPlans = pTopTenLinesOutDTO.getLandlines();
        }

        // For a null or empty list, the month label is replaced with a plain-weight "no numbers"
        // message. The loop below then adds no rows, because it checks for null.
        if (vPlans == null || vPlans.size() < 1) {
            mtxtMonth.setText(getResources().getString(R.string.top_ten_no_numbers));
            mtxtMonth.setTypeface(null, Typeface.NORMAL);
        }

        for (int i = 0; vPlans != null && i < vPlans.size(); i++) {

            final String number = vPlans.get(i).getDialledNumber();
            final long count = vPlans.get(i).getNoOfCallsMade();

            // A contacts lookup for every row; its result decides whether the row shows a
            // contact's name and photo or just the number.
            final MyContact contact = getContact(number);
            final View v1 = inflater.inflate(R.layout.contacts, null);
            final LinearLayout linLine = (LinearLayout) v1.findViewById(R.id.linLine);
            // Only the first row keeps its linLine view visible; every later row hides it.
            if (i > 0)
                linLine.setVisibility(View.GONE);

            final ImageView image = (ImageView) v1.findViewById(R.id.imageView1);
            final TextView name = (TextView) v1.findViewById(R.id.textView1);
            final TextView num = (TextView) v1.findViewById(R.id.textView2);
            final TextView cnt = (TextView) v1.findViewById(R.id.textView3);

            name.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
            num.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());
            cnt.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());

            // The default image is set first, so a row keeps it when there is no contact, no photo
            // URI or no photo stream.
            image.setImageResource(R.drawable.no_contact_iimage_icon);

            if (contact != null) {

                if (contact.getImage() != null) {
                    // Opens the photo again from the contact URI that getContact stored. The
                    // stream is always closed, even if decoding fails.
                    final InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), contact.getImage());
                    if (input != null) {
                        try {
                            image.setImageBitmap(BitmapFactory.decodeStream(input));
                        } finally {
                            try {
                                input.close();
                            } catch (final IOException e) {
                            }
                        }
                    }
                }

                name.setText(contact.getName());
                num.setText(formatNumber(contact.getNumber()));
                cnt.setText(count + "");
            } else {
                // With no matching contact, the formatted number appears in both the name and
                // number fields.
                name.setText(formatNumber(number));
                num.setText(formatNumber(number));
                cnt.setText(count + "");
            }
            mlinMain.addView(v1);
        }

        applyVodafoneFont(getWindow().getDecorView());
    }

    /**
     * Finds the phone contact for a number, returning null when there is no match. Only the first
     * matching row is used.
     */
    private MyContact getContact(final String phone) {
        MyContact vContact = null;

        final String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };

        // The number is URI-encoded so characters such as '+' survive as part of the path segment.
        final Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));

        final Cursor cursor = mContext.getContentResolver().query(contactUri, projection, null, null, null);

        if (cursor.moveToFirst()) {

            final String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

            // Builds the contact's URI from its lookup ID. Both the photo check and the row image
            // use it.
            final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));

            // The photo stream is opened only to test that a photo exists, then closed. The URI is
            // stored in MyContact only when it does, so populateData can tell whether to try
            // loading an image.
            final InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri);

            if (input != null) {
                try {
                    input.close();
                } catch (final IOException e) {
                }
                vContact = new MyContact(name, phone, uri);
            } else {
                vContact = new MyContact(name, phone, null);
            }
        }
        // The cursor is closed whether or not a match was found.
        cursor.close();
        return vContact;

    }

    @Override
    public void onResume() {
        super.onResume();
        setUpToolbar(getWindow().getDecorView());
    }

    private class GetTopTenTask extends AsyncTask<String, String, TopTenLinesOutDTO> {
        /**
         * Asks for all lines with "ALL". Any exception is swallowed and gives null, which
         * onPostExecute reports as an unknown error.
         */
        protected TopTenLinesOutDTO doInBackground(final String... uri) {
            TopTenLinesOutDTO vTopTenLinesOutDTO = null;
            try {
                final AccountDAO vAccountDAO = new AccountDAO();
                vTopTenLinesOutDTO = vAccountDAO.getTopTenLines(mContext, "ALL");
            } catch (final Exception vException) {
            }
            return vTopTenLinesOutDTO;
        }

        protected void onPostExecute(final TopTenLinesOutDTO pTopTenLinesOutDTO) {

            // Does nothing if the activity is closing, so no dialogs or views are touched after
            // finish.
            if (isFinishing())
                return;

            stopRefreshing();

            // Only a successful response is drawn; cached data already on screen stays as it is on
            // failure.
            if (pTopTenLinesOutDTO != null && pTopTenLinesOutDTO.isSuccessfull()) {
                populateData(pTopTenLinesOutDTO);
                stopProgressDialog();
            } else {
                if (pTopTenLinesOutDTO != null) {
                    try {
                        // The error is tagged with cellphone or landline labels, depending on
                        // which list is selected when the response arrives.
                        if (mradCell.isChecked()) {
                            sendOmnitureError("Query", null,
                                    pTopTenLinesOutDTO.getMessages().getMessage(),
                                    "Top 10 dialled numbers:Cellphone numbers",
                                    "Top 10 Cellphone numbers (query)");
                        } else {
                            sendOmnitureError("Query", null,
                                    pTopTenLinesOutDTO.getMessages().getMessage(),
                                    "Top 10 dialled numbers:Landline numbers",
                                    "Top 10 Landline numbers (query)");
                        }
                        stopProgressDialog();
                        showMessageDialog(pTopTenLinesOutDTO.getMessages().getMessage(), getString(R.string.ok), new View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {

                                // The server message is compared, ignoring case, with the
                                // please_login string. On a match the user goes to login as a
                                // forced login; any other message returns to the home screen.
                                if (pTopTenLinesOutDTO.getMessages().getMessage() != null && pTopTenLinesOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login))) {
                                    final Bundle bun = new Bundle();
                                    bun.putBoolean("Forced", true);
                                    bun.putString("Name", "top_10_dialled_numbers");
                                    final Intent intent = getTheIntent("login_logout");
                                    intent.putExtras(bun);
                                    startTheActivity(intent);
                                    finish();
                                } else {
                                    goHome();
                                    stopMessageDialog();
                                }

                            }
                        });
                    } catch (final Exception e) {
                    }
                } else {
                    try {
                        if (mradCell.isChecked()) {
                            sendOmnitureError("Query", null,
                                    getString(R.string.err_unknown),
                                    "Top 10 dialled numbers:Cellphone numbers",
                                    "Top 10 Cellphone numbers (query)");
                        } else {
                            sendOmnitureError("Query", null,
                                    getString(R.string.err_unknown),
                                    "Top 10 dialled numbers:Landline numbers",
                                    "Top 10 Landline numbers (query)");
                        }
                        stopProgressDialog();
                        // A null result means the fetch failed before any response arrived, so a
                        // generic message is shown and OK returns home.
                        showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                stopMessageDialog();
                                goHome();
                            }
                        });
                    } catch (final Exception e) {
                    }

                }
            }
        }
    }

    public class GetAccountOverViewTask extends AsyncTask<String, String, AccountOverviewOutDTO> {
        /**
         * Fetches the overview, then pre-login details only when none are cached, then balances,
         * in that order. An exception in a later step still returns the overview if it was already
         * fetched.
         */
        protected AccountOverviewOutDTO doInBackground(final String... uri) {
            AccountOverviewOutDTO vAccountOverviewOutDTO = null;
            try {
                final AccountDAO vAccountDAO = new AccountDAO();
                vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, "false");

                //Get the pre login details too
                if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null) {
                    final AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext, "false");
                    // Pre-login details are cached only from a successful response. On a failure
                    // they stay null and are asked for again next time.
                    if (vPreAccountOverviewOutDTO != null && vPreAccountOverviewOutDTO.isSuccessfull()) {
                        MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
                    }
                }

                vAccountDAO.getAccountBalances(mContext, "false");

            } catch (final Exception vException) {
            }
            return vAccountOverviewOutDTO;
        }


        protected void onPostExecute(final AccountOverviewOutDTO vAccountOverviewOutDTO) {
            super.onPostExecute(vAccountOverviewOutDTO);

            if (isFinishing())
                return;

            stopRefreshing();

            // The header is redrawn only after a successful overview. On failure the existing
            // header stays.
            if (vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.isSuccessfull()) {
                setUpHeader(getWindow().getDecorView(), getString(R.string.top_ten));
            }
        }
    }
}
