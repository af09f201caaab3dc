// Stand-in for the Umeng social share SDK (com.umeng.socialize), written for this project: only the members the app calls.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
