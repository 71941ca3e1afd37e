package com.quanevan.tyty.inst.activity;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 账号绑定（第三方账号）。Opened with a plain Intent for a result; the first commit has nothing of
 * it: plain form that shows what it was opened with.
 */
public class UserBandAccountActivity extends ExtrasActivity {
}
