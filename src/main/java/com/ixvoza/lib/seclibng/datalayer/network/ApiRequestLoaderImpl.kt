/*
 * Sends crash reports through the Retrofit service by passing the model, the trace source and an
 * "android:"-prefixed path, then turns the outcome into a Boolean.
 */
package com.ixvoza.lib.seclibng.datalayer.network

import android.util.Log
import com.ixvoza.lib.seclibng.crashreport.model.CrashModel

internal class ApiRequestLoaderImpl(private val apiServices: ApiServices) : ApiRequestLoader {

    override suspend fun submitCrash(
        traceSource: String?,
        path: String?,
        crashModel: CrashModel
    ): Boolean {
        // Nothing to send without a target; treated as success
        if (traceSource == null) return true
        // Any HTTP status, including error codes, yields true; only a thrown exception, such as a
        // network failure, yields false.
        return try {
            // A null path becomes "android:null".
            val end = "android:$path"
            val response = apiServices.submitCrash(crashModel, end, traceSource)
            Log.i("response", "submitCrash: ${response.code()}")
             true
        } catch (ex: Exception) {
            Log.i("response", "submitCrash: ${ex.message}")
            false
        }
    }
}
