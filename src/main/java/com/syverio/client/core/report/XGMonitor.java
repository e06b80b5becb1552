package com.syverio.client.core.report;

import com.syverio.client.api.utils.XGLog;

/** Traces the framework's events ("0" success or begin, "1" failure) to the log. */
public class XGMonitor {
    private static final XGMonitor INSTANCE = new XGMonitor();

    public static XGMonitor getInstance() {
        return INSTANCE;
    }

    public void xgTrace(String event, String status, String msg) {
        XGLog.i("xgTrace event = " + event + " status = " + status + " msg = " + msg);
    }
}
