/*
 * Declares, with no state or code of its own, the operations of the library's internal engine:
 * feature switches, environment and trace settings, user and application identity, page and
 * sub-page tracking, flushing and the stored event count.
 */
package com.ixvoza.lib.seclibng;

import android.content.Context;

public abstract class SecLibBase {

    public abstract void turnSMAPIONOFF(Boolean enabled);

    public abstract boolean getSMAPIStatus();

    public abstract void setWriteAheadLogging(boolean flag);

    public abstract void initSecLib(Context application);

    /**
     * SecLib.setup calls this no-argument form after setting the context on SecLibInternal.
     */
    public abstract void initSecLib();

    public abstract void setNetworkMonitoring(boolean value);

    public abstract void setEnvironment(String environemnt);

    public abstract void setTraceIdKey(String tKey);

    public abstract void setTraceSource(String traceS);

    public abstract void setsUserId(String id);

    public abstract String getUserId();

    public abstract String getApplicationName();

    public abstract void setVerbose(boolean shouldVerbose);

    public abstract void setPageName(String pageName);

    public abstract void setSubPageName(String subPageName);

    public abstract String getPageName();

    public abstract String getSubPageName();

    public abstract boolean getHomeDocStatus();

    public abstract void flush();

    public abstract boolean getSettingAPIStatus();

    /**
     * SecLib.getEventsCountInDb returns this value unchanged.
     */
    public abstract int getTotalEventInDatabase();
}
