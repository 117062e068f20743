/*
 * Describes one stack frame for Gson; the six nullable fields have no defaults, so every
 * constructor call must pass all six.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from SerializedName, not property names: symbolAddress is written as index,
 * functionName as address, lineNumber as offset.
 */
data class ThreadStackTrace (

    @Expose
    @SerializedName("index")
    val symbolAddress: Int?,

    @Expose
    @SerializedName("crashed")
   val crashed: Boolean?,


    @Expose
    @SerializedName("symbol")
    val code: String?,


    @Expose
    @SerializedName("address")
    val functionName: String?,


    @Expose
    @SerializedName("offset")
    val lineNumber: Int?,


    @Expose
    @SerializedName("library")
    val className: String?

)
