/*
 * Shows the balances and account details for the linked number on one screen, loading them either
 * from the overview cached on the application object or from the server through the inner
 * background task. onCreate picks the source, populateData turns an overview into one
 * ProgressBarCtrl per balance kind and fills the expandable details panel, and the task's
 * onPostExecute stores each successful result back on the application and calls populateData
 * again. The field vAccountOverviewOutDTO is shared by onCreate, the task, onResume and
 * refreshAccountDetails, so it must hold the overview being drawn before populateData runs. When
 * the user is not logged in, or the server returns no subscriber profile, the screen can send the
 * user to the login screen.
 */
package za.co.brivevik.android.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.BrivevikActivity;
import za.co.brivevik.android.app.controls.ExpandButton;
import za.co.brivevik.android.app.controls.ProgressBarCtrl;
import za.co.brivevik.android.app.dao.AccountDAO;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.account.AccountOverviewOutDTO;

public class AccountOverviewLineActivity extends BrivevikActivity {
    /**
     * Expandable panel that lists the account details as key/value pairs; it is minimised before
     * every fetch and on every resume, and refreshAccountDetails gives it its data.
     */
    ExpandButton btnExpand;
    /**
     * Overview currently shown. It is written by onCreate and onResume from the application cache
     * and by the task's doInBackground, and read by refreshAccountDetails, which uses this field
     * rather than the overview passed to populateData.
     */
    AccountOverviewOutDTO vAccountOverviewOutDTO;
    /**
     * One flag per balance kind. populateData sets each flag from whether the overview carries
     * that balance and then uses the flags to show or hide the matching bar; the "no data" text
     * appears only when all seven are false.
     */
    boolean gotData = true;
    boolean gotMinutes = true;
    boolean gotMMS = true;
    boolean gotSMS = true;
    boolean gotWifi = true;
    boolean gotPrepaid = true;
    boolean gotTalkingPoints = true;
    boolean mIsLoggedIn = false;
    boolean refreshing = false;


