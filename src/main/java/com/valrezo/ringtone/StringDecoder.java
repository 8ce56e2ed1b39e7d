/*
 * decode returns its argument unchanged, and the constructor ignores the package name it is given.
 */
package com.valrezo.ringtone;

/**
 * The tracker id is kept encoded in the source. No decoder ships with it, so decode hands back
 * what it is given.
 */
public final class StringDecoder {
    public StringDecoder(String packageName) {
    }

    public String decode(String encoded) {
        return encoded;
    }
}
