/*
 * Fetches the home document once in the background. onPreExecute marks the call as ongoing,
 * doInBackground makes the HTTPS GET, and onPostExecute stores what came back. The background step
 * returns either null or a pair of the body and the Public-Key-Pins header. The post step saves
 * each link href under its link name, and passes the pin-sha256 hashes to EventFlushHelper. The
 * "homedoc_call" key in SharedPref tracks progress between these steps.
 */
package com.ixvoza.lib.seclibng.network;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvoza.lib.seclibng.comms.CommonUtils;
import com.ixvoza.lib.seclibng.comms.Config;
import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.EventHeaders;
import com.ixvoza.lib.seclibng.comms.Logger;
import com.ixvoza.lib.seclibng.comms.ProtocolException;
import com.ixvoza.lib.seclibng.comms.SharedPref;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadHomeDoc extends AsyncTask<Void, Void, String[]> {

    private static final String TAGSECLIB = "LoadHomeDoc";
    public static int HOMEDOC_REQUEST_DELAY_IN_MS = 300;
    private Context mContext;


    public LoadHomeDoc(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Marks the request as in flight; onPostExecute changes this to stopped.
        SharedPref.setConfigKeys(mContext, "homedoc_call", "homedoc_call_ongoing");
    }

    @Override
    protected String[] doInBackground(Void... voids) {

        if (mContext != null) {
            HttpsURLConnection connection = null;
            String[] result;

            try {
                URL url;
                // The endpoint name is matched without regard to case, and any unknown name falls
                // through to the default host at the end of the chain.
                if (EventFlushHelper.getEndPointUrl().equalsIgnoreCase("environment_pre")) {

                    url = new URL("https://events-pre.telemetry.example/");
                } else if (EventFlushHelper.getEndPointUrl().equalsIgnoreCase("environment_gcp_test")) {
                    url = new URL("https://api-test.telemetry.example/");
                } else if (EventFlushHelper.getEndPointUrl().equalsIgnoreCase("environment_gcp_pre")) {
                    url = new URL("https://api-pre.telemetry.example/");
                } else if (EventFlushHelper.getEndPointUrl().equalsIgnoreCase("environment_gcp_prod")) {
                    url = new URL("https://api.telemetry.example/");
                } else {
                    url = new URL("https://events.telemetry.example/");
                }

                Logger.i(TAGSECLIB, "HomeDoc URL::" + url);
                Logger.i(TAGSECLIB, "HomeDoc Header::" + EventHeaders.getEventTraceSource(mContext));

                connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                // The trace-source value is sent as the x-vf-trace-source request header.
                connection.addRequestProperty("x-vf-trace-source", EventHeaders.getEventTraceSource(mContext));

                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                //Is success for the response ?
                int responseCode = connection.getResponseCode();
                // Only an exact 200 sets the status to true; other codes leave it unchanged.
                if (responseCode == 200) {
                    EventFlushHelper.setHomeDocStatus(true);
                }
                Logger.i(TAGSECLIB, "Response Code for HomeDoc " + responseCode);
                String pKeyHeader = connection.getHeaderField("Public-Key-Pins");
                // If the pin header is missing or empty, the result is null even on a 200, so
                // onPostExecute stores neither links nor pins.
                if (pKeyHeader != null && !pKeyHeader.isEmpty()) {
                    result = new String[2];
                    // onPostExecute parses result[0] as JSON, so the value returned here must be
                    // the response body text.
                    result[0] = Config.checkCode(responseCode, connection);
                    result[1] = pKeyHeader;

                } else {
                    Logger.i(TAGSECLIB, "No certificates received from Home doc");
                    result = null;
                }
                return result;


            } catch (ProtocolException e) {
                Logger.e(TAGSECLIB, "Protocol exception occurred on HomeDoc retrieval: " + e.getMessage(), e);
            } catch (Exception e) {
                Logger.e(TAGSECLIB, "Exception occurred on HomeDoc retrieval: " + e.getMessage(), e);
            } finally {
                // Runs on success and on every caught exception, which then falls through to the
                // null return below.
                if (connection != null) connection.disconnect();
            }
            return null;
        }
        return null;
    }


    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // With a null context nothing happens here, so "homedoc_call" keeps its ongoing value.
        if (mContext != null) {
            try {
                // Set before the result is examined, so a null result or a parse error still ends
                // in the stopped state.
                SharedPref.setConfigKeys(mContext, "homedoc_call", "homedoc_call_stopped");
                if (result != null) {
                    String resultData = result[0];
                    Logger.i(TAGSECLIB, "HomeDoc::onPostExecute::" + result);

                    // Written before parsing, so it stays set even if the JSON handling below
                    // throws.
                    SharedPref.setConfigKeys(mContext, "homedoc_retrieved", "homedoc_retrieved_yes");

                    JSONObject jsonObject = new JSONObject(resultData);
                    // This throws JSONException if "links" is missing, and each entry must be an
                    // object with a string "href". For example,
                    // {"links":{"events":{"href":"/v1/events"}}} stores the config key "events"
                    // with the value "/v1/events".
                    JSONObject jsonObjectLinks = jsonObject.getJSONObject("links");
                    Logger.i(TAGSECLIB, "SecLib::HomeDoc::" + jsonObjectLinks.toString());
                    Iterator<String> iterator = jsonObjectLinks.keys();
                    String key = "";

                    while (iterator.hasNext()) {
                        key = iterator.next();
                        Logger.i(TAGSECLIB, "SecLib::HomeDoc::SharedPref::key=>" + key + "::::Value::" + jsonObjectLinks.getJSONObject(key).getString("href"));
                        SharedPref.setConfigKeys(mContext, key, jsonObjectLinks.getJSONObject(key).getString("href"));
                    }

                    String pKeyHeader = result[1];
                    // Example: pin-sha256="abc="; pin-sha256="def="; max-age=600 splits on ';' and
                    // keeps the entries that start with pin-sha256. Stripping the prefix and
                    // quotes leaves the set {abc=, def=}, and max-age is dropped.
                    String[] pKeyHeaderSplit = pKeyHeader.split(";");
                    // A set, so a hash repeated in the header is stored once.
                    Set<String> certificateFetch = new HashSet<String>();
                    for (String string : pKeyHeaderSplit) {
                        if (string.trim().startsWith("pin-sha256")) {
                            certificateFetch.add(string.replace("pin-sha256=", "").replace("\"", "").trim());
                        }

                    }
                    SharedPref.setKeys(mContext);
                    EventFlushHelper.setShaKeys(certificateFetch);
                }
                // Runs whether or not a result arrived, but is skipped if parsing threw earlier.
                CommonUtils.getInstance().deleteOldData(mContext);

            } catch (JSONException e) {
                Logger.e(TAGSECLIB, "JSON Exception occurred: " + e.getMessage(), e);
            } catch (Exception e) {
                Logger.e(TAGSECLIB, "JSON exception on fetching HomeDoc: " + e.getMessage(), e);
            }
        }
    }
}
