// Stand-in for Kotlin Android Extensions (kotlinx.android.synthetic.main.check_campus_activity_port): only the members this app calls.
@file:Suppress("ObjectPropertyName")

package kotlinx.android.synthetic.main.check_campus_activity_port

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.quanevan.tyty.inst.R

/**
 * Looks the view up with findViewById on every read, whereas Kotlin Android Extensions caches
 * found views per activity.
 */
val Activity.logo_parent: View get() = findViewById<View>(R.id.logo_parent)!!

val Activity.inst_logo: ImageView get() = findViewById<ImageView>(R.id.inst_logo)!!

val Activity.name_edit_tv: EditText get() = findViewById<EditText>(R.id.name_edit_tv)!!

val Activity.btn: View get() = findViewById<View>(R.id.btn)!!

val Activity.loading_layout: View get() = findViewById<View>(R.id.loading_layout)!!

val Activity.create_layout: View get() = findViewById<View>(R.id.create_layout)!!
