/*
 * Renders the reading-level test as a Compose screen driven by the view model's UI state.
 * LexileTestScreen collects uiState and switches among four panes: a spinner while loading, an
 * intro that starts the test, a question pane that reports taps by option index, and a result
 * pane. The start and retest buttons both call startTest on the same view model, and option taps
 * call selectOption. The panes hold no test logic; they only draw what the current state carries.
 * The result colour and advice text come from two helpers that split the score into the same six
 * bands.
 */
package com.norbelix.reader.ui.screens.lexile

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * A fixed palette private to this screen; several of these colours are reused by the bands in
 * colorForLexile.
 */
private val BgPage = Color(0xFFF7F7F7)
private val Teal500 = Color(0xFF14B8A6)
private val Teal600 = Color(0xFF0D9488)
private val Teal50 = Color(0xFFF0FDFA)
private val Teal200 = Color(0xFF99F6E4)
private val Gray900 = Color(0xFF111827)
private val Gray800 = Color(0xFF1F2937)
private val Gray700 = Color(0xFF374151)
private val Gray500 = Color(0xFF6B7280)
private val Gray400 = Color(0xFF9CA3AF)
private val Gray200 = Color(0xFFE5E7EB)
private val Gray100 = Color(0xFFF3F4F6)
private val Green600 = Color(0xFF16A34A)
private val Green500 = Color(0xFF22C55E)
private val Green50 = Color(0xFFF0FDF4)
private val Green400 = Color(0xFF4ADE80)
private val Red500 = Color(0xFFEF4444)
private val Red50 = Color(0xFFFEF2F2)
private val Red400 = Color(0xFFF87171)
private val Yellow500 = Color(0xFFEAB308)
private val Emerald600 = Color(0xFF059669)
private val Amber600 = Color(0xFFD97706)
private val Orange600 = Color(0xFFEA580C)

@Composable
fun LexileTestScreen(
    onBack: () -> Unit,
    onGoToLibrary: () -> Unit,
    model: LexileTestViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the screen is below the started state, so
    // the flow is not read in the background; each new emission recomposes the branch below.
    val state by model.uiState.collectAsStateWithLifecycle()

    Surface(modifier = Modifier.fillMaxSize(), color = BgPage) {
        // The top bar stays fixed above whichever pane the state selects.
        Column(modifier = Modifier.fillMaxSize()) {
            // Top bar
            TopBar(onBack = onBack)

            // Binding the state to s lets each branch smart-cast to its subtype's fields; Loading
            // is matched by equality as a single object, the other states by type.
            when (val s = state) {
                // The spinner fills the space left below the top bar and is centred in it.
                LexileTestUiState.Loading -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = Teal500)
                    }
                }
                is LexileTestUiState.Intro -> {
                    // Pressing start hands control to the view model, which is expected to emit
                    // Testing next; this pane keeps no state of its own.
                    IntroPane(
                        lastLexile = s.latestLexile,
                        lastTestedMs = s.lastTestedAtMs,
                        onStart = { model.startTest() },
                    )
                }
                is LexileTestUiState.Testing -> {
                    // Only the option index travels up; the view model judges the answer and
                    // publishes a new Testing state with selectedIndex set.
                    TestingPane(state = s, onSelect = { idx -> model.selectOption(idx) })
                }
                is LexileTestUiState.Result -> {
                    // Retest reuses startTest, the same entry point as the intro button.
                    ResultPane(
                        result = s,
                        onRetest = { model.startTest() },
                        onGoToLibrary = onGoToLibrary,
                    )
                }
            }
        }
    }
}

@Composable
private fun TopBar(onBack: () -> Unit) {
    // SpaceBetween with three children puts the back button at the start, the title in the middle
    // and a spacer at the end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 48.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(Color.White)
                .shadow(1.dp, CircleShape),
        ) {
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = "\u8FD4\u56DE",
                tint = Gray500,
            )
        }
        Text("蓝思词汇量测试", color = Gray900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // This empty box is the same 40 dp as the back button, so the title stays centred across
        // the bar.
        Spacer(modifier = Modifier.size(40.dp))
    }
}

