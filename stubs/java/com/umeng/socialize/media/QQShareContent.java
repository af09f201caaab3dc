// Stand-in for the Umeng social share SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
