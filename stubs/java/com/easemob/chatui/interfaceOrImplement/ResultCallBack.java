// Stand-in for the Easemob chat UI kit (com.easemob.chatui): only the members this app calls.
package com.easemob.chatui.interfaceOrImplement;

import com.hyphenate.EMValueCallBack;

/** Result of a repository call. */
public abstract class ResultCallBack<T> implements EMValueCallBack<T> {
}
