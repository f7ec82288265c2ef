package com.renberex.xgame.util;

/**
 * Types the engine's input calls take (JavaNativeCalls); the engine resolves them by name.
 */
public class SDKConstants {

    public enum KeyState {
    }

    public enum KeyCodes {
    }

    public enum RockerType {
    }
}
