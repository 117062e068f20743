/*
 * Fetches two configuration responses through the inherited httpGet, each URL being url_base
 * followed by an endpoint resource.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.vouchercloud.VodafoneAppsOutDTO;
import za.co.brivevik.android.app.dto.vouchercloud.VoucherCloudOutDTO;

public class VoucherCloudDAO extends BrivevikDAO {

    public VoucherCloudOutDTO getVoucherCloudUrl(Context pContext) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_voucher_cloud));

        // No query string is added, so the URL is exactly url_base plus url_voucher_cloud, and no
        // key is involved.
        VoucherCloudOutDTO vVoucherCloudOutDTO = (VoucherCloudOutDTO)httpGet(pContext, vURL.toString(), VoucherCloudOutDTO.class);
        return vVoucherCloudOutDTO;
    }
    
    public VodafoneAppsOutDTO getVodafonApps(Context pContext) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_vodafon_apps));
        
        // os=AND is the only query value. It gives the platform in the same form the
        // voice-biometrics posts use.
        vURL.append("?os=AND");

        VodafoneAppsOutDTO vVodafoneAppsOutDTO = (VodafoneAppsOutDTO)httpGet(pContext, vURL.toString(), VodafoneAppsOutDTO.class);
        return vVodafoneAppsOutDTO;
    }
}
