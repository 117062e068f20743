/*
 * Wraps the app entries of a response in an array on top of the VSPOutDTO base; Jackson fills it
 * through setApps, and it stays null when the JSON has no apps property.
 */
package za.co.brivevik.android.app.dto.vouchercloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

/**
 * POJO class that represents the OutDTO for
 * Vodafone Apps response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VodafoneAppsOutDTO extends VSPOutDTO{

	private static final long serialVersionUID = 1L;
	
	private VodafoneAppsBean[] apps;

	public VodafoneAppsBean[] getApps() {
		return apps;
	}

	public void setApps(VodafoneAppsBean[] pApps) {
		this.apps = pApps;
	}
	
}
