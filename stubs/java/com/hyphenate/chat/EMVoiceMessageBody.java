// Stand-in for the Easemob IM SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

/** Body of a voice message. */
public class EMVoiceMessageBody extends EMMessageBody {
}
