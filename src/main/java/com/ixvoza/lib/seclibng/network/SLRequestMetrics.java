/*
 * Mutable record of one HTTP request's metrics, filled through setters by the interceptor or
 * through logResponse, then passed to NetworkUtils.createNetworkEvent. All fields are object
 * types, so anything never set stays null.
 */
package com.ixvoza.lib.seclibng.network;

import java.util.Date;
import java.util.Map;

public class SLRequestMetrics extends NetworkTransactionBean {
    private String error;
    private String method;
    private String protocol;
    private Integer responseCode;
    private String responseContentType;
    private String responseMessage;
    private Long tookMs;
    private String traceId;
    private String url;
    private Date requestDate;

    public SLRequestMetrics() {
    }

    public String getError() {
        return this.error;
    }

    /**
     * Unlike the other getters this one is package-private, readable only within the network
     * package.
     */
    String getMethod() {
        return this.method;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public Date getRequestDate() {
        return this.requestDate;
    }

    public Integer getResponseCode() {
        return this.responseCode;
    }

    public String getResponseContentType() {
        // Null becomes "NA", so a response without a content type still reports a value.
        return this.responseContentType != null ? this.responseContentType : "NA";
    }

    public String getResponseMessage() {
        return this.responseMessage;
    }

    public Long getTookMs() {
        return this.tookMs;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Records a finished response from a status code and a header map, then emits the event at
     * once. The content type is looked up under the key "Content-Type"; the message argument is
     * stored as the error, and responseMessage keeps whatever it held before.
     */
    public void logResponse(int responseCode, Map<String, String> responseHeaders, String responseMessage) {
        this.setResponseCode(Integer.valueOf(responseCode));
        this.setResponseContentType(responseHeaders.get("Content-Type"));
        this.setError(responseMessage);
        NetworkUtils.createNetworkEvent(this);
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setTookMs(Long tookMs) {
        this.tookMs = tookMs;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