// ════════════════════════════════════════
// Intro
// ════════════════════════════════════════

@Composable
private fun IntroPane(
    lastLexile: Int?,
    lastTestedMs: Long?,
    onStart: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The outer 128 dp box is the stacking frame: the tinted circle fills it, and the smaller
        // badge is aligned to its top end so that it overlaps the circle's edge.
        Box(modifier = Modifier.size(128.dp), contentAlignment = Alignment.Center) {
            Box(
                modifier = Modifier
                    .size(128.dp)
                    .clip(CircleShape)
                    .background(Teal50),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Psychology,
                    contentDescription = null,
                    modifier = Modifier.size(60.dp),
                    tint = Teal500,
                )
            }
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .shadow(2.dp, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.School,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Amber600,
                )
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        Text("测测你的真实词汇量", color = Gray800, fontSize = 24.sp, fontWeight = FontWeight.Black)
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "通过15道核心词汇题，运用专业的CAT自适应算法，快速评估你的英语阅读水平，为你推荐最适合的书籍。",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            color = Gray500,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )

        // Last lexile display
        if (lastLexile != null) {
            Spacer(modifier = Modifier.height(20.dp))
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("上次测试：", color = Gray500, fontSize = 13.sp)
                // Scores of zero or below are shown as BR instead of a number; for example, 650
                // shows as 650L and -100 as BR.
                Text(
                    if (lastLexile <= 0) "BR" else "${lastLexile}L",
                    color = Teal500,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        PrimaryTealButton(text = "开始测试", onClick = onStart)
        Spacer(modifier = Modifier.height(12.dp))
        Text("预计耗时 5-10 分钟", color = Gray400, fontSize = 11.sp)
    }
}

// ════════════════════════════════════════
// Testing
// ════════════════════════════════════════

