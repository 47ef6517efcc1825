/*
 * Puts a clickable span over the first occurrence of the word and sets LinkMovementMethod, without
 * which taps would not reach the span. The word must occur in the text, since indexOf gives -1
 * otherwise.
 */
package ru.allelor.aviator3.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/** Makes the first [word] of this view's text a link that calls [onClick] with the word. */
fun TextView.makeLink(word: String, onClick: (String) -> Unit) {
    val linked = SpannableString(text)
    val start = linked.indexOf(word)
    linked.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = onClick(word)
    }, start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = linked
    movementMethod = LinkMovementMethod.getInstance()
}
