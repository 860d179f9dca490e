/*
 * Shows one onboarding page with a title and a description, each set in its own font style.
 * newInstance stores both strings in the argument Bundle under the TITLE and TEXT keys, and
 * onViewCreated reads them back into the two text views. Pages must be built through newInstance.
 * Otherwise arguments is null and the non-null assertions in onViewCreated throw.
 */
package com.dorvira.murge.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class OnboardingPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        MurgeFonts.setStyle(
            requireView().findViewById<TextView>(R.id.txtTitle)!!, MurgeFonts.Style.REGULAR
        )
        MurgeFonts.setStyle(
            requireView().findViewById<TextView>(R.id.txtDescription)!!, MurgeFonts.Style.SEMIBOLD
        )

        (requireView().findViewById<TextView>(R.id.txtTitle)!!).text =
            arguments!!.getString(TITLE)
        (requireView().findViewById<TextView>(R.id.txtDescription)!!).text =
            arguments!!.getString(TEXT)

    }

    companion object {

        /**
         * These keys connect the writer in newInstance with the reader in onViewCreated, so both
         * sides must use the same value.
         */
        private var TITLE = "onboarding_title"
        private var TEXT = "onboarding_text"
        private const val IMAGE_ID = "onboarding_image_id"
        private const val BUTTON_LABEL = "onboarding_button_label"

        fun newInstance(title: String, text: String): OnboardingPageFragment {
            val fragment = OnboardingPageFragment()

            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(TEXT, text)

            // Passing the strings through arguments rather than fields lets the system recreate
            // the fragment with the same text.
            fragment.arguments = args
            return fragment
        }
    }
}
