/*
 * Holds one named price plan group, a group name plus its list of key/value entries, filled by
 * Jackson through the setters; unknown JSON properties are skipped.
 */
package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.KeyValuePairOutDTO;
import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PricePlanItemBean  extends VSPOutDTO {
	
	private static final long serialVersionUID = 1L;
	private String groupName;
	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * getValues; it is null until set.
	 */
	private List<KeyValuePairOutDTO> values;
	
	/**
	 * 
	 * @return String
	 */
	public String getGroupName() {
		return groupName;
	}
	/**
	 * 
	 * @param pGroupName sets GroupName
	 */
	public void setGroupName(String pGroupName) {
		this.groupName = pGroupName;
	}
	/**
	 * 
	 * @return List<KeyValuePairOutDTO> 
	 */
	public List<KeyValuePairOutDTO> getValues() {
		return values;
	}
	/**
	 * 
	 * @param pValues sets Values
	 */
	public void setValues(List<KeyValuePairOutDTO> pValues) {
		this.values = pValues;
	}

	
}
