/*
 * Uploads the crash reports stored in SqliteDb and clears them after a successful upload. invoke
 * reads the stored crashes on the caller's thread. It then launches the submit on Dispatchers.IO,
 * in a new scope tied to no lifecycle, and returns before the upload finishes.
 */
package com.ixvoza.lib.seclibng.crashreport

import android.content.Context
import com.ixvoza.lib.seclibng.storage.SqliteDb
import com.ixvoza.lib.seclibng.comms.SharedPref
import com.ixvoza.lib.seclibng.datalayer.network.ApiRequestLoaderImpl
import com.ixvoza.lib.seclibng.datalayer.network.RetrofitBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubmitCrashes(context: Context):((String)->Unit) {
    val url = SharedPref.getConfigKeys(
        context,
        "http://a42.ixvoza.com/rels/sec/submit-crash",
        null
    )
    private val sqliteDb: SqliteDb = SqliteDb.getInstance(context)
    private val apiRequestLoader = ApiRequestLoaderImpl(
        RetrofitBuilder.getApiService()
    )

    override fun invoke(packageName: String) {
        val crashes = sqliteDb.crashes
            CoroutineScope(Dispatchers.IO).launch {
            if (crashes!=null) {
                val isSuccess = apiRequestLoader.submitCrash(url, packageName ,crashes)
                // The table is cleared only after a successful submit, on the main dispatcher, so
                // a failed upload keeps the crashes for the next call.
                if (isSuccess) {
                    withContext(Dispatchers.Main){
                        sqliteDb.deleteCrashes()
                    }
                }
            }

        }

    }

}
