// Stand-in for the Easemob IM SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

/** A chat group the user belongs to. */
public class EMGroup {

    EMGroup() {
    }
}
