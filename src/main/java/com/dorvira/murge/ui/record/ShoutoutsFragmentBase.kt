/*
 * Shared base of RecipientsFragment and ShoutoutsFragment; declares nothing beyond BaseFragment.
 */
package com.dorvira.murge.ui.record

import com.dorvira.mark2ui.BaseFragment

open class ShoutoutsFragmentBase : BaseFragment()
