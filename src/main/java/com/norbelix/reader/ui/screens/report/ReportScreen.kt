/*
 * Builds the report screen, where the user picks a reason, can add a description and submits a
 * report about a target given by type, id and owning user id. ReportScreen collects ReportUiState
 * from ReportViewModel, reacts to the submit result, and passes the state and theme-based colors
 * down to reportScreenContent. reportScreenContent wraps the form in a scaffold with a back-arrow
 * top bar. ReportFormContent renders the reason list, the collapsible description field and the
 * submit button, and forwards every user action to the view model. The target ids reach the view
 * model only at submit time, through the onSubmit lambda built in reportScreenContent.
 */
package com.norbelix.reader.ui.screens.report

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norbelix.reader.data.model.ReportType
import com.norbelix.reader.ui.theme.AcademicBlue
import com.norbelix.reader.ui.theme.CardBackgroundDark
import com.norbelix.reader.ui.theme.CardBackgroundLight
import com.norbelix.reader.ui.theme.ErrorRed
import com.norbelix.reader.ui.theme.LibraryBackgroundDark
import com.norbelix.reader.ui.theme.LibraryBackgroundLight
import com.norbelix.reader.ui.theme.TextGray

/**
 * Fixed list of selectable reasons, each pairing a ReportType with an icon and a one-line
 * description. List order is the on-screen row order, and each reason's display name comes from
 * ReportType.label rather than from here.
 */
private val reportTypeCards = listOf(
    ReportTypeCard(ReportType.SPAM, Icons.Filled.Campaign, "广告、刷屏等垃圾信息"),
    ReportTypeCard(ReportType.PORNOGRAPHY, Icons.Filled.Block, "色情、低俗等不良内容"),
    ReportTypeCard(ReportType.FRAUD, Icons.Filled.Warning, "虚假信息、诈骗"),
    ReportTypeCard(ReportType.PRIVACY, Icons.Filled.Lock, "泄露他人隐私信息"),
    ReportTypeCard(ReportType.ILLEGAL, Icons.Filled.Gavel, "违反法律法规的内容")
)

/**
 * targetType, targetId and targetUserId load nothing here; they are only carried down to the
 * submit call. The default viewModel comes from hiltViewModel, scoped to the current navigation
 * entry.
 */
@Composable
fun ReportScreen(
    targetType: String,
    targetId: Long,
    targetUserId: Long,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ReportViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED and picks
    // up the latest state when the screen becomes visible again.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Dark mode follows the system setting, and it drives the background, card, text and accent
    // colors below.
    val isDark = isSystemInDarkTheme()

    // The effect is keyed on submitResult, so it restarts only when the result changes. A Success
    // shows its message and then leaves the screen. An Error only shows a toast and keeps the form
    // as it is, so the user can submit again.
    LaunchedEffect(uiState.submitResult) {
        when (val result = uiState.submitResult) {
            is ReportSubmitResult.Success -> {
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                // Navigation happens only on success, after the toast is queued, so the
                // confirmation is already showing as the screen closes.
                onBack()
            }
            is ReportSubmitResult.Error -> Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            // A null result produces no toast and no navigation.
            null -> Unit
        }
    }

    // Colors are chosen here from isDark. Secondary text stays TextGray in both modes.
    reportScreenContent(
        uiState = uiState,
        viewModel = viewModel,
        targetType = targetType,
        targetId = targetId,
        targetUserId = targetUserId,
        onBack = onBack,
        modifier = modifier,
        backgroundColor = if (isDark) LibraryBackgroundDark else LibraryBackgroundLight,
        cardColor = if (isDark) CardBackgroundDark else CardBackgroundLight,
        isDark = isDark,
        textColor = if (isDark) Color.White else Color.Black,
        secondaryTextColor = TextGray
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun reportScreenContent(
    uiState: ReportUiState,
    viewModel: ReportViewModel,
    targetType: String,
    targetId: Long,
    targetUserId: Long,
    onBack: () -> Unit,
    modifier: Modifier,
    backgroundColor: Color,
    cardColor: Color,
    isDark: Boolean,
    textColor: Color,
    secondaryTextColor: Color
) {
    // The top bar and the body share backgroundColor, so the bar blends into the page. The
    // onSubmit lambda built below binds the three target values, so ReportFormContent never sees
    // them. The accent is white in dark mode and AcademicBlue otherwise.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("举报", color = textColor, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The AutoMirrored icon flips in right-to-left layouts, and the content
                        // description labels it for accessibility.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = textColor)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundColor)
            )
        },
        containerColor = backgroundColor
    ) { padding ->
        ReportFormContent(
            uiState = uiState,
            viewModel = viewModel,
            onSubmit = { viewModel.submitReport(targetType, targetId, targetUserId) },
            modifier = Modifier.padding(padding),
            cardColor = cardColor,
            accentColor = if (isDark) Color.White else AcademicBlue,
            textColor = textColor,
            secondaryTextColor = secondaryTextColor
        )
    }
}

