/*
 * Renders the about page inside the shared settings scaffold. A centered header shows the book
 * icon, the app name from string resources and the build's version name, followed by an agreements
 * section with two rows. The screen holds no state; each row only calls the navigation callback
 * passed in, so the caller decides where the privacy policy and user agreement rows lead.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.material.icons.outlined.TextSnippet
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.R
import com.norbelix.reader.ui.theme.AcademicBlue
import com.norbelix.reader.ui.theme.TextGray

/** 关于我们：应用名、版本号与协议入口。 */
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onUserAgreement: () -> Unit,
) {
    SettingsScaffold("关于我们", onBack) {
        Column(Modifier.fillMaxWidth().padding(vertical = 32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.AutoMirrored.Outlined.MenuBook, contentDescription = null, tint = AcademicBlue, modifier = Modifier.size(72.dp))
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // VERSION_NAME is the build-time constant from the generated BuildConfig, so it
            // reflects the build being run.
            Text("版本号 ${BuildConfig.VERSION_NAME}", style = MaterialTheme.typography.bodySmall, color = TextGray)
        }
        SettingsSection("协议") {
            SettingsItem(Icons.Outlined.PrivacyTip, "隐私政策", onClick = onPrivacyPolicy)
            // ItemDivider separates the two rows within the same section.
            ItemDivider()
            SettingsItem(Icons.Outlined.TextSnippet, "用户协议", onClick = onUserAgreement)
        }
    }
}
