/*
 * Holds a settings response read by Jackson, ignoring unknown JSON properties.
 */
package za.co.brivevik.android.app.dto.settings;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so it reads false when the JSON leaves it out; Jackson binds it through
	 * getInjectionEnabled and its setter under the name injectionEnabled.
	 */
	private boolean injectionEnabled;

	private String msisdn;

	private String value;

	public boolean getInjectionEnabled() {
		return injectionEnabled;
	}

	public void setInjectionEnabled(boolean pInjectionEnabled) {
		this.injectionEnabled = pInjectionEnabled;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String pMsisdn) {
		msisdn = pMsisdn;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String pValue) {
		this.value = pValue;
	}

}
