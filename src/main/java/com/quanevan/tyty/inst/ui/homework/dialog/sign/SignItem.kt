package com.quanevan.tyty.inst.ui.homework.dialog.sign

/**
 * One form a work can be handed in as (audio, video, writing, photo): its name and what it asks of
 * the student.
 */
data class SignItem(val title: String, val description: String)
