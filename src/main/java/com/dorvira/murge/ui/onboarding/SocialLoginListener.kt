/*
 * Declares one callback per social login provider for an implementer to handle.
 */
package com.dorvira.murge.ui.onboarding

internal interface SocialLoginListener {
    fun onFacebookLogin()
    fun onGoogleLogin()
    fun onSnapLogin()
}
