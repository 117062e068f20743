/*
 * Shows the details of a single outlet, with its shop name, telephone, optional email and a map
 * pinned at its coordinates. onCreate reads the breadcrumb extras and either wires the breadcrumb
 * links or hides them, then shows the progress dialog. Showing that dialog makes onPrepareDialog
 * start a GetDataThread, which looks up the outlet by the fourth breadcrumb and posts either the
 * result or the thrown exception to GetOutletDetaisHandler. The handler dismisses the dialog on
 * the main thread and then routes to login, an error dialog or the filled-in detail view.
 * mGeoPoint and mMapController are set in that success path and are later read by the marker
 * overlay and onLocationChanged.
 */
package za.co.brivevik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

import za.co.brivevik.android.app.dao.BrivevikOutletsDAO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletsOutDTO;

public class BrivevikOutletDetailsActivity extends MapActivity implements LocationListener
{
    /**
     * Id shared by showDialog, onCreateDialog, onPrepareDialog and dismissDialog, so all four must
     * use this same value.
     */
    private static final int GET_DATA_PROGRESS_DIALOG = 1;

    private GetDataThread getDataThread;
    /**
     * Created while the activity is constructed, so the handler binds to the main thread's looper
     * and handleMessage can touch views.
     */
    private GetOutletDetaisHandler getDataHandler = new GetOutletDetaisHandler(this);
    private ProgressDialog progressDialog;
    Context mContext = null;
    //The map controller object used to control Maps view
    private MapController mMapController;

    /**
     * Outlet position in microdegrees; the marker overlay draws here, so it must be set before the
     * overlay is added to the map.
     */
    private GeoPoint mGeoPoint;

    private String mBreadCrumb1;
    private String mBreadCrumb2;
    private String mBreadCrumb3;
    private String mBreadCrumb4;
    /**
     * Not read in onCreate; it is only passed back to the results screen from onBackPressed.
     */
    private String mBreadCrumb2Code;
    /**
     * Null when the screen is reached through the breadcrumb path, "location" for the location
     * route, otherwise a search header; it picks both the breadcrumb layout and the back target.
     */
    private String mFromPage;
    // Outlet latitude and longitude
    double latitude = 0;
    double longitude = 0;

    @Override
    protected boolean isRouteDisplayed()
    {
        // Returning false as no route is being displayed
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.brivevik_outlets_page);

        mContext = this;

        // getExtras() is dereferenced without a check, so the starting intent must carry extras.
        mBreadCrumb1 = getIntent().getExtras().getString("breadCrumb1");
        mBreadCrumb2 = getIntent().getExtras().getString("breadCrumb2");
        mBreadCrumb2Code = getIntent().getExtras().getString("breadCrumb2Code");
        mBreadCrumb3 = getIntent().getExtras().getString("breadCrumb3");
        mBreadCrumb4 = getIntent().getExtras().getString("breadCrumb4");
        mFromPage = getIntent().getExtras().getString("fromPage");

        final TextView vTextViewHeader = (TextView) findViewById(R.id.brivevik_outlets_heading);
        vTextViewHeader.setText(getIntent().getExtras().getString("header"));


