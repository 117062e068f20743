/*
 * Shows a contact screen whose heading comes from the "header" extra and whose three rows get
 * underlined, clickable text: two phone numbers that open the dialler with the number filled in,
 * and an email address that opens a send action with the recipient and subject already set. The
 * "fromScreen" extra is read once in onCreate and kept in a field so that onBackPressed can choose
 * Home or Login as the next screen. If no app accepts the email intent, the failure goes to
 * sendOmnitureError and a toast.
 */
package za.co.brivevik.android.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ContactUsActivity extends BrivevikActivity {

	/**
	 * Kept so the anonymous click listener can pass the activity to Toast, because inside the
	 * listener this refers to the listener.
	 */
	private Context mContext;
	private String mFromScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_page);

		String vMenuName = getIntent().getExtras().getString("header");
		mContext = this;

		updatePageNavigation("contact us");
		sendOmniture("Query");

		TextView contactUsHeading = (TextView) findViewById(R.id.contact_us_heading);
		contactUsHeading.setText(vMenuName);
		mFromScreen = getIntent().getExtras().getString("fromScreen");

		TextView vDataNumber = (TextView) findViewById(R.id.contact_us_msg1data);
		SpannableString vContent = new SpannableString("012 345");
		vContent.setSpan(new UnderlineSpan(), 0, vContent.length(), 0);
		vDataNumber.setClickable(true);
		// The value is appended after a space, so any label text the layout already put in the
		// view stays in front of it.
		vDataNumber.append(" ");
		vDataNumber.append(vContent);
		vDataNumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialler with the number filled in and does not place
				// the call; the dialled string is the shown one without its space.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ "012345")));
			}
		});

		TextView vGeneralNumber = (TextView) findViewById(R.id.contact_us_msg2data);
		vContent = new SpannableString("012 346");
		vContent.setSpan(new UnderlineSpan(), 0, vContent.length(), 0);
		vGeneralNumber.setClickable(true);
		vGeneralNumber.append(" ");
		vGeneralNumber.append(vContent);
		vGeneralNumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ "012346")));
			}
		});

		TextView vGeneralEmail = (TextView) findViewById(R.id.contact_us_msg3data);
		vContent = new SpannableString("customercare@telco.example");
		vContent.setSpan(new UnderlineSpan(), 0, vContent.length(), 0);
		vGeneralEmail.setClickable(true);
		vGeneralEmail.append(" ");
		vGeneralEmail.append(vContent);
		vGeneralEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// start email
				Intent vEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
				vEmailIntent.setType("plain/text");
				vEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { "customercare@telco.example" });
				vEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Mobile App Query");
				// startActivity throws when no installed app handles ACTION_SEND; catching it here
				// keeps the screen open and tells the user instead.
				try {
					startActivity(vEmailIntent);
				} catch (Exception e) {
					sendOmnitureError("Query",
							null,
							"You do not have an email application installed.");
					Toast.makeText(mContext,
							"You do not have an email application installed.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super is not called: this screen finishes, and back opens Home only when fromScreen is
		// "home", and Login otherwise.
		Intent intent = new Intent(this, LoginActivity.class);
		if ("home".equals(mFromScreen)) {
			intent = new Intent(this, HomeActivity.class);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		// finish removes this screen from the back stack, so backing out of the next screen does
		// not return here.
		finish();
		startActivity(intent);
	}
}
