/*
 * Adds one provisioned value, held as a String rather than a boolean, to the inherited VSPOutDTO
 * fields.
 */
package za.co.brivevik.android.app.dto.auth;

import za.co.brivevik.android.app.dto.VSPOutDTO;

public class ProvisioningOutDTO extends VSPOutDTO {
	private static final long serialVersionUID = 1L;
	
	private String provisioned; 

	public String getProvisioned() {
		return provisioned;
	}

	public void setProvisioned(String pProvisioned) {
		provisioned = pProvisioned;
	}	
}
