package net.norbezo.centralos;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int notification_icon = 0x7f04001d;
        public static int icon = 0x7f040015;
        private drawable() {
        }
    }

    public static final class string {
        public static int gcm_defaultSenderId = 0x7f090013;
        public static int google_api_key = 0x7f090014;
        public static int google_app_id = 0x7f090015;
        public static int google_crash_reporting_api_key = 0x7f090016;
        public static int project_id = 0x7f090017;
        private string() {
        }
    }
}
