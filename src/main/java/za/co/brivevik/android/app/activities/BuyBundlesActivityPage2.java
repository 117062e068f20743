/*
 * Second step of a bundle purchase: shows each bundle category as a square page in a ViewPager
 * inside a PagerContainer, sized from the shorter screen side, and sends the chosen category to
 * the next screen. The category list comes from the application-wide cache or, when that is empty,
 * from GetBundlesTask, whose onPostExecute resets the selection and calls populateData. The
 * selected page lives in the static mintOldPage, which is restored from the "bun2" preference,
 * changed by page clicks and the static selection methods, and written back in proceed. The
 * fragment list and several views are static so that the static methods can reach them, which
 * means they always refer to the most recently created instance.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundleOptionsOutDTO;
import za.co.brivevik.android.app.fragments.BundlesOptionFragment;

/**
 * This Activity handles buy bundle
 */
public class BuyBundlesActivityPage2 extends BrivevikActivity {


    /**
     * Shared page list, replaced by getFragments and reassigned by the MyPagerAdapter constructor;
     * position p holds option p+1 of the bundle options, because getFragments skips option 0.
     */
    public static List<BundlesOptionFragment> fragments = new ArrayList<BundlesOptionFragment>();
    public static final float BIG_SCALE = 0.8f;
    public static final float SMALL_SCALE = 0.4f;
    public static final float DIFF_SCALE = 0.4f;
    Display display;
    ScrollView scroll1;
    /**
     * Index of the selected page within fragments; proceed adds 1 to it to find the matching
     * bundle option.
     */
    static int mintOldPage = 0;
    BundleOptionsOutDTO mBundleOptionsOutDTO;
    /**
     * Static so selectionChanged and hideChevrons can update these views; onCreate rebinds them on
     * every creation.
     */
    static TextView txtBundleHeading;
    static ImageView imgChevLeft, imgChevRight;
    static LinearLayout lin4, lin5;
    /**
     * Overwritten for each fragment in populateData, so after the loop it holds the last
     * fragment's name.
     */
    static String strHeading;
    boolean mFromBack = false;
    private PagerContainer mContainer;
    static ViewPager pager;
    private String PAGE_NAME = "MyVodacomBB2";
    /**
     * Binds the views, restores the saved page index, and either fetches the options or builds the
     * pager from the cached options.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.buy_bundles_page2);

        trackPageFullyCompleted(mContext, "Buy bundles", "Transaction", null, "Buy bundles (transaction)");

        // Pops any leftover fragment back-stack entry; failures such as an already saved state are
        // swallowed.
        try {
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
        }

        setUpHeader(getWindow().getDecorView(), getString(R.string.buy_bundle), false, true);
        setUpToolbar(getWindow().getDecorView());
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
        rel.setVisibility(View.VISIBLE);
        imgChevLeft = (ImageView) findViewById(R.id.imageViewLeft);
        imgChevRight = (ImageView) findViewById(R.id.imageViewRight);
        txtBundleHeading = (TextView) findViewById(R.id.textViewBundleHeading);
        txtBundleHeading.setTypeface(MyBrivevikApplication.getInstance().getVodafoneLtFont());
        lin4 = (LinearLayout) findViewById(R.id.linButton4);
        lin5 = (LinearLayout) findViewById(R.id.linButton5);
        scroll1 = (ScrollView) findViewById(R.id.scroll1);
        display = getWindowManager().getDefaultDisplay();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Restores the page chosen on an earlier visit; proceed stores it under "bun2" and a fresh
        // fetch resets it to 0.
        mintOldPage = prefs.getInt("bun2", 0);
        mContainer = (PagerContainer) findViewById(R.id.pager_container);
        pager = mContainer.getViewPager();
        // Attaches an adapter over whatever the static list holds right now; populateData replaces
        // it once the options are available.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);

        final LinearLayout linButton1 = (LinearLayout) findViewById(R.id.linButton1);
        // Youth users get a different icon on the back button; the click handler is the same
        // either way.
        if (MyBrivevikApplication.getInstance().isYouth()) {
            ImageView imageView = (ImageView) linButton1.findViewById(R.id.imageView1);
            imageView.setImageResource(R.drawable.youth_icon_black_education);}
        linButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to the first purchase page, forwarding this screen's extras so the
                // previous page gets the same input back.
                Intent intent = getTheIntent("buy_bundles");
                if (getIntent() != null && getIntent().getExtras() != null)
                    intent.putExtras(getIntent().getExtras());
                startTheActivity(intent);
                finish();
            }
        });
        linButton1.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Gray background while the finger is down or moving, transparent otherwise;
                // returning false leaves the event unconsumed so the click listener still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE)
                    linButton1.setBackgroundColor(getResources().getColor(R.color.colour_gray_background));
                else
                    linButton1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                return false;
            }
        });

        Button btnProceed = (Button) findViewById(R.id.buttonProceed);
        btnProceed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                proceed();
            }
        });


        // With nothing cached, a background fetch runs under a progress dialog, and its result
        // drives populateData.
        if (MyBrivevikApplication.getInstance().getBundleOptionsOutDTO() == null) {
            showProgressDialog(getString(R.string.loading), getString(R.string.buy_bundle));
            GetBundlesTask lookUpBundlesTask = new GetBundlesTask();
            lookUpBundlesTask.execute();
        } else {
            mBundleOptionsOutDTO = MyBrivevikApplication.getInstance().getBundleOptionsOutDTO();
            // Clears the pages that are already attached before populateData builds new fragments;
            // POSITION_NONE in the adapter makes notifyDataSetChanged drop all of them.
            mContainer.getViewPager().getAdapter().notifyDataSetChanged();
            mContainer.getViewPager().removeAllViews();
            mContainer.getViewPager().invalidate();
            mintOldPage = prefs.getInt("bun2", 0);
            populateData(mBundleOptionsOutDTO);
            // Shows the restored page; populateData sets the same index, and this repeats it after
            // the rebuild.
            mContainer.getViewPager().setCurrentItem(mintOldPage);
            mContainer.postInvalidate();
        }
    }

    /**
     * Pops the fragment back stack when the activity stops
     */
    @Override
    public void onStop() {
        super.onStop();
        // Exceptions from popping the back stack are ignored here as well, so stopping never fails
        // on this step.
        try {
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Populates the pager with the bundle options
     *
     */
    private void populateData(BundleOptionsOutDTO vBundleOptionsOutDTO) {
        // Rebuilds the fragments, sizes the pager and chevron row, wires each page's click, and
        // sets the initial selection; it expects a successful DTO, otherwise the list stays empty.
        mContainer = (PagerContainer) findViewById(R.id.pager_container);
        getFragments(vBundleOptionsOutDTO);
        //first ensure visibility of btns

        imgChevLeft.setVisibility(View.INVISIBLE);
        // The left chevron always starts hidden, whatever page is restored; with zero or one page
        // both chevrons stay hidden, because paging is impossible.
        if (fragments.size() <= 1) {
            imgChevLeft.setVisibility(View.INVISIBLE);
            imgChevRight.setVisibility(View.INVISIBLE);
        } else {
            imgChevRight.setVisibility(View.VISIBLE);
        }

        Point size = new Point();
        // Display.getSize needs API 13; older devices read width and height separately.
        if (Build.VERSION.SDK_INT >= 13)
            display.getSize(size);
        else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        // Side of the square pages is 40% of the shorter screen side; for 1080x1920, newsize is
        // 1080 and mintSize is 432.
        int newsize = size.x;
        if (size.x > size.y)
            newsize = size.y;
        int mintSize = (int) (newsize * 0.4);

        for (int i = 0; i < fragments.size(); i++) {
            // A final copy of the loop index, so each click listener keeps its own page position.
            final int j = i;
            if (fragments.get(i) instanceof BundlesOptionFragment) {
                BundlesOptionFragment frag1 = (BundlesOptionFragment) fragments.get(i);
                strHeading = frag1.getArguments().getString("Name");

                // The heading starts with the first page's name, even when a different page is
                // restored.
                if (i == 0) {
                    txtBundleHeading.setText(strHeading);
                }
                frag1.setSize(mintSize);
                // Tapping a page selects it and proceeds at once, bypassing the Proceed button.
                frag1.setMyOnClickListner(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mintOldPage = j;
                        proceed();
                    }
                });
            }
        }

        pager = mContainer.getViewPager();
        mContainer.fromFragment(2);
        // The constructor also reassigns the static list to this same list, so the adapter and the
        // static methods share one list.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(),
                fragments);
        pager.setAdapter(adapter);
        // The pager becomes a mintSize square centred horizontally; with 432 that is 432x432.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(mintSize, mintSize);
        layout.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout linChev = (LinearLayout) findViewById(R.id.linChevrons);
        LinearLayout.LayoutParams lay = (android.widget.LinearLayout.LayoutParams) linChev.getLayoutParams();
        lay.height = mintSize;
        // Chevron row is mintSize high with negative top and bottom margins of half that; for 432
        // it is 432 high with margins of -216, so it overlaps its neighbours to line up with the
        // pager.
        lay.setMargins(0, 0 - mintSize / 2, 0, 0 - (mintSize / 2));
        linChev.setLayoutParams(lay);

