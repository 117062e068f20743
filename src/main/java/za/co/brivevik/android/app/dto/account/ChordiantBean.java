/*
 * Carries one offer received as JSON: a once-off flag, several text fields, decline details and a
 * nested BundleBean, plus an offer image held only in memory. Jackson fills the mapped fields
 * through the setters. The image is excluded from mapping, so getOfferImage returns null until
 * setOfferImage is called.
 */
package za.co.brivevik.android.app.dto.account;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.bundles.BundleBean;

/**
 * JSON properties without a matching setter are skipped rather than causing an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChordiantBean extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	private boolean onceOff;
	private String conversationBridge;
	private String buyBundlesBannerUrl;
	private String vasCode;
	private String declineOfferId;
	private String declineOfferName;
	/**
	 * Mapped by Jackson from a nested JSON object; null when the response has no such field.
	 */
	private BundleBean bundle;
	/**
	 * Not part of the JSON mapping; stays null until app code supplies a decoded image.
	 */
	private Bitmap mOfferImage;

	public boolean isOnceOff() {
		return onceOff;
	}
	public void setOnceOff(boolean pOnceOff) {
		onceOff = pOnceOff;
	}
	public String getConversationBridge() {
		return conversationBridge;
	}
	public void setConversationBridge(String pConversationBridge) {
		conversationBridge = pConversationBridge;
	}
	/**
	 * @return the buyBundlesBannerUrl
	 */
	public String getBuyBundlesBannerUrl() {
		return buyBundlesBannerUrl;
	}
	/**
	 * @param pBuyBundlesBannerUrl the buyBundlesBannerUrl to set
	 */
	public void setBuyBundlesBannerUrl(String pBuyBundlesBannerUrl) {
		buyBundlesBannerUrl = pBuyBundlesBannerUrl;
	}
	public String getVasCode() {
		return vasCode;
	}
	public void setVasCode(String pVasCode) {
		vasCode = pVasCode;
	}
	
	/**
	 * @return the declineOfferId
	 */
	public String getDeclineOfferId() {
		return declineOfferId;
	}
	/**
	 * @param pDeclineOfferId the declineOfferId to set
	 */
	public void setDeclineOfferId(String pDeclineOfferId) {
		declineOfferId = pDeclineOfferId;
	}

	/**
	 * @return the declineOfferName
	 */
	public String getDeclineOfferName() {
		return declineOfferName;
	}
	/**
	 * @param pDeclineOfferName the declineOfferName to set
	 */
	public void setDeclineOfferName(String pDeclineOfferName) {
		declineOfferName = pDeclineOfferName;
	}
	public BundleBean getBundle() {
		return bundle;
	}
	public void setBundle(BundleBean pBundle) {
		bundle = pBundle;
	}
	/**
	 * @return the offerImage
	 */
	@JsonIgnore
	public Bitmap getOfferImage() {
		// Jackson ignores this getter, so the Bitmap is never written to JSON.
		return mOfferImage;
	}
	
	/**
	 * @param pOfferImage
	 *            the offerImage to set
	 */
	@JsonIgnore
	public void setOfferImage(Bitmap pOfferImage) {
		// Jackson ignores this setter too, so JSON input can never fill the image field.
		mOfferImage = pOfferImage;
	}
}
