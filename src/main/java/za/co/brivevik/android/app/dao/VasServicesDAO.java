/*
 * Fetches value-added service and bundle data from a remote backend and switches services on or
 * off, building every URL from a base string resource plus a per-call path resource. Each read
 * method appends query parameters in a fixed order, taken from the application singleton's stored
 * msisdn and token and from the inherited getMsisdn(). It then hands the URL, the expected result
 * class and a cache key to the inherited httpGetAndStore. Activation and deactivation instead call
 * getSecondaryToken, post a form through a SecureHttpClient with 60 s timeouts, retry once on two
 * connection-related exceptions, and parse the JSON reply with Jackson in a private response
 * handler.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundleTypesOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundlesOutDTO;
import za.co.brivevik.android.app.dto.vas.ActiveServicesOutDTO;
import za.co.brivevik.android.app.dto.vas.ManageServiceResultOutDTO;
import za.co.brivevik.android.app.dto.vas.SubscriberServicesVasOutDTO;
import za.co.brivevik.android.app.dto.vas.VasServicesGroupOutDTO;
import za.co.brivevik.android.app.dto.vas.VasServicesListOutDTO;
import za.co.brivevik.android.app.exceptions.CommsException;

/**
 * Access to VAS services
 * 
 */
public class VasServicesDAO extends BrivevikDAO {

