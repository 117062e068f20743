/*
 * Wraps a single AirtimeBalancesBean with a service type and a second service-type string. The
 * SMS, MMS, data and free-minute results hold arrays of beans, but this one holds one bean. The
 * fields are independent, and no call order applies.
 */
package za.co.brivevik.android.app.dto.accountbalances;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class AirtimeBalancesOutDTO extends VSPOutDTO {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;
	private AirtimeBalancesBean airtimeBalancesBean;
	private String serviceType;
	private String serviceTypeString;
	
	public AirtimeBalancesBean getAirtimeBalancesBean() {
		return airtimeBalancesBean;
	}
	public void setAirtimeBalancesBean(AirtimeBalancesBean pAirtimeBalancesBean) {
		this.airtimeBalancesBean = pAirtimeBalancesBean;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String pServiceType) {
		this.serviceType = pServiceType;
	}
	public String getServiceTypeString() {
		return serviceTypeString;
	}
	public void setServiceTypeString(String pServiceTypeString) {
		this.serviceTypeString = pServiceTypeString;
	}

}
