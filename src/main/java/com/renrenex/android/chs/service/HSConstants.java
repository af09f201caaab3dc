/*
 * Both fields are static and live as long as the process, so WebSocketService, the message tab and
 * each test's setup share and reset the same flag and list.
 */
package com.renrenex.android.chs.service;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the chat socket and the message tab: socket messages that arrive before
 * the message tab has loaded its list are kept here (raw JSON) and replayed by it.
 */
public class HSConstants {
    /** Set by the message tab once its conversation list has loaded; cleared when that tab ends. */
    public static boolean IsfirstComeHomePage = false;

    public static List<String> getOfflineMessageList = new ArrayList<String>();
}
