/*
 * Shows the first-launch consent card. It holds a fixed summary of which data is collected and
 * why, two buttons that open the full documents, and decline and accept buttons. The composable
 * keeps no state: each choice goes out through one of its four callbacks, so the caller decides
 * what accepting or declining does.
 */
package com.norbelix.reader.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelix.reader.ui.theme.AcademicBlue

/**
 * Visible only inside this file. It pairs a heading with its list of summary points.
 */
private data class AgreementSummaryItem(
    val title: String,
    val points: List<String>,
)

/**
 * Declared at file level, so recomposition reuses this one list. Headings render in list order,
 * with each entry's points bulleted under its heading.
 */
private val agreementSummary = listOf(
    AgreementSummaryItem("账号信息", listOf("手机号用于登录、找回密码与账号安全验证")),
    AgreementSummaryItem("阅读数据", listOf("书架、阅读进度、划线与笔记用于多设备同步")),
    AgreementSummaryItem("设备信息", listOf("同意后才会读取设备标识，用于账号安全与风控")),
)

/**
 * 首次启动的用户协议与隐私政策弹窗：同意后才能使用完整功能，不同意则退出应用。
 */
@Composable
fun AgreementDialog(
    onAgree: () -> Unit,
    onDecline: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onUserAgreementClick: () -> Unit,
) {
    /**
     * fillMaxWidth comes before padding, so the card spans the available width minus 24dp on each
     * side.
     */
    Surface(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 6.dp
    ) {
        // Padding is applied before verticalScroll, so the scrolling area sits inside the 24dp
        // inset. Content that is too tall scrolls, and the buttons at the end scroll along with
        // it.
        Column(
            Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("用户协议与隐私政策", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text("欢迎使用耘书阅读。请阅读并同意以下条款后开始使用：", style = MaterialTheme.typography.bodyMedium)
            // An item whose points list is empty still shows its heading on its own.
            agreementSummary.forEach { item ->
                Text(item.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                item.points.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
            }
            // The two document buttons only call back; opening the documents is left to the
            // caller.
            Row {
                TextButton(onClick = onUserAgreementClick) { Text("《用户协议》", color = AcademicBlue) }
                TextButton(onClick = onPrivacyPolicyClick) { Text("《隐私政策》", color = AcademicBlue) }
            }
            // Equal weights split the row evenly between the two buttons, whatever the length of
            // their labels.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = onDecline, modifier = Modifier.weight(1f)) { Text("不同意") }
                Button(onClick = onAgree, modifier = Modifier.weight(1f)) { Text("同意") }
            }
        }
    }
}
