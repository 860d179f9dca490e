package com.dorvira.murge.ui.onboarding

/**
 * What the user has entered so far during sign-up. Each field stays null until its page is done.
 */
class OnboardingUserUIModel {
    var email: String? = null
    var password: String? = null
    var phoneToken: String? = null
    var username: String? = null
}
