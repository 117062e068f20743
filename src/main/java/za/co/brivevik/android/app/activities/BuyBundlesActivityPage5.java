/*
 * Runs the fifth step of a bundle purchase. It shows the chosen bundle's cost and a pager of
 * payment options, then passes the chosen option's key on to the payment summary screen. onCreate
 * fills in the header and wires the four breadcrumb rows back to earlier steps. It then calls
 * populateData, which calls getFragments to rebuild the option list, sizes the pager and chevrons,
 * and attaches the click handlers. The option list, chevrons, heading and selected index
 * (mintOldPage) are static, so the static selectPage, selectionChanged and hideChevrons methods
 * reach them without an instance, and proceed reads the index they set.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.PagerContainer;
import za.co.brivevik.android.app.dto.bundles.BundleBean;
import za.co.brivevik.android.app.fragments.BundlesPaymentFragment;

public class BuyBundlesActivityPage5 extends BrivevikActivity {
	static ImageView imgChevLeft;
	static ImageView imgChevRight;
	static ViewPager pager;
	private PagerContainer mContainer;

	/** How much the size of a spinner goes down */
	public static final float DIFF_SCALE = 0.4f;
	/** The maximum size of a full spinner */
	public static final float BIG_SCALE = 0.8f;
	/** The minimum size of adjacent spinners */
	public static final float SMALL_SCALE = BIG_SCALE - DIFF_SCALE;

	Display display;
	/**
	 * Replaced by getFragments on each populateData. The adapter constructor also writes its list
	 * argument back here, so the adapter and the static methods read one shared list.
	 */
	public static List<BundlesPaymentFragment> fragments = new ArrayList<BundlesPaymentFragment>();
	ScrollView scroll1;

	/**
	 * Index of the selected payment option. It is set by selectPage and by each option's click
	 * listener, and proceed checks it against fragments.size() before use.
	 */
	static int mintOldPage = 0;
	static String strHeading;
	static TextView txtBundleHeading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.buy_bundles_page5);

		this.trackPageFullyCompleted(mContext, "Buy bundles", "Transaction", null, "Buy bundles (transaction)");

		try {

			if (getSupportFragmentManager() != null) {

				// Pops one back-stack entry, if any, and swallows any exception so that setup
				// carries on.
				getSupportFragmentManager().popBackStackImmediate();

			}

		} catch (Exception ex) {

		}

		this.setUpHeader(getWindow().getDecorView(), getString(R.string.buy_bundle), false, true);
		this.setUpToolbar(getWindow().getDecorView());

		((RelativeLayout) findViewById(R.id.relativeLayoutMain)).setVisibility(View.VISIBLE);

		imgChevLeft = (ImageView) this.findViewById(R.id.imageViewLeft);
		imgChevRight = (ImageView) this.findViewById(R.id.imageViewRight);
		scroll1 = (ScrollView) this.findViewById(R.id.scroll1);
		txtBundleHeading = (TextView) this.findViewById(R.id.textViewBundleHeading);

		TextView txtAmount = (TextView) this.findViewById(R.id.textView4Amount);
		TextView txtR = (TextView) this.findViewById(R.id.textView4R);

		// Without a bundle the activity goes home and skips all view setup below, so populateData
		// never runs for this instance.
		if (MyBrivevikApplication.getInstance().getBundleBean() == null) {
			// No bundle selected
			this.goHome();
		} else {

			// Fill in the display (header)
			String amount = String.valueOf(MyBrivevikApplication.getInstance().getBundleBean().getServiceCost());
			// Drops a trailing ".0", so a cost of 50.0 is shown as 50.
			if (amount.endsWith(".0")) {
				amount = amount.replace(".0", "");
			}
			txtAmount.setText(amount);
			txtR.setText("");

			display = getWindowManager().getDefaultDisplay();

			mContainer = (PagerContainer) findViewById(R.id.pager_container);

			pager = mContainer.getViewPager();
			// The first adapter wraps whatever the static list holds from earlier; populateData
			// replaces both the list and the adapter.
			MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
			pager.setAdapter(adapter);

			// Hook up the buttons so we can move back from each point

			final LinearLayout linButton1 = (LinearLayout) this.findViewById(R.id.linButton1);
			if (MyBrivevikApplication.getInstance().isYouth()) {
				ImageView img = (ImageView) linButton1.findViewById(R.id.imageView1);
				img.setImageResource(R.drawable.youth_icon_black_education);
			}

			// Each breadcrumb row reopens an earlier step, forwards this screen's extras so the
			// flow state carries over, and finishes this screen.
			linButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getTheIntent("buy_bundles");
					if (getIntent() != null && getIntent().getExtras() != null) {
						intent.putExtras(getIntent().getExtras());
					}
					startTheActivity(intent);
					finish();
				}
			});

			// Gray while the finger is down or moving, transparent on any other action. Returning
			// false lets the click listener still fire.
			linButton1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						linButton1.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
					} else {
						linButton1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					return false;
				}
			});

			final LinearLayout linButton2 = (LinearLayout) this.findViewById(R.id.linButton2);
			ImageView img = (ImageView) linButton2.findViewById(R.id.imageView2a);
			// The icon reflects the option chosen on an earlier step, read from the application
			// singleton.
			int image = this.getBundleOptionsImage(MyBrivevikApplication.getInstance().getBundleOptions().getKey());
			img.setImageResource(image);
			linButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getTheIntent("buy_bundles_2");
					if (getIntent() != null && getIntent().getExtras() != null) {
						intent.putExtras(getIntent().getExtras());
					}
					startTheActivity(intent);
					finish();
				}
			});

			linButton2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						linButton2.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
					} else {
						linButton2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					return false;
				}
			});

			final LinearLayout linButton3 = (LinearLayout) this.findViewById(R.id.linButton3);
			ImageView img1 = (ImageView) linButton3.findViewById(R.id.imageView3a);
			image = this.getBundleTypeOptionsImage(MyBrivevikApplication.getInstance().getBundleTypeOptions().getValue());
			img1.setImageResource(image);
			linButton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getTheIntent("buy_bundles_3");
					if (getIntent() != null && getIntent().getExtras() != null) {
						intent.putExtras(getIntent().getExtras());
					}
					startTheActivity(intent);
					finish();
				}
			});

			linButton3.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						linButton3.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
					} else {
						linButton3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					return false;
				}
			});

			final LinearLayout linButton4 = (LinearLayout) this.findViewById(R.id.linButton4);
			linButton4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getTheIntent("buy_bundles_4");
					if (getIntent() != null && getIntent().getExtras() != null) {
						intent.putExtras(getIntent().getExtras());
					}
					startTheActivity(intent);
					finish();
				}
			});

			linButton4.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						linButton4.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
					} else {
						linButton4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
					return false;
				}
			});

			Button btnProceed = (Button) this.findViewById(R.id.buttonProceed);
			btnProceed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					proceed();
				}
			});

			setBundleScreen(5);
			populateData();
			try {
				// Moves to the first page only when there is at least one option; any exception is
				// ignored.
				if (fragments.size() > 0) {
					mContainer.getViewPager().setCurrentItem(0);
				}
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try {

			if (getSupportFragmentManager() != null) {

				// Same back-stack pop as in onCreate, repeated whenever the screen stops.
				getSupportFragmentManager().popBackStackImmediate();

			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Builds the options and lays out the pager. The page side is 40% of the display's shorter
	 * dimension, and the chevron row and padding are sized to match.
	 */
	private void populateData() {

		((RelativeLayout) findViewById(R.id.relativeLayoutMain)).setVisibility(View.VISIBLE);

		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		this.getFragments();

		int i;

		// Page 0 is shown first, so there is nothing to the left. The right chevron appears only
		// when there are two or more options.
		imgChevLeft.setVisibility(View.INVISIBLE);
		if (fragments.size() <= 1) {
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevRight.setVisibility(View.INVISIBLE);
		} else {
			imgChevRight.setVisibility(View.VISIBLE);
		}

		// Generate the height of the spinners
		int newsize = 0;
		android.graphics.Point size = new android.graphics.Point();
		// Display.getSize exists from API 13 on; older devices fall back to getWidth and
		// getHeight.
		if (android.os.Build.VERSION.SDK_INT >= 13) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		newsize = size.x;
		if (size.x > size.y) {
			newsize = size.y;
		}
		// For example, a 1080x1920 display gives newsize 1080 and mintSize 432.
		int mintSize = (int) (newsize * 0.4);

		// Set up each payment option: heading, size and click handler
		for (i = 0; i < fragments.size(); i++) {
			// A final copy of i is needed because the anonymous listener below captures it.
			final int j = i;
			if (fragments.get(i) instanceof BundlesPaymentFragment) {
				final BundlesPaymentFragment frag1 = (BundlesPaymentFragment) fragments.get(i);
				// The static heading is overwritten on each pass, but only the first option's name
				// is put on screen here.
				strHeading = frag1.getArguments().getString("Name");
				if (i == 0) {
					txtBundleHeading.setText(strHeading);
				}

				// Resize
				frag1.setSize(mintSize);

				// Tapping an option card selects that index and moves on to the summary at once.
				frag1.setMyOnClickListner(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mintOldPage = j;
						proceed();
					}
				});
			}
		}

		pager = mContainer.getViewPager();
		mContainer.fromFragment(5);
		// A fresh adapter over the newly built list, since getFragments replaced the list the
		// earlier adapter was given.
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);

		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(mintSize, mintSize);
		layout.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout linChev = (LinearLayout) this.findViewById(R.id.linChevrons);
		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) linChev.getLayoutParams();
		lay.height = mintSize;
		// Negative margins of half the height cancel the row's own height. With mintSize 432 the
		// row is 432 high with -216 above and below, so it overlaps the pager vertically instead
		// of pushing content down.
		lay.setMargins(0, 0 - (mintSize / 2), 0, 0 - (mintSize / 2));
		linChev.setLayoutParams(lay);

		LinearLayout.LayoutParams lay1 = new LinearLayout.LayoutParams(mintSize, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A pad as wide as one page keeps the chevrons one page width apart.
		TextView txtPad = (TextView) linChev.findViewById(R.id.txtPad);
		txtPad.setLayoutParams(lay1);

		pager.setLayoutParams(layout);
		// A limit equal to the option count keeps every page alive when it is off screen.
		pager.setOffscreenPageLimit(fragments.size());
		pager.setClipChildren(false);
		pager.setCurrentItem(0);

		// Resets the selected index to match setCurrentItem(0).
		selectPage(0);

		adapter.notifyDataSetChanged();

		// Delay refreshing the bundle screen
		Handler handle1 = new Handler();
		// Runs setBundleScreen(5) again 100 ms later on the main thread, after the pager changes
		// above have been queued.
		handle1.postDelayed(new Runnable() {
			@Override
			public void run() {
				setBundleScreen(5);
			}
		}, 100);

		scroll1.setVisibility(View.VISIBLE);

		((RelativeLayout) findViewById(R.id.relativeLayoutMain)).setVisibility(View.VISIBLE);

		// Applied to the whole decor view so that views set up above are included.
		applyVodafoneFont(getWindow().getDecorView());
	}

	/**
	 * Options are added in a fixed order. If isAlwaysAccount is set, airtime or bill comes first.
	 * If isCreditCardAndAccount is set, airtime or bill is added, then card. If isAlwaysCreditCard
	 * is set, card is added. The flags are checked one by one, so several set flags add several
	 * entries, and none set leaves the list empty, which proceed then ignores. Each entry carries
	 * a display name, a key (DEDUCT, BILL or CC) and an icon, and youth users get the youth icon.
	 */
	private void getFragments() {

		fragments = new ArrayList<BundlesPaymentFragment>();
		int image = 0;

		// Check if it is Hybrid or Prepaid
		boolean prepaid = false;
		String subscriber = MyBrivevikApplication.getInstance().getSubscriberProfile();
		// Hybrid profiles count as prepaid for every check that uses this flag.
		if (isPrepaid(subscriber)||isHybrid(subscriber)) {
			prepaid = true;
		}

		BundleBean bean = MyBrivevikApplication.getInstance().getBundleBean();

		if (bean.isAlwaysAccount()) {
			// A type key ending in "M" is monthly. This branch tests isPrepaid alone, so a hybrid
			// subscriber gets "pay bill" on monthly bundles but "pay airtime" on the non-monthly
			// branch below.
			if (MyBrivevikApplication.getInstance().getBundleTypeOptions().getKey().endsWith("M")) {
				// Monthly
				if (isPrepaid(subscriber)) {
					// Prepaid
					// Pay airtime
					image = R.drawable.bundles_buy_pay_airtime;
					if (MyBrivevikApplication.getInstance().isYouth()) {
						image = R.drawable.youth_bundles_buy_pay_airtime;
					}
					fragments.add(BundlesPaymentFragment.newInstance(this.getString(R.string.pay_airtime), 0, "DEDUCT", image));
				} else {
					// Pay bill
					image = R.drawable.bundles_buy_pay_bill;
					if (MyBrivevikApplication.getInstance().isYouth()) {
						image = R.drawable.youth_bundles_buy_pay_bill;
					}
				fragments.add(BundlesPaymentFragment.newInstance(this.getString(R.string.pay_bill), 0, "BILL", image));
				}
			} else {
				// Not monthly
				if (prepaid) {
					// Prepaid
					// Pay airtime
					image = R.drawable.bundles_buy_pay_airtime;
					if (MyBrivevikApplication.getInstance().isYouth()) {
						image = R.drawable.youth_bundles_buy_pay_airtime;
					}
				fragments.add(BundlesPaymentFragment.newInstance(this.getString(R.string.pay_airtime), 0, "DEDUCT", image));
				} else {
					image = R.drawable.bundles_buy_pay_bill;
					if (MyBrivevikApplication.getInstance().isYouth()) {
						image = R.drawable.youth_bundles_buy_pay_bill;
					}
					fragments.add(BundlesPaymentFragment.newInstance(this.getString(R.string.pay_bill), 0, "BILL", image));
				}
			}
		}

		if (bean.isCreditCardAndAccount()) {
			if (prepaid) {
				// Prepaid
				// Pay airtime
				image = R.drawable.bundles_buy_pay_airtime;
				if (MyBrivevikApplication.getInstance().isYouth()) {
					image = R.drawable.youth_bundles_buy_pay_airtime;
				}
				fragments.add(BundlesPaymentFragment.newInstance(this.getString(R.string.pay_airtime), 0, "DEDUCT", image));
				// Pay credit card
				image = R.drawable.bundles_buy_pay_cc;
				if (MyBrivevikApplication.getInstance().isYouth()) {
					image = R.drawable.youth_bundles_buy_pay_cc;
				}
				fragments.add(BundlesPaymentFragment.newInstance(this.getString(R.string.pay_credit_card), 0, "CC", image));
			} else {
				// Pay bill
				image = R.drawable.bundles_buy_pay_bill;
				if (MyBrivevikApplication.getInstance().isYouth()) {
					image = R.drawable.youth_bundles_buy_pay_bill;
				}
				fragments.add(BundlesPaymentFragment.newInstance(this.getString(R.string.pay_bill), 0, "BILL", image));
				// Pay credit card
				image = R.drawable.bundles_buy_pay_cc;
				if (MyBrivevikApplication.getInstance().isYouth()) {
					image = R.drawable.youth_bundles_buy_pay_cc;
				}
				fragments.add(BundlesPaymentFragment.newInstance(this.getString(R.string.pay_credit_card), 0, "CC", image));
			}
		}

		if (bean.isAlwaysCreditCard()) {
			// Pay credit card
			image = R.drawable.bundles_buy_pay_cc;
			if (MyBrivevikApplication.getInstance().isYouth()) {
				image = R.drawable.youth_bundles_buy_pay_cc;
			}
			fragments.add(BundlesPaymentFragment.newInstance(this.getString(R.string.pay_credit_card), 0, "CC", image));
		}
	}

	@Override
	protected void numberClicked(boolean fromRefresh) {
		// No click
	}

	/**
	 * getItemPosition returns POSITION_NONE, which makes the pager drop and recreate every page on
	 * notifyDataSetChanged instead of keeping stale ones.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fragmentManager, List<BundlesPaymentFragment> fragments) {
			super(fragmentManager);
			// Overwrites the static list, so every static method works on the list this adapter
			// shows.
			BuyBundlesActivityPage5.fragments = fragments;
		}

		@Override
		public BundlesPaymentFragment getItem(int position) {
			return BuyBundlesActivityPage5.fragments.get(position);
		}

		@Override
		public int getCount() {
			return BuyBundlesActivityPage5.fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Only records the index. Neither the pager nor the heading is moved.
	 */
	public static void selectPage(int position) {
		mintOldPage = position;
	}

	/**
	 * Un-grays the selected option and grays its direct neighbours; neighbour errors are
	 * swallowed, but an out-of-range index throws at the first get. When initial is false, after
	 * 15 ms it records the index and fades the heading out over 100 ms. Once the fade-out ends it
	 * swaps in the new name, fades it back in and sets the chevrons. With three options, index 1
	 * shows both chevrons, and index 2 hides the right one and shows the left.
	 */
	public static void selectionChanged(final int index, boolean initial) {
		// selected
		BundlesPaymentFragment frag1 = (BundlesPaymentFragment) fragments.get(index);
		frag1.setGray(false);

		// What is to the left?
		if (index > 0) {
			try {
				BundlesPaymentFragment frag2 = (BundlesPaymentFragment) fragments.get(index - 1);
				frag2.setGray(true);
			} catch (Exception ex) {
			}
		}

		// What is to the right?
		try {
			if (index < fragments.size() - 1) {
				BundlesPaymentFragment frag2 = (BundlesPaymentFragment) fragments.get(index + 1);
				frag2.setGray(true);
			}
		} catch (Exception ex) {
		}

		final String strHeading = frag1.getArguments().getString("Name");

		// An initial call changes only the gray states, leaving the heading, chevrons and
		// mintOldPage as they are.
		if (!initial) {
			Handler handle = new Handler();
			handle.postDelayed(new Runnable() {
				@Override
				public void run() {
					selectPage(index);

					final Animation in = new AlphaAnimation(0.0f, 1.0f);
					in.setDuration(100);

					Animation out = new AlphaAnimation(1.0f, 0.0f);
					out.setDuration(100);
					out.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							// Swapped at the end of the fade-out, so the text changes while it is
							// invisible.
							txtBundleHeading.setText(strHeading);
							txtBundleHeading.startAnimation(in);

							if (index == 0) {
								imgChevLeft.setVisibility(View.INVISIBLE);
								if (fragments.size() > 1) {
									imgChevRight.setVisibility(View.VISIBLE);
								}
							} else if (index >= (fragments.size() - 1)) {
								imgChevRight.setVisibility(View.INVISIBLE);
								if (fragments.size() > 1) {
									imgChevLeft.setVisibility(View.VISIBLE);
								}
							} else {
								if (fragments.size() > 1) {
									imgChevLeft.setVisibility(View.VISIBLE);
									imgChevRight.setVisibility(View.VISIBLE);
								}
							}

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationStart(Animation animation) {

						}
					});

					txtBundleHeading.startAnimation(out);
				}
			}, 15);
		}
	}

	/**
	 * Hides only chevrons that are currently visible, and refreshes their drawable state after
	 * hiding.
	 */
	public static void hideChevrons() {
		if (imgChevLeft.getVisibility() == View.VISIBLE) {
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevLeft.refreshDrawableState();
		}
		if (imgChevRight.getVisibility() == View.VISIBLE) {
			imgChevRight.setVisibility(View.INVISIBLE);
			imgChevRight.refreshDrawableState();
		}
	}

	/**
	 * Clears any earlier payment summary, then starts the summary screen. It carries this screen's
	 * extras plus the selected option's key under "pay".
	 */
	private void proceed() {
		// Nothing to send when no payment option is shown.
		if (mintOldPage >= fragments.size()) {
			return;
		}
		// Clear out summary
		MyBrivevikApplication.getInstance().setPaymentSummaryOutDTO(null);

		Bundle bun = new Bundle();
		// mintOldPage is within the list here.
		bun.putString("pay", fragments.get(mintOldPage).getArguments().getString("Key"));
		Intent intent = getTheIntent("payment_summary");
		if (getIntent() != null && getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		// Added after the forwarded extras, so this "pay" value replaces any "pay" already in
		// them.
		intent.putExtras(bun);
		startTheActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The super call already finishes this screen; step 4 is then started with the same extras
		// forwarded.
		super.onBackPressed();
		// Go back to Buy Bundle Page 4
		Intent intent = getTheIntent("buy_bundles_4");
		if (getIntent() != null && getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startTheActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The toolbar is set up again on every resume, not only in onCreate.
		setUpToolbar(this.getWindow().getDecorView());
	}
}