    private String PAGE_NAME = "MyBrivevikAOL";//Account Overview Line

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content, otherwise the
        // framework throws, so these two calls must stay above the layout inflation.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A launch carrying the "background" extra set to true sends the whole task to the back,
        // but setup still runs below, so the overview loads without the screen being in front.
        if (getIntent()!=null&&getIntent().hasExtra("background")&&getIntent().getBooleanExtra("background",false)) {
            moveTaskToBack(true);
        }
        setContentView(R.layout.account_overview_line_page);
        mContext = this;
        trackPageFullyCompleted(mContext, "Account overview", "Query", null, "Account overview (query)");
        setUpHeader(getWindow().getDecorView(), getString(R.string.accout_overview));
        setUpToolbar(getWindow().getDecorView());
        mIsLoggedIn = MyBrivevikApplication.getInstance().isLoggedIn();
        // The linked number is used by the loading dialog text here and in numberClicked.
        mstrNumber = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        btnExpand = (ExpandButton) findViewById(R.id.expanButton1);
        // Without injection and without a login, nothing is loaded; the dialog's OK opens the
        // login screen in forced mode with the name "account_overview" and closes this screen so
        // that back does not return to an empty overview.
        if (!MyBrivevikApplication.getInstance().getInjectionEnabled() && !MyBrivevikApplication.getInstance().isLoggedIn()) {
            stopProgressDialog();
            showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), new OnClickListener() {
                public void onClick(View v) {
                    Bundle bun = new Bundle();
                    bun.putBoolean("Forced", true);
                    bun.putString("Name", "account_overview");
                    Intent intent = getTheIntent("login_logout");
                    intent.putExtras(bun);
                    startTheActivity(intent);
                    stopMessageDialog();
                    finish();
                }
            });
        } else {
            // Start from the cached overview. For a logged-in user a cached overview with fewer
            // than three account-detail entries is set to null, which sends the flow below into
            // the fetching branch.
            vAccountOverviewOutDTO = MyBrivevikApplication.getInstance().getAccountOverviewOutDTO();
            //TODO: Account overview should always have at least 3 elements
            if (MyBrivevikApplication.getInstance().isLoggedIn() && vAccountOverviewOutDTO != null && vAccountOverviewOutDTO.getAccountDetails() != null && vAccountOverviewOutDTO.getAccountDetails().length < 3)
                vAccountOverviewOutDTO = null;
            // With "noprog" true and a usable cache, the cached data is drawn at once and a silent
            // refresh starts one second later; no progress dialog is shown on this path, so the
            // user sees old values until the task replaces them.
            if (getIntent()!=null&&getIntent().hasExtra("noprog")&&getIntent().getBooleanExtra("noprog",false)&&vAccountOverviewOutDTO != null) {
                populateData(vAccountOverviewOutDTO);
                Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AccountOverViewTask().execute();
            }
                }, 1000);
            }else {
                // Otherwise a missing cache means a blocking fetch behind the progress dialog,
                // which onPostExecute closes, while a present cache is drawn directly and any
                // dialog is closed here.
                if (vAccountOverviewOutDTO == null) {
                    showProgressDialog(getResources().getString(R.string.loading_number,formatNumber(mstrNumber)), getString(R.string.accout_overview));
                    new AccountOverViewTask().execute();
                } else {
                    populateData(vAccountOverviewOutDTO);
                    stopProgressDialog();
                }
            }
        }
        // The font is applied to the whole window here, and populateData applies it again after
        // filling the views because it changes their text.
        applyVodafoneFont(getWindow().getDecorView());
    }

    /**
     * Draws one overview. It first shows the advert image, then either routes to login when the
     * subscriber profile is missing, or reads each balance into local values, sets the got flags,
     * builds the visible bars, wires the click handlers and stamps the update time. It can run
     * several times on one screen, once from the cache and again after each fetch, so every step
     * sets visibility both ways instead of assuming a fresh layout.
     */
    private void populateData(AccountOverviewOutDTO pAccountOverviewOutDTO) {
        ((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
        // The long values are the metric amounts used to work out bar percentages and the strings
        // are the texts shown on each bar; balances absent from the overview keep these zero and
        // empty defaults but their bars are hidden anyway.
        long minrem = 0;
        long mintot = 0;
        long smsrem = 0;
        long smstot = 0;
        long mmsrem = 0;
        long mmstot = 0;
        long datrem = 0;
        long dattot = 0;
        long wifirem = 0;
        long wifitot = 0;
        String sminrem = "";
        String smintot = "";
        String ssmsrem = "";
        String ssmstot = "";
        String smmsrem = "";
        String smmstot = "";
        String sdatrem = "";
        String sdattot = "";
        String swifirem = "";
        String swifitot = "";
        String talkingPoints = "0";
        String prepaid = "";
        setUpHeader(getWindow().getDecorView(), getString(R.string.accout_overview));
        setUpToolbar(getWindow().getDecorView());
        // Screens reported as larger than 8 inches get the large advert image, others the normal
        // one; when the chosen image is null the image view is hidden.
        if (MyBrivevikApplication.getInstance().getInches(mContext) > 8) {
            if (MyBrivevikApplication.getInstance().getAdImageLarge(mContext) != null) {
                Bitmap vBitmap = MyBrivevikApplication.getInstance().getAdImageLarge(mContext);
                int imageWidth = vBitmap.getWidth();
                int imageHeight = vBitmap.getHeight();
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                // The image is stretched to the screen width with its aspect ratio kept, for
                // example a 600x300 image on a 1080 pixel wide screen gives a factor of 1.8 and a
                // 1080x540 bitmap.
                float scaleFactor = (float) width / (float) imageWidth;
                int newHeight = (int) (imageHeight * scaleFactor);
                vBitmap = Bitmap.createScaledBitmap(vBitmap, width, newHeight, true);
                ((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setImageBitmap(vBitmap);
            } else {
                ((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setVisibility(View.GONE);
            }
        } else {
            if (MyBrivevikApplication.getInstance().getAdImage(mContext) != null) {
                Bitmap vBitmap = MyBrivevikApplication.getInstance().getAdImage(mContext);
                int imageWidth = vBitmap.getWidth();
                int imageHeight = vBitmap.getHeight();
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                float scaleFactor = (float) width / (float) imageWidth;
                int newHeight = (int) (imageHeight * scaleFactor);
                vBitmap = Bitmap.createScaledBitmap(vBitmap, width, newHeight, true);
                ((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setImageBitmap(vBitmap);
            } else
                ((ImageView) findViewById(R.id.account_overview_airtime_promo_image)).setVisibility(View.GONE);
        }
        // An overview without a subscriber profile cannot be drawn, so the scroll view is hidden,
        // an error is reported to analytics and the OK button sends the user to a forced login
        // named "account_overview_line".
        if (pAccountOverviewOutDTO.getSubscriberProfile() == null) {
            findViewById(R.id.scrollViewPull).setVisibility(View.GONE);
            sendOmnitureError("Transaction", null, getString(R.string.err_loggedon), "Send free SMSs Form", "Send free SMSs (transaction)");
            showMessageDialog(getString(R.string.err_loggedon), getString(R.string.ok), new OnClickListener() {
                public void onClick(View v) {
                    Bundle bun = new Bundle();
                    bun.putBoolean("Forced", true);
                    bun.putString("Name", "account_overview_line");
                    Intent intent = getTheIntent("login_logout");
                    intent.putExtras(bun);
                    startTheActivity(intent);
                    finish();
                    stopMessageDialog();
                }
            });
        } else {
            // Airtime and talking points apply only to prepaid or hybrid profiles. For those the
            // airtime bar always shows the bill amount text, while talking points show only when
            // the overview carries a value; for any other profile both bars are hidden.
            if (isPrepaid(pAccountOverviewOutDTO.getSubscriberProfile()) || isHybrid(pAccountOverviewOutDTO.getSubscriberProfile())) {
                gotPrepaid = true;
                gotTalkingPoints = false;
                if (pAccountOverviewOutDTO.getTalkingPoints() != null) {
                    gotTalkingPoints = true;
                    talkingPoints = pAccountOverviewOutDTO.getTalkingPoints();
                }
                prepaid = pAccountOverviewOutDTO.getBillAmount();
            } else {
                gotPrepaid = false;
                gotTalkingPoints = false;
            }
            // Minutes read both the metric and the text values. A remaining text of exactly
            // "Limitless" replaces both metric values with 100, which makes the bar full in
            // buildMins (0 percent used gives 100), and blanks the total text.
            if (pAccountOverviewOutDTO.getFreeMinutesBalanceBean() != null) {
                minrem = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getRemaininginmetric();
                mintot = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getAvailableinmetric();
                sminrem = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getRemaining();
                smintot = pAccountOverviewOutDTO.getFreeMinutesBalanceBean().getAvailable();
                if (sminrem.equals("Limitless")) {
                    minrem = 100;
                    mintot = 100;
                    smintot = "";
                }
                gotMinutes = true;
            } else {
                gotMinutes = false;
            }
            // SMS follow the same rule as minutes, including the "Limitless" mapping to a full bar
            // with an empty total text.
            if (pAccountOverviewOutDTO.getSmsBalanceBean() != null) {
                smsrem = pAccountOverviewOutDTO.getSmsBalanceBean().getRemaininginmetric();
                smstot = pAccountOverviewOutDTO.getSmsBalanceBean().getAvailableinmetric();
                ssmsrem = pAccountOverviewOutDTO.getSmsBalanceBean().getRemaining();
                ssmstot = pAccountOverviewOutDTO.getSmsBalanceBean().getAvailable();
                gotSMS = true;
                if (ssmsrem.equals("Limitless")) {
                    smsrem = 100;
                    smstot = 100;
                    ssmstot = "";
                }
            } else {
                gotSMS = false;
            }
            // MMS, data and Wi-Fi have no "Limitless" mapping, so their metric values go to the
            // bar builders as read.
            if (pAccountOverviewOutDTO.getMmsBalanceBean() != null) {
                mmsrem = pAccountOverviewOutDTO.getMmsBalanceBean().getRemaininginmetric();
                mmstot = pAccountOverviewOutDTO.getMmsBalanceBean().getAvailableinmetric();
                smmsrem = pAccountOverviewOutDTO.getMmsBalanceBean().getRemaining();
                smmstot = pAccountOverviewOutDTO.getMmsBalanceBean().getAvailable();
                gotMMS = true;
            } else {
                gotMMS = false;
            }
            if (pAccountOverviewOutDTO.getDataBalanceBean() != null) {
                datrem = pAccountOverviewOutDTO.getDataBalanceBean().getRemaininginmetric();
                dattot = pAccountOverviewOutDTO.getDataBalanceBean().getAvailableinmetric();
                sdatrem = pAccountOverviewOutDTO.getDataBalanceBean().getRemaining();
                sdattot = pAccountOverviewOutDTO.getDataBalanceBean().getAvailable();
                gotData = true;
            } else {
                gotData = false;
            }
            if (pAccountOverviewOutDTO.getWifiBalanceBean() != null) {
                wifirem = pAccountOverviewOutDTO.getWifiBalanceBean().getRemaininginmetric();
                wifitot = pAccountOverviewOutDTO.getWifiBalanceBean().getAvailableinmetric();
                swifirem = pAccountOverviewOutDTO.getWifiBalanceBean().getRemaining();
                swifitot = pAccountOverviewOutDTO.getWifiBalanceBean().getAvailable();
                gotWifi = true;
            } else {
                gotWifi = false;
            }
            // The details panel is filled from the vAccountOverviewOutDTO field, not from the
            // parameter, so callers must have set that field to the same overview first.
            refreshAccountDetails();
            LinearLayout linImage = (LinearLayout) findViewById(R.id.linImage);
            // Tapping the image area saves the "AccountOverview" preference as true with a
            // synchronous commit before going home, so the flag is stored by the time the home
            // screen starts.
            linImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    edit.putBoolean("AccountOverview", true);
                    edit.commit();
                    goHome();
                }
            });
            TextView vViewMore = (TextView) findViewById(R.id.textViewLogInMoreDetails);
            // The login prompt is shown only to logged-out users and opens the login screen
            // without the forced extras used elsewhere in this class.
            if(MyBrivevikApplication.getInstance().isLoggedIn()){
                vViewMore.setVisibility(View.GONE);
            }else{
                vViewMore.setVisibility(View.VISIBLE);
                vViewMore.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = getTheIntent("login_logout");
                        startTheActivity(intent);
                    }
                });
            }
            // The refresh button goes through numberClicked with false, which clears the cache and
            // fetches again behind the progress dialog.
            Button btnRefresh = (Button) getWindow().getDecorView().findViewById(R.id.btnRefresh);
            btnRefresh.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    numberClicked(false);
                }
            });
            // The "no data" text is shown only when the overview carries none of the seven balance
            // kinds.
            if (!gotData && !gotMinutes && !gotMMS && !gotSMS && !gotPrepaid && !gotTalkingPoints && !gotWifi) {
                ((TextView) findViewById(R.id.textViewNoData)).setVisibility(View.VISIBLE);
            }
            ProgressBarCtrl relPrepaid = (ProgressBarCtrl) findViewById(R.id.progPrepaid);
            ProgressBarCtrl relTalkingPoints = (ProgressBarCtrl) findViewById(R.id.progTalkingPoints);
            ProgressBarCtrl relData = (ProgressBarCtrl) findViewById(R.id.progData);
            ProgressBarCtrl relSMS = (ProgressBarCtrl) findViewById(R.id.progSMS);
            ProgressBarCtrl relMMS = (ProgressBarCtrl) findViewById(R.id.progMMS);
            ProgressBarCtrl relMin = (ProgressBarCtrl) findViewById(R.id.progMins);
            ProgressBarCtrl relWifi = (ProgressBarCtrl) findViewById(R.id.progWifi);
            // Each bar is shown and built only when its flag is set; for youth users each visible
            // bar also gets the black style before it is built.
            if (gotPrepaid) {
                if (MyBrivevikApplication.getInstance().isYouth())
                    relPrepaid.setBlack(true);
                relPrepaid.setVisibility(View.VISIBLE);
                buildPrepaid(prepaid);
            } else {
                relPrepaid.setVisibility(View.GONE);
            }
            if (gotTalkingPoints) {
                if (MyBrivevikApplication.getInstance().isYouth())
                    relTalkingPoints.setBlack(true);
                relTalkingPoints.setVisibility(View.VISIBLE);
                buildTalkingPoints(talkingPoints);
            } else {
                relTalkingPoints.setVisibility(View.GONE);
            }
            if (gotData) {
                if (MyBrivevikApplication.getInstance().isYouth())
                    relData.setBlack(true);
                relData.setVisibility(View.VISIBLE);
                buildData(datrem, dattot, sdatrem, sdattot);
            } else {
                relData.setVisibility(View.GONE);
            }
            if (gotSMS) {
                if (MyBrivevikApplication.getInstance().isYouth())
                    relSMS.setBlack(true);
                relSMS.setVisibility(View.VISIBLE);
                buildSMS(smsrem, smstot, ssmsrem, ssmstot);
            } else {
                relSMS.setVisibility(View.GONE);
            }
            if (gotMMS) {
                if (MyBrivevikApplication.getInstance().isYouth())
                    relMMS.setBlack(true);
                relMMS.setVisibility(View.VISIBLE);
                buildMMS(mmsrem, mmstot, smmsrem, smmstot);
            } else {
                relMMS.setVisibility(View.GONE);
            }
            if (gotMinutes) {
                if (MyBrivevikApplication.getInstance().isYouth())
                    relMin.setBlack(true);
                relMin.setVisibility(View.VISIBLE);
                buildMins(minrem, mintot, sminrem, smintot);
            } else {
                relMin.setVisibility(View.GONE);
            }
            if (gotWifi) {
                if (MyBrivevikApplication.getInstance().isYouth())
                    relWifi.setBlack(true);
                relWifi.setVisibility(View.VISIBLE);
                buildWifi(wifirem, wifitot, swifirem, swifitot);
            } else {
                relWifi.setVisibility(View.GONE);
            }
            // The update time is the device clock at the moment of drawing, not a time supplied
            // with the overview, so drawing a cached overview also shows the current time.
            Date dteLastUpdate = Calendar.getInstance().getTime();
            LinearLayout linUpdate = (LinearLayout) findViewById(R.id.linLastUpdate);
            TextView txtLUDate = (TextView) linUpdate.findViewById(R.id.textViewUpdateDate);
            TextView txtLUTime = (TextView) linUpdate.findViewById(R.id.textViewUpdateTime);
            linUpdate.setVisibility(View.VISIBLE);
            // The date is shown as day/month/year and the time as hour without a leading zero
            // followed by two-digit minutes, for example 7:05.
            SimpleDateFormat formatterD = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat formatterT = new SimpleDateFormat("H:mm");
            String date = formatterD.format(dteLastUpdate).toUpperCase();
            String time = formatterT.format(dteLastUpdate);
            txtLUDate.setText(date);
            txtLUTime.setText(time);
            ((LinearLayout) findViewById(R.id.linScrollView)).setVisibility(View.VISIBLE);
            applyVodafoneFont(getWindow().getDecorView());
            // Passes "false" to refreshWidget each time a drawing completes.
            refreshWidget("false");
        }
    }

    /**
     * Builds the airtime bar. The bar cannot show a real ratio for a money amount, so it is either
     * empty or fixed at 85 percent.
     */
    private void buildPrepaid(String prepaid) {
        // Every "R" and every space is removed before parsing, for example "R 12.50" becomes
        // "12.50".
        String tmp = prepaid.replace("R", "");
        tmp = tmp.replace(" ", "");
        // Only a number whose whole part is 0 empties the bar: "12.50" keeps 85, "0.75" truncates
        // to 0 and gives 0, and text that does not parse keeps 85 because the exception is
        // ignored.
        int progr = 85;
        try {
            double t = Double.parseDouble(tmp);
            if ((int) t == 0)
                progr = 0;
        }
        catch(Exception ex)
        {
            //Not a number
        }
        ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progPrepaid);
        ctrl.setHeading("Airtime");
        // The original text, with its "R" and spaces, is what the bar shows; the stripped copy is
        // used only for the percentage.
        ctrl.setPrepaid(prepaid);
        ctrl.setPercentage(progr);
        // The bundles button opens the buy screen for airtime, while a tap anywhere else on the
        // bar opens the detail balances screen; both pass the type and mark the launch as coming
        // from the account overview.
        ctrl.setOnBundlesClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "Airtime");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("buy_bundles");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
        ctrl.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "Airtime");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("detail_balances");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
    }

    /**
     * Builds the talking points bar with the same empty-or-85 rule as airtime, but only the exact
     * text "0" empties it, so "0.0" still shows 85.
     */
    private void buildTalkingPoints(String talkingPoints) {
        int progr = 85;
        if (talkingPoints.equals("0"))
            progr = 0;
        ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progTalkingPoints);
        ctrl.setHeading("Talking Points");
        ctrl.setPrepaid(talkingPoints);
        ctrl.setPercentage(progr);
        // This bar's button opens the redeem screen instead of the buy screen, and neither of its
        // launches carries the "AccountOverview" extra.
        ctrl.setRedeem(true);
        ctrl.setOnBundlesClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "Talking Points");
                Intent intent = getTheIntent("redeem_talking_points");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
        ctrl.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "Talking Points");
                Intent intent = getTheIntent("detail_balances");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
    }

    /**
     * Builds the data bar with the remaining share as the percentage: with 250 of 1000 remaining,
     * perc is 750 / 1000 * 100 = 75 and the bar gets round(100 - 75) = 25. The calculation is done
     * in float; when both values are 0 the division gives NaN and Math.round turns it into 0.
     */
    private void buildData(long rem, long tot, String srem, String stot) {
        float perc = (float) (tot - rem) / (float) tot * 100.0f;
        int progr = Math.round(100 - perc);
        ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progData);
        ctrl.setHeading("Data");
        // The bar shows the remaining and total texts as delivered, which may differ in units from
        // the metric values used for the percentage.
        ctrl.setTotals(srem, stot);
        ctrl.setPercentage(progr);
        // Both handlers pass the type "Data" and the account overview marker; the button opens the
        // buy screen and a tap on the bar opens detail balances.
        ctrl.setOnBundlesClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "Data");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("buy_bundles");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
        ctrl.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "Data");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("detail_balances");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
    }

    /**
     * Builds the SMS bar with the same remaining-share percentage as buildData; for "Limitless"
     * populateData passes 100 and 100, so the bar gets 100, and setLimitless then switches the bar
     * to its limitless display.
     */
    private void buildSMS(long rem, long tot, String srem, String stot) {
        float perc = (float) (tot - rem) / (float) tot * 100.0f;
        int progr = Math.round(100 - perc);
        ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progSMS);
        ctrl.setHeading("SMS");
        ctrl.setTotals(srem, stot);
        ctrl.setPercentage(progr);
        if (srem.equals("Limitless"))
            ctrl.setLimitless();
        ctrl.setOnBundlesClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "SMS");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("buy_bundles");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
        ctrl.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "SMS");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("detail_balances");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
    }

    /**
     * Builds the MMS bar with the same remaining-share percentage and click targets as buildData,
     * typed "MMS".
     */
    private void buildMMS(long rem, long tot, String srem, String stot) {
        float perc = (float) (tot - rem) / (float) tot * 100.0f;
        int progr = Math.round(100 - perc);
        ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progMMS);
        ctrl.setHeading("MMS");
        ctrl.setTotals(srem, stot);
        ctrl.setPercentage(progr);
        ctrl.setOnBundlesClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "MMS");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("buy_bundles");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
        ctrl.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "MMS");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("detail_balances");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
    }

    /**
     * Builds the voice bar from the minutes balance with the same percentage rule, typed "Voice",
     * including the limitless display when the remaining text is "Limitless".
     */
    private void buildMins(long rem, long tot, String srem, String stot) {
        float perc = (float) (tot - rem) / (float) tot * 100.0f;
        int progr = Math.round(100 - perc);
        ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progMins);
        ctrl.setHeading("Voice");
        ctrl.setTotals(srem, stot);
        ctrl.setPercentage(progr);
        if (srem.equals("Limitless"))
            ctrl.setLimitless();
        ctrl.setOnBundlesClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "Voice");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("buy_bundles");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
        ctrl.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "Voice");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("detail_balances");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
    }

    /**
     * Builds the wireless bar with the same percentage rule and click targets, typed "Wireless-G".
     */
    private void buildWifi(long rem, long tot, String srem, String stot) {
        float perc = (float) (tot - rem) / (float) tot * 100.0f;
        int progr = Math.round(100 - perc);
        ProgressBarCtrl ctrl = (ProgressBarCtrl) findViewById(R.id.progWifi);
        ctrl.setHeading("Wireless-G");
        ctrl.setTotals(srem, stot);
        ctrl.setPercentage(progr);
        ctrl.setOnBundlesClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "Wireless-G");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("buy_bundles");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
        ctrl.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bun = new Bundle(1);
                bun.putString("Type", "Wireless-G");
                bun.putBoolean("AccountOverview", true);
                Intent intent = getTheIntent("detail_balances");
                intent.putExtras(bun);
                startTheActivity(intent);
            }
        });
    }

    /**
     * Fetches a fresh overview off the main thread and hands it to onPostExecute, which draws it
     * or shows the matching error dialog. Each refresh path creates a new instance because an
     * AsyncTask can be executed only once.
     */
    private class AccountOverViewTask extends AsyncTask<String, String, AccountOverviewOutDTO> {
        protected AccountOverviewOutDTO doInBackground(String... uri) {
            try {
                final AccountDAO vAccountDAO = new AccountDAO();
                // The result is written into the activity's field, not a local, so
                // refreshAccountDetails sees the same overview that onPostExecute receives. If
                // this call throws, the field keeps its earlier value and that value is returned.
                vAccountOverviewOutDTO = vAccountDAO.getAccountOverviewDetails(mContext, "false");
                // The overview is also kept as the logged-in copy only when the stored number
                // matches the linked number, case-insensitively.
                if (MyBrivevikApplication.getInstance().isLoggedIn() && MyBrivevikApplication.getInstance().getStoredMsisdn().equalsIgnoreCase(MyBrivevikApplication.getInstance().getLinkedMsisdn()))
                    MyBrivevikApplication.getInstance().setLoggedInAccountOverviewOutDTO(vAccountOverviewOutDTO);
                // Pre-login account details are fetched only when none are held yet, and stored
                // only from a successful response; they serve as the logged-off data of the
                // details panel.
                if (MyBrivevikApplication.getInstance().getPreLoginAccountDetails() == null) {
                    AccountOverviewOutDTO vPreAccountOverviewOutDTO = vAccountDAO.getPreLoginAccountOverviewDetails(mContext, "false");
                    if (vPreAccountOverviewOutDTO != null && vPreAccountOverviewOutDTO.isSuccessfull())
                        MyBrivevikApplication.getInstance().setPreLoginAccountDetails(vPreAccountOverviewOutDTO.getAccountDetails());
            }
                // Balances are fetched by a second task that this one starts and does not wait
                // for, so the overview result is delivered without waiting for balances and any
                // failure there is ignored.
                new AsyncTask<Void, Integer, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            vAccountDAO.getAccountBalances(mContext, "false");
                        } catch (Exception e) {

                        }
                        return null;
                    }
                }.execute((Void)null);
            } catch (Exception e) {
            }
            // Any exception above is swallowed, so the caller still gets whatever the field holds,
            // which may be null and then leads to the unknown-error dialog.
            return vAccountOverviewOutDTO;
        }

        /**
         * The details panel is collapsed before the fetch starts; any exception from minimise is
         * ignored.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (btnExpand != null)
                    btnExpand.minimise();
            } catch (Exception e) {

            }
        }

        /**
         * Runs on the main thread with the fetched overview. Its parameter has the same name as
         * the activity field, so inside this method that name refers to the parameter.
         */
        protected void onPostExecute(final AccountOverviewOutDTO vAccountOverviewOutDTO) {
            super.onPostExecute(vAccountOverviewOutDTO);
            // Nothing is drawn when the activity is already finishing, which also leaves the
            // progress dialog call at the end unreached.
            if (!isFinishing()) {
            stopRefreshing();
                ProgressBarCtrl ctrl1 = (ProgressBarCtrl) findViewById(R.id.progData);
                ProgressBarCtrl ctrl2 = (ProgressBarCtrl) findViewById(R.id.progMins);
                ProgressBarCtrl ctrl3 = (ProgressBarCtrl) findViewById(R.id.progMMS);
                ProgressBarCtrl ctrl4 = (ProgressBarCtrl) findViewById(R.id.progPrepaid);
                ProgressBarCtrl ctrl5 = (ProgressBarCtrl) findViewById(R.id.progSMS);
                ProgressBarCtrl ctrl6 = (ProgressBarCtrl) findViewById(R.id.progTalkingPoints);
                ProgressBarCtrl ctrl7 = (ProgressBarCtrl) findViewById(R.id.progWifi);
                // All seven bars are reset to 0 before any redraw, so a failed fetch leaves every
                // bar empty rather than showing old values.
                ctrl1.setPercentage(0);
                ctrl2.setPercentage(0);
                ctrl3.setPercentage(0);
                ctrl4.setPercentage(0);
                ctrl5.setPercentage(0);
                ctrl6.setPercentage(0);
                ctrl7.setPercentage(0);
                if (vAccountOverviewOutDTO != null) {
                    // Only a successful overview replaces the application's cached copy and is
                    // drawn.
                    if (vAccountOverviewOutDTO.isSuccessfull()) {
                        MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(vAccountOverviewOutDTO);
                        populateData(vAccountOverviewOutDTO);

                    } else {
                        ((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
                        try {
                            // The server message is reported to analytics and shown in a dialog;
                            // this is wrapped so that a response without messages does not crash
                            // the screen.
                            sendOmnitureError("Query", null, vAccountOverviewOutDTO.getMessages().getMessage(), "Account overview", "Account overview (query)");
                            showMessageDialog(vAccountOverviewOutDTO.getMessages().getMessage(), getString(R.string.ok), new OnClickListener() {
                                public void onClick(View v) {
                                    // The OK button leads to a forced login only when the message
                                    // equals, ignoring case, one of the two "please log in"
                                    // strings; for any other message this handler does nothing.
                                    if (vAccountOverviewOutDTO.getMessages().getMessage() != null && (vAccountOverviewOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login)) || vAccountOverviewOutDTO.getMessages().getMessage().equalsIgnoreCase(getString(R.string.please_login_data)))) {
                                        Bundle bun = new Bundle();
                                        bun.putBoolean("Forced", true);
                                        bun.putString("Name", "account_overview_line");
                                        Intent intent = getTheIntent("login_logout");
                                        intent.putExtras(bun);
                                        startTheActivity(intent);
                                        finish();
                                        stopMessageDialog();
                                    }
                                }
                            });

                        } catch (Exception e) {

                        }
                    }
                } else {
                    ((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
                    // A null result gets the generic unknown-error text, and its OK button always
                    // leads to a forced login named "account_overview".
                    try {
                        sendOmnitureError("Query", null, getString(R.string.err_unknown), "Account overview", "Account overview (query)");
                        showMessageDialog(getString(R.string.err_unknown), getString(R.string.ok), new OnClickListener() {
                            public void onClick(View v) {
                                Bundle bun = new Bundle();
                                bun.putBoolean("Forced", true);
                                bun.putString("Name", "account_overview");
                                Intent intent = getTheIntent("login_logout");
                                intent.putExtras(bun);
                                startTheActivity(intent);
                                finish();
                                stopMessageDialog();
                            }
                        });

                    } catch (Exception e) {

                    }
                }
                // The progress dialog is closed after every outcome, including the error dialogs.
                stopProgressDialog();
            }
        }
    }

    /**
     * Leaving this screen with back also marks the application for closing before the activity
     * finishes.
     */
    public void onBackPressed() {
        super.onBackPressed();
        MyBrivevikApplication.getInstance().setCloseApp(true);
        finish();
    }

    /**
     * Starts a new fetch after clearing the application cache. A user-started refresh shows the
     * progress dialog; a refresh marked fromRefresh shows none and also drops the cached overview
     * and balances, so a later onCreate or onResume cannot pick up stale data.
     */
    @Override
    protected void numberClicked(boolean fromRefresh) {
        MyBrivevikApplication.getInstance().clearCache(false,false);
        if (!fromRefresh) {
            showProgressDialog(getResources().getString(R.string.loading_number, formatNumber(mstrNumber)), getString(R.string.accout_overview));
        }else{
            MyBrivevikApplication.getInstance().setAccountOverviewOutDTO(null);
            MyBrivevikApplication.getInstance().setAccountBalancesOutDTO(null);
        }
        new AccountOverViewTask().execute();
    }

    /**
     * Each return to the screen shows the parent layout, fades the content in, collapses the
     * details panel and sets up the toolbar again.
     */
    public void onResume() {
        super.onResume();
        ((RelativeLayout) findViewById(R.id.relParent)).setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        ((LinearLayout) findViewById(R.id.linScrollView)).startAnimation(fadeIn);
        if (btnExpand != null)
            btnExpand.minimise();
        setUpToolbar(getWindow().getDecorView());
        // The field is reloaded from the application cache, which onPostExecute updates after each
        // successful fetch, so this picks up results fetched while the screen was away; the screen
        // itself is not redrawn here.
        vAccountOverviewOutDTO = MyBrivevikApplication.getInstance().getAccountOverviewOutDTO();
    }

    /**
     * Fills the details panel from the vAccountOverviewOutDTO field, which must be non-null. Every
     * branch makes the panel visible, and whenever a first entry is used its value is saved as the
     * package.
     */
    private void refreshAccountDetails() {
        btnExpand.setFromAccountOverview(true);
        if (MyBrivevikApplication.getInstance().isLoggedIn()) {
            btnExpand.setVisibility(View.VISIBLE);
            // A logged-in user sees the overview's details, with the pre-login details as the
            // logged-off data; a null details array leaves the panel's data unchanged.
            KeyValuePairOutDTO[] data = vAccountOverviewOutDTO.getAccountDetails();
            KeyValuePairOutDTO[] loggedOffData = MyBrivevikApplication.getInstance().getPreLoginAccountDetails();
            if (data != null) {
                btnExpand.setData(data);
                btnExpand.setLoggedOffData(loggedOffData);
                if (data.length > 0)
                    MyBrivevikApplication.getInstance().setPackage(data[0].getValue());
            }
        } else {
            btnExpand.setVisibility(View.VISIBLE);
            // A logged-out user gets the cached pre-login details for both data sets when there is
            // at least one entry.
            KeyValuePairOutDTO[] data = MyBrivevikApplication.getInstance().getPreLoginAccountDetails();
            if (data != null && data.length > 0) {
                btnExpand.setData(data);
                btnExpand.setLoggedOffData(data);
                MyBrivevikApplication.getInstance().setPackage(data[0].getValue());
            } else {
                // Otherwise a two-slot array is built from the overview's details: a key starting
                // with "Package" goes to slot 0 and sets the package, a key starting with "Service
                // Provider" goes to slot 1. A later match overwrites an earlier one, and a slot
                // with no match stays null.
                data = new KeyValuePairOutDTO[2];
                for (int i = 0; (vAccountOverviewOutDTO.getAccountDetails() != null) && (i < vAccountOverviewOutDTO.getAccountDetails().length); i++) {
                    if (vAccountOverviewOutDTO.getAccountDetails()[i].getKey().startsWith("Package")) {
                        data[0] = vAccountOverviewOutDTO.getAccountDetails()[i];
                        MyBrivevikApplication.getInstance().setPackage(data[0].getValue());
                    } else if (vAccountOverviewOutDTO.getAccountDetails()[i].getKey().startsWith("Service Provider")) {
                        data[1] = vAccountOverviewOutDTO.getAccountDetails()[i];
                    }
                }
                btnExpand.setData(data);
                btnExpand.setLoggedOffData(data);
            }
        }
    }
}
