package com.privotix.unityplugin;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int fade_in = 2130771984;
        public static final int fade_out = 2130771985;
        public static final int fade_out_long = 2130771986;
        public static final int position_animation = 2130771987;

        private anim() {
        }
    }

    public static final class bool {
        public static final int show_splash = 2130968580;

        private bool() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131034154;
        public static final int colorBlack = 2131034155;
        public static final int colorPrimary = 2131034156;
        public static final int colorPrimaryDark = 2131034157;
        public static final int colorText = 2131034158;
        public static final int colorWhite = 2131034159;
        public static final int color_dialog_content = 2131034160;
        public static final int color_dialog_content_prompt = 2131034161;
        public static final int color_dialog_gray = 2131034162;
        public static final int color_dialog_title = 2131034163;
        public static final int color_type_help = 2131034164;
        public static final int color_type_info = 2131034165;
        public static final int color_type_success = 2131034166;
        public static final int color_type_warning = 2131034167;
        public static final int color_type_wrong = 2131034168;

        private color() {
        }
    }


    public static final class string {
        public static final int action_settings = 2131558454;
        public static final int desc_img = 2131558482;
        public static final int loading = 2131558502;
        public static final int loading_up = 2131558503;
        public static final int loading_up2 = 2131558504;
        public static final int percent = 2131558520;
        public static final int resource_unpack_finished_push = 2131558525;
        public static final int SpaceTips = 2131558400;
        public static final int button_ok = 2131558459;

        private string() {
        }
    }

    public static final class drawable {
        public static final int blackgrad = 2131165296;
        public static final int blackscreen = 2131165297;
        public static final int dialog_bg = 2131165334;
        public static final int label_black = 2131165345;
        public static final int loadingpic00 = 2131165358;
        public static final int loadingpic01 = 2131165359;
        public static final int loadingpic02 = 2131165360;
        public static final int loadingpic03 = 2131165361;
        public static final int loadingpic04 = 2131165362;
        public static final int loadingpic05 = 2131165363;
        public static final int loadingpic_dot = 2131165364;
        public static final int logo = 2131165365;
        public static final int mainbg = 2131165366;
        public static final int progressbar = 2131165384;
        public static final int progressbg = 2131165385;
        public static final int progressfront = 2131165386;
        public static final int sel_btn = 2131165387;
        public static final int sel_btn_help = 2131165388;
        public static final int sel_btn_info = 2131165389;
        public static final int sel_btn_success = 2131165390;
        public static final int sel_btn_warning = 2131165391;
        public static final int sel_btn_wrong = 2131165392;
        public static final int sel_def_gray = 2131165393;
        public static final int sel_def_gray_left = 2131165394;
        public static final int sel_def_gray_right = 2131165395;
        public static final int shape_corners_bottom = 2131165396;
        public static final int shape_corners_bottom_normal = 2131165397;
        public static final int shape_left_bottom = 2131165398;
        public static final int shape_left_bottom_normal = 2131165399;
        public static final int shape_right_bottom = 2131165400;
        public static final int shape_right_bottom_normal = 2131165401;
        public static final int shape_top = 2131165402;
        public static final int slogo = 2131165403;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;

        private dimen() {
        }
    }


    public static final class layout {
        public static final int extrat_screen = 2131427389;
        public static final int layout_promptdialog = 2131427391;
        public static final int splash_screen = 2131427413;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_help = 2131492864;
        public static final int ic_info = 2131492865;
        public static final int ic_success = 2131492866;
        public static final int ic_wrong = 2131492867;

        public static final int icon_warning = 2131492868;

        private mipmap() {
        }
    }

    public static final class id {
        public static final int btnPositive = 2131230817;

        public static final int extrator_parent = 2131230870;
        public static final int llBtnGroup = 2131230913;
        public static final int llTop = 2131230914;
        public static final int loading = 2131230929;
        public static final int logoIv = 2131230930;

        public static final int my_relative_layout_id = 2131230946;
        public static final int progress_bar = 2131230961;
        public static final int progress_bar_label = 2131230962;
        public static final int progress_number_label = 2131230965;

        public static final int topLayout = 2131231049;

        public static final int tvContent = 2131231057;
        public static final int tvTitle = 2131231058;

        private id() {
        }
    }

    public static final class style {
        public static final int color_dialog = 2131624440;

        private style() {
        }
    }

}
