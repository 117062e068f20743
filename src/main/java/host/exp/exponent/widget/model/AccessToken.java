/*
 * Holds two token strings and two Boolean flags, each of which may be null, meaning not set. The
 * copy constructor copies field by field; since String and Boolean are immutable, the copy shares
 * nothing that can change.
 */
package host.exp.exponent.widget.model;

/**
 * The widget's tokens, with the outcome of the last check or refresh of them.
 */
public class AccessToken {
    private String accessToken;
    /**
     * Written by setRefreshToken and read only by the copy constructor.
     */
    private String refreshToken;
    private Boolean unauthorised;
    private Boolean refreshFailed;

    public AccessToken() {
    }

    /**
     * other must not be null.
     */
    public AccessToken(AccessToken other) {
        this.accessToken = other.accessToken;
        this.refreshToken = other.refreshToken;
        this.unauthorised = other.unauthorised;
        this.refreshFailed = other.refreshFailed;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Boolean getUnauthorised() {
        return unauthorised;
    }

    public void setUnauthorised(Boolean unauthorised) {
        this.unauthorised = unauthorised;
    }

    public Boolean getRefreshFailed() {
        return refreshFailed;
    }

    public void setRefreshFailed(Boolean refreshFailed) {
        this.refreshFailed = refreshFailed;
    }
}
