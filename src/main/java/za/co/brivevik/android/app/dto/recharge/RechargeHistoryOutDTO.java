/*
 * Wraps one recharge entry, which Jackson reads into a typed RechargeBean while ignoring unknown
 * JSON properties; rechargeBean is null when the JSON omits it.
 */
package za.co.brivevik.android.app.dto.recharge;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.brivevik.android.app.dto.VSPOutDTO;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown=true)
public class RechargeHistoryOutDTO extends VSPOutDTO {

	private static final long serialVersionUID = 1L;

	private RechargeBean rechargeBean;

	public RechargeBean getRechargeBean() {
		return rechargeBean;
	}

	public void setRechargeBean(RechargeBean pRechargeBean) {
		rechargeBean = pRechargeBean;
	}
}
