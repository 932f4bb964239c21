package com.pelririx.adssdk.ads

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The texts of every TextView in this view's tree, shown or not. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
