package com.quanevan.common.app;

/**
 * How the user signed in: account and password, phone and SMS code, or scanning a code.
 */
public enum eLoginType {
    account,
    phone,
    scan_code
}