@Composable
private fun TestingPane(state: LexileTestUiState.Testing, onSelect: (Int) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
    ) {
        // Progress
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("进度", color = Gray400, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // Shows the raw counts from the state, for example 5 / 15.
            Text(
                "${state.askedCount} / ${state.maxQuestions}",
                color = Teal500,
                fontSize = 14.sp,
                fontWeight = FontWeight.Black,
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // A 6 dp grey track clipped to a pill shape; the teal fill inside it is clipped the same
        // way.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(CircleShape)
                .background(Gray200),
            contentAlignment = Alignment.TopStart,
        ) {
            // The bar trails the counter by one, so it measures finished questions. With
            // askedCount 1 and maxQuestions 15 the bar is 0/15 = 0; with askedCount 5 it is 4/15 ≈
            // 0.27 of the track. coerceAtLeast keeps an askedCount of 0 from giving a negative
            // width.
            val progress = state.askedCount.minus(1).coerceAtLeast(0).toFloat() / state.maxQuestions
            // The fill is drawn inside the grey track, so its width fraction is a fraction of the
            // track.
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress)
                    .height(6.dp)
                    .clip(CircleShape)
                    .background(Teal500),
            )
        }

        Spacer(modifier = Modifier.height(40.dp))

        // Question card
        AnimatedContent(
            targetState = state,
            label = "qfade",
            contentKey = { it.question },
            transitionSpec = {
                fadeIn(tween(300)) togetherWith fadeOut(tween(300))
            },
        ) { shown ->
            val question = shown.question
            // The animation is keyed on the question alone. When only selectedIndex changes, this
            // card updates in place to show the answer colours. The 300 ms fade in and out runs
            // only when a new question arrives.
            Column(modifier = Modifier.fillMaxWidth()) {
                // Each run of three underscores is doubled to six to widen the blank, and the
                // sentence is wrapped in quotation marks. Runs are replaced left to right without
                // overlap, so six underscores become twelve.
                Text(
                    text = "\"" + question.sentence.replace("___", "______") + "\"",
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    color = Gray800,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = 26.sp,
                    overflow = TextOverflow.Visible,
                    softWrap = true,
                )
                Spacer(modifier = Modifier.height(40.dp))

                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each option keeps its list position. That index is what onSelect reports,
                    // and it is what OptionButton compares against correctAnswer and
                    // selectedIndex.
                    question.options.forEachIndexed { index, option ->
                        OptionButton(
                            option = option,
                            index = index,
                            state = shown,
                            onClick = { onSelect(index) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun OptionButton(
    option: String,
    index: Int,
    state: LexileTestUiState.Testing,
    onClick: () -> Unit,
) {
    // Once selectedIndex is non-null the question counts as answered, and every option switches
    // from its plain look to its result look.
    val isAnswered = state.selectedIndex != null
    val isCorrect = index == state.question.correctAnswer
    val isSelected = state.selectedIndex == index

    val (bg, textCol, alpha) = run {
        // Branch order decides the look, and the correct option is checked first, so a correct
        // pick shows green rather than red. Example: with correctAnswer 2 and selectedIndex 0,
        // index 2 is green with a check, index 0 is red with a cross, and every other option is
        // white with grey text at half opacity.
        when {
            isAnswered && isCorrect -> Triple(Green50, Green600, 1f)
            isAnswered && isSelected -> Triple(Red50, Red500, 1f)
            isAnswered -> Triple(Color.White, Gray400, 0.5f)
            else -> Triple(Color.White, Gray700, 1f)
        }
    }

    // Alpha comes before clip and background, so the dimming covers both the fill and the text of
    // the options that were not picked.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(alpha)
            .clip(RoundedCornerShape(16.dp))
            .background(bg)
            .then(if (isAnswered) Modifier else Modifier.clickable(onClick = onClick))
            .padding(horizontal = 24.dp, vertical = 16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(option, color = textCol, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            // The trailing icon follows the same order as the colours: a check for the correct
            // option, a cross for a wrong pick, and nothing otherwise.
            if (isAnswered && isCorrect) {
                Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = Green500, modifier = Modifier.size(20.dp))
            } else if (isAnswered && isSelected) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = Red500, modifier = Modifier.size(20.dp))
            }
        }
    }
    if (isAnswered && (isCorrect || isSelected)) {
        Spacer(modifier = Modifier.height(0.dp))
    }
}

// ════════════════════════════════════════
// Result
// ════════════════════════════════════════

@Composable
private fun ResultPane(
    result: LexileTestUiState.Result,
    onRetest: () -> Unit,
    onGoToLibrary: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(24.dp))

        Text(
            "你的蓝思阅读分级预测为",
            color = Gray500,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(16.dp))

        // Big lexile circle
        Box(contentAlignment = Alignment.Center) {
            // Rotating ring
            val infiniteTransition = rememberInfiniteTransition(label = "ring")
            // The angle runs linearly from 0 to 360 over 2000 ms and then restarts, which gives
            // one full turn every two seconds at constant speed.
            val rotation by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(2000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart,
                ),
                label = "angle",
            )

            // This rotated layer sits beneath the white disc in the same centred Box and is drawn
            // at 20% opacity.
            Box(
                modifier = Modifier
                    .size(192.dp)
                    .rotate(rotation)
                    .alpha(0.2f),
            ) {
                Box(Modifier.fillMaxSize().clip(CircleShape).background(Color.Transparent))
                Box(Modifier.fillMaxSize().clip(CircleShape).background(Color.Transparent))
            }

            Box(
                modifier = Modifier
                    .size(192.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .shadow(8.dp, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The heading text is the state's level string, while its colour comes from
                    // the numeric finalLexile, so the two are read from separate fields of the
                    // result.
                    Text(
                        text = result.level,
                        color = colorForLexile(result.finalLexile),
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Black,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = result.description,
                        color = Gray500,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Sync badge
        if (!result.synced) {
            // This row appears only when the result is not marked as synced; it is a small yellow
            // dot followed by a note.
            Row(
                modifier = Modifier.padding(bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(Yellow500),
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text("未同步到云端，将在网络恢复后自动重试", color = Gray500, fontSize = 11.sp)
            }
        }

        // Recommendation
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(Color.White),
        ) {
            Column(modifier = Modifier.padding(24.dp)) {
                Text("阅读建议", color = Gray800, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Spacer(modifier = Modifier.height(12.dp))
                // The advice text is chosen by finalLexile with the same band limits as
                // colorForLexile, so the score colour and the paragraph always come from the same
                // band.
                Text(
                    text = recommendationFor(result.finalLexile),
                    color = Gray500,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Justify,
                )
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        // Leaving for the library goes through the caller's onGoToLibrary; the view model is not
        // involved.
        PrimaryDarkButton(text = "去书库挑选书籍", onClick = onGoToLibrary)
        Spacer(modifier = Modifier.height(12.dp))
        // A retest starts a new test through the view model's startTest.
        TextButtonMini(text = "重新测试", onClick = onRetest, color = Gray500)
    }
}

// ════════════════════════
// Buttons
// ════════════════════════

@Composable
private fun PrimaryTealButton(text: String, onClick: () -> Unit) {
    // Clip comes before background so the fill is rounded. Clickable comes before padding, so the
    // whole padded area is the touch target and the ripple stays inside the rounded shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Teal500)
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun PrimaryDarkButton(text: String, onClick: () -> Unit) {
    // Built the same way as PrimaryTealButton, but with a dark fill.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Gray900)
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun TextButtonMini(text: String, onClick: () -> Unit, color: Color) {
    // A text-only button with no background; its full width and vertical padding are still
    // tappable.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

// ════════════════════════
// Helpers
// ════════════════════════

private fun colorForLexile(lexile: Int): Color {
    // Bands use inclusive upper limits checked from the lowest up, and the first match wins. For
    // example, 300 gives Green600, 301 gives Emerald600, 1200 gives Orange600, and 1201 or more
    // gives Red500. Zero and negative scores fall in the first band.
    return when {
        lexile <= 300 -> Green600
        lexile <= 500 -> Emerald600
        lexile <= 800 -> Yellow500
        lexile <= 1000 -> Amber600
        lexile <= 1200 -> Orange600
        else -> Red500
    }
}

private fun recommendationFor(lexile: Int): String {
    // Uses the same six bands as colorForLexile. For example, 650 passes the 300 and 500 tests and
    // gets the third paragraph, while any score above 1200 gets the last one.
    return when {
        lexile <= 300 -> "你正在英语阅读的起步阶段。建议从分级读物、绘本和儿童章节书开始，配合音频同步阅读，培养兴趣与语感。"
        lexile <= 500 -> "你已具备基础词汇量。建议阅读简短的英文原版童话、桥梁书与短篇故事，逐步提升阅读速度与理解力。"
        lexile <= 800 -> "你的词汇量基础良好。建议开始阅读篇幅适中、含有一定复杂从句的英文原版小说或外刊文章。保持每天阅读的习惯，你的词汇量将会稳步提升。"
        lexile <= 1000 -> "你已能阅读中等难度的英文原版作品。建议挑战青少年文学、科普读物、外刊社论等多元题材，积累学术与高频写作词汇。"
        lexile <= 1200 -> "你的英语阅读水平已较强。建议阅读原版小说、商业畅销书与报刊评论，关注长句与作者观点的逻辑链条。"
        else -> "你的词汇量已达精通水平。建议阅读学术专著、深度外刊长文、经典文学作品等复杂文本，并保持长期、稳定的英语输入。"
    }
}
