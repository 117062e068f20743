/*
 * Top-level crash report, serialized by Gson as metadata, exception and threads keys.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All three parts default to null, allowing a partial report.
 */
data class CrashModel (
        @Expose @SerializedName("metadata") var metadata: Metadata? = null,
        @Expose @SerializedName("exception") var exception: ExceptionDetails? = null,
        @Expose @SerializedName("threads") var threads: List<CrashThread>? = null
)
