/*
 * Reads and writes one integer flag, "isCome", in the private "user_sp" preferences, through a
 * single editor created in the constructor and reused for every write.
 */
package com.renrenex.android.chs.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SharePreferenceUtil(Context context) {
        this.sp = context.getSharedPreferences("user_sp",
                Context.MODE_PRIVATE);
        this.editor = sp.edit();
    }

    /**
     * Synchronized because all setters share one editor; commit writes to storage before
     * returning.
     */
    public synchronized void setIsFirstComeMessage(int isCome) {
        editor.putInt("isCome",isCome);
        editor.commit();
    }

    public int getIsFirstComeMessage() {
        // Returns 0 when the flag has never been written.
        return sp.getInt("isCome",0);
    }
}
