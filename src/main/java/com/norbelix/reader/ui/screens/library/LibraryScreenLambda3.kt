package com.norbelix.reader.ui.screens.library

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object LibraryScreenLambda3 {
  /**
   * Icon with no text label, so it carries its own content description for accessibility services
   * to read.
   */
  val lambda: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Outlined.Mail,
      contentDescription = "消息",
      tint = MaterialTheme.colorScheme.onSurface,
    )
  }
}
