package com.syrafen.alaskaelemachinery;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034716;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165315;
        public static int ic_launcher_foreground = 2131165316;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_params = 2131230818;
        public static int btn_reset = 2131230819;
        public static int btn_run = 2131230820;
        public static int btn_setmode = 2131230821;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_AlaskaEleMachinery = 2131755078;
        public static int Theme_AlaskaEleMachinery = 2131755494;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
