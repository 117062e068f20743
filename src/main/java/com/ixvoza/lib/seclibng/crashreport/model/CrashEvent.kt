/*
 * Records one crash occurrence as an id, fatal flag and timestamp for Gson.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Unset values default to null, false and 0.
 */
data class CrashEvent(
    @Expose @SerializedName("id") var id: String? = null,
    @Expose @SerializedName("is_fatal") var isFatal: Boolean = false,
    @Expose @SerializedName("timestamp") var timestamp: Long = 0
)
