package com.norbelix.reader.ui.screens.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object LibraryScreenLambda2 {
  /**
   * Row-scoped content: icon, a 4 dp gap, then the label. The icon has no description, so
   * accessibility services announce only the text beside it.
   */
  val lambda: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Outlined.Refresh,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.onSurface,
    )
    Spacer(Modifier.width(4.dp))
    Text("同步")
  }
}
