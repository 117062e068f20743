/*
 * Fills a NetworkTransactionBean in two stages around chain.proceed: request facts before the call
 * and response facts after it, then hands the bean to NetworkUtils.createNetworkEvent. When SecLib
 * or monitoring is off, the interceptor only forwards the request. A call that throws is recorded
 * as well, with its exception text, before the exception is rethrown to the caller.
 */
package com.ixvoza.lib.seclibng.network;

import android.content.Context;
import android.os.SystemClock;

import com.ixvoza.lib.seclibng.SecLibInternal;
import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.SharedPref;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 3 interceptor: records each request (URL, method, status, timing, content types, trace id)
 * as a network event while SecLib and network monitoring are on. Requests and responses pass unchanged.
 */
public class NetworkInterceptor extends BaseNetworkInterceptor implements Interceptor {

    private final Context context;

    public NetworkInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!SecLibInternal.getInstance().getSMAPIStatus() || SharedPref.isNetworkMonitoringDisable()) {
            return chain.proceed(request);
        }
        // The interceptor can run before SecLib has a context, so the one given to the constructor
        // is supplied.
        if (SecLibInternal.getInstance().getAppContext() == null) {
            SecLibInternal.getInstance().setContext(context);
        }
        NetworkTransactionBean transaction = new NetworkTransactionBean();
        transaction.setRequestDate(new Date());
        transaction.setMethod(request.method());
        transaction.setUrl(request.url().toString());
        // The trace id is read from the header named by EventFlushHelper. A request without that
        // header is recorded with "NA".
        String traceId = request.header(EventFlushHelper.getTraceIdKey());
        transaction.setTraceId(traceId != null ? traceId : "NA");
        // The content type comes from the body, so a request without a body, such as a plain GET,
        // leaves it unset.
        if (request.body() != null && request.body().contentType() != null) {
            transaction.setRequestContentType(request.body().contentType().toString());
        }
        long start = SystemClock.elapsedRealtime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            transaction.setError(e.toString());
            NetworkUtils.createNetworkEvent(transaction);
            throw e;
        }
        long received = response.receivedResponseAtMillis();
        long sent = response.sentRequestAtMillis();
        // OkHttp's own send and receive stamps are preferred: sent 1000 and received 1250 give 250
        // ms. If either stamp is 0, the elapsed real time measured here is used instead.
        transaction.setTookMs(received > 0 && sent > 0 ? received - sent : SystemClock.elapsedRealtime() - start);
        transaction.setProtocol(response.protocol().toString());
        transaction.setResponseCode(response.code());
        transaction.setResponseMessage(response.message());
        if (response.body() != null && response.body().contentType() != null) {
            transaction.setResponseContentType(response.body().contentType().toString());
        }
        NetworkUtils.createNetworkEvent(transaction);
        // The response is returned with its body unread, so the caller still gets the whole
        // stream.
        return response;
    }
}
