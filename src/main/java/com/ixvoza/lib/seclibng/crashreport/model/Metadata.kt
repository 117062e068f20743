/*
 * Groups the crash event, device and application details into one Gson object; each part may be
 * null and defaults to null.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Metadata(

    @Expose
    @SerializedName("event")
    var event: CrashEvent? = null,

    @Expose
    @SerializedName("device")
    var device: Device? = null,

    @Expose
    @SerializedName("application")
    var application: ApplicationDetails? = null

)
