/*
 * Lists the three forms the login screen can be in.
 */
package com.norbelix.reader.ui.screens.login

enum class LoginMode {
    Login,
    Register,
    ForgotPassword
}