    /**
     * Size of the character buffer used by both response handlers when reading the reply body: 8 *
     * 1024 = 8192 chars.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    
    /**
     * Get the VAS services of a group
     * 
     * @param context
     * @param groupCode
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public SubscriberServicesVasOutDTO getVasServices(Context context, String groupCode) throws ClientProtocolException, IOException {
        // Passing null makes the three-argument overload leave out the onceOffData parameter
        // entirely, so the URL differs from a once-off request only by that field.
        return getVasServices(context, groupCode, null);
    }

    /**
     * Get the VAS services of a group, narrowed to a chosen once-off data bundle when pOnceOffData is not null
     */
    public SubscriberServicesVasOutDTO getVasServices(Context context, String groupCode, String pOnceOffData) throws ClientProtocolException, IOException {
        // Resulting shape, with stored msisdn S, getMsisdn() L, group G and token T: base + path +
        // "?msisdn=S&linkedmsisdn=L&groupCode=G&onceOffData=D&token=T", where the onceOffData part
        // appears only when pOnceOffData is not null. Values are appended as given.
        StringBuilder vUrl = new StringBuilder(context.getResources().getString(R.string.url_base) + context.getResources().getString(R.string.url_vas_services));

        vUrl.append("?msisdn=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredMsisdn());

        vUrl.append("&linkedmsisdn=");
        vUrl.append(getMsisdn());
        
        vUrl.append("&groupCode=");
        vUrl.append(groupCode);
        // Only a null skips the parameter; an empty string still produces "&onceOffData=" with no
        // value.
        if (pOnceOffData != null) {
            vUrl.append("&onceOffData=");
            vUrl.append(pOnceOffData);
        }
        
        vUrl.append("&token=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredToken());

        // The key is built from getMsisdn() and the group only, not from pOnceOffData, so calls
        // for one group with and without once-off data use the same key; for example L = "M" and
        // group "G1" give "M_G1_vas_services".
        String vKey = getMsisdn();
        vKey += "_" + groupCode + "_" + "vas_services";

        // The cast matches the class passed in, so the returned object is whatever httpGetAndStore
        // produced for SubscriberServicesVasOutDTO.
        SubscriberServicesVasOutDTO vSubscriberServicesVasOutDTO = (SubscriberServicesVasOutDTO) httpGetAndStore(context, vUrl.toString(), SubscriberServicesVasOutDTO.class, vKey);
        return vSubscriberServicesVasOutDTO;
    }
    
    /**
     * Get the list of all VAS services
     * 
     * @param context
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public VasServicesListOutDTO getVasServicesList(Context context) throws ClientProtocolException, IOException {
        // Same parameter pattern as getVasServices but without a group code, so the list is not
        // narrowed to a group.
        StringBuilder vUrl = new StringBuilder(context.getResources().getString(R.string.url_base) + context.getResources().getString(R.string.url_vas_services_list));

        vUrl.append("?msisdn=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredMsisdn());

        vUrl.append("&linkedmsisdn=");
        vUrl.append(getMsisdn());

        vUrl.append("&token=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredToken());

        // The key carries no group part, e.g. "M_vas_services_list", so there is one key per
        // linked number.
        String vKey = getMsisdn();
        vKey += "_" + "vas_services_list";

        VasServicesListOutDTO vVasServicesListOutDTO = (VasServicesListOutDTO) httpGetAndStore(context, vUrl.toString(), VasServicesListOutDTO.class,
                vKey);
        return vVasServicesListOutDTO;
    }

    /**
     * Get the list of services in a group
     * 
     * @param context
     * @param pGroupCode
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public VasServicesGroupOutDTO getVasServicesGroup(Context context, String pGroupCode) throws ClientProtocolException,
            IOException {
        // Same query layout as getVasServices without once-off data, but sent to the group path
        // resource.
        StringBuilder vUrl = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_vas_services_group));

        vUrl.append("?msisdn=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredMsisdn());

        vUrl.append("&linkedmsisdn=");
        vUrl.append(getMsisdn());

        vUrl.append("&groupCode=");
        vUrl.append(pGroupCode);

        vUrl.append("&token=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredToken());

        // The suffix differs from getVasServices, so for group "G1" the two methods use
        // "M_G1_vas_services_group" and "M_G1_vas_services" and never share a key.
        String vKey = getMsisdn();
        vKey += "_" + pGroupCode + "_" + "vas_services_group";

        VasServicesGroupOutDTO vVasServicesGroupOutDTO = (VasServicesGroupOutDTO) httpGetAndStore(context, vUrl.toString(), VasServicesGroupOutDTO.class,
                vKey);
        return vVasServicesGroupOutDTO;
    }

    /**
     * Get the list of active VAS services
     * 
     * @param context
     * @param groupCode
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public ActiveServicesOutDTO getActiveVasServices(Context context, String groupCode) throws ClientProtocolException,
            IOException {
        // Same query layout as getVasServicesGroup, sent to the active-services path resource.
        StringBuilder vUrl = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_vas_services_active));

        vUrl.append("?msisdn=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredMsisdn());

        vUrl.append("&linkedmsisdn=");
        vUrl.append(getMsisdn());

        vUrl.append("&groupCode=");
        vUrl.append(groupCode);

        vUrl.append("&token=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredToken());

        String vKey = getMsisdn();
        // Group-specific key, e.g. "M_G1_vas_active_services".
        vKey += "_" + groupCode + "_" + "vas_active_services";

        ActiveServicesOutDTO vActiveServicesOutDTO;
        vActiveServicesOutDTO = (ActiveServicesOutDTO) httpGetAndStore(context, vUrl.toString(), ActiveServicesOutDTO.class, vKey);
        
        return vActiveServicesOutDTO;
    }

    /**
     * Get the bundles available for a target number
     * 
     * @param context
     * @param pTargetMsisdn
     * @param groupCode
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public BundlesOutDTO getAvailableBundles(Context context, String pTargetMsisdn, String groupCode)
            throws ClientProtocolException, IOException {
        // Unlike the other reads, msisdn here is getMsisdn() rather than the stored msisdn, there
        // is no linkedmsisdn, and the number being checked goes in targetMsisdn.
        StringBuilder vUrl = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_bundles_get_available));

        vUrl.append("?msisdn=");
        vUrl.append(getMsisdn());

        vUrl.append("&targetMsisdn=");
        vUrl.append(pTargetMsisdn);

        vUrl.append("&groupCode=");
        vUrl.append(groupCode);

        vUrl.append("&token=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredToken());

        // The key includes the group but not pTargetMsisdn, so lookups for different target
        // numbers in one group share "M_G1_vas_active_services_bundle".
        String vKey = getMsisdn();
        vKey += "_" + groupCode + "_" + "vas_active_services_bundle";

        BundlesOutDTO vBundlesOutDTO = (BundlesOutDTO) httpGetAndStore(context, vUrl.toString(), BundlesOutDTO.class, vKey);
        return vBundlesOutDTO;
    }

    /**
     * Activate a VAS service
     * 
     * @param context
     * @param groupCode
     * @param serviceCode
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public ManageServiceResultOutDTO activateService(Context context, String groupCode, String serviceCode)
            throws ClientProtocolException, IOException {
        // 60000 ms, i.e. 60 s, both for opening the connection and for waiting on data once
        // connected.
        HttpParams vHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(vHttpParams, 60000);
        HttpConnectionParams.setSoTimeout(vHttpParams, 60000);
        HttpClient vHttpClient = new SecureHttpClient(context, vHttpParams);

        // Called before the post is built, with only the path resource rather than the full URL;
        // the same path is then appended to the base for the post.
        this.getSecondaryToken(context, context.getResources().getString(R.string.url_activate_service));

        StringBuilder vUrl = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_activate_service));
        HttpPost vHttpPost = new SecureHttpPost(vUrl.toString(), context);

        // Four fields are sent form-encoded, giving a body of the form
        // msisdn=S&linkedmsisdn=L&groupCode=G&serviceCode=C; the initial capacity of 2 only sizes
        // the list and does not limit it.
        List<NameValuePair> vNameValuePairs = new ArrayList<NameValuePair>(2);
        vNameValuePairs.add(new BasicNameValuePair("msisdn", MyBrivevikApplication.getInstance().getStoredMsisdn()));
        vNameValuePairs.add(new BasicNameValuePair("linkedmsisdn", getMsisdn()));
        vNameValuePairs.add(new BasicNameValuePair("groupCode", groupCode));
        vNameValuePairs.add(new BasicNameValuePair("serviceCode", serviceCode));
        vHttpPost.setEntity(new UrlEncodedFormEntity(vNameValuePairs));

        ManageServiceResultOutDTO vServiceResultOutDTO;
        // A CommsException or HttpHostConnectException from the first attempt leads to exactly one
        // more attempt with the same client, the same post and a fresh handler. A failure on that
        // attempt propagates to the caller, and any other IOException propagates at once.
        // Resending works because a UrlEncodedFormEntity can be written more than once.
        try {
            vServiceResultOutDTO = vHttpClient.execute(vHttpPost, new ActivateServiceResponseHandler());
        } catch (CommsException te) {
            vServiceResultOutDTO = vHttpClient.execute(vHttpPost, new ActivateServiceResponseHandler());            
        } catch (HttpHostConnectException e) {
            vServiceResultOutDTO = vHttpClient.execute(vHttpPost, new ActivateServiceResponseHandler());
        }
        return vServiceResultOutDTO;
    }

    /**
     * Deactivate a VAS service
     * 
     * @param context
     * @param groupCode
     * @param serviceCode
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public ManageServiceResultOutDTO deactivateService(Context context, String groupCode, String serviceCode)
            throws ClientProtocolException, IOException {
        // Mirrors activateService step for step; only the path resource and the response handler
        // class differ.
        HttpParams vHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(vHttpParams, 60000);
        HttpConnectionParams.setSoTimeout(vHttpParams, 60000);
        HttpClient vHttpClient = new SecureHttpClient(context, vHttpParams);

        // As in activateService, called with the path resource before the post is built.
        this.getSecondaryToken(context, context.getResources().getString(R.string.url_deactivate_service));

        StringBuilder vUrl = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_deactivate_service));
        HttpPost vHttpPost = new SecureHttpPost(vUrl.toString(), context);

        List<NameValuePair> vNameValuePairs = new ArrayList<NameValuePair>(2);
        vNameValuePairs.add(new BasicNameValuePair("msisdn", MyBrivevikApplication.getInstance().getStoredMsisdn()));
        vNameValuePairs.add(new BasicNameValuePair("linkedmsisdn", getMsisdn()));
        vNameValuePairs.add(new BasicNameValuePair("groupCode", groupCode));
        vNameValuePairs.add(new BasicNameValuePair("serviceCode", serviceCode));
        vHttpPost.setEntity(new UrlEncodedFormEntity(vNameValuePairs));

        ManageServiceResultOutDTO vServiceResultOutDTO;
        // Same single-retry rule as activateService: one extra attempt after CommsException or
        // HttpHostConnectException, and any other error propagates directly.
        try {
            vServiceResultOutDTO = vHttpClient.execute(vHttpPost, new DeactivateServiceResponseHandler());
        } catch (CommsException te) {
            vServiceResultOutDTO = vHttpClient.execute(vHttpPost, new DeactivateServiceResponseHandler());            
        } catch (HttpHostConnectException e) {
            vServiceResultOutDTO = vHttpClient.execute(vHttpPost, new DeactivateServiceResponseHandler());
        }
        return vServiceResultOutDTO;
    }
    
    /**
     * Get the list of active bundle types
     * 
     * @param context
     * @param pMsisdn
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public BundleTypesOutDTO getBundles(Context context, String pMsisdn) throws ClientProtocolException, IOException {
        // The number queried is the caller's pMsisdn, with no linkedmsisdn parameter.
        StringBuilder vUrl = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_vas_services_bundles));

        vUrl.append("?msisdn=");
        vUrl.append(pMsisdn);

        vUrl.append("&token=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredToken());

        // The key uses the linked msisdn when it is non-null and non-empty, and otherwise falls
        // back to the stored msisdn; either way the suffix gives, e.g., "M_vas_active_bundle".
        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0) {
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        }
        vKey += "_" + "vas_active_bundle";

        BundleTypesOutDTO vBundleTypesOutDTO = (BundleTypesOutDTO) httpGetAndStore(context, vUrl.toString(), BundleTypesOutDTO.class, vKey);
        
        // Insert a default entry (key "-1") at the top of the list
        if (vBundleTypesOutDTO.getKeyValuePair() != null) {
            // The array is copied into an ArrayList because the list from Arrays.asList is
            // fixed-size and would throw on add(0, ...).
            ArrayList<KeyValuePairOutDTO> vTypes = new ArrayList<KeyValuePairOutDTO>(Arrays.asList(vBundleTypesOutDTO
                    .getKeyValuePair()));
            KeyValuePairOutDTO vKeyValuePairOutDTO = new KeyValuePairOutDTO();
            vKeyValuePairOutDTO.setKey("-1");
            vKeyValuePairOutDTO.setValue(context.getResources().getString(R.string.buy_bundles_bundle_default));
            // The default entry goes first, so a server list [A, B] becomes [-1, A, B], and an
            // empty array becomes [-1]; a null array is left untouched.
            vTypes.add(0, vKeyValuePairOutDTO);
            // The extended array replaces the one in the same DTO, so the caller receives the list
            // that includes the default entry.
            vBundleTypesOutDTO.setKeyValuePair(vTypes.toArray(new KeyValuePairOutDTO[vTypes.size()]));
        }
        
        return vBundleTypesOutDTO;
    }    
    
    /**
     * Get active bundles of a given type
     * 
     * @param context
     * @param pBundle
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public BundleTypesOutDTO getBundleTypes(Context context, String pBundle) throws ClientProtocolException,
            IOException {
        // Same pattern as getVasServicesGroup, with the bundle type sent as bundletype in place of
        // groupCode.
        StringBuilder vUrl = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_vas_services_bundle_types));

        vUrl.append("?msisdn=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredMsisdn());
        
        vUrl.append("&linkedmsisdn=");
        vUrl.append(getMsisdn());
        
        vUrl.append("&bundletype=");
        vUrl.append(pBundle);

        vUrl.append("&token=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredToken());
        
        String vKey = getMsisdn();
        // The key leaves out pBundle, so every bundle type for one number uses
        // "M_vas_active_bundle_type".
        vKey += "_" + "vas_active_bundle_type";

        BundleTypesOutDTO vBundleTypesOutDTO = (BundleTypesOutDTO) httpGetAndStore(context, vUrl.toString(), BundleTypesOutDTO.class, vKey);
        return vBundleTypesOutDTO;
    }

    /**
     * Get once off data types
     * 
     * @param context
     * @param pMsisdn
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public BundleTypesOutDTO getOnceOffDataTypes(Context context, String pMsisdn) throws ClientProtocolException,
            IOException {
        // Same query as getBundles (caller's pMsisdn and token only), sent to the once-off data
        // path resource.
        StringBuilder vUrl = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_vas_services_once_off_data));

        vUrl.append("?msisdn=");
        vUrl.append(pMsisdn);

        vUrl.append("&token=");
        vUrl.append(MyBrivevikApplication.getInstance().getStoredToken());

        // Same linked-or-stored fallback as getBundles; the resulting suffix matches the one built
        // in getBundleTypes.
        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0) {
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        }
        vKey += "_" + "vas_active_bundle_type";

        BundleTypesOutDTO vBundleTypesOutDTO = (BundleTypesOutDTO) httpGetAndStore(context, vUrl.toString(), BundleTypesOutDTO.class, vKey);
        return vBundleTypesOutDTO;
    }
    
    /**
     * Response handler for activate service, deserializes the response
     */
    private class ActivateServiceResponseHandler implements ResponseHandler<ManageServiceResultOutDTO> {

        /**
         * Reads the whole reply body as JSON into a ManageServiceResultOutDTO. Read and parse
         * errors are rethrown unchanged, while a failure to close the reader is ignored so it
         * cannot hide the result or the original exception.
         */
        @Override
        public ManageServiceResultOutDTO handleResponse(final HttpResponse response) throws ClientProtocolException,
                IOException {
            // This placeholder is replaced by the parsed object whenever parsing succeeds; if
            // parsing throws, the method exits through the exception instead.
            ManageServiceResultOutDTO vServiceResultOutDTO = new ManageServiceResultOutDTO();
            BufferedReader vBufReader = null;

            try {
                // Create buffered reader
                vBufReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()),
                        BUFFER_SIZE);
                // Convert json to object
                ObjectMapper vObjectMapper = new ObjectMapper();
                // Jackson's parse errors are IOExceptions, so malformed JSON leaves through the
                // IOException branch below.
                vServiceResultOutDTO = vObjectMapper.readValue(vBufReader, ManageServiceResultOutDTO.class);
            } catch (IllegalStateException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } finally {
                // Close the reader if needed
                if (vBufReader != null) {
                    try {
                        // Closing the reader also closes the entity's content stream it wraps.
                        vBufReader.close();
                    } catch (IOException ioe) {
                    }
                }
            }
            return vServiceResultOutDTO;
        }
    }

