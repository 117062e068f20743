/*
 * A plain mutable holder that NetworkInterceptor fills field by field and that is read back when
 * the event is built. Boxed types let a field stay null when its stage never ran, so a failed call
 * has no response code, protocol or duration. The two header fields are package-private and have
 * no setters, so only classes in this package can fill them.
 */
package com.ixvoza.lib.seclibng.network;

import java.util.Date;

/**
 * What is recorded of one HTTP exchange; NetworkUtils.createNetworkEvent turns it into a network event.
 * Headers are kept as the JSON of their HttpHeader list.
 */
public class NetworkTransactionBean {

    private Date requestDate;
    /**
     * Milliseconds, taken from OkHttp's send and receive stamps or, when those are missing, from
     * elapsed real time.
     */
    private Long tookMs;
    private String protocol;
    private String url;
    private String method;
    private String requestContentType;
    /**
     * Null when the call threw before any response arrived.
     */
    private Integer responseCode;
    private String responseMessage;
    private String responseContentType;
    /**
     * The exception's toString when the call failed, otherwise null.
     */
    private String error;
    /**
     * The value of the request's trace header, or "NA" when the header was absent.
     */
    private String traceId;
    /**
     * Read by FormatUtils.formatHeaders, where null turns into empty text.
     */
    String requestHeaders;
    String responseHeaders;

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public Long getTookMs() {
        return tookMs;
    }

    public void setTookMs(Long tookMs) {
        this.tookMs = tookMs;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestContentType() {
        return requestContentType;
    }

    public void setRequestContentType(String requestContentType) {
        this.requestContentType = requestContentType;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    String getRequestHeaders() {
        return requestHeaders;
    }

    String getResponseHeaders() {
        return responseHeaders;
    }
}
