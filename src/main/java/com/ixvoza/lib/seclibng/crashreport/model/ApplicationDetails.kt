/*
 * Holds the app and device context attached to a crash report as strings, with each Kotlin
 * property bound to a snake_case JSON key through Gson's @SerializedName.
 */
package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ApplicationDetails(
    @Expose @SerializedName("name") var name: String? = null,
    @Expose @SerializedName("bundle_id") var bundleID: String? = null,
    @Expose @SerializedName("custom_bundle_id") var customBundleID: String? = null,
    @Expose @SerializedName("build_version") var buildVersion: String? = null,
    @Expose @SerializedName("display_version") var displayVersion: String? = null,
    @Expose @SerializedName("extension_id") var extensionID: String? = null,
    @Expose @SerializedName("app_status") var appStatus: String? = null,
    @Expose @SerializedName("battery_state") var batteryState: String? = null,
    @Expose @SerializedName("carrier") var carrier: String? = null,
    @Expose @SerializedName("orientation") var orientation: String? = null,
    @Expose @SerializedName("current_view") var currentView: String? = null,
    @Expose @SerializedName("sdk_version") var sDKVersion: String? = null,
    @Expose @SerializedName("install_id") var installID: String? = null,
    @Expose @SerializedName("user_id") var userID: String? = null,
    @Expose @SerializedName("session_id") var sessionID: String? = null
)
