package com.brivano.weather.lib.client.okhttp;

public final class R {
    public static final class string {
        public static final int app_name = 2131492901;
        public static final int weather_text_000 = 2131493031;
        public static final int weather_text_001 = 2131493032;
        public static final int weather_text_002 = 2131493033;
        public static final int weather_text_003 = 2131493034;
        public static final int weather_text_004 = 2131493035;
        public static final int weather_text_005 = 2131493036;
        public static final int weather_text_006 = 2131493037;
        public static final int weather_text_007 = 2131493038;
        public static final int weather_text_008 = 2131493039;
        public static final int weather_text_009 = 2131493040;
        public static final int weather_text_010 = 2131493041;
        public static final int weather_text_011 = 2131493042;
        public static final int weather_text_012 = 2131493043;
        public static final int weather_text_013 = 2131493044;
        public static final int weather_text_014 = 2131493045;
        public static final int weather_text_015 = 2131493046;
        public static final int weather_text_016 = 2131493047;
        public static final int weather_text_017 = 2131493048;
        public static final int weather_text_018 = 2131493049;
        public static final int weather_text_019 = 2131493050;
        public static final int weather_text_020 = 2131493051;
        public static final int weather_text_021 = 2131493052;
        public static final int weather_text_022 = 2131493053;
        public static final int weather_text_023 = 2131493054;
        public static final int weather_text_024 = 2131493055;
        public static final int weather_text_025 = 2131493056;
        public static final int weather_text_026 = 2131493057;
        public static final int weather_text_027 = 2131493058;
        public static final int weather_text_028 = 2131493059;
        public static final int weather_text_029 = 2131493060;
        public static final int weather_text_030 = 2131493061;
        public static final int weather_text_031 = 2131493062;
        public static final int weather_text_032 = 2131493063;
        public static final int weather_text_033 = 2131493064;
        public static final int weather_text_034 = 2131493065;
        public static final int weather_text_035 = 2131493066;
        public static final int weather_text_036 = 2131493067;
        public static final int weather_text_037 = 2131493068;
        public static final int weather_text_038 = 2131493069;
        public static final int weather_text_039 = 2131493070;
        public static final int weather_text_040 = 2131493071;
        public static final int weather_text_041 = 2131493072;
        public static final int weather_text_042 = 2131493073;
        public static final int weather_text_044 = 2131493074;
        public static final int weather_text_045 = 2131493075;
        public static final int weather_text_046 = 2131493076;
        public static final int weather_text_047 = 2131493077;
        public static final int weather_text_1000 = 2131493078;
    }
}
