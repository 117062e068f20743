/*
 * Reads and changes bundle data for the stored number: purchase history, saved cards, bundle
 * options and types, active and available bundles, payment summaries, purchases and bundle
 * management. The GET methods build a query string on url_base from the MyBrivevikApplication
 * singleton's stored msisdn and linked msisdn, and some also add the token and login flag. Most of
 * them pass a cache key, made of a number plus a fixed suffix, to httpGetAndStore; getBundleTypes
 * alone uses plain httpGet. Each POST method first runs getSecondaryToken for its path. It then
 * sends form pairs through httpPost, which receives only the path resource.
 */
package za.co.brivevik.android.app.dao;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

import za.co.brivevik.android.app.MyBrivevikApplication;
import za.co.brivevik.android.app.R;
import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundleBean;
import za.co.brivevik.android.app.dto.bundles.BundleOptionsOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundleTypeOptionsOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundlesOutDTO;
import za.co.brivevik.android.app.dto.bundles.PaymentSummaryOutDTO;
import za.co.brivevik.android.app.dto.bundles.PurchaseHistoryOutDTO;
import za.co.brivevik.android.app.dto.bundles.SavedCreditCardsOutDTO;
import za.co.brivevik.android.app.dto.vas.ManageServiceResultOutDTO;

public class BundlesDAO extends BrivevikDAO {

    /**
     * The key is the stored msisdn plus "_purchase_history", for example "123_purchase_history".
     * The linked msisdn is in the URL but not in the key, so switching the linked number keeps the
     * same key.
     */
    public PurchaseHistoryOutDTO getBundlePurchaseHistory(Context context) throws ClientProtocolException, IOException {

        StringBuilder url = new StringBuilder(context.getResources().getString(R.string.url_base) + context.getResources().getString(R.string.url_bundle_purchase_history));

        url.append("?msisdn=");
        url.append(MyBrivevikApplication.getInstance().getStoredMsisdn());
        url.append("&linkedmsisdn=");
        url.append(MyBrivevikApplication.getInstance().getLinkedMsisdn());
        
        String vKey = MyBrivevikApplication.getInstance().getStoredMsisdn() ;
        vKey =	vKey	+ "_purchase_history";
        
        PurchaseHistoryOutDTO vPurchaseHistoryOutDTO =(PurchaseHistoryOutDTO)
        		super.httpGetAndStore(context, url.toString(),
                				PurchaseHistoryOutDTO.class, vKey);
        return vPurchaseHistoryOutDTO;
    }

