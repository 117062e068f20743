/*
 * Holds two strings, both null until set; only openAppMessage can be read back through a getter.
 */
package host.exp.exponent.widget.model;

/**
 * Texts the widget shows when it cannot show balances.
 */
public class AuthMessages {
    private String openAppMessage;
    private String refreshFailedMessage;

    public String getOpenAppMessage() {
        return openAppMessage;
    }

    public void setOpenAppMessage(String openAppMessage) {
        this.openAppMessage = openAppMessage;
    }

    public void setRefreshFailedMessage(String refreshFailedMessage) {
        this.refreshFailedMessage = refreshFailedMessage;
    }
}
