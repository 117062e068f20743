/*
 * Lets the user build a list of ten-character phone numbers, typed in or picked from the device
 * contacts, and send the loaded promotion's gift to all of them in one request. onCreate wires the
 * views and starts PromotionsDetailsTask, whose result fills the header, button and terms text and
 * keeps the promotion for the terms link. Adding a number goes through getContact and
 * buildContacts, which redraws the list from mContacts. The send button joins the numbers into
 * mSendRecipients before SendGiftTask reads them on a background thread, so that field must be set
 * before execute is called.
 */
package za.co.brivevik.android.app.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dao.PromotionsDAO;
import za.co.brivevik.android.app.dto.account.MyContact;
import za.co.brivevik.android.app.dto.promotions.PromotionsOutDTO;
import za.co.brivevik.android.app.dto.sms.SendSmsResultOutDTO;

public class SendPromoSmsActivity extends BrivevikActivity {
    /**
     * Request code for the contact picker started in pickContact; onActivityResult reads the
     * returned data only when this code and RESULT_OK both match.
     */
    static final int PICK_CONTACT_REQUEST = 1;  // The request code

    /**
     * Recipients in display order; the add button inserts at index 0, so the newest number appears
     * first, and buildContacts drops any entry whose formatted number is not ten characters.
     */
    List<MyContact> mContacts = new ArrayList<MyContact>();
    /**
     * Stays null until PromotionsDetailsTask succeeds; the terms link reads its URL from here.
     */
    PromotionsOutDTO mPromotionsOutDTO;

    EditText medtToNumber;
    Button mbtnSend;

    private LinearLayout mlinNumbers;

    /**
     * Built on the UI thread by the send button and read by SendGiftTask.doInBackground.
     */
    String mSendRecipients;

    private String PAGE_NAME = "MyBrivevikSendPromoSMS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Window features must be requested before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.send_promo_sms);

        trackPageStart(mContext, "Promo:Promo sms", "Transaction", "Send Promo SMS Form", "Send free SMSs (transaction)");

        setUpHeader(getWindow().getDecorView(), getString(R.string.promotions), false);
        setUpToolbar(getWindow().getDecorView());

        medtToNumber = (EditText) findViewById(R.id.lookup_contact_msisdn);
        mlinNumbers = (LinearLayout) findViewById(R.id.linNumbers);
        mbtnSend = (Button) findViewById(R.id.buttonSend);

