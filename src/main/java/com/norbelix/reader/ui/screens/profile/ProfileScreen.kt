/*
 * Renders the signed-in user's profile tab as a pull-to-refresh list. ProfileScreen collects
 * ProfileUiState from a ProfileViewModel, turns its snackbar message into a one-shot snackbar, and
 * passes the state plus callbacks to ProfileContent. ProfileContent shows a centred spinner while
 * the first load has no user yet. Otherwise it shows a LazyColumn of a top bar with an unread
 * badge, the header, the stats card, the menu cards, a logout button and a version label, and a
 * cache-warning banner can slide over the bottom. Text colours and the dark flag are read once in
 * ProfileContent and passed down, while the stats card and menu cards read their card background
 * themselves.
 */
package com.norbelix.reader.ui.screens.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.Help
import androidx.compose.material.icons.outlined.RateReview
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.Badge
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.norbelix.reader.data.model.UserDomain
import com.norbelix.reader.ui.components.getBottomNavReservedHeight
import com.norbelix.reader.ui.theme.AIPurple

/**
 * Maps the caller's navigation lambdas onto ProfileContent. Some callbacks also call the view
 * model: edit profile navigates first and then calls onEditBioClick, while logout calls the view
 * model first and then navigates. The unread count comes from the caller, not from uiState. The
 * view model defaults to the Hilt-provided instance, but a caller may pass another.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    onSettingsClick: () -> Unit,
    onStatsClick: () -> Unit,
    onMembershipClick: () -> Unit,
    onReviewsClick: () -> Unit,
    onNotesClick: () -> Unit,
    onMessagesClick: () -> Unit,
    onEditProfileClick: () -> Unit,
    onUserHomeClick: (Long) -> Unit,
    onLogout: () -> Unit,
    onHelpClick: () -> Unit,
    onLexileTestClick: () -> Unit = {},
    onHighlightsClick: () -> Unit = {},
    unreadMessageCount: Int = 0,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state object recomposes
    // everything that reads uiState.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Snackbar 状态
    val snackbarHostState = remember { SnackbarHostState() }

    // 处理Snackbar消息
    LaunchedEffect(uiState.snackbarMessage) {
        // The effect restarts whenever the message value changes, and null means nothing is
        // pending. showSnackbar suspends until the snackbar is dismissed or times out. If a
        // different message arrives first, this coroutine is cancelled and the new message is
        // shown in its place.
        uiState.snackbarMessage?.let {
            snackbarHostState.showSnackbar(
                message = it,
                duration = SnackbarDuration.Short
            )
            // Resetting the message to null matters because LaunchedEffect compares keys by value.
            // Without the reset, posting the same text a second time would not restart the effect
            // and no snackbar would show.
            viewModel.clearSnackbar()
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        // 下拉刷新状态
        val pullToRefreshState = rememberPullToRefreshState()

        // Applies the Scaffold's content padding so the refresh box and the banner respect the
        // snackbar host and the system insets.
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The indicator follows uiState.isRefreshing, not the gesture itself. The view model
            // must set the flag and clear it again, or the spinner never appears or never goes
            // away.
            PullToRefreshBox(
                isRefreshing = uiState.isRefreshing,
                onRefresh = { viewModel.refreshUserData() },
                modifier = Modifier.fillMaxSize(),
                state = pullToRefreshState
            ) {
                // Pull-to-refresh and the banner's retry both end up in refreshUserData. The
                // user-home lambda reads uiState.user when tapped and does nothing while the user
                // is still null.
                ProfileContent(
                    uiState = uiState,
                    onEditProfileClick = {
                        onEditProfileClick()
                        viewModel.onEditBioClick()
                    },
                    unreadMessageCount = unreadMessageCount,
                    onStatsClick = onStatsClick,
                    // 个人主页用已登录用户的 id
                    onUserHomeClick = { uiState.user?.let { onUserHomeClick(it.id) } },
                    onSettingsClick = onSettingsClick,
                    onMessagesClick = onMessagesClick,
                    onMembershipClick = onMembershipClick,
                    onReviewsClick = onReviewsClick,
                    onNotesClick = onNotesClick,
                    onHighlightsClick = onHighlightsClick,
                    onLogout = {
                        // 先清除会话，再交给调用方导航
                        viewModel.logout()
                        onLogout()
                    },
                    onHelpClick = onHelpClick,
                    onLexileTestClick = onLexileTestClick,
                    onRefreshClick = { viewModel.refreshUserData() },
                    onDismissCacheWarning = { viewModel.dismissCacheWarning() },
                )
            }
        }
    }
}

/**
 * Stateless: it only reads uiState and forwards events, so any change of screen behaviour belongs
 * in ProfileScreen or the view model.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
private fun ProfileContent(
    uiState: ProfileUiState,
    onMessagesClick: () -> Unit,
    unreadMessageCount: Int = 0,
    onEditProfileClick: () -> Unit,
    onUserHomeClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onStatsClick: () -> Unit,
    onMembershipClick: () -> Unit,
    onReviewsClick: () -> Unit,
    onNotesClick: () -> Unit,
    onLogout: () -> Unit,
    onHelpClick: () -> Unit,
    onRefreshClick: () -> Unit,
    onDismissCacheWarning: () -> Unit,
    onLexileTestClick: () -> Unit = {},
    onHighlightsClick: () -> Unit = {},
) {
    // 颜色统一从 MaterialTheme 取一次，连同 useDark 作为参数下传给子组件
    val useDark = com.norbelix.reader.ui.theme.isSystemDark()
    val bgColor = MaterialTheme.colorScheme.background
    val textColor = MaterialTheme.colorScheme.onBackground
    // onBackground at 60% alpha. Children that call copy(alpha = …) on this colour replace the
    // alpha instead of scaling it.
    val secondaryTextColor = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f)

    Box(modifier = Modifier.fillMaxSize().background(bgColor)) {
        // The spinner replaces the list only on a first load. For example, isLoading = true with a
        // cached user keeps the list visible, and only the pull indicator shows progress.
        if (uiState.isLoading && uiState.user == null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center))
        } else {
            // The bottom padding is the bottom-nav reserved height plus 16dp, so the version label
            // can scroll clear of the bottom navigation.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
                contentPadding = PaddingValues(bottom = getBottomNavReservedHeight() + 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    Spacer(Modifier.height(8.dp))
                }
                // Top bar
                item {
                    // The bar is a list item, so it scrolls away with the content. Its container
                    // is transparent, so the screen background shows through, and the empty title
                    // leaves only the messages action.
                    TopAppBar(title = { }, actions = {
                        Box {
                            IconButton(onClick = onMessagesClick) { Icon(Icons.Outlined.ChatBubbleOutline, null, tint = textColor) }
                            // The badge appears only for a positive count, so zero or a negative
                            // value shows a bare icon.
                            if (unreadMessageCount > 0) {
                                // The negative x and positive y offsets pull the badge inward from
                                // the icon button's top-end corner so it overlaps the chat glyph.
                                Badge(
                                    containerColor = MaterialTheme.colorScheme.error,
                                    modifier = Modifier.align(Alignment.TopEnd).offset(x = (-4).dp, y = 4.dp)
                                ) {
                                    // Caps the label at three characters. For example, 150 shows
                                    // "99+", 99 shows "99" and 1 shows "1".
                                    Text(if (unreadMessageCount > 99) "99+" else "$unreadMessageCount", style = MaterialTheme.typography.labelSmall.copy(fontSize = androidx.compose.ui.unit.TextUnit.Unspecified), color = MaterialTheme.colorScheme.onError)
                                }
                            }
                        }
                    }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent))
                }
                item {
                    // The user may be null here. In that case ProfileHeader shows the default
                    // avatar and the placeholder name, and it disables the avatar tap.
                    ProfileHeader(uiState.user, textColor, secondaryTextColor, useDark, onEditProfileClick, onUserHomeClick)
                }
                item {
                    // The stats card opens the reading statistics (onStatsClick).
                    Box(Modifier.clickable(onClick = onStatsClick)) {
                    // The wrapping Box makes the whole stats card a single tap target for
                    // onStatsClick. The individual counters have no handlers of their own.
                    ProfileStatsSection(uiState.stats, textColor, secondaryTextColor)
                    }
                }
                item {
                    // These arguments are positional and must follow ProfileMenuSection's
                    // parameter order. Highlights is fourth and the Lexile test is ninth, and
                    // swapping two lambdas of the same type would still compile.
                    ProfileMenuSection(
                        onMembershipClick, onReviewsClick, onNotesClick, onHighlightsClick,
                        onSettingsClick, onHelpClick, textColor, useDark, onLexileTestClick, uiState.lexile
                    )
                }

                // The logout button only calls onLogout, which ProfileScreen wires to the VM logout
                // and then the caller's navigation.
                item {
                    // A 999dp corner radius is larger than the button's height, so the button
                    // renders as a full pill.
                    TextButton(
                        onClick = onLogout,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                        shape = RoundedCornerShape(999.dp),
                        contentPadding = PaddingValues(vertical = 12.dp)
                    ) {
                        Text("退出登录", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    }
                }
                item {
                    Text(
                        "Version 1.0.0",
                        modifier = Modifier.padding(vertical = 32.dp),
                        color = secondaryTextColor,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 2.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        // The banner sits outside the loading branch, so it can slide over either the spinner or
        // the list. The slide offsets equal its own height, so it enters and leaves from just
        // below the bottom edge.
        AnimatedVisibility(
            visible = uiState.cacheWarning != null,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
        ) {
            // The fallback is needed because the banner needs a non-null String. During the exit
            // animation cacheWarning is already null, so the banner slides out showing an empty
            // message.
            CacheWarningBanner(uiState.cacheWarning ?: "", onDismissCacheWarning, onRefreshClick)
        }
    }
}

/**
 * Retry calls onRetry and then onDismiss, so the banner starts hiding as soon as a refresh is
 * requested. Ignore only dismisses and triggers no reload.
 */
