/*
 * Holds the ok flag and message common to responses. Subclasses add their payload fields. A
 * response without these keys leaves ok false and message null.
 */
package com.renrenex.android.chs.model;

/**
 * Response envelope shared by the service models: ok and message.
 */
public class APIModel {
    private boolean ok;
    private String message;

    public boolean isOk() {
        return ok;
    }

    public String getMessage() {
        return message;
    }
}
