/*
 * Describes one thread of a crash report, mapped to JSON by Gson.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Two keys differ from property names: triggered is written as "main" and backtrace as "stack"; no
 * defaults, so the constructor needs every argument.
 */
data class CrashThread(
        @Expose @SerializedName("id") var id: String?,
        @Expose @SerializedName("main") var triggered: Boolean?,
        @Expose @SerializedName("crashed") val crashed: Boolean?,
        @Expose @SerializedName("name") val name: String?,
        @Expose @SerializedName("stack") val backtrace: List<ThreadStackTrace>?
)
