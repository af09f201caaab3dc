/*
 * Callbacks from the individual pin-code item views, each identified by its index. One fires when
 * an item's value changes and passes the new character, and the other fires when an item is
 * clicked.
 */
package com.renrenex.android.chs.helper.com.github.polok.pincodepicker;

public interface PinCodeViewListener {
    /**
     * Callback to be invoked when pin code item value has been changed
     *
     * @param index  - index of pin code view item in which value has been changed
     * @param number - new value of pin code item
     */
    void onPinCodeChange(int index, Character number);

    /**
     * Callback to be invoked when pin code item has been clicked
     *
     * @param index - index of clicked pin code item
     */
    void onPinCodeClick(int index);
}
