// Stand-in for the Easemob IM SDK (com.hyphenate): only the members this app calls.
package com.hyphenate;

/** Told when the chat connection comes up or goes down. */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
