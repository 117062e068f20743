/*
 * Sends a single crash model straight to the crash endpoint without storing it. invoke launches
 * the upload on Dispatchers.IO in a new scope tied to no lifecycle and returns at once. The submit
 * result is discarded, so a failed upload loses that report, and a null model sends nothing.
 */
package com.ixvoza.lib.seclibng.crashreport

import android.content.Context
import com.ixvoza.lib.seclibng.comms.SharedPref
import com.ixvoza.lib.seclibng.crashreport.model.CrashModel
import com.ixvoza.lib.seclibng.datalayer.network.ApiRequestLoaderImpl
import com.ixvoza.lib.seclibng.datalayer.network.RetrofitBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubmitExceptions(context: Context):((String,CrashModel?)->Unit) {
    val url = SharedPref.getConfigKeys(
        context,
        "http://a42.ixvoza.com/rels/sec/submit-crash",
        null
    )
    private val apiRequestLoader = ApiRequestLoaderImpl(
        RetrofitBuilder.getApiService()
    )

    override fun invoke(packageName: String, crashModel: CrashModel?) {
        CoroutineScope(Dispatchers.IO).launch {
            if (crashModel!=null) {
                apiRequestLoader.submitCrash(url, packageName ,crashModel)
            }

        }

    }

}
