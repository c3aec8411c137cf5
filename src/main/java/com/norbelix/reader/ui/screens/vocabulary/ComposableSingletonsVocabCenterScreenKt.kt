package com.norbelix.reader.ui.screens.vocabulary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.norbelix.reader.ui.theme.AIPurple

/**
 * Each lambda is a val on a singleton object, so one instance is shared by every caller and every
 * recomposition.
 */
object `ComposableSingletons$VocabCenterScreenKt` {

    /**
     * Bold text with no explicit color, unlike the purple look-up button label.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Text(
            text = "\u8bcd\u6c47\u4e2d\u5fc3",
            fontWeight = FontWeight.Bold,
        )
    }

    internal val lambda_2: @Composable () -> Unit = {
    }

    internal val lambda_3: @Composable RowScope.() -> Unit = {
    }

    internal val lambda_4: @Composable RowScope.() -> Unit = {
    }

    // Label of the look-up button
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u67e5\u8bcd",
            color = AIPurple,
            fontWeight = FontWeight.Bold,
        )
    }
}