    /**
     * Adds sourceSystem=AND to the query and uses stored msisdn + "_saved_cc" as the key, for
     * example "123_saved_cc".
     */
    public SavedCreditCardsOutDTO getSavedCreditCards(Context context)
            throws ClientProtocolException, IOException {

        StringBuilder url = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_saved_credit_cards));

        url.append("?msisdn=");
        url.append(MyBrivevikApplication.getInstance().getStoredMsisdn());
        url.append("&linkedmsisdn=");
        url.append(MyBrivevikApplication.getInstance().getLinkedMsisdn());
        url.append("&sourceSystem=AND");
        
        String vKey = MyBrivevikApplication.getInstance().getStoredMsisdn() ;
        vKey =	vKey	+ "_saved_cc";
        
        SavedCreditCardsOutDTO vSavedCreditCardsOutDTO =(SavedCreditCardsOutDTO) 
        		super.httpGetAndStore(context, url.toString(),
                        						SavedCreditCardsOutDTO.class, vKey);
        return vSavedCreditCardsOutDTO;
    }

    /**
     * Unlike the two methods above, the key comes from the base class's getMsisdn() rather than
     * getStoredMsisdn(). The URL also adds the token and the loggedIn flag, appended as text.
     */
    public BundleOptionsOutDTO getBundlesForPurchase(Context context)
            throws ClientProtocolException, IOException {
    	
        StringBuilder url = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_bundles_purchase));

        url.append("?msisdn=");
        url.append(MyBrivevikApplication.getInstance().getStoredMsisdn());
        url.append("&linkedmsisdn=");
        url.append(MyBrivevikApplication.getInstance().getLinkedMsisdn());
        url.append("&token=");
        url.append(MyBrivevikApplication.getInstance().getStoredToken());
        url.append("&loggedIn=");
        url.append(MyBrivevikApplication.getInstance().isLoggedIn());
        
    	String vKey = super.getMsisdn() ;
    	vKey =	vKey	+ "_bundle_option";
    	
        BundleOptionsOutDTO vBundleOptionsOutDTO =(BundleOptionsOutDTO)
        		super.httpGetAndStore(context, url.toString(),
        								BundleOptionsOutDTO.class, vKey);
        return vBundleOptionsOutDTO;
    }

    /**
     * The only GET in this class that passes no cache key. The caller supplies both the target
     * number and the bundle option.
     */
    public BundleTypeOptionsOutDTO getBundleTypes(Context context, String pTargetMsisdn, String pBundleOption)
            throws ClientProtocolException, IOException {

        StringBuilder url = new StringBuilder(
                context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_bundle_types));

        url.append("?msisdn=");
        url.append(MyBrivevikApplication.getInstance().getStoredMsisdn());

        url.append("&targetMsisdn=");
        url.append(pTargetMsisdn);

        url.append("&bundleOption=");
        url.append(pBundleOption);

        url.append("&linkedmsisdn=");
        url.append(MyBrivevikApplication.getInstance().getLinkedMsisdn());
        url.append("&token=");
        url.append(MyBrivevikApplication.getInstance().getStoredToken());
        url.append("&loggedIn=");
        url.append(MyBrivevikApplication.getInstance().isLoggedIn());

        BundleTypeOptionsOutDTO vBundleTypeOptionsOutDTO = (BundleTypeOptionsOutDTO) httpGet(context,
        						url.toString(), BundleTypeOptionsOutDTO.class);
        return vBundleTypeOptionsOutDTO;
    }

	/**
	 * The key includes groupCode, so each group gets its own entry; base msisdn "123" and group
	 * "G1" give "123_G1_bundle_active". The "_bundle_active" suffix keeps it apart from the
	 * available list for the same group.
	 */
	public BundlesOutDTO getActiveBundles(Context context, String pTargetMsisdn, String groupCode)
	        throws ClientProtocolException, IOException {
	
	    StringBuilder url = new StringBuilder(context.getResources().getString(R.string.url_base)
	            + context.getResources().getString(R.string.url_bundles_get_active));
	
	    url.append("?msisdn=");
	    url.append(MyBrivevikApplication.getInstance().getStoredMsisdn());
	    url.append("&linkedmsisdn=");
	    url.append(pTargetMsisdn);
	    url.append("&groupCode=");
	    url.append(groupCode);
	    url.append("&linkedmsisdn=");
	    url.append(MyBrivevikApplication.getInstance().getLinkedMsisdn());
	
	    String vKey = super.getMsisdn();
	    vKey =	vKey	+ "_" + groupCode + "_bundle_active";	    
	    
	    BundlesOutDTO vBundlesOutDTO = (BundlesOutDTO) super.httpGetAndStore(context, url.toString(), BundlesOutDTO.class, vKey);
	
	    return vBundlesOutDTO;
	}
    
	/**
	 * Here the target goes in targetMsisdn, and the token and loggedIn are added. The key for
	 * "123" and "G1" is "123_G1_bundle_available".
	 */
	public BundlesOutDTO getAvailableBundles(Context context, String pTargetMsisdn, String groupCode)
	        throws ClientProtocolException, IOException {
	
	    StringBuilder url = new StringBuilder(context.getResources().getString(R.string.url_base)
	            + context.getResources().getString(R.string.url_bundles_get_available));
	
	    url.append("?msisdn=");
	    url.append(MyBrivevikApplication.getInstance().getStoredMsisdn());
	    url.append("&targetMsisdn=");
	    url.append(pTargetMsisdn);
	    url.append("&groupCode=");
	    url.append(groupCode);
	    url.append("&linkedmsisdn=");
	    url.append(MyBrivevikApplication.getInstance().getLinkedMsisdn());
	    url.append("&token=");
	    url.append(MyBrivevikApplication.getInstance().getStoredToken());
	    url.append("&loggedIn=");
	    url.append(MyBrivevikApplication.getInstance().isLoggedIn());
	
	    String vKey = super.getMsisdn();
	    vKey =	vKey	+ "_" + groupCode + "_bundle_available";	    
	    
	    BundlesOutDTO vBundlesOutDTO = (BundlesOutDTO) super.httpGetAndStore(context, url.toString(), BundlesOutDTO.class, vKey);
	
	    return vBundlesOutDTO;
	}

    /**
     * Posts a bundle order with the card number, CVV and expiry as form pairs. The eleven pairs
     * added match the list's initial capacity.
     */
    public VSPOutDTO purchaseBundles(Context context, String pTargetMsisdn, String pOrderNumber,
                                     String pProductGroupCode, String pProductVasCode,
                                     String pCreditCardNumber, String pCreditCardCVVNumber,
                                     String pCreditCardExpiryDate)
            throws ClientProtocolException, IOException {

        // The token is read before getSecondaryToken runs, so the posted token field holds the
        // value stored before that call. Moving this line below that call would change what is
        // sent.
        String vToken = MyBrivevikApplication.getInstance().getStoredToken();

        // getSecondaryToken receives the same path resource that the form is posted to below.
        super.getSecondaryToken(context, context.getResources().getString(R.string.url_bundles_purchase_bundles));

        String url = context.getResources().getString(R.string.url_bundles_purchase_bundles);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
        nameValuePairs.add(new BasicNameValuePair("msisdn", MyBrivevikApplication.getInstance().getStoredMsisdn()));
        nameValuePairs.add(new BasicNameValuePair("linkedmsisdn", MyBrivevikApplication.getInstance().getLinkedMsisdn()));
        nameValuePairs.add(new BasicNameValuePair("targetMsisdn", pTargetMsisdn));
        nameValuePairs.add(new BasicNameValuePair("orderNumber", pOrderNumber));
        nameValuePairs.add(new BasicNameValuePair("productGroupCode", pProductGroupCode));
        nameValuePairs.add(new BasicNameValuePair("productVasCode", pProductVasCode));
        nameValuePairs.add(new BasicNameValuePair("creditCardNumber", pCreditCardNumber));
        nameValuePairs.add(new BasicNameValuePair("creditCardCVVNumber", pCreditCardCVVNumber));
        nameValuePairs.add(new BasicNameValuePair("creditCardExpiryDate", pCreditCardExpiryDate));
        nameValuePairs.add(new BasicNameValuePair("token", vToken));
        // loggedIn is sent as String.valueOf of the flag, the same text that the GET methods
        // append to their queries.
        nameValuePairs.add(new BasicNameValuePair("loggedIn", String.valueOf(MyBrivevikApplication.getInstance().isLoggedIn())));

        VSPOutDTO vVSPOutDTO = (VSPOutDTO) super.httpPost(context, url, nameValuePairs, VSPOutDTO.class);

        return vVSPOutDTO;
    }

    /**
     * Asks for an order's payment summary. Here sourceSystem is "APPS", while getSavedCreditCards
     * sends "AND".
     */
    public PaymentSummaryOutDTO paymentSummary(Context context, String pTargetMsisdn, String pPurchaseType,
                                               String pOrderType, String pOrderAmount,
                                               BundleBean pBundleBean)
            throws ClientProtocolException, IOException {

        // As in purchaseBundles, the token is captured before the secondary-token step, and that
        // captured value is what gets posted.
        String vToken = MyBrivevikApplication.getInstance().getStoredToken();

        super.getSecondaryToken(context, context.getResources().getString(R.string.url_bundles_payment_summary));

        String url = context.getResources().getString(R.string.url_bundles_payment_summary);

        // Up to fifteen pairs are added: nine always, plus six from the bean. The 11 is only the
        // starting capacity.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);

        nameValuePairs.add(new BasicNameValuePair("msisdn", MyBrivevikApplication.getInstance().getStoredMsisdn()));
        nameValuePairs.add(new BasicNameValuePair("targetMsisdn", pTargetMsisdn));
        nameValuePairs.add(new BasicNameValuePair("linkedmsisdn", MyBrivevikApplication.getInstance().getLinkedMsisdn()));
        nameValuePairs.add(new BasicNameValuePair("purchaseType", pPurchaseType));
        nameValuePairs.add(new BasicNameValuePair("orderType", pOrderType));
        nameValuePairs.add(new BasicNameValuePair("orderAmount", pOrderAmount));

        // With a null bean, the six product fields are left out entirely rather than sent empty,
        // so the form then carries only the order, number and session fields.
        if(pBundleBean != null) {

            nameValuePairs.add(new BasicNameValuePair("productGroupCode", pBundleBean.getServiceGroupCode()));
            nameValuePairs.add(new BasicNameValuePair("productVasCode", pBundleBean.getServiceCode()));
            nameValuePairs.add(new BasicNameValuePair("productName", pBundleBean.getServiceName()));
            nameValuePairs.add(new BasicNameValuePair("productCost", pBundleBean.getCost()));
            nameValuePairs.add(new BasicNameValuePair("productInBundleRate", pBundleBean.getInBundleRate()));
            nameValuePairs.add(new BasicNameValuePair("productOutBundleRate", pBundleBean.getOutBundleRate()));

        }

        nameValuePairs.add(new BasicNameValuePair("sourceSystem", "APPS"));
        nameValuePairs.add(new BasicNameValuePair("token", vToken));
        nameValuePairs.add(new BasicNameValuePair("loggedIn", String.valueOf(MyBrivevikApplication.getInstance().isLoggedIn())));

        PaymentSummaryOutDTO vPaymentSummaryOutDTO = (PaymentSummaryOutDTO) super.httpPost(context, url, nameValuePairs, PaymentSummaryOutDTO.class);

        return vPaymentSummaryOutDTO;
    }

    /**
     * Cached under getMsisdn() + "_bundle_manage". That keeps it apart from the purchase options
     * stored under "_bundle_option", although both return BundleOptionsOutDTO.
     */
    public BundleOptionsOutDTO getBundlesForManage(Context context)
            throws ClientProtocolException, IOException {

        StringBuilder url = new StringBuilder(context.getResources().getString(R.string.url_base)
                + context.getResources().getString(R.string.url_bundles_manage_get_bundles));

        url.append("?msisdn=");
        url.append(MyBrivevikApplication.getInstance().getStoredMsisdn());
        url.append("&linkedmsisdn=");
        url.append(MyBrivevikApplication.getInstance().getLinkedMsisdn());
        
        String vKey = super.getMsisdn();
        vKey =	vKey + "_bundle_manage";
        
        BundleOptionsOutDTO vBundleOptionsOutDTO = (BundleOptionsOutDTO) super.httpGetAndStore(context, url.toString(), BundleOptionsOutDTO.class, vKey);
        
        return vBundleOptionsOutDTO;
    }

    /**
     * Sends a bundle's groupCode and serviceCode. Unlike the other POSTs, it adds no token or
     * loggedIn pair.
     */
    public ManageServiceResultOutDTO manageBundle(Context context, String groupCode, String serviceCode)
            throws ClientProtocolException, IOException {

        super.getSecondaryToken(context, context.getResources().getString(R.string.url_bundles_manage));

        String url = context.getResources().getString(R.string.url_bundles_manage);

        // The list starts at capacity 2 and grows to hold the four pairs.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("msisdn", MyBrivevikApplication.getInstance().getStoredMsisdn()));
        // linkedmsisdn is taken from the base class's getMsisdn(), not from getLinkedMsisdn() as
        // in the other POSTs.
        nameValuePairs.add(new BasicNameValuePair("linkedmsisdn", super.getMsisdn()));
        nameValuePairs.add(new BasicNameValuePair("groupCode", groupCode));
        nameValuePairs.add(new BasicNameValuePair("serviceCode", serviceCode));

        ManageServiceResultOutDTO manageServiceResultOutDTO = (ManageServiceResultOutDTO) super.httpPost(context, url, nameValuePairs, ManageServiceResultOutDTO.class);

        return manageServiceResultOutDTO;
    }
}
