/*
 * Collects an airtime amount on the third step of the bundle-buying flow, checks it against the
 * minimum and maximum held in the bundle options stored on the application singleton, then stores
 * the amount there and opens the payment summary. The two row buttons go back to earlier steps of
 * the flow and finish this screen. onCreate reads the bundle options at once, so they must already
 * be set on the application before this screen starts.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.dto.bundles.BundleOptionsOutDTO;

/**
 * poai page 3 for airtime
 */
public class BuyBundlesAirtimeActivityPage3 extends BrivevikActivity {
	/**
	 * Read once in onCreate; both the amount hint and proceed() take their limits from it, so a
	 * null value would fail on first use.
	 */
	private BundleOptionsOutDTO mBundleOptionsOutDTO;
	EditText medtAmount;
	ScrollView scroll1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// Window features must be requested before setContentView, so these calls stay ahead of
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.buy_bundles_airtime_page3);

		// page tracking
		trackPageFullyCompleted(mContext, "Buy bundles", "Transaction", null, "Buy bundles (transaction)");

		setUpHeader(getWindow().getDecorView(), getString(R.string.buy_bundle), false);

		// sets up menu toolbar
		setUpToolbar(getWindow().getDecorView());

		mBundleOptionsOutDTO = MyBrivevikApplication.getInstance().getBundleOptionsOutDTO();


		medtAmount = (EditText) findViewById(R.id.editTextAmount);
		TextView txtAmount = (TextView) findViewById(R.id.textViewAmount);
		String amnt= getString(R.string.input_amount);
		// With a minimum of 5 and a maximum of 1000, the hint ends in " R5 and R1000"; proceed()
		// builds the same text for its error dialog.
		amnt += " R" + mBundleOptionsOutDTO.getAirtimeMinAmount() + " and R" + mBundleOptionsOutDTO.getAirtimeMaxAmount();
		txtAmount.setText(amnt);

		// setup proceed button
		Button btnProceed = (Button) findViewById(R.id.buttonProceed);
		btnProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				proceed();
			}
		});

		// poa for data
		final LinearLayout linButton1 = (LinearLayout) findViewById(R.id.linButton1);
		if (MyBrivevikApplication.getInstance().isYouth()) {
			View v1 = linButton1.findViewById(R.id.imageView1);
			((ImageView) v1).setImageResource(R.drawable.youth_icon_black_education);
		}
		// go to the buy bundles screen
		linButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = getTheIntent("buy_bundles");
				startTheActivity(intent);
				finish();
			}
		});
		linButton1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The row stays highlighted while pressed or dragged, and any other action, such
				// as up or cancel, clears it; returning false lets the click listener still get
				// the event.
				if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
					linButton1.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
				} else {
					linButton1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return false;
			}
		});

		// button 2
		final LinearLayout linButton2 = (LinearLayout) findViewById(R.id.linButton2);
		ImageView img = (ImageView) linButton2.findViewById(R.id.imageView4);
		// The icon shows the bundle option chosen on an earlier step, looked up by its key.
		int image = getBundleOptionsImage(MyBrivevikApplication.getInstance().getBundleOptions().getKey());
		img.setImageResource(image);
		linButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// back to the page2
				Intent intent = getTheIntent("buy_bundles_2");
				startTheActivity(intent);
				finish();
			}
		});
		linButton2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
					linButton2.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
				} else {
					linButton2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return false;
			}
		});

		Handler handle1 = new Handler();
		// The Handler is bound to the main thread's looper, so setBundleScreen runs there about
		// 100 ms later, after onCreate has returned.
		handle1.postDelayed(new Runnable() {
			@Override
			public void run() {
				setBundleScreen(7);
			}
		}, 100);

		applyVodafoneFont(getWindow().getDecorView());
		// goes through all elements applying vodafone font (this should be last)

	}

	/**
	 * Checks in order: blank input, then unparseable input (both show the same prompt), then the
	 * range check on the truncated whole-rand value.
	 */
	private void proceed() {

		if (medtAmount.getText().toString().trim().length() < 1) {
			showMessageDialog(getString(R.string.enter_amount));
		} else {
			double amt;
			try {
				amt = Double.parseDouble(medtAmount.getText().toString().trim());
			} catch (NumberFormatException e) {
				showMessageDialog(getString(R.string.enter_amount));
				return;
			}
			// The cast drops the fraction toward zero: with a maximum of 100, "100.75" becomes 100
			// and passes, and 100 is what gets stored.
			int amnt = (int) amt;
			if ((amnt < mBundleOptionsOutDTO.getAirtimeMinAmount()) || (amnt > mBundleOptionsOutDTO.getAirtimeMaxAmount())) {
				String amnt1= getString(R.string.input_amount);
				amnt1 += " R" + mBundleOptionsOutDTO.getAirtimeMinAmount() + " and R" + mBundleOptionsOutDTO.getAirtimeMaxAmount();
				showMessageDialog(amnt1);
			} else {
				// The amount is not put in the extras; it is held on the application singleton,
				// and the bundle carries only flags. Unlike the row buttons, this screen is not
				// finished, so going back returns here.
				MyBrivevikApplication.getInstance().setAirtimeAmount(amnt);
				Bundle bun = new Bundle();
				bun.putString("pay", "CC");
				bun.putBoolean("airtime", true);
				Intent intent = getTheIntent("payment_summary");
				intent.putExtras(bun);
				startTheActivity(intent);
			}
		}

	}

	/**
	 * Left empty, so this screen does nothing when the base class calls it.
	 */
	@Override
	protected void numberClicked(boolean fromRefresh) {
		// do nothing

	}

	/**
	 * The toolbar is set up again on every resume, not only in onCreate, for example after coming
	 * back from the payment summary.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		setUpToolbar(getWindow().getDecorView());
	}

}
