/*
 * forStore ignores its flag and returns the same constant for every store.
 */
package com.valrezo.tools;

/**
 * The app key of the store the build is for. The store keys are not part of the source, so no
 * store has one here.
 */
public final class AppKeys {
    public static String forStore(boolean isAmazon) {
        return "";
    }
}
