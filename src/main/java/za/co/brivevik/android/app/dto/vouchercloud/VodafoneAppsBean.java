/*
 * Carries one app entry, its name, id and redirect URL, as plain properties that Jackson reads and
 * writes through the getters and setters, skipping any JSON property the class does not declare.
 * It is Serializable, with serialVersionUID fixed at 1.
 */
package za.co.brivevik.android.app.dto.vouchercloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * POJO class that represents the application for one entry 
 * for complete list of apps. 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VodafoneAppsBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String appName;
	private String appId;
	private String appRedirectUrl;
	
	public String getAppName() {
		return appName;
	}
	public void setAppName(String pAppName) {
		this.appName = pAppName;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String pAppId) {
		this.appId = pAppId;
	}
	public String getAppRedirectUrl() {
		return appRedirectUrl;
	}
	public void setAppRedirectUrl(String pAppRedirectUrl) {
		this.appRedirectUrl = pAppRedirectUrl;
	}
	
	
}
