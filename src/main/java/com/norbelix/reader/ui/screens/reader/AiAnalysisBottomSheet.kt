/*
 * Draws the model picker and regenerate button of the AI analysis sheet. The selected model is
 * owned by the caller and only shown here: a pick from the menu is reported through a callback and
 * appears once the caller passes the new id back in. The only local state is whether the menu is
 * open. Labels and premium status come from AiModelCatalog. ModelMenuItemText draws each menu
 * entry, and VipBadge is shared by the pill and the entries to mark premium models.
 */
package com.norbelix.reader.ui.screens.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelix.reader.ui.theme.AIPurple
import com.norbelix.reader.ui.theme.LocalReaderColorScheme

/**
 * AI 解读 Bottom Sheet 的重新生成行 — 模型下拉 pill + 重新生成按钮。
 *
 * 选择 PREMIUM 模型时若 [isMember] = false，[onPremiumClickBlocked] 立即触发，
 * 不调用 [onModelSelected]。
 *
 * @param selectedModel      当前选中的模型 id（如 "qwen2.5"）
 * @param onModelSelected    用户切换模型回调
 * @param onRegenerate       重新生成按钮回调
 * @param regenerateEnabled  是否可点击
 * @param isMember           是否会员（非会员选付费档时触发 paywall）
 * @param onPremiumClickBlocked 非会员点击付费档时触发（弹全局 paywall dialog）
 */
@Composable
internal fun AnalysisToolbarRow(
    selectedModel: String,
    onModelSelected: (String) -> Unit,
    onRegenerate: () -> Unit,
    regenerateEnabled: Boolean,
    isMember: Boolean = true,
    onPremiumClickBlocked: () -> Unit = {},
) {
    // The free id comes first, then the premium ids in catalog order, so two premium ids give a
    // three-entry menu. remember with no keys builds the list once per composition lifetime, so
    // later catalog changes are not picked up.
    val models = remember { listOf("qwen2.5") + AiModelCatalog.PREMIUM_MODELS.toList() }
    // Local to this call site and reset to closed whenever the row leaves composition. The pill
    // sets it to true; dismissing the menu or choosing an item sets it back to false.
    var menuExpanded by remember { mutableStateOf(false) }
    val colorScheme = LocalReaderColorScheme.current

    // The pill's weight takes all width the button leaves over, so the button keeps its natural
    // size and the pill shrinks on narrow screens.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 模型下拉 pill
        Box(modifier = Modifier.weight(1f)) {
            // clip comes before background and clickable, so the tint and the ripple both follow
            // the 12dp corners. padding comes last, so the click area covers the padded edges too.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(AIPurple.copy(alpha = 0.08f))
                    .border(1.dp, AIPurple, RoundedCornerShape(12.dp))
                    .clickable { menuExpanded = true }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the label take the free space, which pushes the badge and arrow
                // to the right end. A long label is squeezed rather than the icons.
                Text(
                    text = AiModelCatalog.displayLabel(selectedModel),
                    modifier = Modifier.weight(1f),
                    color = colorScheme.onBackground,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
                // PREMIUM 徽章
                if (AiModelCatalog.isPremiumModel(selectedModel)) {
                    // Shown only for the current selection. The spacer keeps a gap between the
                    // badge and the arrow.
                    VipBadge()
                    Spacer(Modifier.width(6.dp))
                }
                Icon(
                    imageVector = Icons.Outlined.ArrowDropDown,
                    contentDescription = "选择模型",
                    modifier = Modifier.size(20.dp),
                    tint = AIPurple,
                )
            }
            // The menu is anchored to the enclosing Box, so it opens under the pill rather than
            // under the whole row.
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false },
            ) {
                models.forEach { modelId ->
                    DropdownMenuItem(
                        text = {
                            ModelMenuItemText(
                                modelId = modelId,
                                selectedModel = selectedModel,
                                colorScheme = colorScheme,
                            )
                        },
                        onClick = {
                            menuExpanded = false
                            // 非会员选付费档 → 弹 paywall，不调用 onModelSelected
                            if (AiModelCatalog.isPremiumModel(modelId) && !isMember) {
                                // Reached only when the entry is premium and isMember is false.
                                // With the default isMember = true, callers that omit it never
                                // reach this branch.
                                onPremiumClickBlocked()
                            } else {
                                // Also reached for the entry that is already selected, so callers
                                // may get their current id back.
                                onModelSelected(modelId)
                            }
                        },
                    )
                }
            }
        }

        Spacer(Modifier.width(8.dp))

        // 重新生成按钮
        OutlinedButton(
            onClick = onRegenerate,
            enabled = regenerateEnabled,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = AIPurple),
        ) {
            // The tint is set by hand, so it has to switch to secondaryText when the button is
            // disabled. The Text below takes its colour from the button's own content colour.
            Icon(
                imageVector = Icons.Outlined.Refresh,
                contentDescription = "重新生成",
                modifier = Modifier.size(16.dp),
                tint = if (regenerateEnabled) AIPurple else colorScheme.secondaryText,
            )
            // Keeps the icon and label 4dp apart inside the button.
            Spacer(Modifier.width(4.dp))
            Text(text = "重新生成")
        }
    }
}

/** PREMIUM 模型徽章："★ VIP"，金色。 */
@Composable
private fun VipBadge() {
    // All colours are fixed literals, so the badge looks the same under every reader colour
    // scheme.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFFFFF4D6))
            .padding(horizontal = 5.dp, vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Outlined.Star,
            contentDescription = "VIP",
            modifier = Modifier.size(10.dp),
            tint = Color(0xFFD4A017),
        )
        Text(
            text = "VIP",
            modifier = Modifier.padding(start = 2.dp),
            color = Color(0xFFB8860B),
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** One model entry of the menu: its display label (bold and purple when selected) and a VIP badge for premium models. */
@Composable
private fun ModelMenuItemText(
    modelId: String,
    selectedModel: String,
    colorScheme: com.norbelix.reader.ui.theme.ReaderColorScheme,
) {
    // An entry counts as selected by plain string equality with selectedModel. If selectedModel is
    // missing from the menu list, no entry is highlighted.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = AiModelCatalog.displayLabel(modelId),
            color = if (modelId == selectedModel) AIPurple else colorScheme.onBackground,
            fontWeight = if (modelId == selectedModel) FontWeight.Bold else FontWeight.Normal,
        )
        // Here the spacer comes before the badge, because the badge follows the label, unlike the
        // pill where it sits before the arrow.
        if (AiModelCatalog.isPremiumModel(modelId)) {
            Spacer(Modifier.width(6.dp))
            VipBadge()
        }
    }
}
