// Stand-in for the Easemob IM SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

/** Content of a message; the subclass tells its kind. */
public abstract class EMMessageBody {
}
