package com.ixvoza.lib.seclibng.crashreport.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Device (

    @Expose
    @SerializedName("model")
    var model: String? = null,

    // Machine is the CPU type
    // example: arm64
    @Expose
    @SerializedName("machine")
    var machine:String? = null ,

    // CPU Processor name
    // example: Dual Core ARM Cortex-A9 1.2Ghz
    @Expose
    @SerializedName("cpu")
    var cPU: String? = null ,

    //OSBuildVersion is the OS version which includes the build ID
    // example: 8.3 (12F70)
    @Expose
    @SerializedName("os_build_version")
    var oSBuildVersion: String? = null ,


     //os display version
     //example: 7.1.2
    @Expose
    @SerializedName("os_display_version")
    var oSDisplayVersion: String? = null ,


    //Platform is the OS platform
    //example: ios, android
    @Expose
    @SerializedName("platform")
    var platform: String? = null ,

    //Locale is the ISO locale of the device
    // example: es_MX
    @Expose
    @SerializedName("locale")
    var locale: String? = null,


    //Memory is the total memory of the device
    @Expose
    @SerializedName("memory_total")
    var memoryTotal: Long ?=  null   ,

    //Memory is the memory usage of the device
    @Expose
    @SerializedName("memory_used")
    var memoryUsed: Long ? = null   ,


    //Orientation is portrait or landscape
    //example: portrait
    @Expose
    @SerializedName("orientation")
    var orientation: String? = null,


    //Screensize is the screen size of the device
    //example: 2048x1536
    @Expose
    @SerializedName("screen_size")
    var screenSize: String? = null,

    //Storage is the total storage of the device
    @Expose
    @SerializedName("storage_total")
    var storageTotal: Long  = 0   ,


    //Storage is the used storage of the device
     @Expose
     @SerializedName("storage_used")
    var storageUsed: Long ? = null ,


    //WifiState is true is wifi is enabled, false is disabled
    //example: false
     @Expose
     @SerializedName("wifi_state")
    var wifiState: Boolean  = false ,

    //WifiSsid is the current ssid
    //example: Example-SSID
    @Expose
    @SerializedName("wifi_ssid")
    var wifiSSID: String? = null ,
)
