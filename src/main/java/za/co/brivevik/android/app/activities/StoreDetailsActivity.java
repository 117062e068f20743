/*
 * Shows a single outlet, received as the "Outlet" intent extra: its marker colour, name, shop text
 * and distance, plus call and email rows and a button that opens a map screen. onCreate reads the
 * outlet and the caller's position from the intent, fills the views, then wires the listeners. The
 * map button forwards the same three extras this screen received. The call and email rows hide
 * themselves when their value is blank, and their touch listeners only tint the background, so the
 * click listeners still run.
 */
package za.co.brivevik.android.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletOutDTO;

@SuppressLint("InflateParams")
public class StoreDetailsActivity extends BrivevikActivity {

	/**
	 * Parsed from the outlet's coordinates string in onCreate, where longitude comes first.
	 */
	double mdblLatitude;
	double mdblLongitude;
	/**
	 * Caller's position, copied from the MyLocLat/MyLocLong extras and passed on unchanged to the
	 * map screen; it is 0 when an extra is absent.
	 */
	double mdblCurrentLatitude;
	double mdblCurrentLongitude;
	private OutletOutDTO mOutletOutDTO;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// set the no titles flag before setContentView()
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.store_details);
		trackPageFullyCompleted(mContext, "Brivevik outlets:Outlet detail",
				"Query", null, "Brivevik outlets (query)");
		// The outlet extra must be present, because every later step dereferences it.
		mOutletOutDTO = (OutletOutDTO) getIntent().getSerializableExtra(
				"Outlet");
		mdblCurrentLatitude = getIntent().getDoubleExtra("MyLocLat", 0d);
		mdblCurrentLongitude = getIntent().getDoubleExtra("MyLocLong", 0d);
		setUpHeader(getWindow().getDecorView(),
				getString(R.string.brivevik_outlets), false);
		setUpToolbar(getWindow().getDecorView());
		setHeaderBottomVisible(false);

		ImageView img = (ImageView) findViewById(R.id.imageViewMarker);
		// The first match wins, so a name holding both "brivevik shop" and "approved" gets the red
		// marker. The "VAD" prefix test is case-sensitive, unlike the others. The order matches
		// the list rows.
		if (mOutletOutDTO.getName().toLowerCase().contains("brivevik shop")) {
			img.setImageResource(R.drawable.map_marker_red);
		} else if (mOutletOutDTO.getName().toLowerCase()
				.contains("brivevik 4u")) {
			img.setImageResource(R.drawable.map_marker_yellow);
		} else if ((mOutletOutDTO.getName().toLowerCase()
				.contains("approved") || mOutletOutDTO.getName().startsWith(
				"VAD"))) {
			img.setImageResource(R.drawable.map_marker_purple);
		} else if ((mOutletOutDTO.getName().toLowerCase().contains("chatz"))) {
			img.setImageResource(R.drawable.map_marker_blue);
		} else {
			img.setImageResource(R.drawable.map_marker_gray);
		}

		Button btnMap = (Button) findViewById(R.id.button1);
		btnMap.setText(getString(R.string.find_map));
		btnMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bun = new Bundle();
				bun.putDouble("MyLocLat", mdblCurrentLatitude);
				bun.putDouble("MyLocLong", mdblCurrentLongitude);
				bun.putSerializable("Outlet", mOutletOutDTO);
				Intent intent;
				intent = getTheIntent("outlets_map");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		});

		TextView txtName = (TextView) findViewById(R.id.textViewStoreName);
		TextView txtAddress = (TextView) findViewById(R.id.textViewAddress);
		TextView txtDist = (TextView) findViewById(R.id.textViewDist);

		txtName.setText(mOutletOutDTO.getName());
		txtAddress.setText(mOutletOutDTO.getShop());
		txtDist.setText(mOutletOutDTO.getDistance());

		// The coordinates string is read as longitude, then latitude, then a trailing field after
		// the last comma; for "28.0,-26.1,0" longitude is 28.0 and latitude -26.1. It needs at
		// least two commas, or the latitude range would be reversed.
		String vCoords = mOutletOutDTO.getCoordinates();
		mdblLongitude = Double.parseDouble(vCoords.substring(0,
				vCoords.indexOf(",")));
		String vLat = vCoords.substring(vCoords.indexOf(",") + 1,
				vCoords.lastIndexOf(","));
		mdblLatitude = Double.parseDouble(vLat);

		// Both values must be non-null because they are trimmed below; they are final so the click
		// listeners can capture them.
		final String tel = mOutletOutDTO.getTelephone();
		final String email = mOutletOutDTO.getEmail();

		final TextView txtCall = (TextView) findViewById(R.id.textViewCall);
		final TextView txtEmail = (TextView) findViewById(R.id.textViewEmail);

		final RelativeLayout relCall = (RelativeLayout) findViewById(R.id.relCall);
		final RelativeLayout relEmail = (RelativeLayout) findViewById(R.id.relEmail);

		txtCall.setText(tel);
		txtEmail.setText(email);

		// A value of only spaces counts as empty, and GONE removes the whole row together with its
		// layout space.
		if (tel.trim().length() < 1) {
			relCall.setVisibility(View.GONE);
		}

		if (email.trim().length() < 1) {
			relEmail.setVisibility(View.GONE);
		}

		relCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// ACTION_DIAL opens the dialler with the number filled in; it does not place the
				// call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + tel)));
			}
		});

		relEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent vEmailIntent = new Intent(Intent.ACTION_SEND);
				vEmailIntent.setType("plain/text");
				vEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { email });
				vEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"My Brivevik App Query");

				// If no installed app accepts the send intent, startActivity throws and the user
				// sees a toast instead of a crash.
				try {
					startActivity(vEmailIntent);
				} catch (Exception e) {
					Toast.makeText(mContext,
							"You do not have an email application installed.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Returning false leaves the event unconsumed, so the click listener still fires. The tint
		// covers press and drag, and any other action, such as up or cancel, clears it.
		relCall.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					relCall.setBackgroundColor(getResources().getColor(
							R.color.colour_light_gray));
				} else {
					relCall.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}

				return false;
			}
		});

		relEmail.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					relEmail.setBackgroundColor(getResources().getColor(
							R.color.colour_light_gray));
				} else {
					relEmail.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}

				return false;
			}
		});

		// Runs last so the font reaches every view set up above.
		applyVodafoneFont(getWindow().getDecorView());
	}

	/**
	 * Left empty: this screen takes no action on this callback.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the toolbar each time the screen comes back to the front.
		setUpToolbar(getWindow().getDecorView());
	}
}
