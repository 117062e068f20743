/*
 * Fetches outlet lookup data from the server: store types, provinces, towns in a province, outlets
 * in a town, outlet details, free-text search and nearest stores. Each method builds a GET URL
 * from the url_base string resource, an endpoint resource and any query parameters. It then
 * derives a key from the application's linked MSISDN, or the stored one when that is missing, adds
 * a suffix naming the request, and passes URL, DTO class and key to the inherited httpGetAndStore.
 * The class holds no state; both MSISDNs are read from the MyBrivevikApplication singleton on
 * every call.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.vodacomoutlets.OutletsOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.ProvincesOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.StoreTypesOutDTO;
import za.co.brivevik.android.app.dto.vodacomoutlets.TownsOutDTO;

public class BrivevikOutletsDAO extends BrivevikDAO {

    /**
     * Builds the URL with no query string and returns the result of httpGetAndStore cast to
     * StoreTypesOutDTO; the declared exceptions reach the caller unchanged.
     */
    public StoreTypesOutDTO getStoreTypes(Context pContext) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_store_types));

        // The key prefix is the linked MSISDN if it is non-null and non-empty, otherwise the
        // stored MSISDN. If both are null, string concatenation gives the literal prefix "null",
        // as in null_store_types. Every method in this class repeats this fallback.
        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0)
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        vKey = vKey + "_store_types";

        StoreTypesOutDTO vStoreTypesOutDTO = (StoreTypesOutDTO)httpGetAndStore(pContext, vURL.toString(), StoreTypesOutDTO.class, vKey);
        return vStoreTypesOutDTO;
    }
    
    public ProvincesOutDTO getProvinces(Context pContext) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_store_provinces));

        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0)
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        vKey = vKey + "_store_provinces";

        ProvincesOutDTO vProvincesOutDTO = (ProvincesOutDTO)httpGetAndStore(pContext, vURL.toString(), ProvincesOutDTO.class, vKey);
        return vProvincesOutDTO;
    }
    
    public TownsOutDTO getTowns(Context pContext, String pProvince) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_store_towns));

        // Only spaces are rewritten, so "Western Cape" becomes province=Western%20Cape. Every
        // other character is appended as given, and a null province throws NullPointerException at
        // replace.
        vURL.append("?province=");
        vURL.append(pProvince.replace(" ", "%20"));
        
        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0)
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        // The key holds the raw province with its spaces, so stored MSISDN 123 and province
        // Western Cape give 123_Western Cape_store_towns, one key per province.
        vKey = vKey + "_" + pProvince + "_store_towns";

        TownsOutDTO vTownsOutDTO = (TownsOutDTO)httpGetAndStore(pContext, vURL.toString(), TownsOutDTO.class, vKey);
        return vTownsOutDTO;
    }
    
    public OutletsOutDTO getOutlets(Context pContext, String pProvince, String pTown) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_store_stores_per_town));

        vURL.append("?province=");
        vURL.append(pProvince.replace(" ", "%20"));
        vURL.append("&town=");
        vURL.append(pTown.replace(" ", "%20"));
        
        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0)
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        // Province and town both go into the key, so each town gets its own key, for example
        // 123_Gauteng_Pretoria_store_outlets.
        vKey = vKey + "_" + pProvince + "_" + pTown + "_store_outlets";

        OutletsOutDTO vOutletsOutDTO = (OutletsOutDTO)httpGetAndStore(pContext, vURL.toString(), OutletsOutDTO.class, vKey);
        return vOutletsOutDTO;
    }

    /**
     * Uses the same url_outlet_search endpoint as searchStores, but sends the name as outletname
     * instead of searchstring.
     */
    public OutletsOutDTO getOutletDetails(Context pContext, String pOutletName) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_outlet_search));

        vURL.append("?outletname=");
        vURL.append(pOutletName.replace(" ", "%20"));
        
        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0)
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        // The outlet name is not part of this key, so every outlet-details request under one
        // MSISDN uses the same key.
        vKey = vKey + "_store_outlet_details";

        OutletsOutDTO vOutletsOutDTO = (OutletsOutDTO)httpGetAndStore(pContext, vURL.toString(), OutletsOutDTO.class, vKey);
        return vOutletsOutDTO;
    }
    
    public OutletsOutDTO searchStores(Context pContext, String pSearchString) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_outlet_search));

        vURL.append("?searchstring=");
        vURL.append(pSearchString.replace(" ", "%20"));
        // maxreturnvalue=All is always added after the escaped search string. As in
        // getOutletDetails, the key below leaves out the search text.
        vURL.append("&maxreturnvalue=All");
        
        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0)
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        vKey = vKey + "_store_search";

        OutletsOutDTO vOutletsOutDTO = (OutletsOutDTO)httpGetAndStore(pContext, vURL.toString(), OutletsOutDTO.class, vKey);
        return vOutletsOutDTO;
    }
    
    public OutletsOutDTO getNearestStores(Context pContext, String pLongitude, String pLatitude) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_nearest_stores));

        // Longitude goes first as lon, then latitude as lat. Neither is escaped, and neither is
        // part of the key below.
        vURL.append("?lon=");
        vURL.append(pLongitude);
        vURL.append("&lat=");
        vURL.append(pLatitude);
        
        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0)
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        vKey = vKey + "_store_nearest";

        OutletsOutDTO vOutletsOutDTO = (OutletsOutDTO)httpGetAndStore(pContext, vURL.toString(), OutletsOutDTO.class, vKey);
        return vOutletsOutDTO;
    }
}
