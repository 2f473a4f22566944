package org.tortevel.kaleidopaint;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_action_background=0x7f020000;
        public static final int ic_action_color=0x7f020001;
        public static final int ic_action_help=0x7f020002;
        public static final int ic_action_help_arabic=0x7f020003;
        public static final int ic_action_new_drawing=0x7f020004;
        public static final int ic_action_redo=0x7f020005;
        public static final int ic_action_symmetry=0x7f020006;
        public static final int ic_action_thickness=0x7f020007;
        public static final int ic_action_undo=0x7f020008;
        public static final int ic_arrow_back_32dp=0x7f020009;
        public static final int ic_arrow_back_48dp=0x7f02000a;
        public static final int ic_launcher=0x7f02000b;
        public static final int ic_launcher_kaleidopaint=0x7f02000c;
        public static final int separator=0x7f02000d;
        public static final int symmetry_00_o=0x7f02000e;
        public static final int symmetry_01_2222=0x7f02000f;
        public static final int symmetry_02_333=0x7f020010;
        public static final int symmetry_03_442=0x7f020011;
        public static final int symmetry_04_632=0x7f020012;
        public static final int symmetry_05_s2222=0x7f020013;
        public static final int symmetry_06_s333=0x7f020014;
        public static final int symmetry_07_s442=0x7f020015;
        public static final int symmetry_08_s632=0x7f020016;
        public static final int symmetry_09_22s=0x7f020017;
        public static final int symmetry_10_2s22=0x7f020018;
        public static final int symmetry_11_3s3=0x7f020019;
        public static final int symmetry_12_4s2=0x7f02001a;
        public static final int symmetry_13_ss=0x7f02001b;
        public static final int symmetry_14_22x=0x7f02001c;
        public static final int symmetry_15_sx=0x7f02001d;
        public static final int symmetry_16_xx=0x7f02001e;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
    }
    public static final class style {
        public static final int AppTheme=0x7f040000;
    }
}
