/*
 * Holds four display strings, all null until set. The setters are named for what the caller
 * supplies rather than for the field they fill.
 */
package host.exp.exponent.widget.model;

/**
 * The number shown, when its balances were last updated, and the bill so far.
 */
public class AccountInfo {
    private String msisdn;
    private String lastUpdated;
    private String billSoFarLabel;
    private String billSoFarValue;

    public String getMsisdn() {
        return msisdn;
    }

    /**
     * Fills msisdn, the value getMsisdn returns.
     */
    public void setDisplayMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getBillSoFarLabel() {
        return billSoFarLabel;
    }

    /**
     * Fills billSoFarLabel; likewise setBillAmount fills billSoFarValue.
     */
    public void setBillLabel(String billSoFarLabel) {
        this.billSoFarLabel = billSoFarLabel;
    }

    public String getBillSoFarValue() {
        return billSoFarValue;
    }

    public void setBillAmount(String billSoFarValue) {
        this.billSoFarValue = billSoFarValue;
    }
}
