/*
 * Carries two lists of LineDTO, cellphones and landlines, alongside a month string and an msisdn
 * string. Jackson fills it through the setters, and unknown JSON properties are skipped.
 */
package za.co.brivevik.android.app.dto.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopTenLinesOutDTO  extends VSPOutDTO{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * With Jackson's default visibility, the private fields are not bound directly. The JSON names
	 * come from the accessor names, such as getCellphones/setCellphones, so the m prefix never
	 * appears on the wire.
	 */
	private List<LineDTO> mCellphones;
	private List<LineDTO> mLandlines;
	private String month;
	private String mMsisdn;


	
	public String getMonth() {
		return month;
	}
	public void setMonth(String pMonth) {
		this.month = pMonth;
	}
	public String getMsisdn() {
		return mMsisdn;
	}
	public void setMsisdn(String pMsisdn) {
		this.mMsisdn = pMsisdn;
	}

	/**
	 * 
	 * @return List<LineDTO>
	 */
	public List<LineDTO> getLandlines() {
		return mLandlines;
	}
	/**
	 * 
	 * @param pLandlines sets Landlines
	 */
	public void setLandlines(List<LineDTO> pLandlines) {
		this.mLandlines = pLandlines;
	}
	/**
	 * 
	 * @return List<LineDTO>
	 */
	public List<LineDTO> getCellphones() {
		return mCellphones;
	}
	/**
	 * 
	 * @param pCellphones sets Cellphones
	 */
	public void setCellphones(List<LineDTO> pCellphones) {
		this.mCellphones = pCellphones;
	}

	
}
