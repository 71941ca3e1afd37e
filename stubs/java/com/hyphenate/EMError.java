// Stand-in for the Easemob IM SDK (com.hyphenate): only the members this app calls.
package com.hyphenate;

/** Error codes passed to the callbacks. */
public class EMError {
    public static final int EM_NO_ERROR = 0;
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int INVALID_USER_NAME = 101;
}
