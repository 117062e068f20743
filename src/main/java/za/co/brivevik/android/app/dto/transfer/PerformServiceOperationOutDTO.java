/*
 * Carries the reply to a service operation as Jackson reads it, on top of whatever VSPOutDTO
 * holds, with unknown JSON properties ignored. Two parts are typed: waspSubscriptionData as a
 * WaspSubscriptionDataDTO and service as an array of ServiceOutDTO. The Object fields take
 * Jackson's untyped form, such as a map for a JSON object. The remaining values are text, except
 * for three ints.
 */
package za.co.brivevik.android.app.dto.transfer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PerformServiceOperationOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	private WaspSubscriptionDataDTO waspSubscriptionData;
	private ServiceOutDTO[] service;
	private String username;
	private String key;
	/**
	 * A primitive int, so it reads 0 when the JSON leaves it out, and nothing ties it to the
	 * length of service.
	 */
	private int numberOfServices;
	/**
	 * Untyped here, unlike TransferServicesOutDTO, which reads the same property name into an
	 * array of TransferServicesInfoDTO; callers must convert it themselves.
	 */
	private Object transferServices;
	/**
	 * Unlike the String minAmount and maxAmount of TransferServicesOutDTO, these are ints, so a
	 * missing value becomes 0 rather than null and cannot be told apart from a real 0.
	 */
	private int minAmount;
	private int maxAmount;
	private String transferAirtimeConfirmationMessage;
	private String provisioned;
	private Object srsForSubscriberOutDTO;
	private Object activityDTO;
	private String serviceRequestNumber;
	private String originId;
	
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param pUsername the username to set
	 */
	public void setUsername(String pUsername) {
		this.username = pUsername;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param pKey the key to set
	 */
	public void setKey(String pKey) {
		this.key = pKey;
	}

	public ServiceOutDTO[] getService() {
		return service;
	}

	/**
	 * The parameter shadows the field, which is why the assignment needs this.
	 */
	public void setService(ServiceOutDTO[] service) {
		this.service = service;
	}

	public WaspSubscriptionDataDTO getWaspSubscriptionData() {
		return waspSubscriptionData;
	}

	public void setWaspSubscriptionData(WaspSubscriptionDataDTO waspSubscriptionData) {
		this.waspSubscriptionData = waspSubscriptionData;
	}

	public int getNumberOfServices() {
		return numberOfServices;
	}

	public void setNumberOfServices(int pNumberOfServices) {
		this.numberOfServices = pNumberOfServices;
	}

	public Object getTransferServices() {
		return transferServices;
	}

	public void setTransferServices(Object pTransferServices) {
		this.transferServices = pTransferServices;
	}

	public int getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(int pMinAmount) {
		this.minAmount = pMinAmount;
	}

	public int getMaxAmount() {
		return maxAmount;
	}

	public void setMaxAmount(int pMaxAmount) {
		this.maxAmount = pMaxAmount;
	}

	public String getTransferAirtimeConfirmationMessage() {
		return transferAirtimeConfirmationMessage;
	}

	public void setTransferAirtimeConfirmationMessage(String pTransferAirtimeConfirmationMessage) {
		this.transferAirtimeConfirmationMessage = pTransferAirtimeConfirmationMessage;
	}

	public String getProvisioned() {
		return provisioned;
	}

	public void setProvisioned(String pProvisioned) {
		this.provisioned = pProvisioned;
	}

	public Object getSrsForSubscriberOutDTO() {
		return srsForSubscriberOutDTO;
	}

	public void setSrsForSubscriberOutDTO(Object pSrsForSubscriberOutDTO) {
		this.srsForSubscriberOutDTO = pSrsForSubscriberOutDTO;
	}

	public Object getActivityDTO() {
		return activityDTO;
	}

	public void setActivityDTO(Object pActivityDTO) {
		this.activityDTO = pActivityDTO;
	}

	public String getServiceRequestNumber() {
		return serviceRequestNumber;
	}

	public void setServiceRequestNumber(String pServiceRequestNumber) {
		this.serviceRequestNumber = pServiceRequestNumber;
	}

	public String getOriginId() {
		return originId;
	}

	public void setOriginId(String pOriginId) {
		this.originId = pOriginId;
	}
}
