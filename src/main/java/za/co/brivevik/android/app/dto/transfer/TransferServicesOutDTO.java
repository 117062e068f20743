/*
 * Lists transfer services with amount limits and a confirmation message as read by Jackson, with
 * unknown JSON properties ignored.
 */
package za.co.brivevik.android.app.dto.transfer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransferServicesOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds one TransferServicesInfoDTO per JSON array element. Each shows as its name, and when a
	 * description is set, " - R " plus that description rounded half up to two places, so name
	 * Data with description 10.5 shows as Data - R 10.50.
	 */
	private TransferServicesInfoDTO[]  transferServices;

	/**
	 * Set apart from transferServices; neither setter checks it against the array's length, and it
	 * reads 0 when absent.
	 */
	private int numberOfServices;

	/**
	 * Kept as text, so callers parse the limits themselves; null when absent.
	 */
	private String minAmount;

	private String maxAmount;

	private String transferAirtimeConfirmationMessage;

	private String provisioned;

	public String getProvisioned() {
		return provisioned;
	}

	public void setProvisioned(String pProvisioned) {
		this.provisioned = pProvisioned;
	}

	public String getMaxAmount() {
		return maxAmount;
	}

	public void setMaxAmount(String pString) {
		this.maxAmount = pString;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(String pString) {
		this.minAmount = pString;
	}

	/**
	 * @return the transferServices
	 */
	public TransferServicesInfoDTO[] getTransferServices() {
		return transferServices;
	}

	/**
	 * @param pTransferServices the transferServices to set
	 */
	public void setTransferServices(TransferServicesInfoDTO[] pTransferServices) {
		this.transferServices = pTransferServices;
	}

	public int getNumberOfServices() {
		return numberOfServices;
	}

	public void setNumberOfServices(int pNumberOfServices) {
		this.numberOfServices = pNumberOfServices;
	}

	public String getTransferAirtimeConfirmationMessage() {
		return transferAirtimeConfirmationMessage;
	}

	public void setTransferAirtimeConfirmationMessage(String pTransferAirtimeConfirmationMessage) {
		this.transferAirtimeConfirmationMessage = pTransferAirtimeConfirmationMessage;
	}
}
