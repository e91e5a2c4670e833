package com.weltara.sdk.mufsdk;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int topLayout = 2131231049;

        public static final int bottomLayout = 2131230816;

        public static final int closelogview = 2131230827;

        public static final int deletefile = 2131230849;

        public static final int txtTitle = 2131231085;

        public static final int txtContent = 2131231084;

        public static final int contentLayout = 2131230831;
        private id() {
        }
    }

    public static final class layout {
        public static final int layout_dialog = 2131427390;
        private layout() {
        }
    }

    public static final class string {
        public static final int place_holder = 2131558522;
        private string() {
        }
    }
}
