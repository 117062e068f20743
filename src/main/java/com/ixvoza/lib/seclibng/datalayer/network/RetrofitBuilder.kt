/*
 * Builds Retrofit clients for ApiServices, using Gson for request bodies and a base URL picked
 * from the endpoint key that EventFlushHelper reports. Nothing is cached: each getApiService call
 * builds a new Retrofit instance and reads the default base URL at that moment, so a changed key
 * takes effect on the next call.
 */
package com.ixvoza.lib.seclibng.datalayer.network

import com.ixvoza.lib.seclibng.comms.EventFlushHelper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object RetrofitBuilder {
    // Base URL chosen from the configured environment key; production is the fallback
    private val environmentUrl: String

        get() {
            // The key is compared without regard to case, so "Environment_GCP_Test" selects the
            // test gateway; a null or unknown key matches no branch.
            return if (EventFlushHelper.getEndPointUrl().equals("environment_pre", ignoreCase = true)) {
                "https://collector-pre.example/"
            } else if (EventFlushHelper.getEndPointUrl().equals("environment_gcp_test", ignoreCase = true)) {
                "https://gateway-test.example/"
            } else if (EventFlushHelper.getEndPointUrl().equals("environment_gcp_pre", ignoreCase = true)) {
                "https://gateway-pre.example/"
            } else if (EventFlushHelper.getEndPointUrl().equals("environment_gcp_prod", ignoreCase = true)) {
                "https://gateway.example/"
            }else{
                "https://collector.example/"
            }
        }

    private fun getRetrofit(baseUrl: String = environmentUrl): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun getApiService(baseURL: String = environmentUrl): ApiServices =
        getRetrofit(baseURL).create(ApiServices::class.java)



}