@Composable
private fun ReportFormContent(
    uiState: ReportUiState,
    viewModel: ReportViewModel,
    onSubmit: () -> Unit,
    modifier: Modifier,
    cardColor: Color,
    accentColor: Color,
    textColor: Color,
    secondaryTextColor: Color
) {
    // The whole form scrolls so the expanded description and the submit button stay reachable on
    // short screens. padding follows verticalScroll, so it lies inside the scrolling content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Text("请选择举报类型", color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardColor, RoundedCornerShape(12.dp))
        ) {
            // The whole row and its RadioButton both call selectType with the same type, so a tap
            // anywhere on the row selects it. Because the five types are distinct, at most one row
            // is checked, and none is checked while selectedType is null.
            reportTypeCards.forEach { card ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { viewModel.selectType(card.type) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon has a null content description because the label beside it already
                    // names the reason.
                    Icon(card.icon, contentDescription = null, tint = accentColor)
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(card.type.label, color = textColor, fontSize = 15.sp)
                        Text(card.description, color = secondaryTextColor, fontSize = 12.sp)
                    }
                    RadioButton(
                        selected = uiState.selectedType == card.type,
                        onClick = { viewModel.selectType(card.type) }
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardColor, RoundedCornerShape(12.dp))
        ) {
            // The button wording toggles between expand and collapse from isDescriptionExpanded.
            // That flag is held in the view model's state, not in local remember state.
            TextButton(onClick = { viewModel.toggleDescriptionExpanded() }) {
                Text(
                    if (uiState.isDescriptionExpanded) "收起补充说明" else "补充说明（选填）",
                    color = accentColor
                )
            }
            // AnimatedVisibility animates the field in and out. Hiding it does not touch
            // uiState.description in this code.
            AnimatedVisibility(visible = uiState.isDescriptionExpanded) {
                // The field shows at least 3 lines and grows to at most 5.
                OutlinedTextField(
                    value = uiState.description,
                    onValueChange = { viewModel.updateDescription(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 16.dp),
                    placeholder = {
                        Text(
                            "请描述具体情况，帮助我们更好地处理...",
                            color = secondaryTextColor.copy(alpha = 0.5f),
                            fontSize = 13.sp
                        )
                    },
                    maxLines = 5,
                    minLines = 3,
                    shape = RoundedCornerShape(12.dp)
                )
            }
        }
        Spacer(Modifier.height(24.dp))
        // Submit is enabled only after a reason is chosen, and it stays disabled while
        // isSubmitting is true. The description is optional and is not checked here.
        Button(
            onClick = onSubmit,
            enabled = uiState.selectedType != null && !uiState.isSubmitting,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ErrorRed)
        ) {
            // While submitting, a small white spinner replaces the label inside the same 48dp
            // button, so the button keeps its size.
            if (uiState.isSubmitting) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                Text("提交举报", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
