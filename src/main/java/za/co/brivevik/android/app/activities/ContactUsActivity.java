/*
 * Shows fixed contact details with bold parts rendered from HTML, plus the app version, and wires
 * each contact row to an action. Most rows open the phone dialer with a fixed number through
 * ACTION_DIAL, which fills in the number but leaves placing the call to the user. One row builds a
 * send intent with a fixed recipient and subject, and shows a toast if no app can take it.
 * onResume sets the toolbar up again each time the screen returns.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;

/**
 * contact us screen
 */
public class ContactUsActivity extends BrivevikActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.contact_us);

		// page tracking
		trackPageFullyCompleted(mContext, "Contact us", "Query", null, "Contact us (query)");

		setUpHeader(getWindow().getDecorView(), getString(R.string.contact_us), false);

		setUpToolbar(getWindow().getDecorView());
		
		// hide the bottom of the header
		setHeaderBottomVisible(false);


		// Html.fromHtml turns each <b> span into bold text, so one TextView can mix bold and plain
		// parts.
		TextView txt111 = (TextView) findViewById(R.id.textView111);
		String s = "<b>Dial 555</b> from your Acme cell phone";
		txt111.setText(Html.fromHtml(s));
		
		TextView txt112 = (TextView) findViewById(R.id.textView112);
		s = "Call from RSA on <b>000 555</b>";
		txt112.setText(Html.fromHtml(s));
		
		TextView txt113 = (TextView) findViewById(R.id.textView113);
		s = "Call from abroad on <b>+00 00 555</b>";
		txt113.setText(Html.fromHtml(s));
		
		TextView txt114 = (TextView) findViewById(R.id.textView114);
		s = "<b>Lines open 24 hours</b>";
		txt114.setText(Html.fromHtml(s));

		// version number
		TextView textVersion = (TextView) findViewById(R.id.textVersion);
		// The version text comes from the application singleton, not from the package manager.
		String versionName = MyBrivevikApplication.getInstance().getVersionNumber();
		textVersion.setText("Version " + versionName);

		// buttons setup
		final RelativeLayout relMail = (RelativeLayout) findViewById(R.id.relMail);
		final RelativeLayout relData = (RelativeLayout) findViewById(R.id.relData);
		final RelativeLayout relSales = (RelativeLayout) findViewById(R.id.relSales);
		final RelativeLayout relRepair = (RelativeLayout) findViewById(R.id.relRepair);
		final RelativeLayout relCancel = (RelativeLayout) findViewById(R.id.relCancel);
		final RelativeLayout relBusiness = (RelativeLayout) findViewById(R.id.relBusiness);
		final RelativeLayout relCorp = (RelativeLayout) findViewById(R.id.relCorp);
		final RelativeLayout relCare = (RelativeLayout) findViewById(R.id.relCare);

		// Each dial row follows the same pattern: a tel: URI with ACTION_DIAL opens the dialer
		// with the number filled in, and the call only starts once the user confirms it there.
		relCare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000555")));
			}
		});

		relData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000556")));
			}
		});

		relSales.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00055557")));
			}
		});

		relRepair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0005558")));
			}
		});

		relCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0005559")));
			}
		});

		relBusiness.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0005560")));
			}
		});

		relCorp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0005561")));
			}
		});

		relMail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recipient and subject are passed as extras, and the recipient is given as a
				// one-element array because EXTRA_EMAIL takes a String array.
				final Intent vEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
				vEmailIntent.setType("plain/text");
				vEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "appsupport@acme.example" });
				vEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My Acme App Query");
				// startActivity throws if no installed app handles the intent; the catch turns
				// that into a long toast instead of a crash.
				try {
					startActivity(vEmailIntent);
				} catch (Exception e) {
					Toast.makeText(mContext, "You do not have an email application installed.", Toast.LENGTH_LONG).show();
				}

			}
		});

		applyVodafoneFont(getWindow().getDecorView());
		// goes through all elements applying vodafone font (this should be last)

	}

	/**
	 * Left empty, so this screen does nothing when the base class calls it.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) {
		// do nothing

	}

	/**
	 * The toolbar is set up again on each resume as well as in onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		setUpToolbar(getWindow().getDecorView());
	}

}
