/*
 * Lists the two kinds of empty state, one for discover and one for following.
 */
package com.norbelix.reader.ui.components

enum class EmptyStateType {
    DISCOVER,
    FOLLOWING
}
