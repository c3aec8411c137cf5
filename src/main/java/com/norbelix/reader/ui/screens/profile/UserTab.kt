/*
 * Defines the two tabs a profile screen can select, Activity and Books.
 */
package com.norbelix.reader.ui.screens.profile

sealed class UserTab {
    object Activity : UserTab()
    object Books : UserTab()
}
