/*
 * Activity screen built from its view binding, where initView gives the bt button a click handler
 * that accepts at most one click per second.
 */
package com.quanevan.tyty.inst.ui.homework.custom.textmode

import android.os.Bundle
import com.quanevan.common.UI.activity.BaseKtActivity
import com.quanevan.tyty.inst.databinding.ActivityHomeWorkTextModeBinding

/**
 * 文字模式课件
 */
class HomeWorkTextModeActivity : BaseKtActivity<ActivityHomeWorkTextModeBinding>() {


    override fun createBinding() = ActivityHomeWorkTextModeBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }


    override fun initView() {
        // 1秒内的重复点击不处理
        var lastClickTime = 0L
        getBinding().bt.setOnClickListener {
            val now = System.currentTimeMillis()
            // lastClickTime is captured by the listener lambda, so it persists between clicks;
            // clicks at t, t+600 ms and t+1200 ms pass the check only at t and t+1200 ms.
            if (now - lastClickTime >= 1000L) {
                lastClickTime = now
            }
        }
    }
}