        TextView txtAccept = (TextView) findViewById(R.id.accept_terms_text);
        // Placeholder terms text that uses "Send" as the button label until populateData replaces
        // it with the server's label.
        txtAccept.setText(Html.fromHtml(getTermsText("Send")));
        txtAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle vBundles = new Bundle();
                vBundles.putString("url", mPromotionsOutDTO.getTermsAndConditionsUrl());
                vBundles.putBoolean("external", true);
                Intent intent = getTheIntent("web");
                intent.putExtras(vBundles);
                startTheActivity(intent);
            }
        });

        Button mbtnAdd = (Button) findViewById(R.id.button1);
        mbtnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a formatted length of exactly ten passes; any other length keeps the field
                // focused and shows a prompt instead.
                String number = getFormattedNumber(medtToNumber.getText().toString());
                if (number.length() == 10) {
                    MyContact dtoContact = getContact(number);
                    // getContact always returns a contact, using the number itself as the name
                    // when no contact matches, so the add never stores null.
                    mContacts.add(0, dtoContact);
                    medtToNumber.setText("");
                    buildContacts();
                } else {
                    medtToNumber.requestFocus();
                    showMessageDialog(getString(R.string.select_number));
                }

            }
        });


        mbtnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen numbers go as one "|"-separated list; the gift is the promotion's, so
                // no text goes with it.
                mSendRecipients = "";
                // For contacts 0821234567 and 0831234567 the loop gives "0821234567|0831234567";
                // with no contacts the string stays empty.
                for (MyContact contact : mContacts) {
                    mSendRecipients += (mSendRecipients.length() == 0 ? "" : "|") + contact.getNumber();
                }
                // The dialog is closed in SendGiftTask.onPostExecute.
                showProgressDialog(getString(R.string.sending), getString(R.string.promotions));
                new SendGiftTask().execute();
            }
        });

        ImageView img = (ImageView) findViewById(R.id.lookup_contact_image);
        if( MyBrivevikApplication.getInstance().isYouth() )
        {
            img.setImageResource(R.drawable.youth_icon_search_contacts);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create an intent to "pick" a contact, as defined by the content provider URI
                pickContact();

            }
        });

        // Closed by PromotionsDetailsTask.onPostExecute once details are loaded or an error dialog
        // replaces it.
        showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), getString(R.string.promotions));
        new PromotionsDetailsTask().execute();

        applyVodafoneFont(getWindow().getDecorView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Cursor cursor = null;
        try {
            // A cancelled pick or any other request code falls straight through to the finally
            // block, which closes the cursor if one was opened.
            if ((requestCode == PICK_CONTACT_REQUEST) && (resultCode == RESULT_OK)) {
                Uri contactUri = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.Contacts.DISPLAY_NAME};

                cursor = mContext.getContentResolver().query(contactUri, projection, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(column);

                    if (number != null) {
                        // The picked number is only placed in the input field, not added to
                        // mContacts; the user still has to press the add button, which applies the
                        // ten-character check.
                        medtToNumber.setText(getFormattedNumber(number));
                    } else {
                        showMessageDialog(getResources().getString(R.string.error_msg_valid_number));
                    }

                    // Redraws the current list; the picked number is not part of it yet.
                    buildContacts();
                }
            }
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds the whole list view from mContacts on every change, and prunes invalid entries
     * while it does so.
     */
    private void buildContacts() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mlinNumbers.removeAllViews();
        for(int i=0; i<mContacts.size(); i++) {
            MyContact contact = mContacts.get(i);

            // Removing an entry and stepping i back keeps the loop on the element that shifted
            // into this slot. For [A, B(9 chars), C], B is removed and C is then handled at index
            // 1.
            if (getFormattedNumber(contact.getNumber()).length() != 10) {
                mContacts.remove(i);
                i--;
            } else {
                View v1 = inflater.inflate(R.layout.contact_with_del, null);
                LinearLayout linLine = (LinearLayout) v1.findViewById(R.id.linLine);
                // Only rows at index 0 and 1 keep their line visible; later rows hide it but still
                // reserve its space.
                if (i > 1) {
                    linLine.setVisibility(View.INVISIBLE);
                }

                ImageView image = (ImageView) v1.findViewById(R.id.imageView1);
                TextView name = (TextView) v1.findViewById(R.id.textView1);
                TextView num = (TextView) v1.findViewById(R.id.textView2);
                final ImageView del = (ImageView) v1.findViewById(R.id.imageView3);

                // The tag holds the post-pruning index, which matches mContacts because every
                // delete triggers a full rebuild with fresh tags.
                del.setTag(i);

                name.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFontBold());
                num.setTypeface(MyBrivevikApplication.getInstance().getVodafoneFont());

                del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deleting by stored index and rebuilding keeps the remaining tags in step
                        // with the list.
                        int inx = Integer.parseInt(del.getTag().toString());
                        mContacts.remove(inx);
                        buildContacts();
                    }
                });

                if (contact != null) {

                    if(contact.getImage()!= null) {
                        // getImage holds a contact URI only when getContact found a photo stream
                        // for it; otherwise the row keeps its layout's default image.
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), contact.getImage());
                        if (input != null) {
                            image.setImageBitmap(BitmapFactory.decodeStream(input));
                            try { input.close(); } catch (IOException e) { }
                        }
                    }
                    name.setText(contact.getName());
                    num.setText(contact.getNumber());

                    mlinNumbers.addView(v1);
                }
            }
        }
        mlinNumbers.invalidate();
    }

    /**
     * Resolves a typed number to a device contact through PhoneLookup so the row can show a name
     * and photo.
     */
    private MyContact getContact(String number) {
        MyContact vDtoContactClass = null;
        String[] projection = new String[]{ ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };

        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = mContext.getContentResolver().query(contactUri, projection, null, null, null);


        // Only the first matching contact is used when several share the number.
        if (cursor.moveToFirst()) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));

            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), personUri);
            // The stream is opened only to test whether a photo exists; it is closed at once, and
            // buildContacts reopens it from personUri when the row is drawn.
            if (input != null) {
                try { input.close(); } catch (IOException e) { }
                vDtoContactClass = new MyContact(name, number, personUri);
            } else {
                vDtoContactClass = new MyContact(name, number, null);
            }
        }

        // With no match, the number doubles as the display name, e.g. name "0821234567", number
        // "0821234567", no photo.
        if(vDtoContactClass == null) {
            vDtoContactClass = new MyContact(number, number, null);
        }

        return vDtoContactClass;
    }


    private void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        // Restricting the picker to phone data rows makes the returned URI point at a phone entry,
        // which is why onActivityResult can read Phone.NUMBER from it.
        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
    }

    @Override
    protected void numberClicked(boolean pReload) {
    }

    /**
     * Loads the promotion shown on this screen. Any exception in the DAO call is swallowed and
     * turns into a null result, which onPostExecute treats as an unknown error.
     */
    private class  PromotionsDetailsTask extends AsyncTask<String, String, PromotionsOutDTO> {
        @Override
        protected PromotionsOutDTO doInBackground(String... uri) {

            PromotionsOutDTO vPromotionsOutDTO = null;
            try {
                PromotionsDAO vPromotionsDAO = new PromotionsDAO();
                vPromotionsOutDTO = vPromotionsDAO.getPromotionsDetails(mContext);
            } catch (Exception e) { }

            return vPromotionsOutDTO;
        }

        @Override
        protected void onPostExecute(final PromotionsOutDTO pPromotionsOutDTO) {
            super.onPostExecute(pPromotionsOutDTO);

            // Skips all UI work when the activity is already finishing, since its views and
            // dialogs may no longer be usable.
            if(isFinishing()){
                //no op
            } else {
                // Success needs both a non-null result and the DTO's success flag; only then is
                // the promotion kept and the page filled in.
                if (pPromotionsOutDTO != null && pPromotionsOutDTO.isSuccessfull()) {
                    mPromotionsOutDTO = pPromotionsOutDTO;
                    populateData(pPromotionsOutDTO);
                    stopProgressDialog();
                } else {
                    ((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
                    // A null result means the call threw; the user sees a generic error, and the
                    // only way out sends them home.
                    if (pPromotionsOutDTO == null) {
                        try {
                            stopRefreshing();
                            stopProgressDialog();

                            sendOmnitureError("Transaction", null, getString(R.string.err_unknown), "Send Promo SMS Form", "Promo:View promo menu (query)");

                            showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    stopMessageDialog();
                                    goHome();
                                }
                            });
                        } catch (Exception e) { }
                    } else {
                        try {
                            sendOmnitureError("Transaction", null, pPromotionsOutDTO.getMessages().getMessage(), "Send Promo SMS Form", "Promo:View promo menu (query)");

                            stopProgressDialog();
                            showMessageDialog(pPromotionsOutDTO.getMessages().getMessage(), getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The server message is compared case-insensitively with the
                                    // please-login text. A match opens the login screen with
                                    // Forced set and "promo" as the name, then finishes this
                                    // activity; any other message goes home.
                                    if(pPromotionsOutDTO.getMessages().getMessage() != null && pPromotionsOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login))){
                                        Bundle bun = new Bundle();
                                        bun.putBoolean("Forced", true);
                                        bun.putString("Name", "promo");
                                        final Intent intent = getTheIntent("login_logout");
                                        intent.putExtras(bun);
                                        startTheActivity(intent);
                                        finish();
                                        stopMessageDialog();
                                    } else{
                                        goHome();
                                        stopMessageDialog();
                                    }
                                }
                            });
                        } catch ( Exception e) { }
                    }
                }
            }
        }
    }

    /**
     * Sends the promotion gift to mSendRecipients. The message argument and the three others are
     * passed as null, and any exception becomes a null result.
     */
    private class SendGiftTask extends AsyncTask<String, String, SendSmsResultOutDTO> {
        @Override
        protected SendSmsResultOutDTO doInBackground(String... uri) {
            SendSmsResultOutDTO vResult = null;
            try {
                vResult = new PromotionsDAO().sendSms(mContext, mSendRecipients, null, null, null, null);
            } catch (Exception e) { }
            return vResult;
        }

        @Override
        protected void onPostExecute(SendSmsResultOutDTO pResult) {
            if (!isFinishing()) {
                // The progress dialog closes whatever the outcome, as long as the activity is
                // still alive.
                stopProgressDialog();
                if (pResult != null && pResult.isSuccessfull()) {
                    // The gift came from the free-SMS allowance: its cached count is fetched again.
                    MyBrivevikApplication.getInstance().setSmsOutDTO(null);
                    // The list is cleared only on success, so after a failure the same recipients
                    // stay in place for another try.
                    mContacts.clear();
                    buildContacts();
                }
                // A message is shown in every case: the server's text when a result came back,
                // success or not, otherwise the generic unknown-error string.
                showMessageDialog(pResult != null ? pResult.getMessages().getMessage() : getString(R.string.err_unknown));
            }
        }
    }

    /**
     * Applies the server-driven texts to the page. The button label also goes into the terms
     * sentence, so both always show the same wording.
     */
    private void populateData(final PromotionsOutDTO pPromotionsOutDTO) {
        setUpHeader(getWindow().getDecorView(), pPromotionsOutDTO.getScreenName(), false);

        mbtnSend.setText(pPromotionsOutDTO.getButtonValue());

        TextView txtAccept = (TextView) findViewById(R.id.accept_terms_text);
        txtAccept.setText(Html.fromHtml(getTermsText(pPromotionsOutDTO.getButtonValue())));

        // The promo message view is made visible only when the server sends a message; otherwise
        // it keeps its visibility from the layout.
        if(pPromotionsOutDTO.getPromoMessage() != null) {
            ((TextView) findViewById(R.id.send_promo_message)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.send_promo_message)).setText(pPromotionsOutDTO.getPromoMessage());
        }
    }

    /**
     * The toolbar is set up again on each resume, so it is refreshed when the user comes back from
     * the contact picker, the terms page or login.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUpToolbar(getWindow().getDecorView());
    }
}
