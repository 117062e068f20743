/*
 * A mutable result that the widget code fills through setters and reads through getters; several
 * pairs use different names for the same field. Balances and account info are null until set,
 * balanceCount starts at 0, and every boolean flag starts false.
 */
package host.exp.exponent.widget.model;

/**
 * What the widget shows: the balances and account info, or why they are missing. A summary built
 * with the error flag shows cached balances that could not be refreshed.
 */
public class ServiceStatus {
    private AccountInfo accountInfo;
    private AirtimeBalance airtime;
    private CallUsage callUsage;
    private MinutesUsage minutes;
    private SmsBalance sms;
    /**
     * Boxed, so setComponentCount(null) leaves it null, and unboxing the getter's result would
     * then throw.
     */
    private Integer balanceCount = 0;
    private boolean error;
    private boolean hasBillSoFar;
    private boolean serviceFailed;
    private boolean unauthorised;
    private boolean tokenRefreshFailed;

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public AirtimeBalance getAirtime() {
        return airtime;
    }

    public void setAirtimeBalance(AirtimeBalance airtime) {
        this.airtime = airtime;
    }

    public CallUsage getCallUsage() {
        return callUsage;
    }

    /**
     * Stores into callUsage, read back by getCallUsage.
     */
    public void setDataUsage(CallUsage callUsage) {
        this.callUsage = callUsage;
    }

    public MinutesUsage getMinutes() {
        return minutes;
    }

    public void setMinutesUsage(MinutesUsage minutes) {
        this.minutes = minutes;
    }

    public SmsBalance getSms() {
        return sms;
    }

    public void setSmsBalance(SmsBalance sms) {
        this.sms = sms;
    }

    public Integer getBalanceCount() {
        return balanceCount;
    }

    /**
     * Fills balanceCount, read back by getBalanceCount.
     */
    public void setComponentCount(Integer balanceCount) {
        this.balanceCount = balanceCount;
    }

    /**
     * Takes a Boolean but stores it into a boolean, so passing null throws NullPointerException.
     */
    public void setError(Boolean error) {
        this.error = error;
    }

    /**
     * isRefreshFailed and isCached both read the error flag, so they always agree.
     */
    public boolean isRefreshFailed() {
        return error;
    }

    public boolean isCached() {
        return error;
    }

    public void setHasBillSoFar(boolean hasBillSoFar) {
        this.hasBillSoFar = hasBillSoFar;
    }

    public boolean isBillSoFarVisible() {
        return hasBillSoFar;
    }

    public boolean isServiceFailed() {
        return serviceFailed;
    }

    public void setServiceFailed(boolean serviceFailed) {
        this.serviceFailed = serviceFailed;
    }

    public boolean isUnauthorised() {
        return unauthorised;
    }

    /**
     * Same flag as isUnauthorised, boxed, so it is never null.
     */
    public Boolean getAuthFailed() {
        return unauthorised;
    }

    public void setUnauthorised(boolean unauthorised) {
        this.unauthorised = unauthorised;
    }

    /**
     * Reads the flag that setTokenRefreshFailed sets.
     */
    public Boolean getRenegotiationFailed() {
        return tokenRefreshFailed;
    }

    public void setTokenRefreshFailed(boolean tokenRefreshFailed) {
        this.tokenRefreshFailed = tokenRefreshFailed;
    }
}
