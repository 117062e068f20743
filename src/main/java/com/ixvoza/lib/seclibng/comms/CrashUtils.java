/*
 * Collects device facts for crash reports as strings or byte counts: battery level and charging
 * state, RAM from ActivityManager, and space on the filesystem that holds
 * Environment.getRootDirectory(). Every method is static and keeps no state. The RAM methods share
 * getMemoryInfo, and byte counts become labelled text through either the threshold chain in
 * getAvailableFreeRAM or convertFreeDisk with floatForm. Methods returning strings log failures
 * through Logger and answer "NA", while the long-returning methods let exceptions propagate.
 */
package com.ixvoza.lib.seclibng.comms;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

public class CrashUtils {

    private static final String TAG="CrashUtils";

    /**
     * Returns the charge level as text such as "45%", or "NA" if anything throws. From Lollipop
     * the BatteryManager capacity property gives the percent directly; older releases read level
     * and scale from the sticky ACTION_BATTERY_CHANGED broadcast.
     */
    public static String getBatteryPercentage(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                return (bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)) + "%";

            } else {

                IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // A null receiver registers nothing and only returns the last sticky battery
                // intent, which can be null, so both extras fall back to -1.
                Intent batteryStatus = context.registerReceiver(null, iFilter);

                int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
                int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

                // Level over scale gives a fraction: level 45 with scale 100 gives 0.45, which
                // becomes "45%" after multiplying by 100 and truncating to int.
                double batteryPct = level / (double) scale;

                return (int) (batteryPct * 100) + "%";
            }
        } catch (Exception e) {
            Logger.e(TAG,"Exception in getBatteryPercentage:"+e.toString());
            return "NA";
        }
    }

    /**
     * Reads EXTRA_PLUGGED from the sticky battery broadcast; only USB, AC and wireless count as
     * connected, and the -1 default yields false.
     */
    public static boolean isConnected(Context context) {
         Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
         int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
         boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
         boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
         boolean wirelessCharge= chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        boolean isCharging = (usbCharge || acCharge || wirelessCharge);

        return isCharging;
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    /**
     * availMem is in bytes, and the text uses the largest unit whose value is strictly above 1,
     * with up to two decimals. For example 3221225472 bytes is 3.0 GB, shown as "3 GB", while
     * exactly 1073741824 bytes fails the GB test and appears as "1024 MB".
     */
    public static String getAvailableFreeRAM(Context context) {

        try {
            long availableMegs = getMemoryInfo(context).availMem;

            DecimalFormat df = new DecimalFormat("#.##");

            double freeRAMInTB = availableMegs / (1024.0 * 1024 * 1024 * 1024);
            double freeRAMInGB = availableMegs / (1024.0 * 1024 * 1024);
            double freeRAMInMB = availableMegs / (1024.0 * 1024);
            double freeRAMInKB = availableMegs / 1024.0;

            if (freeRAMInTB > 1)
                return df.format(freeRAMInTB).concat(" TB");
            else if (freeRAMInGB > 1)
                return df.format(freeRAMInGB).concat(" GB");
            else if (freeRAMInMB > 1)
                return df.format(freeRAMInMB).concat(" MB");
            else if (freeRAMInKB > 1)
                return df.format(freeRAMInKB).concat(" KB");
            else
                return df.format(availableMegs).concat(" Bytes");
        }catch (Exception e)
        {
            Logger.e(TAG,"Exception in getAvailableFreeRAM:"+e.toString());
            return "NA";
        }
    }

    public static long getTotalRAM(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    /**
     * Total and available come from one snapshot, so used bytes are computed from figures taken at
     * the same moment.
     */
    public static long getUsedRAM(Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        return memoryInfo.totalMem-memoryInfo.availMem;
    }

    /**
     * Bytes in use equal block count times block size minus free blocks times block size; with
     * 4096-byte blocks, 1000 blocks and 250 free this returns 3072000.
     */
    public static long getUSEDDiskSpace() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long BLOCKSIZE = statFs.getBlockSizeLong();
        long TOTAL_SIZE = statFs.getBlockCountLong() * BLOCKSIZE;
        long AVAILABLE = statFs.getFreeBlocksLong() * BLOCKSIZE;
        return (TOTAL_SIZE)-AVAILABLE;
    }

    public static long getTotalDiskSpace() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long BLOCKSIZE = statFs.getBlockSizeLong();
        long TOTAL_SIZE = statFs.getBlockCountLong() * BLOCKSIZE;
        return TOTAL_SIZE;
    }

    /**
     * At most two fraction digits and no trailing zeros, so 1.5 gives "1.5" and 3.0 gives "3".
     */
    public static String floatForm(double d)
    {
        DecimalFormat decimalFormat=new DecimalFormat("#.##");
        return decimalFormat.format(d);
    }


    public static String getAvailableFreeDisk() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());

        long AVAILABLE = statFs.getFreeBlocksLong() * statFs.getBlockSizeLong();

        return convertFreeDisk(AVAILABLE);
    }

    /**
     * Picks a binary unit by range, each lower bound inclusive: 1536 becomes "1.5 KB" and exactly
     * 1024 becomes "1 KB". Values below 1024, negatives included, are reported as bytes.
     */
    public static String convertFreeDisk(long availableMegs)
    {
        try {

            if(availableMegs<1024){
                return floatForm(availableMegs)+" Bytes";
            }
            else if(availableMegs>=1024 && availableMegs<1048576){
                return floatForm((double) availableMegs / 1024) + " KB";
            }
            else if(availableMegs>=1048576 && availableMegs<1073741824){
                return floatForm((double) availableMegs / 1048576) + " MB";
            }
            else if(availableMegs>=1073741824 && availableMegs<1099511627776L){
                return floatForm((double) availableMegs / 1073741824) + " GB";
            }
            else if(availableMegs>=1099511627776L && availableMegs<1125899906842624L){
                return floatForm((double) availableMegs / 1099511627776L) + " TB";
            }
            else if(availableMegs>=1125899906842624L && availableMegs<1152921504606846976L){
                return floatForm((double) availableMegs / 1125899906842624L) + " PB";
            }
            else if(availableMegs>=1152921504606846976L){
                return floatForm((double) availableMegs / 1152921504606846976L) + " EB";
            }
        }catch (Exception e)
        {
            Logger.e(TAG,"Exception in convertFreeDisk:"+e.toString());
            return "NA";
        }
        return "NA";
    }


    /**
     * Answers "YES" when the runtime can start an su process and "NO" when exec throws; the
     * started process serves only as a probe.
     */
    public static String isDeviceRooted() {
        Process result = null;
        try {
            result = Runtime.getRuntime().exec("su");
        } catch (Exception e) {
            return "NO";
        } finally {
            // The probe process is destroyed in finally so it does not keep running after the
            // check; a failure to destroy is logged and leaves the answer unchanged.
            if (result != null) {
                try
                {
                    result.destroy();
                }catch (Exception ee)
                {
                    Logger.e(TAG,"Exception in isDeviceRooted:"+ee.toString());
                }
            }
        }
        return "YES";
    }
}
