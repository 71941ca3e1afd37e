package com.quanevan.tyty.inst.ui.homework.dialog.sign

import android.view.View
import android.widget.TextView
import adapters.StableAdapter

/**
 * A row of the sign panel: the sign item's name over its description.
 */
class SignCardItem(val signItem: SignItem) : StableAdapter.Item {
    override fun getLayoutId(): Int = android.R.layout.simple_list_item_2

    override fun bind(view: View) {
        view.findViewById<TextView>(android.R.id.text1)?.text = signItem.title
        view.findViewById<TextView>(android.R.id.text2)?.text = signItem.description
    }
}
