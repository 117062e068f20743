/*
 * Shows one step of a bundle purchase flow: a horizontal pager of bundle sizes and prices for the
 * bundle type and option chosen earlier, both read from the application singleton. The bundle list
 * comes either from the response cached in the application or from GetBundlesTask, and both paths
 * end in populateData, which builds one BundlesSizeFragment per bundle after the first, sizes the
 * pager from the screen and restores the page saved under the "bun4" preference. The pager,
 * fragment list, chevrons and size and amount text views are static so that the static selectPage
 * and selectionChanged can update them. mintOldPage holds the current page index, and proceed maps
 * it to the chosen bundle, stores that bundle and opens the next step. Side buttons, back presses
 * and error dialogs lead to other steps, each forwarding this activity's intent extras.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import za.co.brivevik.android.app.dao.BundlesDAO;
import za.co.brivevik.android.app.dto.bundles.BundleBean;
import za.co.brivevik.android.app.dto.bundles.BundlesOutDTO;
import za.co.brivevik.android.app.fragments.BundlesSizeFragment;

public class BuyBundlesActivityPage4 extends BrivevikActivity {

    /**
     * In float arithmetic 0.7F - 0.3F gives 0.39999998F, so DIFF_SCALE holds BIG_SCALE minus
     * SMALL_SCALE.
     */
    public static final float BIG_SCALE = 0.7F;
    public static final float DIFF_SCALE = 0.39999998F;
    public static final float SMALL_SCALE = 0.3F;

    private String PAGE_NAME = "MyVodacomBB4";

    private PagerContainer mContainer;

    /**
     * Static so the static selection methods and later instances share it; it is reassigned from
     * the container whenever populateData installs a new adapter.
     */
    static ViewPager pager;

    /**
     * Holds one fragment per bundle after the first, so fragment i shows bundle i + 1.
     * getFragments and the MyPagerAdapter constructor replace the list rather than clear it, so
     * any list handed to an adapter becomes the shared one.
     */
    public static List<BundlesSizeFragment> fragments = new ArrayList<BundlesSizeFragment>();

    /**
     * Index of the selected pager page. It is restored from the "bun4" preference, set by
     * selectPage and by fragment taps, and reset to 0 after each download; proceed relies on it
     * being below fragments.size().
     */
    static int mintOldPage = 0;
    ScrollView scroll1;
    Display display;
    private BundlesOutDTO mBundlesOutDTO;
    /**
     * Static so selectionChanged can write the size and price of the selected bundle; they are
     * assigned only when both bundle options exist, otherwise this instance leaves them as they
     * were.
     */
    static TextView txtBundleSize, txtBundleAmount;
    TextView txtBundleHeading;
    TextView txtBundleQ;
    /**
     * Left and right paging hints, shown or hidden by populateData, selectionChanged and
     * hideChevrons.
     */
    static ImageView imgChevLeft, imgChevRight;

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // programmatically set screen's context
        mContext = this;

        // Window features have to be requested before setContentView, or the framework throws,
        // which is why these calls come ahead of the layout.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // progress bar in
        // action bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // keep
        // the keyboard hidden

        // set the layout view
        setContentView(R.layout.buy_bundles_page4);

        trackPageFullyCompleted(mContext, "Buy bundles", "Transaction", null, "Buy bundles (transaction)");

        // clear stack of fragment manager
        try {
            // Pops at most one back-stack entry; any exception, such as one from popping after
            // state has been saved, is swallowed so the screen still loads.
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception ex) {

        }

        setUpHeader(getWindow().getDecorView(), getString(R.string.buy_bundle), false, true);

        setUpToolbar(getWindow().getDecorView());

        // get main layout of the screen

        RelativeLayout relMain = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
        relMain.setVisibility(View.VISIBLE);
        // access the UI elements
        imgChevLeft = (ImageView) getWindow().getDecorView().findViewById(R.id.imageViewLeft);
        imgChevRight = (ImageView) getWindow().getDecorView().findViewById(R.id.imageViewRight);

        scroll1 = (ScrollView) getWindow().getDecorView().findViewById(R.id.scroll1);
        txtBundleHeading = (TextView) getWindow().getDecorView().findViewById(R.id.textViewBundleHeadingMain);
        txtBundleQ = (TextView) getWindow().getDecorView().findViewById(R.id.textViewQ);

        // populate UI elements
        if (MyBrivevikApplication.getInstance().getBundleTypeOptions() == null
                || MyBrivevikApplication.getInstance().getBundleOptions() == null) {
            // Without both earlier choices there is nothing to list, so the screen goes home and
            // skips all setup below, including the size and amount text views and the pager.
            goHome();
        } else {
            // Keys are compared ignoring case; a key other than SMS, MMS or VOICE leaves the
            // question text as set in the layout.
            if (MyBrivevikApplication.getInstance().getBundleOptions().getKey().equalsIgnoreCase("SMS")) {
                txtBundleQ.setText(getString(R.string.how_much_sms));
            } else if (MyBrivevikApplication.getInstance().getBundleOptions().getKey().equalsIgnoreCase("MMS")) {
                txtBundleQ.setText(getString(R.string.how_much_mms));
            } else if (MyBrivevikApplication.getInstance().getBundleOptions().getKey().equalsIgnoreCase("VOICE")) {
                txtBundleQ.setText(getString(R.string.how_much_voice));
            }

            String name = MyBrivevikApplication.getInstance().getBundleTypeOptions().getValue();
            txtBundleHeading.setText(name);

            txtBundleSize = (TextView) getWindow().getDecorView().findViewById(R.id.textViewBundleSize);
            txtBundleAmount = (TextView) getWindow().getDecorView().findViewById(R.id.textViewBundleAmount);

            // Kept for populateData, which measures the screen from it.
            display = getWindowManager().getDefaultDisplay();

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Restores the page saved by the last proceed; the first page is used when the key is
            // absent.
            mintOldPage = sharedPref.getInt("bun4", 0);

            mContainer = (PagerContainer) getWindow().getDecorView().findViewById(R.id.pager_container);
            pager = mContainer.getViewPager();
            // This adapter is built over whatever fragment list is currently static, possibly one
            // left by an earlier instance; populateData later replaces both list and adapter.
            MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);

            pager.setAdapter(adapter);

            final LinearLayout linButton1 = (LinearLayout) getWindow().getDecorView().findViewById(R.id.linButton1);

            if (MyBrivevikApplication.getInstance().isYouth()) {
                ((ImageView) linButton1.findViewById(R.id.imageView1)).setImageResource(R.drawable.youth_icon_black_education);
            }

            // Goes to the step named buy_bundles with this activity's extras and finishes this
            // screen.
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

            // Turns the button grey while pressed or dragged and clears it on any other action,
            // such as up or cancel; returning false leaves the event unconsumed, so the click
            // listener still fires.
            linButton1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN
                            || event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
                        linButton1.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
                    } else {
                        linButton1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }

                    return false;
                }
            });

            final LinearLayout linButton2 = (LinearLayout) getWindow().getDecorView().findViewById(R.id.linButton2);
            ImageView img = (ImageView) linButton2.findViewById(R.id.imageView2a);

            // The second button's icon is chosen by the option key through getBundleOptionsImage.
            int image = getBundleOptionsImage(MyBrivevikApplication.getInstance().getBundleOptions().getKey());
            img.setImageResource(image);

            // Same pattern as the first button, targeting buy_bundles_2; the third targets
            // buy_bundles_3, the step that back presses and error dialogs also lead to.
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

                    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN
                            || event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
                        linButton2.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
                    } else {
                        linButton2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }

                    return false;
                }
            });

            final LinearLayout linButton3 = (LinearLayout) getWindow().getDecorView().findViewById(R.id.linButton3);

            img = (ImageView) linButton3.findViewById(R.id.imageView3a);

            // The third button's icon is chosen from the type's display value, not its key.
            image = getBundleTypeOptionsImage(MyBrivevikApplication.getInstance().getBundleTypeOptions().getValue());
            img.setImageResource(image);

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

                    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN
                            || event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
                        linButton3.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
                    } else {
                        linButton3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }

                    return false;
                }
            });

            Button btnProceed = (Button) getWindow().getDecorView().findViewById(R.id.buttonProceed);
            btnProceed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // save chosen options
                    proceed();

                }
            });

            // No cached response: the download path ends in GetBundlesTask.onPostExecute, which
            // resets the saved page to 0.
            if (MyBrivevikApplication.getInstance().getBundlesOutDTO() == null) {
                // show please wait dialog
                showProgressDialog(getString(R.string.loading), getString(R.string.buy_bundle));

                // create new thread for background processing, to prevent UI
                // lockup
                new GetBundlesTask().execute();
            } else {
                // Cached response: the adapter returns POSITION_NONE, so notifyDataSetChanged
                // discards every old page. The saved page index is then reread before populateData
                // rebuilds the pager.
                mBundlesOutDTO = MyBrivevikApplication.getInstance().getBundlesOutDTO();
                mContainer.getViewPager().getAdapter().notifyDataSetChanged();
                mContainer.getViewPager().removeAllViews();
                mContainer.getViewPager().invalidate();
                mintOldPage = sharedPref.getInt("bun4", 0);
                populateData(mBundlesOutDTO);
                // Applied again after populateData, so the pager shows the saved page on the new
                // adapter.
                mContainer.getViewPager().setCurrentItem(mintOldPage);
                mContainer.postInvalidate();
            }

        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onStop()
     */
    @Override
    public void onStop() {
        // Same guarded single pop as in onCreate, run each time the activity stops; failures are
        // ignored.
        super.onStop();

        // clear stack of fragment manager
        try {
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Rebuilds the pager from a bundles response: it creates the fragments, sizes them from the
     * screen, installs a new adapter and shows the saved page. It runs on the main thread after
     * onCreate has found scroll1, display and the chevrons, which it uses without null checks.
     */
    private void populateData(BundlesOutDTO vBundlesOutDTO) {

        mContainer = (PagerContainer) getWindow().getDecorView().findViewById(R.id.pager_container);
        getFragments(vBundlesOutDTO);

        int mintSize;
        // The left chevron always starts hidden here, and the right one appears only when there
        // are at least two pages. The initial selectionChanged call below leaves chevrons alone,
        // so they keep this state until a later selection.
        imgChevLeft.setVisibility(View.INVISIBLE);
        if (fragments.size() <= 1) {
            imgChevLeft.setVisibility(View.INVISIBLE);
            imgChevRight.setVisibility(View.INVISIBLE);
        } else {
            imgChevRight.setVisibility(View.VISIBLE);
        }

        int newsize;
        Point size = new Point();
        // Display.getSize exists from API 13; older devices use the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        // Uses the shorter side, so 720 x 1280 and 1280 x 720 both give 720 and sizes match in
        // either orientation.
        newsize = size.x;
        if (size.x > size.y) {
            newsize = size.y;
        }

        // Page size is half the short side and pager width 32% of it: 720 gives mintSize 360 and
        // mintSizeW 230, from 230.4 truncated.
        mintSize = (int) ((double) newsize * 0.50);
        int mintSizeW = (int) ((double) newsize * 0.32);

        // setup fragement view to increment
        for (int i = 0; i < fragments.size(); i++) {
            // Copied to a final local so each click listener keeps its own page index.
            final int j = i;
            if (fragments.get(i) instanceof BundlesSizeFragment) {
                BundlesSizeFragment frag1 = (BundlesSizeFragment) fragments.get(i);
                frag1.setSize(mintSize);
                frag1.setBundleSize(frag1.getArguments().getString("Name"));
                frag1.setBundleAmount(frag1.getArguments().getString("Amount"));
                // Tapping a page selects and buys it at once: page j sets mintOldPage to j, so
                // proceed stores bundle j + 1.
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
        mContainer.fromFragment(4);
        // The constructor assigns the list back to the static field, which after getFragments
        // already holds this list.
        final MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // The pager is mintSizeW wide and half of mintSize tall, centred horizontally: 230 by 180
        // for a 720 short side.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(mintSizeW, mintSize / 2);

        layout.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout linChev = (LinearLayout) getWindow().getDecorView().findViewById(R.id.linChevrons);
        LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) linChev.getLayoutParams();
        lay.height = mintSize;
        // Negative vertical margins of mintSize / 2.8 pull the chevron row over its neighbours:
        // 360 gives -(int)128.57 = -128 at top and bottom, with 10 px at each side.
        lay.setMargins(10, 0 - (int) (mintSize / 2.8), 10, 0 - (int) (mintSize / 2.8));
        linChev.setLayoutParams(lay);

        pager.setLayoutParams(layout);

        // The offscreen limit keeps every page alive, so selectionChanged can grey the neighbours
        // of any page. Children are not clipped, so pages can draw beyond their own bounds.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setClipChildren(false);
        pager.setCurrentItem(mintOldPage);

        selectPage(mintOldPage);
        // selectPage only records the index; selectionChanged is skipped for an empty list because
        // it reads fragments.get(index) without a check.
        if (fragments.size() > 0)
            selectionChanged(mintOldPage, true);

        adapter.notifyDataSetChanged();

        Handler handle1 = new Handler();
        // setBundleScreen(4) runs on the main thread about 100 ms later, after this method has
        // returned.
        handle1.postDelayed(new Runnable() {
            public void run() {
                setBundleScreen(4);
            }
        }, 100);

        scroll1.setVisibility(View.VISIBLE);

        applyVodafoneFont(getWindow().getDecorView());

    }

    /**
     * Get the fragments for the given DTO
     *
     * @param vBundlesOutDTO
     */
    private void getFragments(BundlesOutDTO vBundlesOutDTO) {
        // The loop starts at index 1, so the first bundle in the response never gets a page: four
        // bundles give three fragments, with fragment 0 holding bundle 1 and position argument 1.
        // An empty or single-item list gives no fragments.
        fragments = new ArrayList<BundlesSizeFragment>();

        // add the number of fragements needed based on how many options exist
        for (int i = 1; i < vBundlesOutDTO.getBundles().size(); i++) {
            BundleBean bun = vBundlesOutDTO.getBundles().get(i);
            // The cost is formatted to two decimals in the default locale, so 12.5 becomes
            // "12.50".
            String value = String.format("%.2f", bun.getServiceCost());
            fragments.add(BundlesSizeFragment.newInstance(bun.getServiceName(), i, bun.getServiceCode(), value));
        }
    }

    /**
     * store the current page
     *
     * @param position
     */
    public static void selectPage(int position) {
        // Only records the index; no view changes.
        mintOldPage = position;
    }

    /**
     * highlight the selected fragment, grey out its neighbours and show its
     * bundle size and amount.
     *
     * @param index
     */
    public static void selectionChanged(final int index, boolean initial) {

        // This lookup is unchecked, so index must be within fragments or the call throws before
        // any view changes.
        final BundlesSizeFragment frag1 = (BundlesSizeFragment) fragments.get(index);

        // change selected fragment focus and background colour
        frag1.setGray(false);

        // Exceptions from greying a neighbour are swallowed, so the selected page's text still
        // updates.
        if (index > 0) {
            try {
                ((BundlesSizeFragment) fragments.get(index - 1)).setGray(true);
            } catch (Exception ex) {
            }
        }

        try {
            if (index < fragments.size() - 1) {
                ((BundlesSizeFragment) fragments.get(index + 1)).setGray(true);
            }
        } catch (Exception ex) {
        }

        // get bundle name and amount of the fragment
        String strHeading = frag1.getArguments().getString("Name");
        String strAmount = frag1.getArguments().getString("Amount");

        // if executing from UI, animate else no animation
        if (!initial) {
            // When called from a swipe or tap, the text change is posted 15 ms later and
            // cross-faded: a 100 ms fade-out, then the new text with a 100 ms fade-in. Both text
            // views share each Animation object.
            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {
                public void run() {

                    // The index is stored only when this runnable runs, so a proceed within those
                    // 15 ms still sees the previous page.
                    selectPage(index);

                    // start animation with 100 milliseconds

                    Animation in = new AlphaAnimation(0.0f, 1.0f);
                    in.setDuration(100);

                    Animation out = new AlphaAnimation(1.0f, 0.0f);
                    out.setDuration(100);

                    out.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // update the View
                            txtBundleSize.setText(strHeading);
                            txtBundleAmount.setText(strAmount);
                            txtBundleSize.startAnimation(in);
                            txtBundleAmount.startAnimation(in);

                            // Chevrons follow the position: with three pages, index 0 shows only
                            // the right one, index 2 only the left, and index 1 both. With a
                            // single page the right chevron keeps its earlier state.
                            if (index == 0) {
                                imgChevLeft.setVisibility(View.INVISIBLE);
                                if (fragments.size() > 1) {
                                    imgChevRight.setVisibility(View.VISIBLE);
                                }
                            } else if (index >= fragments.size() - 1) {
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
                    });

                    // Both views start the same fade-out, and its end listener swaps the text.
                    txtBundleSize.startAnimation(out);
                    txtBundleAmount.startAnimation(out);
                }
            }, 15);
        } else {
            // Initial call from populateData: the text is set at once and the chevrons keep the
            // state populateData gave them.
            txtBundleSize.setText(strHeading);
            txtBundleAmount.setText(strAmount);
        }

    }

    /**
     * hide the navigation chevrons to the left and right of the fragment view.
     */
    public static void hideChevrons() {
        // Only visible chevrons are hidden and have their drawable state refreshed; hidden ones
        // are left alone.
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
     * Either value of fromRefresh takes the same path: a progress dialog and a new GetBundlesTask,
     * whose result resets the page to 0.
     */
    @Override
    protected void numberClicked(boolean fromRefresh) {

        // show please wait dialog
        showProgressDialog(getString(R.string.loading), getString(R.string.buy_bundle));

        // create new thread for background processing, to prevent UI
        // lockup
        new GetBundlesTask().execute();

    }

    /**
     * Proceed to next screen and set selected option in application object
     */
    private void proceed() {
        // Nothing to store when no bundle is shown.
        if (mintOldPage >= fragments.size()) {
            // This also covers an empty list, where page 0 has no bundle. Past this point
            // mintOldPage + 1 is a valid response index because fragment i shows bundle i + 1, so
            // page 2 stores bundle 3.
            return;
        }

        // set bundle option
        MyBrivevikApplication.getInstance().setBundleBean(mBundlesOutDTO.getBundles().get(mintOldPage + 1));

        // Any earlier payment summary is cleared so the next step starts without one.
        MyBrivevikApplication.getInstance().setPaymentSummaryOutDTO(null);

        // set viewed status's
        SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Clears the next step's saved page and keeps this one so a return here reopens it; each
        // put is committed synchronously.
        SharedPreferences.Editor editor = sharedPref1.edit();
        editor.putInt("bun5", 0);
        editor.commit();
        editor.putInt("bun4", mintOldPage);
        editor.commit();

        // Opens the buy_bundles_5 step with the same extras and finishes this screen.
        Intent intent = getTheIntent("buy_bundles_5");
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startTheActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; the buy_bundles_3 step is then started with the same
        // extras and this screen is finished.
        super.onBackPressed();

        Intent intent = getTheIntent("buy_bundles_3");
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startTheActivity(intent);
        finish();
    }

    public void onResume() {
        super.onResume();
        // The toolbar is set up again on every resume, in addition to the setup in onCreate.
        setUpToolbar(getWindow().getDecorView());
    }

    /**
     * Serves pages straight from the static list, and the constructor replaces that list with its
     * argument. Returning POSITION_NONE makes every notifyDataSetChanged discard and recreate all
     * pages, which both the cached and the downloaded paths rely on when they swap data.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fragmentManager, List<BundlesSizeFragment> fragments) {
            super(fragmentManager);
            BuyBundlesActivityPage4.fragments = fragments;
        }

        @Override
        public BundlesSizeFragment getItem(int position) {
            return BuyBundlesActivityPage4.fragments.get(position);
        }

        @Override
        public int getCount() {
            return BuyBundlesActivityPage4.fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * AsyncTask to retrieve available bundle options for the given number
     */
    private class GetBundlesTask extends AsyncTask<String, String, BundlesOutDTO> {
        /**
         * Runs off the main thread and reads the number and bundle type key from the application.
         * Any exception, including one from a missing type, becomes a null result, which
         * onPostExecute handles.
         */
        @Override
        protected BundlesOutDTO doInBackground(String... uri) {

            BundlesOutDTO vBundlesOutDTO = null;
            try {

                String number = MyBrivevikApplication.getInstance().getBuyBundlesNumber();
                String type = MyBrivevikApplication.getInstance().getBundleTypeOptions().getKey();
                // get bundles for the given number
                BundlesDAO vBundlesDAO = new BundlesDAO();
                vBundlesOutDTO = vBundlesDAO.getAvailableBundles(mContext, number, type);

            } catch (Exception e) {

            }

            return vBundlesOutDTO;

        }

        @Override
        protected void onPostExecute(final BundlesOutDTO vBundlesOutDTO) {
            super.onPostExecute(vBundlesOutDTO);
            // All UI work is skipped if the activity is already finishing.
            if (!isFinishing()) {
                // always show main layout
                RelativeLayout relMain = (RelativeLayout) getWindow().getDecorView().findViewById(R.id.relativeLayoutMain);
                relMain.setVisibility(View.VISIBLE);

                // stop refreshing
                stopRefreshing();

                // Every finished load, success or failure, resets the saved and current page to 0
                // and replaces mBundlesOutDTO with the result, even a null one.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("bun4", 0);
                editor.commit();
                mintOldPage = 0;
                mBundlesOutDTO = vBundlesOutDTO;
                // check service response
                if (vBundlesOutDTO != null && vBundlesOutDTO.isSuccessfull()) {
                    // clear old fragments from view pager
                    if (mContainer != null && mContainer.getViewPager() != null
                            && mContainer.getViewPager().getAdapter() != null) {
                        // Old pages are dropped only when an adapter exists; onCreate installs one
                        // before starting the task.
                        mContainer.getViewPager().getAdapter().notifyDataSetChanged();
                        mContainer.getViewPager().removeAllViews();
                        mContainer.getViewPager().invalidate();
                    }
                    // Cached in the application so a later onCreate can skip the download.
                    MyBrivevikApplication.getInstance().setBundlesOutDTO(vBundlesOutDTO);
                    populateData(vBundlesOutDTO);
                    stopProgressDialog();
                    mContainer.getViewPager().setCurrentItem(0);
                    mContainer.postInvalidate();
                } else {
                    // hide chevrons
                    LinearLayout linChev = (LinearLayout) getWindow().getDecorView().findViewById(R.id.linChevrons);

                    // On failure the chevron row is hidden and the pager keeps whatever it showed
                    // before.
                    linChev.setVisibility(View.GONE);

                    if (vBundlesOutDTO != null) {
                        try {
                            // The service message is reported and shown; the try block swallows
                            // any exception from this dialog setup.
                            sendOmnitureError("Query", null, vBundlesOutDTO.getMessages().getMessage(),
                                    "Buy bundles", "Buy bundles (transaction)");

                            stopProgressDialog();
                            showMessageDialog(vBundlesOutDTO.getMessages().getMessage(), getString(R.string.ok),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            // A message equal to the localised please_login text
                                            // clears the cached bundle, response and payment
                                            // summary. It then opens login_logout with Forced set,
                                            // the name buy_bundles_4 and a nested back flag. The
                                            // caller's extras are added afterwards and replace any
                                            // keys with the same names.
                                            if (vBundlesOutDTO.getMessages().getMessage() != null && vBundlesOutDTO
                                                    .getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login))) {


                                                Bundle bun = new Bundle();
                                                bun.putBoolean("Forced", true);
                                                bun.putString("Name", "buy_bundles_4");
                                                Bundle bun1 = new Bundle();
                                                bun1.putBoolean("back", true);
                                                bun.putBundle("Bundle", bun1);
                                                MyBrivevikApplication.getInstance().setBundleBean(null);

                                                MyBrivevikApplication.getInstance().setBundlesOutDTO(null);

                                                MyBrivevikApplication.getInstance().setPaymentSummaryOutDTO(null);

                                                Intent intent = getTheIntent("login_logout");
                                                intent.putExtras(bun);
                                                if (getIntent() != null && getIntent().getExtras() != null) {
                                                    intent.putExtras(getIntent().getExtras());
                                                }
                                                startTheActivity(intent);
                                                finish();
                                                stopMessageDialog();
                                            } else {

                                                // Any other message returns to the buy_bundles_3
                                                // step; unlike the login branch, this screen is not
                                                // finished here.
                                                Intent intent = getTheIntent("buy_bundles_3");
                                                if (getIntent() != null && getIntent().getExtras() != null) {
                                                    intent.putExtras(getIntent().getExtras());
                                                }
                                                startTheActivity(intent);
                                                stopMessageDialog();
                                            }
                                        }
                                    });
                        } catch (Exception ex) {

                        }
                    } else {
                        try {
                            // A null result, such as one caused by an exception in doInBackground,
                            // gets the generic unknown-error text and the same return to
                            // buy_bundles_3.
                            sendOmnitureError("Query", null, getString(R.string.err_unknown), "Buy bundles",
                                    "Buy bundles (transaction)");
                            // hide progress dialog
                            stopProgressDialog();
                            // show a message dialog
                            showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            Intent intent = getTheIntent("buy_bundles_3");
                                            if (getIntent() != null && getIntent().getExtras() != null) {
                                                intent.putExtras(getIntent().getExtras());
                                            }
                                            startTheActivity(intent);
                                            stopMessageDialog();
                                        }
                                    });
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        }
    }
}
