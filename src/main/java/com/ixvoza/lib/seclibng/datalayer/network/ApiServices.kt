package com.ixvoza.lib.seclibng.datalayer.network

import com.ixvoza.lib.seclibng.crashreport.model.CrashModel
import w.r_2
import w.y.a
import w.y.h
import w.y.l_2
import w.y.u_2

interface ApiServices {

    /**
     * Callers pass three values; Content-Type defaults to JSON.
     */
    @l_2
    suspend fun submitCrash(
        @a body: CrashModel,
        @h("x-vf-trace-source") traceSource: String,
        @u_2 path: String,
        @h("Content-Type") contentType: String = "application/json"
    ): r_2<Void>

}