@Composable private fun CacheWarningBanner(message: String, onDismiss: () -> Unit, onRetry: () -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.tertiaryContainer, tonalElevation = 4.dp) {
        Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets a long message wrap inside the remaining width instead of pushing
            // the two buttons off the card.
            Text(message, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onTertiaryContainer, style = MaterialTheme.typography.bodySmall)
            Row { TextButton(onClick = { onRetry(); onDismiss() }) { Text("重试") }; TextButton(onClick = onDismiss) { Text("忽略") } }
        }
    }
}

// textColor + secondaryTextColor + isDark 由调用方传入，ProfileHeader / StatsSection / MenuSection / MenuCard 共用同一份。
@Composable
private fun ProfileHeader(domain: UserDomain?, textColor: Color, secondaryTextColor: Color, isDark: Boolean, onEditClick: () -> Unit, onProfileClick: () -> Unit) {
    // 居中大头像 + 用户名 + "个人主页"小药丸 + 个人签名
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 头像 112x112 + 查看主页徽章；未设头像时回退本地 default_avatar
        Box(
            modifier = Modifier
                .size(112.dp)
                .let { if (domain != null) it.clip(CircleShape).clickable(onClick = onProfileClick) else it },
            contentAlignment = Alignment.Center,
        ) {
            // Coil accepts either a URL string or a drawable resource id. A null user, a null URL,
            // "" or "   " all fall back to the bundled default avatar.
            AsyncImage(
                model = domain?.avatarUrl?.takeIf { it.isNotBlank() }
                    ?: com.norbelix.reader.R.drawable.default_avatar,
                contentDescription = "头像",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            // 查看主页徽章
            if (domain != null) {
                // The badge is drawn only when a user exists, which matches the avatar Box above
                // being clickable only in that case. It shows the avatar as the way into the user
                // home.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .offset(x = (-4).dp, y = (-4).dp)
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(AIPurple)
                        .border(1.dp, Color.White, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Outlined.Visibility, contentDescription = "查看个人主页", modifier = Modifier.size(12.dp), tint = Color.White)
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // 用户名
        val displayName = domain?.username?.takeIf { it.isNotBlank() } ?: "未设置用户名"
        // A null user or a blank username both show the fixed placeholder text instead of an empty
        // line.
        Text(
            text = displayName,
            color = textColor,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
        )

        // "个人主页" 小药丸（点击跳个人主页）
        Row(
            modifier = Modifier
                .padding(top = 8.dp, bottom = 4.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(if (isDark) Color.White.copy(alpha = 0.1f) else Color.White)
                .border(1.dp, if (isDark) Color.White.copy(alpha = 0.1f) else Color(0xFF2C3E50).copy(alpha = 0.1f), RoundedCornerShape(999.dp))
                .clickable(onClick = onProfileClick)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The pill stays clickable even with a null user, and ProfileScreen's lambda then does
            // nothing. copy(alpha = 0.6f) sets alpha to 0.6 outright, which gives the same shade
            // as secondaryTextColor.
            Text(
                text = "个人主页",
                color = secondaryTextColor.copy(alpha = 0.6f),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
            Spacer(Modifier.width(4.dp))
            // The alpha is replaced with 0.3, not multiplied, so the chevron is drawn at 30% of
            // onBackground.
            Icon(Icons.Outlined.ChevronRight, null, modifier = Modifier.size(14.dp), tint = secondaryTextColor.copy(alpha = 0.3f))
        }

        // 个人签名（italic serif）
        val bio = domain?.bio
        // isNullOrBlank also smart-casts bio to String for the Text below. Without a bio there is
        // no spacer and no bio-tap route into profile editing.
        if (!bio.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            // Alpha 0.7 replaces the secondary colour's 0.6, so the bio is slightly stronger than
            // other secondary text. clickable comes after the padding, so the 32dp side margins do
            // not respond to taps.
            Text(
                text = bio,
                color = secondaryTextColor.copy(alpha = 0.7f),
                fontSize = 14.sp,
                fontStyle = FontStyle.Italic,
                fontFamily = FontFamily.Serif,
                textAlign = TextAlign.Center,
                // 点签名进入编辑资料
                modifier = Modifier.padding(horizontal = 32.dp).clickable(onClick = onEditClick),
            )
        }
    }
}

// 数字带 800ms 滚动动画，从 0 滚到真实值。
@Composable
private fun ProfileStatsSection(stats: ProfileStats?, textColor: Color, secondaryTextColor: Color) {
    // The stats card reads the card colour and the dark flag itself rather than taking the values
    // ProfileContent already holds.
    val cardBg = com.norbelix.reader.ui.theme.cardBackgroundColor()
    val isDark = com.norbelix.reader.ui.theme.isSystemDark()
    // The shadow is 2dp in light mode and 0dp in dark mode, where the card relies on its
    // background colour alone.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp),
        shape = RoundedCornerShape(16.dp),
        color = cardBg,
        shadowElevation = if (isDark) 0.dp else 2.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Missing stats show as 0. When stats later arrive, for example bookCount 12, the
            // counter animates from 0 to 12 over 800ms.
            AnimatedStatItem(stats?.bookCount ?: 0, "书籍", textColor, secondaryTextColor)
            AnimatedStatItem(stats?.vocabCount ?: 0, "生词", textColor, secondaryTextColor)
            AnimatedStatItem(stats?.followerCount ?: 0, "粉丝", textColor, secondaryTextColor)
        }
    }
}

@Composable
private fun AnimatedStatItem(count: Int, label: String, valueColor: Color, labelColor: Color) {
    // On first composition the state starts at count without animating, and only later changes
    // roll from the value on screen. If stats are already loaded when this item composes, for
    // example after scrolling back into view, the number appears without rolling.
    val animatedCount by animateIntAsState(
        targetValue = count,
        animationSpec = tween(durationMillis = 800),
        label = "stat_value",
    )
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(animatedCount.toString(), color = valueColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text(label, color = labelColor, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
    }
}

/**
 * Always renders the seven menu cards in a fixed order. Only the Lexile card varies, showing a
 * badge when a score exists.
 */
@Composable
private fun ProfileMenuSection(
    onMembershipClick: () -> Unit,
    onReviewsClick: () -> Unit,
    onNotesClick: () -> Unit,
    onHighlightsClick: () -> Unit = {},
    onSettingsClick: () -> Unit,
    onHelpClick: () -> Unit,
    textColor: Color,
    isDark: Boolean,
    onLexileTestClick: () -> Unit = {},
    lexile: Int? = null,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        ProfileMenuCard(Icons.Outlined.Star, Color(0xFFFFF8E1), Color(0xFFFFA000), "会员中心", onClick = onMembershipClick, textColor = textColor, isDark = isDark)
        ProfileMenuCard(Icons.Outlined.RateReview, Color(0xFFE3F2FD), Color(0xFF2196F3), "我的书评", onClick = onReviewsClick, textColor = textColor, isDark = isDark)
        ProfileMenuCard(Icons.Outlined.AutoStories, Color(0xFFFFF3E0), Color(0xFFE65100), "笔记摘录", onClick = onNotesClick, textColor = textColor, isDark = isDark)
        ProfileMenuCard(Icons.Outlined.EditNote, Color(0xFFF3E5F5), Color(0xFF7B1FA2), "我的划线", onClick = onHighlightsClick, textColor = textColor, isDark = isDark)
        // The badge appears only with a score. For example, lexile 850 becomes "850L", and null
        // hides the pill. The badge reuses the icon's pastel background and accent colour.
        ProfileMenuCard(Icons.Filled.Psychology, Color(0xFFF0FDFA), Color(0xFF14B8A6), "蓝思词汇量测试", extraBadge = lexile?.let { "${it}L" }, badgeBackgroundColor = Color(0xFFF0FDFA), badgeTextColor = Color(0xFF14B8A6), onClick = onLexileTestClick, textColor = textColor, isDark = isDark)
        // The settings icon colours follow the theme text colour instead of a fixed pastel, so the
        // icon stays visible in dark mode.
        ProfileMenuCard(Icons.Outlined.Settings, if (isDark) Color.White.copy(alpha = 0.1f) else Color(0xFFF8FAFC), textColor.copy(alpha = 0.6f), "个性化设置", onClick = onSettingsClick, textColor = textColor, isDark = isDark)
        ProfileMenuCard(Icons.Outlined.Help, Color(0xFFE8F5E9), Color(0xFF4CAF50), "帮助与反馈", onClick = onHelpClick, textColor = textColor, isDark = isDark)
    }
}

// textColor + isDark 由调用方传入，卡片本身不读偏好。
@Composable
private fun ProfileMenuCard(icon: ImageVector, iconBackgroundColor: Color, iconTint: Color, title: String, extraBadge: String? = null, badgeBackgroundColor: Color = Color.Unspecified, badgeTextColor: Color = Color.Unspecified, onClick: () -> Unit, textColor: Color, isDark: Boolean) {
    val cardBg = com.norbelix.reader.ui.theme.cardBackgroundColor()
    // Surface(onClick) makes the whole card, including the badge and chevron, one tap target. As
    // in the stats card, the shadow is 2dp in light mode and 0dp in dark mode.
    Surface(onClick = onClick, shape = RoundedCornerShape(16.dp), color = cardBg, shadowElevation = if (!isDark) 2.dp else 0.dp) {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(44.dp).clip(RoundedCornerShape(16.dp)).background(iconBackgroundColor), contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = iconTint)
            }
            Spacer(modifier = Modifier.width(16.dp))
            // weight(1f) takes the free width, which pushes the optional badge and the chevron to
            // the trailing edge.
            Text(title, modifier = Modifier.weight(1f), color = textColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            // With a null extraBadge, both the pill and its trailing 8dp spacer are skipped, so
            // the chevron sits right after the title area.
            if (extraBadge != null) {
                Surface(shape = RoundedCornerShape(999.dp), color = badgeBackgroundColor) {
                    Box(modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)) {
                        Text(extraBadge, color = badgeTextColor, style = MaterialTheme.typography.labelSmall.copy(fontSize = androidx.compose.ui.unit.TextUnit.Unspecified), fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
            }
            // Alpha 0.2 replaces textColor's own alpha, so the chevron stays faint whatever colour
            // the caller passes in.
            Icon(Icons.Outlined.ChevronRight, null, modifier = Modifier.size(18.dp), tint = textColor.copy(alpha = 0.2f))
        }
    }
}
