package com.quanevan.tyty.inst.activity;

import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 用户的一条作品记录（extras "SShare", "SUser", "CanAddFlower"）。Opened with a plain Intent; the
 * first commit has nothing of it: plain form that shows what it was opened with.
 */
public class UserRecordActivity extends ExtrasActivity {
}
