package com.renberex.xgame.libPathFinder;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int app_name = 2131165520;

        public string() {
        }
    }
}
