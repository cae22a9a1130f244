// Stand-in for the UMP consent information: the status is held here, "unknown" until a test sets it.
package com.google.android.ump;

public class ConsentInformation {
    private static int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    /** Test hook: sets the status every ConsentInformation reports, e.g. ConsentStatus.OBTAINED. */
    public static void setConsentStatusForTest(int status) {
        consentStatus = status;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }
}
