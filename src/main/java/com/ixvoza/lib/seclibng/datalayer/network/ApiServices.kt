/*
 * Declares the Retrofit endpoint that POSTs a Gson-serialized CrashModel as JSON; @POST has no
 * path, so the @Url argument, resolved against the base URL, picks the target.
 */
package com.ixvoza.lib.seclibng.datalayer.network

import com.ixvoza.lib.seclibng.crashreport.model.CrashModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiServices {

    @POST
    suspend fun submitCrash(
        @Body body: CrashModel,
        @Header("x-vf-trace-source") traceSource: String,
        @Url path: String,
        @Header("Content-Type") contentType: String = "application/json"
    ): Response<Void>

}