        LinearLayout.LayoutParams lay1 = new LinearLayout.LayoutParams(mintSize, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The spacer between the chevrons is as wide as the pager, which places the chevrons on
        // either side of it.
        TextView txtPad = (TextView) linChev.findViewById(R.id.txtPad);
        txtPad.setLayoutParams(lay1);

        pager.setLayoutParams(layout);
        // Keeps every page attached, so neighbours stay rendered; setClipChildren(false) lets them
        // draw beyond the pager's square bounds.
        pager.setOffscreenPageLimit(fragments.size());

        pager.setClipChildren(false);

        // The page must be current before selectionChanged grays its neighbours; initial mode
        // skips the heading animation and the chevron update.
        pager.setCurrentItem(mintOldPage);
        selectPage(mintOldPage);
        selectionChanged(mintOldPage, true);
        adapter.notifyDataSetChanged();
        // The Handler is created on the main thread, so the runnable runs there about 300 ms after
        // population.
        Handler handle1 = new Handler();
        handle1.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBundleScreen(2);
            }
        }, 300);
        scroll1.setVisibility(View.VISIBLE);
        // Applies the font after population so the newly shown views get it too.
        applyVodafoneFont(getWindow().getDecorView());
    }

    /**
     * Builds a new list, so fragments already attached are not reused; an unsuccessful DTO leaves
     * it empty. Option 0 is skipped, so options [A, DATA, AIRTIME] give two pages, at positions 0
     * and 1, created with option indices 1 and 2.
     */
    private void getFragments(BundleOptionsOutDTO vBundleOptionsOutDTO) {

        fragments = new ArrayList<>();
        int image;
        if (vBundleOptionsOutDTO.isSuccessfull()) {
            if (MyBrivevikApplication.getInstance().isYouth()) {
                for (int i = 1; i < vBundleOptionsOutDTO.getBundleOptions().size(); i++) {

                    // Keys are matched case-sensitively; unknown keys keep the data icon as the
                    // default.
                    image = R.drawable.bundles_buy_data;
                    if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("DATA")) {
                        image = R.drawable.youth_bundles_buy_data;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("AIRTIME")) {
                        image = R.drawable.youth_bundles_buy_airtime;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("SMS")) {
                        image = R.drawable.youth_bundles_buy_sms;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("MMS")) {
                        image = R.drawable.youth_bundles_buy_mms;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("VOICE")) {
                        image = R.drawable.youth_bundles_buy_voice;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("WIR")) {
                        image = R.drawable.youth_bundles_buy_wireless;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("POW")) {
                        image = R.drawable.youth_bundles_buy_power;
                    }


                    // Each fragment gets the option's toString, its index in the option list, its
                    // key and the chosen drawable.
                    fragments.add(BundlesOptionFragment.newInstance(vBundleOptionsOutDTO.getBundleOptions().get(i).toString(), i, vBundleOptionsOutDTO.getBundleOptions().get(i).getKey(), image));
                }
            } else {
                // Same mapping as the youth branch, but with the standard drawables.
                for (int i = 1; i < vBundleOptionsOutDTO.getBundleOptions().size(); i++) {
                    image = R.drawable.bundles_buy_data;
                    if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("DATA")) {
                        image = R.drawable.bundles_buy_data;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("AIRTIME")) {
                        image = R.drawable.bundles_buy_airtime;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("SMS")) {
                        image = R.drawable.bundles_buy_sms;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("MMS")) {
                        image = R.drawable.bundles_buy_mms;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("VOICE")) {
                        image = R.drawable.bundles_buy_voice;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("WIR")) {
                        image = R.drawable.bundles_buy_wireless;
                    } else if (vBundleOptionsOutDTO.getBundleOptions().get(i).getKey().equals("POW")) {
                        image = R.drawable.bundles_buy_power;
                    }


                    fragments.add(BundlesOptionFragment.newInstance(vBundleOptionsOutDTO.getBundleOptions().get(i).toString(), i, vBundleOptionsOutDTO.getBundleOptions().get(i).getKey(), image));
                }
            }
        }
    }

    /**
     * Records the selected page without touching any view.
     */
    public static void selectPage(int position) {
        mintOldPage = position;
    }

    /**
     * Updates graying, heading, chevrons and the extra button rows for a newly selected page;
     * index must be a valid position in fragments, otherwise get throws. With inital false the
     * visible change runs 15 ms later on the calling thread's looper.
     */
    public static void selectionChanged(final int index, final boolean inital) {
        mintOldPage = index;
        if (fragments.size() > 0) {
            BundlesOptionFragment frag1 = fragments.get(index);
            frag1.setGray(false);
            // Grays the neighbour on each side; the try blocks swallow any failure from a
            // neighbour whose view is not ready.
            if (index > 0)
                try {
                    fragments.get(index - 1).setGray(true);
                } catch (Exception e) {

                }

            try {
                if (index < fragments.size() - 1)
                    fragments.get(index + 1).setGray(true);
            } catch (Exception e) {

            }


            // This local shadows the static heading field and holds the selected page's name.
            final String strHeading = frag1.getArguments().getString("Name");
            if (!inital) {
                Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectPage(index);
                        // Fades the heading out over 100 ms, swaps the text when the fade ends,
                        // then fades it back in, so the old text never changes while it is
                        // visible.
                        final Animation in = new AlphaAnimation(0.0f, 1.0f);
                        in.setDuration(100);
                        Animation out = new AlphaAnimation(1.0f, 0.0f);
                        out.setDuration(100);
                        out.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtBundleHeading.setText(strHeading);
                                txtBundleHeading.startAnimation(in);
                                // The first page hides the left chevron and the last hides the
                                // right; a page in between shows both. Each branch shows a chevron
                                // only when there are at least two pages.
                                if (index == 0) {
                                    imgChevLeft.setVisibility(View.INVISIBLE);
                                    if (fragments.size() > 1)
                                        imgChevRight.setVisibility(View.VISIBLE);
                                } else if (index == (fragments.size() - 1)) {
                                    imgChevRight.setVisibility(View.INVISIBLE);
                                    if (fragments.size() > 1)
                                        imgChevLeft.setVisibility(View.VISIBLE);
                                } else {
                                    if (fragments.size() > 1) {
                                        imgChevLeft.setVisibility(View.VISIBLE);
                                        imgChevRight.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                        txtBundleHeading.startAnimation(out);
                    }
                }, 15);
            } else {
                // Initial mode grays every page from position 1 onward, after the steps above have
                // run.
                for (int i = 1; i < fragments.size(); i++) {
                    BundlesOptionFragment fragN = (BundlesOptionFragment) fragments.get(i);
                    fragN.setGray(true);
                }
            }

            // Any name containing "airtime", in any case, removes the two extra rows with GONE, so
            // they take no space; other names keep their space with INVISIBLE.
            if (strHeading.toLowerCase().contains("airtime")) {
                lin4.setVisibility(View.GONE);
                lin5.setVisibility(View.GONE);

            } else {
                lin4.setVisibility(View.INVISIBLE);
                lin5.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides only the chevrons that are currently visible and refreshes their drawable state.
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
     * Refetches the options the same way onCreate does with an empty cache; a successful result
     * resets the selection to page 0.
     */
    @Override
    protected void numberClicked(boolean fromRefresh) {
        showProgressDialog(getString(R.string.loading), getString(R.string.buy_bundle));
        GetBundlesTask lookUpBundlesTask = new GetBundlesTask();
        lookUpBundlesTask.execute();
    }

    /**
     * Method to process the bundle option selected
     */
    private void proceed() {
        //check option selected
        MyBrivevikApplication.getInstance().setBundleOptions(mBundleOptionsOutDTO.getBundleOptions().get(mintOldPage + 1));
        MyBrivevikApplication.getInstance().setBundleTypeOptions(null);
        MyBrivevikApplication.getInstance().setBundleTypeOptionsOutDTO(null);
        MyBrivevikApplication.getInstance().setBundleBean(null);
        MyBrivevikApplication.getInstance().setBundlesOutDTO(null);
        MyBrivevikApplication.getInstance().setPaymentSummaryOutDTO(null);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Resets the saved positions of the later purchase pages so they open on their first item.
        editor.putInt("bun3", 0);
        editor.putInt("bun4", 0);
        editor.putInt("bun5", 0);
        editor.commit();
        // Here the name must equal "airtime" exactly, ignoring case, while selectionChanged only
        // checks that it contains it.
        if (fragments.get(mintOldPage).getArguments().getString("Name").toLowerCase().equals("airtime")) {
            Intent intent = getTheIntent("buy_bundles_air");
            if (getIntent() != null && getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());
            startTheActivity(intent);
        } else {
            Intent intent = getTheIntent("buy_bundles_3");
            // The page index is attached only when this activity's intent carries extras.
            if (getIntent() != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("page2Selection", mintOldPage);
            }
            startTheActivity(intent);
        }
        try {
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
        }
        // Reuses the editor committed above to store the chosen page, which onCreate restores on
        // the next visit.
        editor.putInt("bun2", mintOldPage);
        editor.commit();
        finish();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the first purchase page is started explicitly with the
        // forwarded extras.
        super.onBackPressed();
        Intent intent = getTheIntent("buy_bundles");
        if (getIntent() != null && getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startTheActivity(intent);
        finish();
    }

    /**
     * ASynch task for look up
     */
    private class GetBundlesTask extends AsyncTask<String, String, BundleOptionsOutDTO> {
        @Override
        protected BundleOptionsOutDTO doInBackground(String... uri) {
            // Any exception becomes a null result, which onPostExecute treats as an unknown error.
            try {
                BundlesDAO vBundlesDAO = new BundlesDAO();
                return vBundlesDAO.getBundlesForPurchase(mContext);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final BundleOptionsOutDTO vBundleOptionsOutDTO) {
            super.onPostExecute(vBundleOptionsOutDTO);
            // Skips all UI work once the activity is finishing, for example when it was closed
            // during the fetch.
            if (!isFinishing()) {
                RelativeLayout rel = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
                rel.setVisibility(View.VISIBLE);
                stopRefreshing();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // A fresh fetch always resets the saved and current selection to the first page.
                editor.putInt("bun2", 0);
                editor.commit();
                mintOldPage = 0;
                mBundleOptionsOutDTO = vBundleOptionsOutDTO;
                // Only a successful result is cached. onCreate skips the fetch
                // only while this value is not null.
                MyBrivevikApplication.getInstance().setBundleOptionsOutDTO(vBundleOptionsOutDTO != null && vBundleOptionsOutDTO.isSuccessfull() ? vBundleOptionsOutDTO : null);
                if (vBundleOptionsOutDTO != null && vBundleOptionsOutDTO.isSuccessfull()) {
                    // Clears the old pages only when a pager and adapter are already in place.
                    if(mContainer!=null && mContainer.getViewPager()!=null && mContainer.getViewPager().getAdapter()!=null) {
                        mContainer.getViewPager().getAdapter().notifyDataSetChanged();
                        mContainer.getViewPager().removeAllViews();
                        mContainer.getViewPager().invalidate();
                    }
                    populateData(vBundleOptionsOutDTO);
                    stopProgressDialog();

                    // Shows the first page, matching the reset selection.
                    mContainer.getViewPager().setCurrentItem(0);
                    mContainer.postInvalidate();

                } else {
                    // On failure the chevron row is hidden so no empty pager controls remain.
                    LinearLayout lin = (LinearLayout) findViewById(R.id.linChevrons);
                    lin.setVisibility(View.GONE);
                    if (vBundleOptionsOutDTO != null) {
                        try {
                            // Errors thrown while reporting or showing the dialog, such as a
                            // missing message object, are swallowed.
                            sendOmnitureError("Query",null,vBundleOptionsOutDTO.getMessages().getMessage(),"Buy bundles", "Buy bundles (transaction)");
                            stopProgressDialog();

                            showMessageDialog(vBundleOptionsOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    stopMessageDialog();
                                    setBundleScreen(10);

                                    // A message equal to the login prompt text, ignoring case,
                                    // clears every cached purchase object and opens the login
                                    // screen, marked Forced and naming this step with a nested
                                    // back flag; any other message returns to the first purchase
                                    // page.
                                    if (vBundleOptionsOutDTO.getMessages().getMessage() != null && vBundleOptionsOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login))) {
                                        Bundle bun = new Bundle();
                                        bun.putBoolean("Forced", true);
                                        bun.putString("Name", "buy_bundles_2");
                                        Bundle bun1 = new Bundle();
                                        bun1.putBoolean("back", true);
                                        bun.putBundle("Bundle", bun1);
                                        MyBrivevikApplication.getInstance().setBundleOptionsOutDTO(null);
                                        MyBrivevikApplication.getInstance().setBundleOptions(null);
                                        MyBrivevikApplication.getInstance().setBundleTypeOptionsOutDTO(null);
                                        MyBrivevikApplication.getInstance().setBundleTypeOptions(null);
                                        MyBrivevikApplication.getInstance().setBundleBean(null);
                                        MyBrivevikApplication.getInstance().setBundlesOutDTO(null);
                                        MyBrivevikApplication.getInstance().setPaymentSummaryOutDTO(null);
                                        Intent intent = new Intent(BuyBundlesActivityPage2.this, LoginActivity.class);
                                        if (getIntent() != null && getIntent().getExtras() != null)
                                            intent.putExtras(getIntent().getExtras());
                                        intent.putExtras(bun);
                                        startTheActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = getTheIntent("buy_bundles");
                                        if (getIntent() != null && getIntent().getExtras() != null)
                                            intent.putExtras(getIntent().getExtras());
                                        startTheActivity(intent);
                                        finish();
                                    }
                                }
                            });
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            // A null result is shown as an unknown error; dismissing it clears the
                            // cached purchase state and goes home.
                            sendOmnitureError("Query",null,getString(R.string.err_unknown),"Buy bundles", "Buy bundles (transaction)");
                            stopProgressDialog();

                            showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    setBundleScreen(10);
                                    Bundle bun = new Bundle();
                                    bun.putBoolean("Forced", true);
                                    bun.putString("Name", "buy_bundles_2");
                                    Bundle bun1 = new Bundle();
                                    bun1.putBoolean("back", true);
                                    bun.putBundle("Bundle", bun1);
                                    MyBrivevikApplication.getInstance().setBundleOptionsOutDTO(null);
                                    MyBrivevikApplication.getInstance().setBundleOptions(null);
                                    MyBrivevikApplication.getInstance().setBundleTypeOptionsOutDTO(null);
                                    MyBrivevikApplication.getInstance().setBundleTypeOptions(null);
                                    MyBrivevikApplication.getInstance().setBundleBean(null);
                                    MyBrivevikApplication.getInstance().setBundlesOutDTO(null);
                                    MyBrivevikApplication.getInstance().setPaymentSummaryOutDTO(null);
                                    goHome();
                                    stopMessageDialog();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets up the toolbar again on every resume, not only at creation.
        setUpToolbar(getWindow().getDecorView());
    }

    /**
     * Pager adapter for the bundle option fragments
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager,
                              List<BundlesOptionFragment> fragments) {
            super(fragmentManager);
            // Makes the given list the shared static list, so static methods and the adapter see
            // the same pages.
            BuyBundlesActivityPage2.fragments = fragments;
        }

        @Override
        public BundlesOptionFragment getItem(int position) {
            // Returns the prebuilt fragment at this position, which the state adapter then adds to
            // the pager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as removed makes notifyDataSetChanged destroy and re-request
            // all pages, so a rebuilt list is fully shown.
            return POSITION_NONE;
        }
    }
}
