/*
 * Builds a crash report from a thread and a throwable, then either stores it or sends it.
 * CrashReport is itself a function of (Thread, Throwable, Boolean), so calling it runs
 * saveException. That method assembles a CrashModel from device, event, application, exception and
 * thread snapshots read at the moment of the call. The Boolean marks a fatal crash: fatal reports
 * are written to SqliteDb for a later upload by SubmitCrashes, while non-fatal ones go straight to
 * SubmitExceptions for immediate upload. Every collector reads live system state, so a report
 * shows the moment of the call, not the moment the throwable was created.
 */
package com.ixvoza.lib.seclibng.crashreport

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import android.support.v4.content.pm.PackageInfoCompat
import com.ixvoza.lib.seclibng.SecLibInternal
import com.ixvoza.lib.seclibng.storage.SqliteDb
import com.ixvoza.lib.seclibng.auto.AutoLifecycleLogger
import com.ixvoza.lib.seclibng.comms.CrashUtils
import com.ixvoza.lib.seclibng.comms.EventFlushHelper
import com.ixvoza.lib.seclibng.comms.EventHeaders
import com.ixvoza.lib.seclibng.comms.EventHeadersBase
import com.ixvoza.lib.seclibng.crashreport.model.ApplicationDetails
import com.ixvoza.lib.seclibng.crashreport.model.CrashEvent
import com.ixvoza.lib.seclibng.crashreport.model.CrashModel
import com.ixvoza.lib.seclibng.crashreport.model.CrashThread
import com.ixvoza.lib.seclibng.crashreport.model.Device
import com.ixvoza.lib.seclibng.crashreport.model.ExceptionDetails
import com.ixvoza.lib.seclibng.crashreport.model.Metadata
import com.ixvoza.lib.seclibng.crashreport.model.ThreadStackTrace
import java.io.IOException
import java.util.Date
import java.util.UUID

class CrashReport(private val context: Context): ((Thread,Throwable,Boolean) -> Unit) {
    /**
     * Fatal reports are written here, and SubmitCrashes reads them back through
     * SqliteDb.getInstance.
     */
    private val localDataSource: SqliteDb = SqliteDb.getInstance(context)

    private fun createDevice(): Device {
        val device = Device()
        device.model = Build.MODEL
        device.machine = Build.DEVICE
        device.memoryTotal = CrashUtils.getTotalRAM(context)
        device.memoryUsed = CrashUtils.getUsedRAM(context)
        // If reading the CPU info throws IOException, the error is only logged and cPU keeps its
        // default value, so the report is still built.
        try {
            device.cPU = EventHeadersBase.getCPUInfo()["cpu_model"] as String?
        } catch (e: IOException) {
            Log.e("CrashReport", "createDevice: ${e.message}")
        }
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val isMultiWindow = if (AutoLifecycleLogger.isInMultiWindowMode()) ":Multi-Window" else ""
        // Rotation 0 or 180 counts as Portrait and any other rotation as Landscape, with
        // ':Multi-Window' appended in multi-window mode; for example, ROTATION_90 in split screen
        // gives 'Landscape:Multi-Window'.
        device.orientation =  (if (display.rotation == Surface.ROTATION_0 || display.rotation == Surface.ROTATION_180) "Portrait" else "Landscape")+isMultiWindow
        device.locale = EventHeaders.getLocale()
        device.platform = EventHeadersBase.getPlatform()
        device.screenSize = "${EventHeadersBase.getWidth(context)} x ${EventHeadersBase.getHeight(context)}"
        device.oSBuildVersion = EventHeadersBase.getOsVersion()
        device.oSDisplayVersion = EventHeadersBase.getOsName()
        // wifiState is true whenever EventFlushHelper does not flag missing internet, and wifiSSID
        // is filled from getNetworkTypeName.
        device.wifiState = !EventFlushHelper.isIsNoInternet()
        device.wifiSSID = EventHeadersBase.getNetworkTypeName(context)
        device.storageUsed = CrashUtils.getUSEDDiskSpace()
        device.storageTotal = CrashUtils.getTotalDiskSpace()

        return device
    }


    private fun createEvent(isCrash: Boolean): CrashEvent{
        val event = CrashEvent()
        // Each event gets a fresh random UUID and the current time in epoch milliseconds, so two
        // reports of the same throwable never share an id.
        event.id = UUID.randomUUID().toString()
        event.isFatal = isCrash
        event.timestamp = Date().time
        return event
    }

    private fun createException(throwable: Throwable): ExceptionDetails{
        val exceptionDetails = ExceptionDetails()
        // canonicalName is null for anonymous and local classes, and those get 'NA'.
        exceptionDetails.name = throwable.javaClass.canonicalName ?: "NA"
        return exceptionDetails
    }

    /**
     * The thread that raised the throwable comes first, with frames taken from the throwable's own
     * stack and crashed set to isCrash. Every live thread from Thread.getAllStackTraces follows,
     * using its current stack with crashed set to false. triggered only records whether a thread
     * is named 'main'.
     */
    private fun createThreads(exceptionThread: Thread, throwable: Throwable, isCrash: Boolean): MutableList<CrashThread> {
        val threads = mutableListOf<CrashThread>()
        threads.add(
            CrashThread(
                id = exceptionThread.id.toString(),
                triggered = exceptionThread.name == "main",
                crashed = isCrash,
                name = exceptionThread.name,
                backtrace = getStackTrace(exceptionThread, throwable, isCrash)
            )
        )
        for (thread in Thread.getAllStackTraces().keys) {
            threads.add(
                CrashThread(
                    id = thread.id.toString(),
                    triggered = thread.name == "main",
                    crashed = false,
                    name = thread.name,
                    backtrace = getStackTrace(thread, null, isCrash)
                )
            )
        }
        return threads
    }


