/*
 * Text helpers for content that may contain links: one turns addresses and phone numbers into
 * tappable spans, and the other tests whether a web address appears near the start of the text.
 */
package net.lanranor.util

import android.text.SpannableString
import android.text.util.Linkify
import android.util.Patterns

class LinkUtils {
    companion object {
        /**
         * The text with its web addresses, e-mail addresses and phone numbers made tappable.
         */
        fun withClickableLinks(text: String?): CharSequence {
            // A null text gives an empty spannable, never null.
            val spannable = SpannableString(text ?: "")
            Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
            return spannable
        }

        /**
         * True when a web address starts within the first maxLength characters of the text.
         */
        fun stringHasHyperlink(text: String?, maxLength: Int): Boolean {
            if (text.isNullOrEmpty()) {
                return false
            }
            val matcher = Patterns.WEB_URL.matcher(text)
            // Only the first match counts: for "see example.org" with maxLength 5, the match
            // starts at 4, so the result is true.
            return matcher.find() && matcher.start() < maxLength
        }
    }
}
