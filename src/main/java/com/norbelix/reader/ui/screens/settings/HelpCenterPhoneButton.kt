package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norbelix.reader.ui.theme.AIPurple

// 电话联系按钮，点击后显示电话对话框
internal class HelpCenterPhoneButton(
    private val showPhoneDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        // Only ever sets the flag to true; nothing in this class resets it.
        val onClick: () -> Unit = remember { { showPhoneDialog.value = true } }
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AIPurple.copy(alpha = 0.1f),
                contentColor = AIPurple
            ),
            content = {
                Icon(Icons.Default.Phone, contentDescription = null)
            }
        )
    }
}
