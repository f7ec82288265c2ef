// Stand-in for LeBian's (excelliance) ResUtil: whether the game runs as its Chinese edition, from the device's locale.
package com.excelliance.open;

import java.util.Locale;

public class ResUtil {

    public static boolean isCN() {
        return "CN".equals(Locale.getDefault().getCountry());
    }
}