    /**
     * Collects app state at report time: foreground or background status, the
     * CrashUtils.isConnected result as the string 'true' or 'false' in batteryState, the carrier,
     * version data, the current activity, orientation, SDK version, and the user and session ids.
     */
    private fun creteApplication(): ApplicationDetails{
        val additionVersionName = if (EventFlushHelper.isAppInBackground()) "Background" else "Foreground"
        val batteryState: String = "" + CrashUtils.isConnected(context).toString()
        val carrier: String = EventHeadersBase.getCarrierName(context)
        // If the package lookup fails, the error is printed and pInfo is null, which leaves
        // buildVersion and displayVersion null while the other fields are still filled.
        val pInfo: PackageInfo? = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        val build = pInfo?.let { PackageInfoCompat.getLongVersionCode(it) }
        val appInfo = ApplicationDetails()
        appInfo.appStatus = additionVersionName
        appInfo.batteryState = batteryState
        appInfo.carrier = carrier
        appInfo.buildVersion = build?.toString()
        appInfo.bundleID = context.packageName
        appInfo.currentView = AutoLifecycleLogger.getOptionalActivityName()
        appInfo.displayVersion = pInfo?.versionName
        appInfo.name = EventHeadersBase.getApplicationName(context)
        appInfo.installID = EventHeadersBase.getInstallId(context)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val isMultiWindow = if (AutoLifecycleLogger.isInMultiWindowMode()) ":Multi-Window" else ""
        appInfo.orientation =  (if (display.rotation == Surface.ROTATION_0 || display.rotation == Surface.ROTATION_180) "Portrait" else "Landscape")+isMultiWindow
        appInfo.sDKVersion = EventHeadersBase.getClientVersion()
        appInfo.userID = SecLibInternal.getInstance().userId
        appInfo.sessionID = EventFlushHelper.getAppSessionId()

        return appInfo
    }


    /**
     * The throwable's frames take priority over the thread's; with only a thread, its current
     * stack is used, and with neither the result is null. symbolAddress is the frame index, and
     * only frame 0 of a fatal throwable is marked crashed; for example, three frames with fatal
     * true give crashed true, false, false.
     */
    private fun getStackTrace(thread1: Thread?, throwable: Throwable?, fatal: Boolean): MutableList<ThreadStackTrace>? {
        var stackTraces: Array<StackTraceElement?>? = null
        var stackTracesVariables: MutableList<ThreadStackTrace>? = null
        var threadStackTrace: ThreadStackTrace
        var i = 0
        when {
            throwable != null -> {
                stackTraces = throwable.stackTrace
                stackTracesVariables = ArrayList(stackTraces.size)
                i = 0
                for (el in stackTraces) {
                    // functionName holds the frame's hashCode as a string, while code holds the
                    // frame's full toString form.
                    threadStackTrace = ThreadStackTrace(
                        symbolAddress = i,
                        crashed = i == 0 && fatal,
                        code = el.toString(),
                        functionName = el?.hashCode().toString(),
                        lineNumber = el?.lineNumber,
                        className = el?.className)
                    stackTracesVariables.add(threadStackTrace)
                    i++
                }
            }
            thread1 != null -> {
                stackTraces = thread1.stackTrace
                if (stackTraces != null) {
                    stackTracesVariables = ArrayList(stackTraces.size)
                    i = 0
                    for (el in stackTraces) {
                        threadStackTrace = ThreadStackTrace(
                            symbolAddress = i,
                            crashed = false,
                            code = el.toString(),
                            functionName = el?.hashCode().toString(),
                            lineNumber = el?.lineNumber,
                            className = el?.className)
                        stackTracesVariables.add(threadStackTrace)
                        i++
                    }
                }
            }
            else -> {
            }
        }
        return stackTracesVariables
    }



    private fun saveException(exceptionThread: Thread, throwable: Throwable, isCrash: Boolean) {
        val crashModel = CrashModel()
        // Metadata
        val metadata = Metadata()
        // Device
        val device = createDevice()
        // Event
        val event = createEvent(isCrash)
        // Application
        val application = creteApplication()
        // Exception
        val exception = createException(throwable)

        metadata.event = event
        metadata.device = device
        metadata.application = application
        crashModel.metadata = metadata

        crashModel.exception = exception

        // Thread
        crashModel.threads = createThreads(exceptionThread, throwable, isCrash)


        // Fatal reports are stored for a later SubmitCrashes upload, and non-fatal ones are sent
        // at once with traceSource as the package name argument. traceSource must be set here, or
        // the !! throws NullPointerException.
        if (isCrash) {
            localDataSource.insertCrash(crashModel)
        }else{
            SubmitExceptions(context).invoke(SecLibInternal.getInstance().traceSource!!, crashModel)
        }
    }

    /**
     * Callers holding this object as a function call it directly, for example crashReport(thread,
     * throwable, true) for an uncaught crash.
     */
    override fun invoke(exceptionThread: Thread, throwable: Throwable, isCrash: Boolean) {
        saveException(exceptionThread, throwable, isCrash)
    }

}