    /**
     * Response handler for deactivate service, deserializes the response
     */
    private class DeactivateServiceResponseHandler implements ResponseHandler<ManageServiceResultOutDTO> {

        /**
         * Identical to the activate handler: parses the reply body as JSON into a
         * ManageServiceResultOutDTO, rethrows read and parse errors, and ignores failures when
         * closing.
         */
        @Override
        public ManageServiceResultOutDTO handleResponse(final HttpResponse response) throws ClientProtocolException,
                IOException {
            ManageServiceResultOutDTO vServiceResultOutDTO = new ManageServiceResultOutDTO();
            BufferedReader vBufReader = null;

            try {
                // Create buffered reader
                vBufReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()),
                        BUFFER_SIZE);
                // Convert json to object
                ObjectMapper vObjectMapper = new ObjectMapper();
                // As in the activate handler, a parse failure surfaces as an IOException and the
                // placeholder is never returned.
                vServiceResultOutDTO = vObjectMapper.readValue(vBufReader, ManageServiceResultOutDTO.class);
            } catch (IllegalStateException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } finally {
                // Close the reader if needed
                if (vBufReader != null) {
                    try {
                        // A close failure is dropped so it cannot replace an exception already in
                        // flight.
                        vBufReader.close();
                    } catch (IOException ioe) {
                    }
                }
            }
            return vServiceResultOutDTO;
        }
    }
}
