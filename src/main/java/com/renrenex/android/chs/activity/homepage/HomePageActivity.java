package com.renrenex.android.chs.activity.homepage;

import com.renrenex.android.chs.activity.BaseActivity;

/**
 * 首页 (the dynamics feed tab). For now only the share data of the dynamic last chosen for
 * sharing, which the details screen shares.
 */
public class HomePageActivity extends BaseActivity {
    public static int sharedId;
    public static String sharedContent;
    public static String sharedTitle;
}
