/*
 * Holds an exception's name and code name, serialized by Gson as name and code_name, both
 * defaulting to null.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ExceptionDetails(
    @Expose
    @SerializedName("name")
    var name: String? = null,

    @Expose
    @SerializedName("code_name")
    var codeName: String? = null
)
