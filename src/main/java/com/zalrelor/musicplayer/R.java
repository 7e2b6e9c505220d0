package com.zalrelor.musicplayer;

/**
 * Class containing resource references.
 * DO NOT MODIFY THIS FILE - it will be regenerated during build.
 */
public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int zalrelor_black = 0x7f04000b;

        public static int zalrelor_red = 0x7f04000c;

        public static int zalrelor_red_bright = 0x7f04000d;

        public static int zalrelor_red_deep = 0x7f04000e;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_zalrelor_logo = 0x7f060058;

        public static int ic_stat_zalrelor = 0x7f060059;
    }

    public static final class font {
        private font() {}

        public static int lato_black = 0x7f070000;

        public static int lato_bold = 0x7f070001;

        public static int lato_light = 0x7f070002;

        public static int lato_medium = 0x7f070003;

        public static int lato_regular = 0x7f070004;

        public static int montserrat_black = 0x7f070005;

        public static int montserrat_bold = 0x7f070006;

        public static int montserrat_light = 0x7f070007;

        public static int montserrat_medium = 0x7f070008;

        public static int montserrat_regular = 0x7f070009;

        public static int open_sans_bold = 0x7f07000a;

        public static int open_sans_light = 0x7f07000b;

        public static int open_sans_regular = 0x7f07000c;

        public static int open_sans_semibold = 0x7f07000d;

        public static int roboto_black = 0x7f07000e;

        public static int roboto_bold = 0x7f07000f;

        public static int roboto_light = 0x7f070010;

        public static int roboto_medium = 0x7f070011;

        public static int roboto_regular = 0x7f070013;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0b0000;

        public static int ic_launcher_foreground = 0x7f0b0001;

        public static int ic_launcher_round = 0x7f0b0002;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0d0001;

        public static int empty_library_subtitle = 0x7f0d000f;

        public static int empty_library_title = 0x7f0d0010;

        public static int grant_permission = 0x7f0d0056;

        public static int now_playing = 0x7f0d009a;

        public static int permission_rationale = 0x7f0d009b;

        public static int playlists = 0x7f0d009c;

        public static int your_library = 0x7f0d00a9;
    }

    public static final class style {
        private style() {}

        public static int Theme_ZalreLor = 0x7f0e002f;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f100000;

        public static int data_extraction_rules = 0x7f100001;
    }

}
