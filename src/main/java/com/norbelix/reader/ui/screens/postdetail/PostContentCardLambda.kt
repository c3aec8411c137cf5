package com.norbelix.reader.ui.screens.postdetail

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.norbelix.reader.data.model.Post

/**
 * Forwards every captured value unchanged to postContentCard. The composer and flags from invoke
 * go last.
 */
internal class PostContentCardLambda(private val post: Post, private val canEdit: Boolean, private val canDelete: Boolean, private val parentId: Long?, private val onBack: () -> Unit, private val onLike: (Boolean) -> Unit, private val onReply: (Long) -> Unit, private val onDelete: (Long) -> Unit, private val onRetry: () -> Unit, private val onImage: (Int) -> Unit, private val onShare: () -> Unit, private val onReport: () -> Unit, private val modifier: Modifier, private val changed: Int, private val changed1: Int, private val defaults: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // changed, changed1 and defaults pass through as captured and are never recomputed.
        postContentCard(post, canEdit, canDelete, parentId, onBack, onLike, onReply, onDelete, onRetry, onImage, onShare, onReport, modifier, changed, changed1, defaults, composer, flags)
    }
}
