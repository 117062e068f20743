/*
 * Lets the user page through the available price plans, pick one and submit the change. onCreate
 * removes plan fragments left from an earlier instance and wires the views. It then builds the
 * pager from the application's cached plan options, or fetches them with GetFreeChangeOptionsTask,
 * which caches the result and calls populateData. The static fields (fragment list, pager,
 * chevrons, description text, selected plan and page index) are shared with the public static
 * hooks selectionChanged, selectPage and hideChevrons. Confirm asks for confirmation, then
 * ChangePlanTask submits the selected plan and starts GetAccountOverViewTask to refresh account
 * data.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;
import za.co.brivevik.android.app.dto.account.ChangePricePlanOutDTO;
import za.co.brivevik.android.app.dto.account.FreeChangeOutDTO;
import za.co.brivevik.android.app.dto.account.PricePlanBean;
import za.co.brivevik.android.app.fragments.FreeChangeSizeFragment;

public class FreeChangeActivity extends BrivevikActivity {
	ScrollView scroll1;
	String mNumber;
	/**
	 * Used as the tag when logging a failure to remove a leftover fragment in onCreate.
	 */
	Display display;private String PAGE_NAME = "MyBrivevikFreeChange";
	/**
	 * Latest instance, set in onCreate, so the static selectionChanged can call getData on a live
	 * activity.
	 */
	static FreeChangeActivity mMe;

	public static final float BIG_SCALE = 0.7f;
	public static final float DIFF_SCALE = 0.39999998f;
	public static final float SMALL_SCALE = 0.3f;
	static ImageView imgChevLeft;
	static ImageView imgChevRight;
	static TextView mtxtDesc;
	/**
	 * Static list shared by the adapter and the static methods. getFragments replaces it, and the
	 * adapter constructor reassigns it, so index i here matches plan i in the cached options.
	 */
	public static List<FreeChangeSizeFragment> fragments = new ArrayList<FreeChangeSizeFragment>();
	private PagerContainer mContainer;
	static ViewPager pager;
	/**
	 * Index of the last selected page. onCreate resets it to 0, and populateData reads it to
	 * restore the current item and decide which pages start grayed.
	 */
	static int mintOldPage = 0;
	/**
	 * Plan that ChangePlanTask submits. populateData sets it to the first plan and
	 * selectionChanged updates it.
	 */
	static PricePlanBean mPricePlanSelected;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mMe = this;
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.free_change);
		// Removes every FreeChangeSizeFragment the fragment manager restored, so the pager starts
		// from fresh fragments. A failure on one fragment is logged and the loop goes on; any
		// other failure is ignored.
		try {
			if (getSupportFragmentManager() != null) {
				if (getSupportFragmentManager().getFragments() != null) {
					Fragment frag;
					for (int i = 0; i < getSupportFragmentManager()
							.getFragments().size(); i++) {
						frag = getSupportFragmentManager().getFragments().get(
								i);
						if (frag instanceof FreeChangeSizeFragment) {
							try {
								getSupportFragmentManager().beginTransaction()
										.remove(frag).commit();
								getSupportFragmentManager().popBackStack(
										frag.getId(),
										FragmentManager.POP_BACK_STACK_INCLUSIVE);
							} catch (Exception ex) {
								MyBrivevikApplication.getInstance().logError(
										PAGE_NAME, ex.getMessage(), ex);
							}

						}
					}
				}
				getSupportFragmentManager().popBackStackImmediate();
			}
		} catch (Exception ex) {
		}
		// Reset so that populateData opens on the first plan.
		mintOldPage = 0;
		trackPageStart(mContext, "Free Change", "Transaction",
				"Free Change Form", "Free Change (transaction)");
		setUpHeader(getWindow().getDecorView(), getResources().getString(
				R.string.free_change), false);
		setUpToolbar(getWindow().getDecorView());
		this.setHeaderBottomVisible(false);
		mtxtDesc = ((TextView) findViewById(R.id.textViewDescription));
		imgChevLeft = ((ImageView) findViewById(R.id.imageViewLeft));
		imgChevRight = ((ImageView) findViewById(R.id.imageViewRight));
		scroll1 = ((ScrollView) findViewById(R.id.scrollView1));
		display = getWindowManager().getDefaultDisplay();
		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		pager = mContainer.getViewPager();
		// The adapter is attached to whatever the static list holds now; populateData later builds
		// a new list and a new adapter once plan data is available.
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(adapter);
		((RelativeLayout) findViewById(R.id.relParent))
				.setVisibility(View.VISIBLE);
		// Number later passed to getFreeChangeOptions to look up the plans for this line.
		mNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();
		TextView txtAccept = (TextView) findViewById(R.id.accept_terms_text);
		txtAccept.setText(Html.fromHtml(getTermsText("Confirm")));
		// Tapping the terms text opens the terms page in the "web" activity with the external flag
		// set.
		txtAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle vBundles = new Bundle();
				vBundles.putString(
						"url",
						getResources().getString(R.string.url_mobi)
								+ "/mobile/app/vodacomapptermsandconditions");
				vBundles.putBoolean("external", true);
				Intent intent = getTheIntent("web");
				intent.putExtras(vBundles);
				startTheActivity(intent);
			}
		});
		((Button) findViewById(R.id.buttonConfirm))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Null only before plan data has loaded, because populateData always
						// selects the first plan.
						if (mPricePlanSelected == null) {
							showMessageDialog("Please select a price plan.");
						} else {
							String mess = "Are you sure you want to change your price plan to "
									+ mPricePlanSelected.getPricePlanName() + "?";
							showMessageDialog(mess, getString(R.string.yes),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											stopMessageDialog();
											showProgressDialog("Saving...",
													getString(R.string.free_change));
											// The progress dialog stays up until ChangePlanTask's
											// onPostExecute stops it.
											new ChangePlanTask().execute();
										}
									}, getString(R.string.no),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											stopMessageDialog();
										}
									});
						}
					};
				});
		// Cached options are reused only when both the DTO and its plan list are non-null;
		// otherwise they are loaded behind a progress dialog.
		if (MyBrivevikApplication.getInstance().getFreeChangeOutDTO() != null
				&& MyBrivevikApplication.getInstance().getFreeChangeOutDTO()
						.getPricePlans() != null) {
			((RelativeLayout) findViewById(R.id.relParent))
					.setVisibility(View.VISIBLE);
			populateData(MyBrivevikApplication.getInstance()
					.getFreeChangeOutDTO());
		} else {
			showProgressDialog(getString(R.string.loading),
					getString(R.string.free_change));
			new GetFreeChangeOptionsTask().execute();
		}

	}
	
	/**
	 * Pops the top back stack entry on stop and ignores any failure.
	 */
	public void onStop() {
		super.onStop();
		try {
			if(getSupportFragmentManager() != null){
				getSupportFragmentManager().popBackStackImmediate();
			}
		} catch (Exception ex) {
			
		}
	}

	
	/**
	 * Builds one fragment per plan in list order, passing the bean's toString, its index, its name
	 * and an empty description; three plans give fragments at indexes 0, 1 and 2.
	 */
	private void getFragments(FreeChangeOutDTO pFreeChangeOutDTO) {
		fragments = new ArrayList<FreeChangeSizeFragment>();
		PricePlanBean bun;
		String desc = "";
		for (int i = 0; i < pFreeChangeOutDTO.getPricePlans().size(); i++) {
			bun = pFreeChangeOutDTO.getPricePlans().get(i);
			String name = bun.getPricePlanName();
			desc = "";
			fragments.add(FreeChangeSizeFragment.newInstance(
					bun.toString(), i, name, desc));
		}
	}

	/**
	 * Returning POSITION_NONE from getItemPosition makes notifyDataSetChanged drop and re-add
	 * every page, so a rebuilt fragment list is shown instead of stale pages.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fragmentManager,
				List<FreeChangeSizeFragment> fragments) {
			super(fragmentManager);
			FreeChangeActivity.fragments = fragments;
		}

		@Override
		public FreeChangeSizeFragment getItem(int position) {
			return FreeChangeActivity.fragments.get(position);
		}

		@Override
		public int getCount() {
			return FreeChangeActivity.fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Records the index only; it does not move the pager.
	 */
	public static void selectPage(int position) {
		mintOldPage = position;
	}

	/**
	 * Shows the generic error and closes the activity when OK is tapped; selectionChanged calls it
	 * when no cached plans exist.
	 */
	public void getData() {
		showMessageDialog(getString(R.string.err_unknown),
				getString(R.string.ok), new View.OnClickListener() {
					public void onClick(View v) {
						stopMessageDialog();
						finish();
					}
				});
	}

	private class ChangePlanTask extends
			AsyncTask<String, String, ChangePricePlanOutDTO> {

		@Override
		protected ChangePricePlanOutDTO doInBackground(String... uri) {

			ChangePricePlanOutDTO vChangePricePlanOutDTO = null;
			try {
				AccountDAO vAccountSummaryDAO = new AccountDAO();
				// The change is requested by the selected plan's offer id.
				vChangePricePlanOutDTO = vAccountSummaryDAO.changePricePlan(
						mContext, mPricePlanSelected.getOfferId());
				// Starts the refresh with "false", which GetAccountOverViewTask passes to both
				// account DAO calls; this line is skipped when changePricePlan throws.
				new GetAccountOverViewTask().execute("false");

			} catch (Exception ex) {

			}
			// Null when the call threw, which onPostExecute reports as the generic error.
			return vChangePricePlanOutDTO;

		}

		@Override
		protected void onPostExecute(
				ChangePricePlanOutDTO pChangePricePlanOutDTO) {
			// Nothing is shown once the activity is finishing.
			if (!isFinishing()) {
				if (pChangePricePlanOutDTO != null
						&& pChangePricePlanOutDTO.isSuccessfull()) {
					// On success the reload flag is set and the cached overview and balances are
					// cleared, so screens that read them must fetch fresh data; OK then goes home.
					MyBrivevikApplication.getInstance().setReloadAccountOverview(
							true);
					trackPageEnd(mContext, "Transaction",
							"Free Change Form", "Free Change (transaction)");
					MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(
							null);
					MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(
							null);
					stopProgressDialog();
					showMessageDialog(pChangePricePlanOutDTO.getMessages()
							.getMessage(), getString(R.string.ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									stopMessageDialog();
									goHome();
								}
							});
				} else {
					// A failed response is sent to analytics with its user message. The dialog's
					// OK opens a forced login (named free_change) when the message equals the
					// please_login string, and goes home otherwise.
					if (pChangePricePlanOutDTO != null) {
						sendOmnitureError("Transaction", null,
								pChangePricePlanOutDTO.getUserMessages().getMessage(),
								"Free Change Form",
								"Free Change (transaction)");
						stopProgressDialog();
						showMessageDialog(pChangePricePlanOutDTO.getMessages().getMessage(),
								getString(R.string.ok), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (pChangePricePlanOutDTO.getMessages()
												.getMessage() != null
												&& pChangePricePlanOutDTO.getMessages()
														.getMessage()
														.equalsIgnoreCase(
																getString(R.string.please_login))) {
											Bundle bun = new Bundle();
											bun.putBoolean("Forced", true);
											bun.putString("Name", "free_change");
											Intent intent = getTheIntent("login_logout");
											intent.putExtras(bun);
											startTheActivity(intent);
											finish();
											stopMessageDialog();
										} else {
											goHome();
											stopMessageDialog();
										}
									}
								});
					} else {
						// A null response means the call threw; the dialog only closes, leaving
						// the form open for another try.
						sendOmnitureError("Transaction", null,
								getString(R.string.err_unknown), null,
								"Free Change (transaction)");
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_unknown),
								getString(R.string.ok), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										stopMessageDialog();
									}
								});
					}
				}
			}
		}

	}

	/**
	 * Sets the selected plan and its description for index, ungrays that fragment and grays its
	 * neighbours; index must be valid for both the plan list and fragments. When initial is false,
	 * after 15 ms it records the page and sets the chevrons: with three plans, index 0 hides left
	 * and shows right, index 2 hides right and shows left, and index 1 shows both.
	 */
	public static void selectionChanged(int index, boolean initial) {
		if (MyBrivevikApplication.getInstance().getFreeChangeOutDTO() != null
				&& MyBrivevikApplication.getInstance().getFreeChangeOutDTO()
						.getPricePlans() != null) {

			mPricePlanSelected = MyBrivevikApplication.getInstance()
					.getFreeChangeOutDTO().getPricePlans().get(index);
			mtxtDesc.setText(mPricePlanSelected.getPricePlanDescription());
			FreeChangeSizeFragment frag1;
			frag1 = fragments.get(index);
			frag1.setGray(false);
			// The neighbour graying is wrapped separately so a failure on one side does not stop
			// the other side or the chevron update.
			try {
				if (index > 0) {
					fragments.get(index - 1).setGray(true);
				}
			} catch (Exception ex) {
			}
			try {
				if (index < (fragments.size() - 1)) {
					fragments.get(index + 1).setGray(true);
				}
			} catch (Exception ex) {
			}
			if (initial == false) {

				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						selectPage(index);
						if (index == 0) {
							imgChevLeft.setVisibility(View.INVISIBLE);
							if(fragments.size() > 1)
								imgChevRight.setVisibility(View.VISIBLE);
						} else if (index >= fragments.size() - 1) {
							imgChevRight.setVisibility(View.INVISIBLE); 
							if(fragments.size() > 1)
								imgChevLeft.setVisibility(View.VISIBLE);
						} else {
							if(fragments.size() > 1) {
								imgChevLeft.setVisibility(View.VISIBLE);
								imgChevRight.setVisibility(View.VISIBLE);
							}
						}
					}
				}, 15);
			}
		} else {
			// Without cached plans, the page index is reset and the latest instance shows the
			// error that closes it.
			mintOldPage = 0;
			mMe.getData();
		}
	}

	/**
	 * Hides each chevron that is currently visible and refreshes its drawable state.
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

	private void populateData(FreeChangeOutDTO pFreeChangeOutDTO) {
		// The first plan is preselected; an empty plan list would make get(0) throw here.
		mPricePlanSelected = pFreeChangeOutDTO.getPricePlans().get(0);
		mContainer = null;
		pager = null;
		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		getFragments(pFreeChangeOutDTO);
		imgChevLeft.setVisibility(View.INVISIBLE);
		// Left is hidden because the pager starts on the first plan; right is shown only when
		// there is more than one plan.
		if(fragments.size() <= 1) {
			imgChevLeft.setVisibility(View.INVISIBLE);
			imgChevRight.setVisibility(View.INVISIBLE);
		} else {
			imgChevRight.setVisibility(View.VISIBLE);
		}
		Point size = new Point();
		// getSize needs API 13 or later; older devices read width and height directly.
		if (Build.VERSION.SDK_INT >= 13) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		int mintSize;
		int mintSizeW = 0;
		// The shorter screen side drives all sizes: 1080x1920 gives newsize 1080, mintSize 540 and
		// mintSizeW 345.
		int newsize = size.x;
		if (size.x > size.y)
			newsize = size.y;
		mintSize = (int) (newsize * .5);
		mintSizeW = (int) (newsize * .32);
		FreeChangeSizeFragment frag1;
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i) instanceof FreeChangeSizeFragment) {
				frag1 = (FreeChangeSizeFragment) fragments.get(i);
				frag1.setSize(mintSize);

				frag1.setBundleSize(frag1.getArguments().getString("Size"));
				frag1.setBundleDesc(frag1.getArguments().getString("Desc"));
				// On a fresh start, every page but the first starts grayed.
				if ((mintOldPage == 0) && (i > 0)) {
					frag1.setGray(true);
				}
			}
		}

		pager = mContainer.getViewPager();
		mContainer.fromFragment(8);
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(adapter);
		// The pager is mintSizeW wide and mintSize/2 high, 345 by 270 in the 1080 example.
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
				mintSizeW, mintSize / 2);
		layout.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout linChev = (LinearLayout) findViewById(R.id.linChevrons);
		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) linChev
				.getLayoutParams();
		lay.height = (int) (mintSize / 2);
		// Negative margins of mintSize/2.8 (192 for mintSize 540) pull the chevron row up and down
		// over the pager so the arrows sit beside it.
		lay.setMargins(10, 0 - (int) (mintSize / 2.8), 10,
				0 - (int) (mintSize / 2.8));
		linChev.setLayoutParams(lay);

		pager.setLayoutParams(layout);
		// Keeping every page offscreen-alive stops swiped-away pages from being recreated, so
		// later setGray calls reach the same fragments.
		pager.setOffscreenPageLimit(fragments.size());
		pager.setClipChildren(false);
		pager.setCurrentItem(mintOldPage);
		selectPage(mintOldPage);

		// initial is true, so the delayed chevron update is skipped; the chevrons were set above.
		selectionChanged(mintOldPage, true);
		adapter.notifyDataSetChanged();
		// After 100 ms the second page is grayed again, once the adapter refresh has rebuilt the
		// pages.
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (fragments.size() > 1) {
					fragments.get(1).setGray(true);
				}
			}
		}, 100);
		scroll1.setVisibility(View.VISIBLE);
		applyVodafoneFont(getWindow().getDecorView());
	}

	@Override
	protected void numberClicked(boolean fromRefresh) {
	}

	private class GetFreeChangeOptionsTask extends
			AsyncTask<String, String, FreeChangeOutDTO> {

		@Override
		protected FreeChangeOutDTO doInBackground(String... uri) {

			FreeChangeOutDTO vFreeChangeOutDTO = null;
			try {
				AccountDAO accountSummaryDAO = new AccountDAO();
				// Stays null if the request throws, which onPostExecute treats as a logged-out
				// state.
				vFreeChangeOutDTO = accountSummaryDAO.getFreeChangeOptions(
						mContext, mNumber);

			} catch (Exception ex) {

			}
			return vFreeChangeOutDTO;

		}

		@Override
		protected void onPostExecute(FreeChangeOutDTO pFreeChangeOutDTO) {
			if (!isFinishing()) {
				if (pFreeChangeOutDTO != null
						&& pFreeChangeOutDTO.isSuccessfull()) {
					// Cached so selectionChanged and later onCreate calls reuse these plans.
					MyBrivevikApplication.getInstance().setFreeChangeOutDTO(
							pFreeChangeOutDTO);
					// Clears the old pager pages before populateData attaches a new adapter.
					mContainer.getViewPager().getAdapter().notifyDataSetChanged();
					mContainer.getViewPager().removeAllViews();
					mContainer.getViewPager().invalidate();
					populateData(pFreeChangeOutDTO);
					stopProgressDialog();
					mContainer.postInvalidate();
				} else {
					// A failed response shows its message and OK goes home.
					if (pFreeChangeOutDTO != null) {
						((RelativeLayout) findViewById(R.id.relParent))
								.setVisibility(View.VISIBLE);

						stopProgressDialog();
						showMessageDialog(pFreeChangeOutDTO.getMessages()
								.getMessage(), getString(R.string.ok),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										stopMessageDialog();
										goHome();
									}
								});
					} else {
						((RelativeLayout) findViewById(R.id.relParent))
								.setVisibility(View.VISIBLE);
						stopProgressDialog();
						showMessageDialog(getString(R.string.err_loggedon),
								getString(R.string.ok),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bun = new Bundle();
										bun.putBoolean("Forced", true);
										bun.putString("Name", "free_change");
										MyBrivevikApplication.getInstance()
												.setLoggedIn(false);
										stopMessageDialog();
										Intent intent = new Intent(
												FreeChangeActivity.this,
												LoginActivity.class);
										intent.putExtras(bun);
										startTheActivity(intent);
										finish();
										stopMessageDialog();
									}
								});
					}

				}
			}
		}

	}

	/**
	 * Refreshes the cached overview and balances after a plan change, then the header.
	 */
	public class GetAccountOverViewTask extends AsyncTask<String, String, AccountOverviewOutDTO> {
		@Override
		protected AccountOverviewOutDTO doInBackground(String... uri) {
			AccountOverviewOutDTO vAccountOverviewOutDTO = null;
			try {
				AccountDAO vAccountDAO = new AccountDAO();
				vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, uri[0]);
				// The balances result is not kept here; only the overview's success decides
				// whether the header is redrawn.
				vAccountDAO.getAccountBalances(mContext, uri[0]);
			} catch (Exception e) {
			}
			return vAccountOverviewOutDTO;
		}

		@Override
		protected void onPostExecute(AccountOverviewOutDTO vAccountOverviewOutDTO) {
			if (!isFinishing() && vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.isSuccessfull()) {
				setUpHeader(getWindow().getDecorView(), getResources().getString(R.string.free_change), false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the toolbar each time the activity returns to the foreground.
		setUpToolbar(getWindow().getDecorView());
	}

}
