/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.renberex.xgame.lvs;

public final class Manifest {

    public Manifest() {
    }

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.renberex.xgame.lvs.thai.permission.MIPUSH_RECEIVE";

        public permission() {
        }
    }
}
