/*
 * Bundles a user, a top-level menu tree, per-category usage totals, a subscriber number, a token,
 * a bill amount, an update time and an account-balances object on top of the fields inherited from
 * VSPOutDTO. Each field has a getter and setter that return or assign it directly, with no checks
 * or copies. As a result, null values and empty arrays pass through unchanged.
 */
package za.co.brivevik.android.app.dto.auth;

import java.util.Date;

import za.co.brivevik.android.app.dto.VSPOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.AccountBalancesOutDTO;
import za.co.brivevik.android.app.dto.accountbalances.TotalBean;
import za.co.brivevik.android.app.dto.menu.MenuOutDTO;
import za.co.brivevik.android.app.dto.vspuser.VSPUser;

public class PreLoginDetailsOutDTO extends VSPOutDTO {
	private VSPUser vspUser;

	/**
	 * Top-level menu entries, each of which holds its own array of second-level entries.
	 */
	private MenuOutDTO[] menu;
	
	/**
	 * Stored separately from the menu array's length, and setMenu does not update it. Callers must
	 * set both for them to agree; for example, a three-item array with a count of zero stays that
	 * way.
	 */
	private int numberOfMenuItems;
	
	
	private String subscriberProfile;
	
	private String message;
	
	/**
	 * Four TotalBean arrays, one per usage kind, each set on its own and null until assigned.
	 */
	private TotalBean[] smsTotalBean;

    private TotalBean[] mmsTotalBean;

    private TotalBean[] dataTotalBean;

    private TotalBean[] freeminutesTotalBean;

    private String msisdn;

    private String token;

    /**
     * Held as text, so no parsing, rounding or currency format is applied here.
     */
    private String billAmount;

    private Date lastUpdatedDate;

    /**
     * Because the field name starts with "get", its accessors become getGetBalancesOutDTO and
     * setGetBalancesOutDTO. Reflection-based mappers see it as a property named getBalancesOutDTO.
     */
    private AccountBalancesOutDTO getBalancesOutDTO;

    public VSPUser getVspUser() {
		return vspUser;
	}

    public void setVspUser(VSPUser pVspUser) {
        vspUser = pVspUser;
    }

    public MenuOutDTO[] getMenu() {
        return menu;
    }

    public void setMenu(MenuOutDTO[] pMenu) {
        menu = pMenu;
    }

    public int getNumberOfMenuItems() {
        return numberOfMenuItems;
    }

    public void setNumberOfMenuItems(int pNumberOfMenuItems) {
        numberOfMenuItems = pNumberOfMenuItems;
    }

    public String getSubscriberProfile() {
        return subscriberProfile;
    }

    public void setSubscriberProfile(String pSubscriberProfile) {
        subscriberProfile = pSubscriberProfile;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String pMessage) {
        message = pMessage;
    }

    public TotalBean[] getSmsTotalBean() {
        return smsTotalBean;
    }

    public void setSmsTotalBean(TotalBean[] pSmsTotalBean) {
        smsTotalBean = pSmsTotalBean;
    }

    public TotalBean[] getMmsTotalBean() {
        return mmsTotalBean;
    }

    public void setMmsTotalBean(TotalBean[] pMmsTotalBean) {
        mmsTotalBean = pMmsTotalBean;
    }

    public TotalBean[] getDataTotalBean() {
        return dataTotalBean;
    }

    public void setDataTotalBean(TotalBean[] pDataTotalBean) {
        dataTotalBean = pDataTotalBean;
    }

    public TotalBean[] getFreeminutesTotalBean() {
        return freeminutesTotalBean;
    }

    public void setFreeminutesTotalBean(TotalBean[] pFreeminutesTotalBean) {
        freeminutesTotalBean = pFreeminutesTotalBean;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String pMsisdn) {
        msisdn = pMsisdn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String pToken) {
        token = pToken;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String pBillAmount) {
        billAmount = pBillAmount;
    }

    public AccountBalancesOutDTO getGetBalancesOutDTO() {
        return getBalancesOutDTO;
    }

    public void setGetBalancesOutDTO(AccountBalancesOutDTO pGetBalancesOutDTO) {
        getBalancesOutDTO = pGetBalancesOutDTO;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that object show through
     * getLastUpdatedDate.
     */
    public void setLastUpdatedDate(Date pLastUpdatedDate) {
        lastUpdatedDate = pLastUpdatedDate;
    }
}
