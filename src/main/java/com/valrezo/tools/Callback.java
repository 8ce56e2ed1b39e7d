/*
 * Declares a single no-argument, no-result action that methods accept as a callback.
 */
package com.valrezo.tools;

public interface Callback {
    void execute();
}
