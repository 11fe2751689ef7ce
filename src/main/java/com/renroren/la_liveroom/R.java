package com.renroren.la_liveroom;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int bg = 0x7f0d0020;
    }

    public static final class layout {
        private layout() {}
        public static int activity_login = 0x7f0c0025;
    }

    public static final class id {
        private id() {}
        public static int bg = 0x7f0900cd;
        public static int btnLogin = 0x7f0900f4;
        public static int cdClassNo = 0x7f090140;
        public static int cdLogin = 0x7f090141;
        public static int cdPassword = 0x7f090142;
        public static int cdRole = 0x7f090143;
        public static int cdUserName = 0x7f090144;
        public static int checkbox = 0x7f090150;
        public static int etClassNo = 0x7f0901fa;
        public static int etPassword = 0x7f0901fc;
        public static int etUserName = 0x7f0901fd;
        public static int logo = 0x7f090452;
        public static int title = 0x7f09069e;
        public static int tvRole = 0x7f0907e2;
    }
}
