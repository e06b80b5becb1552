/* Stand-in for the Zalo SDK (device tracking): no guest account here is certificated. */
package com.zing.zalo.devicetrackingsdk;

public class ZingAnalyticsManager {
    private static final ZingAnalyticsManager instance = new ZingAnalyticsManager();
    private final Storage storage = new Storage();

    public static ZingAnalyticsManager getInstance() {
        return instance;
    }

    public Storage getStorage() {
        return storage;
    }

    public static class Storage {
        public int getIsGuestCertificated() {
            return 0;
        }
    }
}
