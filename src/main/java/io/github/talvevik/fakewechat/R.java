package io.github.talvevik.fakewechat;

public final class R {

    private R() {
    }

    public static final class style {

        public static final int fake_wechat_Theme_Transparent = 0x7f0e01f9;

        private style() {
        }
    }
}
