/*
 * Tracks whether the device has a network and, on regaining one after a loss, asks CommonUtils to
 * fetch the entry-point home settings again. A single lazily created instance registers a
 * ConnectivityManager callback, and the shared flag in EventFlushHelper is set on loss and cleared
 * after the refetch on return.
 */
package com.ixvoza.lib.seclibng.comms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.ixvoza.lib.seclibng.SecLibHelper;

/**
 * A class use to detect the internet connectivity whether internet is available or not
 */
public class InternetChecker
{

    private static final String LOG_TAG = "InternetChecker";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static InternetChecker internetChecker;

    /**
     * constructor initialise
     */
    private InternetChecker() {

    }

    /**
     * A method use to get the instance of InternetChecker class
     * @return The InternetChecker class object
     */
    public static InternetChecker getInstance() {
        if (internetChecker == null) {
            internetChecker = new InternetChecker();
        }
        return internetChecker;
    }

    @SuppressLint("MissingPermission")
    public void registerNetworkCallback(final Context context) {
        // A null context skips registration without any log.
        if (context != null)
        {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && connectivityManager != null) {
                    // A request with several transport types matches a network offering any one of
                    // them, so Wi-Fi, Ethernet or cellular each trigger the callbacks. Every call
                    // to this method registers a further callback, and below Lollipop nothing is
                    // registered.
                    connectivityManager.registerNetworkCallback(
                            new NetworkRequest.Builder()
                                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    .build(),
                            new ConnectivityManager.NetworkCallback() {
                                @Override
                                public void onAvailable(Network network) {
                                    Logger.i(LOG_TAG,"device is online");
                                    // The settings fetch runs only after a recorded loss, and the
                                    // flag is cleared after the fetch, so routine availability
                                    // events do not refetch.
                                    if (EventFlushHelper.isIsNoInternet()) {
                                        CommonUtils.getInstance().getEntrypointHomeSettingsData(context);
                                        EventFlushHelper.setIsNoInternet(false);
                                    }
                                }

                                @Override
                                public void onLost(Network network) {
                                    Logger.i(LOG_TAG,"Device is Offline");
                                    EventFlushHelper.setIsNoInternet(true);
                                }
                            });
                }
            } catch (Exception e) {
                // Registration failures are logged and reported as an exception event rather than
                // thrown to the caller.
                Logger.e(LOG_TAG,"Exception while checking the internet connection:"+e.toString());
                SecLibHelper.logExceptionEvent(e);
            }
        }
    }
}