        // Without a fromPage extra the full breadcrumb trail is shown, and each link rebuilds the
        // extras the earlier screen needs to restore its state.
        if (mFromPage == null)
        {
        	OmnitureTracker.updatePageNavigation("brivevik outlets:outlet detail");
            OmnitureTracker.sendOmniture(mContext, "Query");
            
            //Breadcrumb 1
            SpannableString content = new SpannableString(mBreadCrumb1);
            // The underline over the whole text marks the breadcrumb as a link.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            TextView vBreadcrumb = (TextView) findViewById(R.id.outlets_breadcrumb1);
            vBreadcrumb.setText(content);
            vBreadcrumb.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View pV)
                {
                    Intent intent = new Intent(BrivevikOutletDetailsActivity.this, BrivevikStoresActivity.class);
                    intent.putExtra("header", mBreadCrumb1);
                    BrivevikOutletDetailsActivity.this.startActivity(intent);
                }
            });
    
            //Breadcrumb 3
            SpannableString content2 = new SpannableString(mBreadCrumb2);
            content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
            // The second breadcrumb's text goes into the view with id outlets_breadcrumb3, so the
            // views with ids breadcrumb2 and breadcrumb4 keep their layout contents in this
            // branch.
            TextView vBreadcrumb2 = (TextView) findViewById(R.id.outlets_breadcrumb3);
            vBreadcrumb2.setText(content2);
            vBreadcrumb2.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View pV)
                {
                    // Goes back to the towns list with the first two crumbs, enough for that
                    // screen to rebuild its own trail.
                    Intent intent = new Intent(BrivevikOutletDetailsActivity.this, BrivevikTownsActivity.class);
                    intent.putExtra("header", mBreadCrumb1);
                    intent.putExtra("breadCrumb1", mBreadCrumb1);
                    intent.putExtra("breadCrumb2", mBreadCrumb2);
                    BrivevikOutletDetailsActivity.this.startActivity(intent);
                }
            });
    
            //Breadcrumb 5
            SpannableString content3 = new SpannableString(mBreadCrumb3);
            content3.setSpan(new UnderlineSpan(), 0, content3.length(), 0);
            TextView vBreadcrumb3 = (TextView) findViewById(R.id.outlets_breadcrumb5);
            vBreadcrumb3.setText(content3);
            vBreadcrumb3.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View pV)
                {
                    Intent intent = new Intent(BrivevikOutletDetailsActivity.this, BrivevikOutletResultsActivity.class);
                    intent.putExtra("header", mBreadCrumb1);
                    intent.putExtra("breadCrumb1", mBreadCrumb1);
                    intent.putExtra("breadCrumb2", mBreadCrumb2);
                    intent.putExtra("breadCrumb3", mBreadCrumb3);
                    BrivevikOutletDetailsActivity.this.startActivity(intent);
                }
            });
        }
        else
        {
        	// Only the "location" route records the page view here; the search route shows the
        	// same screen without it.
        	if ("location".equals(mFromPage)){
        		OmnitureTracker.updatePageNavigation("brivevik outlets:outlet detail");
                OmnitureTracker.sendOmniture(mContext, "Query");
        	}
        	
            // Every breadcrumb view is hidden because there is no trail on these routes.
            findViewById(R.id.outlets_breadcrumb1).setVisibility(View.GONE);
            findViewById(R.id.outlets_breadcrumb2).setVisibility(View.GONE);
            findViewById(R.id.outlets_breadcrumb3).setVisibility(View.GONE);
            findViewById(R.id.outlets_breadcrumb4).setVisibility(View.GONE);
            findViewById(R.id.outlets_breadcrumb5).setVisibility(View.GONE);
        }


        // Nothing loads until this call: onPrepareDialog, which runs each time this dialog is
        // shown, is what starts the data thread.
        this.showDialog(GET_DATA_PROGRESS_DIALOG);
    }
    
    
    /**
     * The back key does not return to the stack; it finishes this screen and starts the screen for
     * the route it came from, passing the extras that screen needs.
     */
    public void onBackPressed()
    {
    	finish();
        if (mFromPage == null)
        {
            Intent intent = new Intent(this, BrivevikOutletResultsActivity.class);
            // The results screen uses the third crumb as its header and gets all four crumbs plus
            // the code back.
            intent.putExtra("header", mBreadCrumb3);
            intent.putExtra("breadCrumb1", mBreadCrumb1);
            intent.putExtra("breadCrumb2", mBreadCrumb2);
            intent.putExtra("breadCrumb2Code", mBreadCrumb2Code);
            intent.putExtra("breadCrumb3", mBreadCrumb3);
            intent.putExtra("breadCrumb4", mBreadCrumb4);
            this.startActivity(intent);
        }
        else if (("location").equals(mFromPage))
        {
            Intent intent = new Intent(BrivevikOutletDetailsActivity.this, BrivevikStoresActivity.class);
            intent.putExtra("header", mBreadCrumb1);
            intent.putExtra("breadCrumb1", mBreadCrumb1);
            BrivevikOutletDetailsActivity.this.startActivity(intent);
        }
        else
        {
        	Intent intent = new Intent(BrivevikOutletDetailsActivity.this, BrivevikStoresSearchResultsActivity.class);
            // On the search route fromPage holds the header text, and the original search string
            // is passed on so the results can be searched again.
            intent.putExtra("header", mFromPage);
            intent.putExtra("breadCrumb1", mBreadCrumb1);
            intent.putExtra("searchString", getIntent().getExtras().getString("searchString"));
            BrivevikOutletDetailsActivity.this.startActivity(intent);
        }
    }

    public void onProviderDisabled(String provider)
    {
    }

    public void onProviderEnabled(String provider)
    {
    }

    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    /**
     * Moves the map to a reported location; mMapController is assigned only once outlet data has
     * loaded successfully.
     */
    public void onLocationChanged(Location location)
    {
        if (location != null)
        {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Degrees become integer microdegrees for GeoPoint, for example 28.05 gives 28050000.
            mGeoPoint = new GeoPoint((int) (lat * 1000000), (int) (lng * 1000000));
            mMapController.animateTo(mGeoPoint);
        }
    }

    /**
     * Called once per dialog id; later showDialog calls reuse the cached dialog, so per-show work
     * belongs in onPrepareDialog.
     */
    protected Dialog onCreateDialog(int pId)
    {
        switch (pId)
        {
            case GET_DATA_PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(this);
                // Touches outside the spinner do not close it, so the dialog stays up until the
                // handler dismisses it.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.progress_msg_loading));
                return progressDialog;
            default:
                return null;
        }
    }

    protected void onPrepareDialog(int pId, Dialog pDialog)
    {
        switch (pId)
        {
            case GET_DATA_PROGRESS_DIALOG:
                // A new thread is started on every show of the dialog, because a finished Thread
                // cannot be restarted.
                getDataThread = new GetDataThread(getDataHandler);
                getDataThread.start();
                break;
        }
    }

    private class GetDataThread extends Thread
    {
        private Handler handler;

        GetDataThread(Handler h)
        {
            handler = h;
        }

        /**
         * Runs off the main thread, so it makes no view calls; its one Message carries either an
         * OutletsOutDTO or the caught Exception, and the handler tells the two apart by type.
         */
        public void run()
        {
            Message message = handler.obtainMessage();

            try
            {
                BrivevikOutletsDAO vBrivevikOutletsDAO = new BrivevikOutletsDAO();
                // The fourth breadcrumb, trimmed of surrounding spaces, is the search key for the
                // outlet.
                OutletsOutDTO vOutletsOutDTO = vBrivevikOutletsDAO.searchStores(mContext, mBreadCrumb4.trim());
                message.obj = vOutletsOutDTO;
            }
            catch (Exception e)
            {
            	OmnitureTracker.sendOmnitureError(mContext, "Query", null, e.getMessage());
                Log.e(BrivevikOutletDetailsActivity.class.getName(), e.getMessage(), e);
                // The exception object itself is sent so the handler can tell timeout and
                // invalid-token failures from the rest.
                message.obj = e;
            }

            handler.sendMessage(message);
        }
    }

    private class GetOutletDetaisHandler extends Handler
    {
        private Context context;

        private GetOutletDetaisHandler(Context pContext)
        {
            this.context = pContext;
        }

        /**
         * Runs on the main thread. If the dialog cannot be dismissed the message is dropped, and
         * the screen is left as it is.
         */
        public void handleMessage(Message pMsg)
        {
        	try{
        		dismissDialog(GET_DATA_PROGRESS_DIALOG);
        	} catch(Exception e){
        		return;
        	}
            

            // A timeout shows the message, drops the stored token and opens the login screen.
            if (pMsg.obj instanceof TimeoutException)
            {
                //timeout exception scenario - show error message and send user back to login screen.
            	OmnitureTracker.sendOmnitureError(mContext, "Query", null, ((TimeoutException) pMsg.obj).getMessage());
            	Toast.makeText(mContext, ((TimeoutException) pMsg.obj).getMessage(), Toast.LENGTH_LONG).show();
                BrivevikApplication.getInstance().invalidateToken();
                Intent intent = new Intent(BrivevikOutletDetailsActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            else if (pMsg.obj instanceof InvalidTokenException)
            {
                //invalid token exception scenario - send user back to login screen.
            	OmnitureTracker.sendOmnitureError(mContext, "Query", null, ((InvalidTokenException) pMsg.obj).getMessage());
                BrivevikApplication.getInstance().invalidateToken();
                Intent intent = new Intent(BrivevikOutletDetailsActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            else
            {
                if (pMsg.obj instanceof Exception)
                {
                    //some other exception occured scenario - show a generic error msg.
                	OmnitureTracker.sendOmnitureError(mContext, "Query", null, ((Exception) pMsg.obj).getMessage());
                    // Any other failure gets a generic message, not the exception text.
                    new AlertDialog.Builder(context)
                            .setMessage(getResources().getString(R.string.error_msg_function_unavailable))
                            .setNeutralButton(getResources().getString(R.string.dialog_ok), null)
                            .show();
                }
                else
                {
                    // Anything that is not an Exception here is taken to be the lookup result.
                    OutletsOutDTO vOutletsOutDTO = (OutletsOutDTO) pMsg.obj;

                    if (vOutletsOutDTO.isSuccessfull())
                    {
                        // Only the first outlet of the result is shown.
                        OutletOutDTO vOutletOutDTO = vOutletsOutDTO.getOutlets()[0];

                        TextView vTextViewShopLabel = (TextView) findViewById(R.id.store_details_shop);
                        vTextViewShopLabel.setVisibility(View.VISIBLE);
                        final TextView vTextViewShop = (TextView) findViewById(R.id.store_details_shop_textview);
                        vTextViewShop.setText(vOutletOutDTO.getShop());
                        vTextViewShop.setVisibility(View.VISIBLE);

                        TextView vTextViewTelLabel = (TextView) findViewById(R.id.store_details_tel);
                        vTextViewTelLabel.setVisibility(View.VISIBLE);
                        TextView vTextViewTel = (TextView) findViewById(R.id.store_details_tel_textview);
                        // Spaces are stripped from the number, for example "011 123 4567" becomes
                        // "0111234567".
                        vTextViewTel.setText(vOutletOutDTO.getTelephone().replace(" ", ""));
                        vTextViewTel.setVisibility(View.VISIBLE);

                        // The email label and value stay in their layout state unless a non-empty
                        // email is present.
                        if (vOutletOutDTO.getEmail() != null && vOutletOutDTO.getEmail().length() > 0)
                        {
                        	TextView vTextViewEmailLabel = (TextView) findViewById(R.id.store_details_email);
                        	vTextViewEmailLabel.setVisibility(View.VISIBLE);
                            TextView vTextViewEmail = (TextView) findViewById(R.id.store_details_email_textview);
                            vTextViewEmail.setText(vOutletOutDTO.getEmail());
                            vTextViewEmail.setVisibility(View.VISIBLE);
                        }

                        // Coordinates come as "longitude,latitude,..."
                        final String vCoords = vOutletOutDTO.getCoordinates();

                        // Longitude is the text before the first comma and latitude the text
                        // between the first and last commas; for "28.05,-26.1,0" that gives
                        // longitude 28.05 and latitude -26.1. A value with fewer than two commas
                        // makes substring or parseDouble throw here.
                        longitude = Double.parseDouble(vCoords.substring(0, vCoords.indexOf(",")));
                        String vLat = vCoords.substring(vCoords.indexOf(",") + 1, vCoords.lastIndexOf(","));

                        latitude = Double.parseDouble(vLat);

                        MapView gMapView = (MapView) findViewById(R.id.nearest_store_map);
                        // Latitude comes first in the GeoPoint even though it comes second in the
                        // coordinate string.
                        mGeoPoint = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
                        gMapView.setSatellite(false);
                        mMapController = gMapView.getController();
                        //Centre the map view
                        mMapController.setCenter(mGeoPoint);
                        //Set map zoom level
                        mMapController.setZoom(17);
                        // The overlay draws the store icon at mGeoPoint, which is set just above.
                        MyLocationOverlay myLocationOverlay = new MyLocationOverlay();
                        List<Overlay> vListOfOverlays = gMapView.getOverlays();
                        vListOfOverlays.add(myLocationOverlay);
                        //set zoom controls
                        ZoomControls vZoomControls = (ZoomControls) gMapView.getZoomControls();
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        vZoomControls.setLayoutParams(layoutParams);
                        // The map's zoom control view is added as a child of the map with
                        // wrap-content size.
                        gMapView.addView(vZoomControls);
                        gMapView.displayZoomControls(true);

                        // This is the same shop-name view filled above; underlining it and adding
                        // a click listener makes the shop name open the outlet in a map app.
                        TextView vTextViewLocation = (TextView) findViewById(R.id.store_details_shop_textview);
                        SpannableString content4 = new SpannableString(vTextViewLocation.getText().toString());
                        content4.setSpan(new UnderlineSpan(), 0, content4.length(), 0);
                        vTextViewLocation.setText(content4);
                        vTextViewLocation.setVisibility(View.VISIBLE);
                        vTextViewLocation.setClickable(true);
                        vTextViewLocation.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View pV)
                            {
                                try
                                {
                                    // The geo URI puts latitude before longitude, with the third
                                    // crumb as the label, for example "geo:0,0?q=-26.1,28.05
                                    // (label)".
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("geo:0,0?q=" + vCoords.substring(vCoords.indexOf(",") + 1, vCoords.lastIndexOf(",")) + "," + vCoords.substring(0, vCoords.indexOf(",")) + " (" + mBreadCrumb3 + ")"));
                                    startActivity(intent);
                                }
                                catch (Exception e)
                                {
                                	// startActivity throws ActivityNotFoundException when no app
                                	// handles geo URIs, which is reported as a toast.
                                	OmnitureTracker.sendOmnitureError(mContext, "Query", null, e.getMessage());
                                    Toast.makeText(mContext, "No map application found.", Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        });
                    }
                    else
                    {
                    	// An unsuccessful result shows the server's user message in an alert and
                    	// records it.
                    	OmnitureTracker.sendOmnitureError(mContext, "Query", null, vOutletsOutDTO.getUserMessages().getMessage());
                        new AlertDialog.Builder(context)
                                .setMessage(vOutletsOutDTO.getUserMessages().getMessage())
                                .setNeutralButton(getResources().getString(R.string.dialog_ok), null)
                                .show();
                    }
                }
            }
        }
    }

    /* class to add marker */
    protected class MyLocationOverlay extends Overlay
    {
        /**
         * Draws the store icon with its top-left corner at the outlet's screen position,
         * recomputed on every draw so the icon follows panning and zooming.
         */
        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
        {
            Paint paint = new Paint();
            super.draw(canvas, mapView, shadow);
            Point myScreenCoords = new Point();
            // The projection turns the microdegree point into pixel coordinates on this map.
            mapView.getProjection().toPixels(mGeoPoint, myScreenCoords);
            paint.setStrokeWidth(1);
            paint.setARGB(255, 255, 255, 255);
            paint.setStyle(Paint.Style.STROKE);
            // The icon bitmap is decoded from resources on each draw call.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_store_locator);
            canvas.drawBitmap(bmp, myScreenCoords.x, myScreenCoords.y, paint);

            // Returning true asks the map to keep animating and call draw again.
            return true;
        }
    }
}
