/*
 * Callback through which the pin-code picker hands over the whole code once it has been entered.
 */
package com.renrenex.android.chs.helper.com.github.polok.pincodepicker;

public interface PinCodeListener {
    /**
     * Callback to be invoked when pin code has ben inserted
     *
     * @param pinCode - inserted pin code
     */
    void onPinCodeInserted(String pinCode);
}
