package com.norbelix.reader.ui.screens.lexile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Shared icon slots used by the Lexile test screen.
object `ComposableSingletons$LexileTestScreenKt` {
    /**
     * Carries a content description, so accessibility services announce this back icon; the other
     * two icons don't.
     */
    internal var lambda_1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ArrowBack,
            contentDescription = "\u8FD4\u56DE",
            tint = Gray500,
        )
    }

    /**
     * A null content description marks the icon as decorative, so screen readers skip it.
     */
    internal var lambda_2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            tint = Green500,
        )
    }

    /**
     * Also decorative; the null description keeps it silent for screen readers.
     */
    internal var lambda_3: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = null,
            tint = Red500,
        )
    }
}
