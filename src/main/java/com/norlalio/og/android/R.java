package com.norlalio.og.android;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int BaseUnityTheme = 2132017443;
        public static final int Base_Theme_KoreagameDome = 2132017244;
        public static final int Theme_KoreagameDome = 2132017732;
        public static final int UnityThemeSelector = 2132017921;
        public static final int UnityThemeSelector_Translucent = 2132017922;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132148225;
        public static final int data_extraction_rules = 2132148226;
        public static final int network_security_config = 2132148231;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131951644;
        public static final int cz_1000 = 2131951712;
        public static final int cz_10000 = 2131951713;
        public static final int cz_128 = 2131951714;
        public static final int cz_15 = 2131951715;
        public static final int cz_150 = 2131951716;
        public static final int cz_1500 = 2131951717;
        public static final int cz_160 = 2131951718;
        public static final int cz_1610 = 2131951719;
        public static final int cz_18 = 2131951720;
        public static final int cz_188 = 2131951721;
        public static final int cz_198 = 2131951722;
        public static final int cz_2000 = 2131951723;
        public static final int cz_20000 = 2131951724;
        public static final int cz_25 = 2131951725;
        public static final int cz_30 = 2131951726;
        public static final int cz_320 = 2131951727;
        public static final int cz_328 = 2131951728;
        public static final int cz_3500 = 2131951729;
        public static final int cz_450 = 2131951730;
        public static final int cz_480 = 2131951731;
        public static final int cz_50 = 2131951732;
        public static final int cz_5000 = 2131951733;
        public static final int cz_6 = 2131951734;
        public static final int cz_648 = 2131951735;
        public static final int cz_68 = 2131951736;
        public static final int cz_70 = 2131951737;
        public static final int cz_8 = 2131951738;
        public static final int cz_80 = 2131951739;
        public static final int cz_800 = 2131951740;
        public static final int cz_98 = 2131951741;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131755008;
        public static final int ic_launcher_background = 2131755009;
        public static final int ic_launcher_foreground = 2131755010;
        public static final int ic_launcher_round = 2131755011;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131623981;

        private layout() {
        }
    }

    public static final class id {
        public static final int btn = 2131427479;
        public static final int btn2 = 2131427480;
        public static final int btn3 = 2131427481;
        public static final int btn4 = 2131427482;
        public static final int btn5 = 2131427483;
        public static final int btn6 = 2131427484;

        private id() {
        }
    }

    public static final class drawable {
        public static final int app_banner = 2131230841;
        public static final int ic_launcher_background = 2131230998;
        public static final int ic_launcher_foreground = 2131230999;

        private drawable() {
        }
    }

    public static final class color {
        public static final int black = 2131099692;
        public static final int purple_200 = 2131100519;
        public static final int purple_500 = 2131100520;
        public static final int purple_700 = 2131100521;
        public static final int teal_200 = 2131100534;
        public static final int teal_700 = 2131100535;
        public static final int white = 2131100543;

        private color() {
        }
    }
}
