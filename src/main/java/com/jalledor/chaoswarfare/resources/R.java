package com.jalledor.chaoswarfare.resources;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public final static int app_icon = 2131165292;

        public final static int not = 2131165370;
    }

    public static final class id {
        private id() {}

        public final static int progressbar_view = 2131230966;
    }

    public static final class layout {
        private layout() {}
        public final static int clear = 2131427374;
        public final static int layoutmain = 2131427392;
    }

    public static final class string {
        private string() {}

        public final static int app_name = 2131558455;

        public final static int com_crashlytics_android_build_id = 2131558462;

        public final static int default_web_client_id = 2131558481;

        public final static int facebook_app_id = 2131558485;

        public final static int facebook_content_provider = 2131558486;

        public final static int facebook_init_provider = 2131558487;

        public final static int firebase_database_url = 2131558489;

        public final static int gcm_defaultSenderId = 2131558491;

        public final static int google_api_key = 2131558492;

        public final static int google_app_id = 2131558493;

        public final static int google_crash_reporting_api_key = 2131558494;

        public final static int google_games_app_id = 2131558495;

        public final static int google_storage_bucket = 2131558496;

        public final static int notification_channelid = 2131558514;

        public final static int project_id = 2131558523;
    }

    public static final class style {
        private style() {}

        public final static int BaseUnityTheme = 2131624130;

        public final static int UnityThemeSelector = 2131624316;

        public final static int UnityThemeSelector_Translucent = 2131624317;
    }

    public static final class xml {
        private xml() {}

        public final static int file_paths = 2131755009;
    }
}
