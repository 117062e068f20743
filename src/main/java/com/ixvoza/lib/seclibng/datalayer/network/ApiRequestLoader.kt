/*
 * Defines the contract for sending a crash report and reporting whether the send succeeded.
 */
package com.ixvoza.lib.seclibng.datalayer.network

import com.ixvoza.lib.seclibng.crashreport.model.CrashModel

interface ApiRequestLoader {

    suspend fun submitCrash(traceSource: String?, path: String?, crashModel: CrashModel): Boolean
}
