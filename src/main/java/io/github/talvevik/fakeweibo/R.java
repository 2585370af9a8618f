package io.github.talvevik.fakeweibo;

public final class R {
    private R() {
    }

    public static final class drawable {

        public static final int retry_btn_default = 0x7f070081;
        public static final int retry_btn_press = 0x7f070082;
        public static final int retry_btn_selector = 0x7f070083;
        public static final int weibosdk_common_shadow_top = 0x7f07008d;
        public static final int weibosdk_empty_failed = 0x7f07008e;

        private drawable() {
        }
    }
}
