package com.renrenex.android.chs;

import android.app.Activity;

import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.service.HSGlobal;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Register, log in, recover the password, restart after login. */
public class AccountsTest extends AppCase {

    @Test
    public void loginWithRegisteredPhoneOpensTheTabScreen() {
        int id = user("13800000001", "secret1", "小明").id;
        Activity tabs = login("13800000001", "secret1");
        assertTrue(tabs instanceof HS_TabActivity);
        assertEquals(id, HSGlobal.getInstance().getUser_id());
        assertEquals("小明", HSGlobal.getInstance().getNick_name());
    }
}
