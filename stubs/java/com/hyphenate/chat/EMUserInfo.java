// Stand-in for the Easemob IM SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

/** A user's public profile. */
public class EMUserInfo {

    /** The profile attributes that can be set. */
    public enum EMUserInfoType {
        NICKNAME
    }
}
