package za.co.brivevik.android.app.dto.talkingpoints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One redemption option. It is bound by accessor names and ignores unknown keys.
 */
@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown=true)
public class TalkingPointsOptionsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String icapReference;
	
	private String optionType;
	
	private String redemptionDescription;
	
	/**
	 * Points are kept as a string, and no numeric check is made.
	 */
	private String points;

	/**
	 * @return the icapReference
	 */
	public String getIcapReference() {
		return icapReference;
	}

	/**
	 * @param pIcapReference the icapReference to set
	 */
	public void setIcapReference(String pIcapReference) {
		this.icapReference = pIcapReference;
	}

	/**
	 * @return the optionType
	 */
	public String getOptionType() {
		return optionType;
	}

	/**
	 * @param pOptionType the optionType to set
	 */
	public void setOptionType(String pOptionType) {
		this.optionType = pOptionType;
	}

	/**
	 * @return the redemptionDescription
	 */
	public String getRedemptionDescription() {
		return redemptionDescription;
	}

	/**
	 * @param pRedemptionDescription the redemptionDescription to set
	 */
	public void setRedemptionDescription(String pRedemptionDescription) {
		this.redemptionDescription = pRedemptionDescription;
	}

	/**
	 * @return the points
	 */
	public String getPoints() {
		return points;
	}

	/**
	 * @param pPoints the points to set
	 */
	public void setPoints(String pPoints) {
		this.points = pPoints;
	}
	
	/**
	 * Only the redemption description appears, so text built from an option leaves out points and
	 * type. It is null when no description was set.
	 */
	@Override
	public String toString() {
		return getRedemptionDescription();
	}

}
