/*
 * Changes only the font, using the regular weight in place of the semibold style chosen by the
 * base setFont.
 */
package com.dorvira.murge.view

import android.content.Context
import android.util.AttributeSet

import com.dorvira.murge.ui.MurgeFonts

class MurgeButtonLight @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0):
        MurgeButtonWide(context, attrs, defStyle) {

    override fun setFont() {
        MurgeFonts.setStyle(button, MurgeFonts.Style.REGULAR)
    }
}
