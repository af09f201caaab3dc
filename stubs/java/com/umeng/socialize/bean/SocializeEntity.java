// Stand-in for the Umeng social share SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.bean;

/** What a finished share reports about itself; nothing reads it. */
public class SocializeEntity {
}
