/*
 * Looks up the VSP user record and the linked numbers for the stored MSISDN through GET URLs built
 * from url_base and endpoint resources. Each result goes through the inherited httpGetAndStore
 * under a key taken from the application's linked or stored MSISDN.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.vspuser.LinkedNumbersOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VspUserOutDTO;

public class VspUserDAO extends BrivevikDAO {

    public VspUserOutDTO getVspUser(Context pContext, String pLinkedMsisdn) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_vspuser));

        vURL.append("?msisdn=");
        // The stored MSISDN is always sent as msisdn, while the linked number comes from the
        // parameter. Both, and the device serial, are appended unescaped.
        vURL.append(MyBrivevikApplication.getInstance().getStoredMsisdn());
        vURL.append("&linkedmsisdn=");
        vURL.append(pLinkedMsisdn);
        vURL.append("&deviceSerial=");
        vURL.append(MyBrivevikApplication.getInstance().getDeviceSerial());

        // The key comes from the application's linked MSISDN, not from pLinkedMsisdn. A call for a
        // different linked number therefore still gets the current one's key, for example
        // 123_vsp_user.
        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0)
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        vKey = vKey + "_vsp_user";

        VspUserOutDTO vVspUserOutDTO = (VspUserOutDTO)httpGetAndStore(pContext, vURL.toString(), VspUserOutDTO.class, vKey);
        return vVspUserOutDTO;
    }
    
    public LinkedNumbersOutDTO getLinkedNumbers(Context pContext) throws ClientProtocolException, IOException {
        StringBuilder vURL = new StringBuilder(pContext.getResources().getString(R.string.url_base) + pContext.getResources().getString(R.string.url_sso_linked_numbers));

        vURL.append("?msisdn=");
        vURL.append(MyBrivevikApplication.getInstance().getStoredMsisdn());

        String vKey = MyBrivevikApplication.getInstance().getLinkedMsisdn();
        if (vKey == null || vKey.length() == 0)
            vKey = MyBrivevikApplication.getInstance().getStoredMsisdn();
        vKey = vKey + "_linked_numbers";

        LinkedNumbersOutDTO vLinkedNumbersOutDTO = (LinkedNumbersOutDTO)httpGetAndStore(pContext, vURL.toString(), LinkedNumbersOutDTO.class, vKey);
        return vLinkedNumbersOutDTO;
    }
}
