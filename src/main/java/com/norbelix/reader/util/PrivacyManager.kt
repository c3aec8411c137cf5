/*
 * Stores privacy-policy consent in SharedPreferences along with the policy version agreed to, so
 * consent to an older version counts as not agreed.
 */
package com.norbelix.reader.util

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PrivacyManager @Inject constructor(@ApplicationContext context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun isAgreed(): Boolean {
        if (!prefs.getBoolean(KEY_AGREED, false)) return false
        // E.g. a stored version of 2 against a current version of 3 yields false until setAgreed()
        // runs again.
        return prefs.getInt(KEY_AGREED_VERSION, 0) >= CURRENT_POLICY_VERSION
    }

    fun setAgreed() {
        prefs.edit()
            .putBoolean(KEY_AGREED, true)
            .putInt(KEY_AGREED_VERSION, CURRENT_POLICY_VERSION)
            .apply()
    }

    companion object {
        private const val PREF_NAME = "norbelix_privacy_pref"
        private const val KEY_AGREED = "agreed"
        private const val KEY_AGREED_VERSION = "agreed_version"
        const val CURRENT_POLICY_VERSION = 3
    }
}
