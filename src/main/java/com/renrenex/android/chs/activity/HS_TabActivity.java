/*
 * Hosts the five main screens in a TabHost. onCreate inflates a custom indicator for each entry of
 * the parallel arrays TAB_NAMES, TAB_ICONS and TAB_CLASSES, whose order sets each tab's position.
 * HSGlobal is marked alive for as long as this activity exists. The TabHost is kept in a static
 * field so other screens can show or hide the tab bar through the static helpers.
 */
package com.renrenex.android.chs.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.homepage.HomePageActivity;
import com.renrenex.android.chs.activity.bar.BarActivity;
import com.renrenex.android.chs.activity.discovery.DiscoveryActivity;
import com.renrenex.android.chs.activity.me.MeActivity;
import com.renrenex.android.chs.activity.message.MessageActivity;
import com.renrenex.android.chs.service.HSGlobal;

/**
 * The main screen after login: five tabs, each indicator holding a new_notifications badge. Tab 1
 * is the messages tab and tab 4 the me tab, as those screens read their badges by position.
 */
public class HS_TabActivity extends TabActivity {
    /**
     * Set in onCreate; showTabbar and hideTabbar dereference it, so they can only be called after
     * this activity has been created.
     */
    public static TabHost tabHost;

    /**
     * The three arrays are indexed together and must keep the same length and order; each tab's
     * tag is its name string.
     */
    private static final String[] TAB_NAMES = {"首页", "消息", "酒吧", "发现", "我"};
    private static final int[] TAB_ICONS = {R.drawable.tab_home, R.drawable.tab_message,
            R.drawable.tab_bar, R.drawable.tab_discovery, R.drawable.tab_me};
    /** The screen of each tab. */
    private static final Class<?>[] TAB_CLASSES = {HomePageActivity.class, MessageActivity.class, BarActivity.class, DiscoveryActivity.class, MeActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_tab);
        // Cleared again in onDestroy, so the flag tells whether the tab screen currently exists.
        HSGlobal.getInstance().setAlive(true);

        tabHost = getTabHost();
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < TAB_NAMES.length; i++) {
            View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);
            ((ImageView) indicator.findViewById(R.id.img_tab)).setImageResource(TAB_ICONS[i]);
            ((TextView) indicator.findViewById(R.id.txt_tab)).setText(TAB_NAMES[i]);
            TabHost.TabSpec spec = tabHost.newTabSpec(TAB_NAMES[i]).setIndicator(indicator);
            // Each tab's content is a whole activity, started from this intent.
            spec.setContent(new Intent(this, TAB_CLASSES[i]));
            // addTab may place the indicator under another parent; the check that follows moves it
            // back to the end of the widget, so child i stays tab i.
            tabHost.addTab(spec);
            // The badges are read from the tab widget by position, so each indicator stays there.
            if (indicator.getParent() != tabWidget) {
                ((ViewGroup) indicator.getParent()).removeView(indicator);
                tabWidget.addView(indicator);
            }
        }
    }

    @Override
    protected void onDestroy() {
        HSGlobal.getInstance().setAlive(false);
        super.onDestroy();
    }

    public static void showTabbar() {
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    public static void hideTabbar() {
        tabHost.getTabWidget().setVisibility(View.GONE);
    }
}
