/*
 * Interface for checking an entered pin code. The implementer supplies the correct code through
 * getCorrectPinCode, and the picker then reports either a match through onPinCodeCorrect or a
 * mismatch through onPinCodeError. Each callback receives the code that was entered.
 */
package com.renrenex.android.chs.helper.com.github.polok.pincodepicker;

public interface PinCodeValidation {
    /**
     * Callback to be invoked when inserted pin code is correct, this is only fired
     * if you implement getCorrectPinCode()
     *
     * @param pinCode - correct pin code
     */
    void onPinCodeCorrect(String pinCode);

    /**
     * Callback to be invoked when inserted pin code is NOT correct, this is only fired
     * if you implement getCorrectPinCode()
     *
     * @param pinCode - incorrect pin code
     */
    void onPinCodeError(String pinCode);

    /**
     * Tell library what is correct pin code. That will trigger {@link PinCodeValidation} listeners
     *
     * @return correct pin code
     */
    CharSequence getCorrectPinCode();
}
