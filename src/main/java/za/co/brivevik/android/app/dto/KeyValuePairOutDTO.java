/*
 * Holds one key and value read by Jackson, which skips any other JSON fields; toString gives the
 * value so that list adapters show it.
 */
package za.co.brivevik.android.app.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One {"key":..,"value":..} pair of a service answer. The lists show the value (toString), the
 * code sends the key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyValuePairOutDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	public KeyValuePairOutDTO() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String pKey) {
		key = pKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String pValue) {
		value = pValue;
	}

	@Override
	public String toString() {
		// A pair with no value gives null here, not an empty string.
		return value;
	}
}
