/*
 * Drives a post detail screen by holding one PostDetailUiState flow that every public action reads
 * and replaces with a copied Success state. Loading fetches the post and its like status, then
 * pages in comments and restores a saved comment draft. Posting, deleting and liking change counts
 * or flags optimistically and roll them back when the request fails. Comment images go to
 * pre-signed storage URLs first, with inline Base64 as a fallback. Most actions do nothing unless
 * the state is Success, and each network step re-reads the state afterwards so it does not
 * overwrite changes made in the meantime.
 */
package com.norbelix.reader.ui.screens.postdetail

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.Comment
import com.norbelix.reader.data.model.CommentWithReplies
import com.norbelix.reader.data.model.CreateCommentRequest
import com.norbelix.reader.data.model.isContentViolation
import com.norbelix.reader.data.repository.ReportRepository
import com.norbelix.reader.data.repository.TopicBlockRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** 帖子详情 ViewModel — 支持评论列表、发布、删除、点赞、回复操作 */
@HiltViewModel
class PostDetailViewModel @Inject constructor(
    private val userApi: UserApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val okHttpClient: OkHttpClient,
    private val reportRepository: ReportRepository,
    private val topicBlockRepository: TopicBlockRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    companion object {
        private const val TAG = "PostDetailViewModel"
        /**
         * Page size passed to getPostComments as the limit for every comment page.
         */
        private const val COMMENT_BATCH_SIZE = 20
    }

    /**
     * Cached login id shared by every action. It is filled by init or lazily by getUserId, and
     * null means no usable id was stored.
     */
    private var userId: Long? = null

    /**
     * Only the Success variant carries post data, so nearly every method below checks for Success
     * and does nothing otherwise.
     */
    private val _uiState = MutableStateFlow<PostDetailUiState>(PostDetailUiState.Loading)
    val uiState: StateFlow<PostDetailUiState> = _uiState.asStateFlow()

    /**
     * Warms the userId cache early. Actions that run before this finishes still get the id,
     * because getUserId reads the store itself when the cache is empty.
     */
    init {
        viewModelScope.launch {
            userId = preferencesDataStore.getUserId().first()?.toLongOrNull()
        }
    }

    /**
     * Returns the cached id or reads it once from preferences. A stored value that is not a number
     * becomes null, and callers treat that as not logged in.
     */
    private suspend fun getUserId(): Long? {
        if (userId == null) {
            userId = preferencesDataStore.getUserId().first()?.toLongOrNull()
        }
        return userId
    }

    // ===== 草稿持久化 =====

    /** 尝试恢复该帖子的草稿评论 */
    private suspend fun restoreDraft(postId: Long) {
        // getCommentDraft takes no post id and returns the post id the draft belongs to, so the
        // text is used only when that id matches the post being shown.
        val (draftPostId, draftText) = preferencesDataStore.getCommentDraft()
        // A blank draft is ignored. If the state is no longer Success when this runs, the draft is
        // dropped and not applied later.
        if (draftPostId == postId && !draftText.isNullOrBlank()) {
            val state = _uiState.value
            if (state is PostDetailUiState.Success) {
                _uiState.value = state.copy(commentInputText = draftText)
            }
        }
    }

    /** 保存草稿评论 */
    private suspend fun saveDraft(postId: Long, text: String) {
        // Blank text clears the stored draft instead of saving an empty one, so deleting all input
        // also removes the draft.
        if (text.isNotBlank()) {
            preferencesDataStore.saveCommentDraft(postId, text)
        } else {
            preferencesDataStore.clearCommentDraft()
        }
    }

    /** 清除已保存的草稿 */
    private suspend fun clearDraft() {
        preferencesDataStore.clearCommentDraft()
    }

    // ==================== OSS 图片上传 ====================

    /**
     * 上传评论图片到OSS
     * 先获取预签名上传URL，然后逐张上传图片
     *
     * @return 上传成功的 objectKey 列表；失败时返回空列表
     */
    private suspend fun uploadCommentImagesToOss(userId: Long, imageUris: List<Uri>): List<String> =
        withContext(Dispatchers.IO) {
            // An empty list is the failure signal; postComment relies on this to fall back to
            // Base64.
            // An empty list returns early, so no backend request is made.
            if (imageUris.isEmpty()) return@withContext emptyList()

            // Any exception from the URL request is caught below and turned into an empty list,
            // which postComment treats as failure.
            try {
                // 1. 获取预签名上传URL
                val backendResult = userApi.getCommentUploadUrls(userId, imageUris.size)
                // One upload URL is requested per image. An error result or an empty list of URLs
                // aborts before any image is read.
                if (!backendResult.isOk || backendResult.data.isNullOrEmpty()) {
                    Log.e("PostDetailViewModel", "获取评论图片预签名URL失败")
                    return@withContext emptyList()
                }

                // If the backend returns fewer URLs than images, the extra images are skipped by
                // the index check in the loop.
                val uploadUrls = backendResult.data!!
                // Keys are added only for images that uploaded, in upload order. A single failure
                // shrinks the result, but only an all-failed result (an empty list) triggers the
                // Base64 fallback.
                val objectKeys = mutableListOf<String>()

                // 2. 逐张上传
                imageUris.forEachIndexed { index, uri ->
                    if (index >= uploadUrls.size) return@forEachIndexed

                    val urlItem = uploadUrls[index]
                    val objectKey = urlItem.objectKey
                    val uploadUrl = urlItem.uploadUrl

                    // A per-image try lets one unreadable or failed image be skipped while the
                    // loop continues with the rest.
                    try {
                        // The whole image is read into memory. A null stream from the resolver
                        // leaves bytes null and skips this image.
                        val inputStream = context.contentResolver.openInputStream(uri)
                        val bytes = inputStream?.readBytes()
                        inputStream?.close()

                        if (bytes == null) {
                            Log.w("PostDetailViewModel", "无法读取图片: $uri")
                            return@forEachIndexed
                        }

                        // Every upload is labeled image/jpeg, whatever the picked file actually
                        // is.
                        val mediaType = "image/jpeg".toMediaType()
                        val requestBody = bytes.toRequestBody(mediaType)

                        // A PUT of the raw bytes to the pre-signed URL. The matching Content-Type
                        // header is set explicitly as well.
                        val request = Request.Builder()
                            .url(uploadUrl)
                            .put(requestBody)
                            .header("Content-Type", "image/jpeg")
                            .build()

                        // This is a blocking call; it is allowed here only because the whole
                        // function runs inside withContext(Dispatchers.IO).
                        val response = okHttpClient.newCall(request).execute()
                        if (response.isSuccessful) {
                            objectKeys.add(objectKey)
                            Log.d("PostDetailViewModel", "图片上传成功: $objectKey")
                        } else {
                            Log.w("PostDetailViewModel", "图片上传失败 HTTP ${response.code}: $objectKey")
                        }
                        // The response is closed after only its status was checked. The body is
                        // never read.
                        response.close()
                    } catch (e: Exception) {
                        Log.e("PostDetailViewModel", "上传图片异常: ${e.message}", e)
                    }
                }

                objectKeys
            } catch (e: Exception) {
                Log.e("PostDetailViewModel", "上传评论图片到OSS失败: ${e.message}", e)
                emptyList()
            }
        }

    // ==================== 数据加载 ====================

    /** 加载帖子详情，同时检查点赞状态，并恢复评论草稿 */
    fun loadPostDetail(postId: Long) {
        // Each call starts a fresh load, first replacing the current state with Loading, so any
        // input text or selected images from an earlier Success are discarded.
        viewModelScope.launch {
            _uiState.value = PostDetailUiState.Loading

            try {
                // With no stored user id the screen shows an error and the post is never
                // requested.
                val currentUserId = getUserId()
                if (currentUserId == null) {
                    _uiState.value = PostDetailUiState.Error("用户未登录")
                    return@launch
                }

                val response = userApi.getPostById(postId)
                if (response.isOk && response.data != null) {
                    val post = response.data

                    // The liked set holds at most this post's id. A failed like check is only
                    // logged, and the post shows as not liked.
                    val likedPostIds = mutableSetOf<Long>()
                    try {
                        val likedResponse = userApi.isPostLiked(postId, currentUserId)
                        if (likedResponse.isOk && likedResponse.data?.liked == true) {
                            likedPostIds.add(postId)
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "检查点赞状态失败", e)
                    }

                    // The state must become Success before loadComments runs, because loadComments
                    // returns at once for any other state.
                    _uiState.value = PostDetailUiState.Success(
                        post = post,
                        likedPostIds = likedPostIds,
                        currentUserId = currentUserId
                    )

                    // loadComments launches its own coroutine and is not awaited, so restoreDraft
                    // below usually runs before the comments arrive.
                    loadComments(postId, offset = 0)

                    // 恢复评论草稿
                    restoreDraft(postId)
                } else {
                    // A failed result shows the server message if present, otherwise a default
                    // "post not found" text.
                    _uiState.value = PostDetailUiState.Error(
                        response.message ?: "帖子不存在"
                    )
                }
            } catch (e: Exception) {
                // Any exception, including one from getPostById, ends in the Error state with the
                // exception message or a generic text.
                Log.e(TAG, "加载帖子详情失败", e)
                _uiState.value = PostDetailUiState.Error(e.message ?: "加载失败")
            }
        }
    }

    /**
     * Offset 0 replaces the list and any other offset appends to it. For example, offset 20 with
     * 15 comments returned sets currentCommentOffset to 35.
     */
    fun loadComments(postId: Long, offset: Int) {
        viewModelScope.launch {
            // The snapshot taken here is the base for appending, so comments changed between this
            // line and the response come from this snapshot, not from the latest state.
            val currentState = _uiState.value
            if (currentState !is PostDetailUiState.Success) return@launch

            try {
                // A failed result with no exception changes nothing and shows no message. Only
                // exceptions reach the error snackbar.
                val response = userApi.getPostComments(postId, COMMENT_BATCH_SIZE, offset)
                if (response.isSuccess && response.data != null) {
                    // Server DTOs become Comment models field by field. A null reply list becomes
                    // an empty list, so the UI can always read replies.
                    val newCommentsWithReplies = response.data.comments.map { dto ->
                        CommentWithReplies(
                            comment = Comment(
                                id = dto.id,
                                postId = dto.postId,
                                userId = dto.userId,
                                parentId = dto.parentId,
                                content = dto.content,
                                imageUrls = dto.imageUrls,
                                likesCount = dto.likesCount,
                                createdAt = dto.createdAt,
                                updatedAt = dto.updatedAt,
                                username = dto.username,
                                avatar = dto.avatar,
                                bio = dto.bio
                            ),
                            replies = dto.replies?.map { replyDto ->
                                Comment(
                                    id = replyDto.id,
                                    postId = replyDto.postId,
                                    userId = replyDto.userId,
                                    parentId = replyDto.parentId,
                                    content = replyDto.content,
                                    imageUrls = replyDto.imageUrls,
                                    likesCount = replyDto.likesCount,
                                    createdAt = replyDto.createdAt,
                                    updatedAt = replyDto.updatedAt,
                                    username = replyDto.username,
                                    avatar = replyDto.avatar,
                                    bio = replyDto.bio
                                )
                            } ?: emptyList()
                        )
                    }

                    val mergedComments = if (offset == 0) {
                        newCommentsWithReplies
                    } else {
                        currentState.comments + newCommentsWithReplies
                    }

                    // Copies from the latest state, so a draft restored meanwhile is kept.
                    val latest = _uiState.value as? PostDetailUiState.Success ?: return@launch
                    // hasMoreComments is taken from the server, and the offset grows by the number
                    // of comments actually returned, not by the page size.
                    _uiState.value = latest.copy(
                        comments = mergedComments,
                        hasMoreComments = response.data.hasMore,
                        currentCommentOffset = offset + response.data.comments.size
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载评论失败", e)
                showSnackbar("评论加载失败", SnackbarType.ERROR)
            }
        }
    }

    /**
     * Reads the next page from the saved offset. When the server reported no more comments, it
     * does nothing.
     */
    fun loadMoreComments() {
        val currentState = _uiState.value
        if (currentState !is PostDetailUiState.Success) return
        // The flag is not changed before the request, so two quick calls can both start a request
        // at the same offset.
        if (!currentState.hasMoreComments) return

        loadComments(currentState.post.id, currentState.currentCommentOffset)
    }

    // ==================== 评论操作 ====================

    /** 发布评论 — 图片先直传 OSS，上传失败时回退为 Base64 */
    fun postComment() {
        // Flow: validate, raise the visible comment count by one, upload images, send the request,
        // then either insert the new comment or undo the count.
        viewModelScope.launch {
            val currentState = _uiState.value
            if (currentState !is PostDetailUiState.Success) return@launch

            val userId = getUserId()
            if (userId == null) {
                showSnackbar("用户未登录", SnackbarType.ERROR)
                return@launch
            }

            // Text may be blank when at least one image is selected, so image-only comments are
            // allowed.
            if (currentState.commentInputText.isBlank() && currentState.selectedImages.isEmpty()) {
                showSnackbar("评论内容不能为空", SnackbarType.ERROR)
                return@launch
            }

            // Repeats the nine-image limit that selectImages enforces, in case the selection
            // exceeds it anyway.
            if (currentState.selectedImages.size > 9) {
                showSnackbar("最多上传9张图片", SnackbarType.ERROR)
                return@launch
            }

            // Optimistic: the post's comment count rises before the request. Every failure path
            // below lowers it by one again.
            _uiState.value = currentState.copy(
                isPostingComment = true,
                post = currentState.post.copy(commentsCount = currentState.post.commentsCount + 1)
            )

            try {
                // OSS 直传，失败时 Base64 兜底
                val imageUrls: List<String>?
                val imageKeys: List<String>?
                if (currentState.selectedImages.isNotEmpty()) {
                    // Images and text are read from the snapshot taken at launch, so edits made
                    // while uploading are not sent.
                    val ossKeys = uploadCommentImagesToOss(userId, currentState.selectedImages)
                    // Storage keys and Base64 strings are mutually exclusive: exactly one of
                    // imageKeys and images is non-null when images were selected, and both are
                    // null without images.
                    if (ossKeys.isNotEmpty()) {
                        imageKeys = ossKeys
                        imageUrls = null
                        Log.d(TAG, "评论图片 OSS 上传成功: ${ossKeys.size} 张")
                    } else {
                        Log.w(TAG, "评论图片 OSS 上传失败，fallback 到 Base64")
                        // Fallback: every selected image is Base64-encoded again and sent inline.
                        // Images that fail to read are left out.
                        val base64Images = withContext(Dispatchers.IO) {
                            encodeSelectedImages(currentState)
                        }
                        imageUrls = base64Images
                        imageKeys = null
                    }
                } else {
                    imageUrls = null
                    imageKeys = null
                }

                // parentId comes from replyToCommentId, so a comment started from replyToComment
                // is sent as a reply.
                val request = CreateCommentRequest(
                    userId = userId,
                    postId = currentState.post.id,
                    parentId = currentState.replyToCommentId,
                    content = currentState.commentInputText,
                    images = imageUrls,
                    imageKeys = imageKeys
                )

                val response = userApi.createComment(currentState.post.id, request)

                // The state is read again after the network call so that changes made meanwhile,
                // such as loaded pages, are kept in the copy.
                val stateAfterApi = _uiState.value
                if (stateAfterApi !is PostDetailUiState.Success) return@launch

                if (response.isSuccess && response.data != null) {
                    val newComment = Comment(
                        id = response.data.id,
                        postId = response.data.postId,
                        userId = response.data.userId,
                        parentId = response.data.parentId,
                        content = response.data.content,
                        imageUrls = response.data.imageUrls,
                        likesCount = response.data.likesCount,
                        createdAt = response.data.createdAt,
                        updatedAt = response.data.updatedAt,
                        username = response.data.username,
                        avatar = response.data.avatar,
                        bio = response.data.bio
                    )

                    // A reply is appended to the top-level item whose id equals its parentId. If
                    // no top-level item has that id, the list is left as is. A top-level comment
                    // goes to the end of the list.
                    val updatedComments = if (newComment.parentId != null) {
                        stateAfterApi.comments.map { item ->
                            if (item.comment.id == newComment.parentId) {
                                item.copy(replies = item.replies + newComment)
                            } else item
                        }
                    } else {
                        stateAfterApi.comments + CommentWithReplies(comment = newComment)
                    }

                    // Success resets the input, images and reply target. The count was already
                    // raised, so it is not changed again here.
                    _uiState.value = stateAfterApi.copy(
                        comments = updatedComments,
                        isPostingComment = false,
                        commentInputText = "",
                        selectedImages = emptyList(),
                        replyToCommentId = null,
                        replyToUsername = null,
                        snackbarMessage = "评论发布成功",
                        snackbarType = SnackbarType.SUCCESS
                    )

                    // 发布成功后清除草稿
                    clearDraft()
                } else {
                    // A content violation shows its own dialog message and no snackbar. Other
                    // failures show a generic snackbar. Both undo the optimistic count.
                    val isViolation = response.isContentViolation()
                    _uiState.value = stateAfterApi.copy(
                        isPostingComment = false,
                        post = stateAfterApi.post.copy(commentsCount = stateAfterApi.post.commentsCount - 1),
                        contentViolationMessage = if (isViolation) (response.message ?: "内容包含违规信息，请修改后重试") else null,
                        snackbarMessage = if (isViolation) null else "评论发布失败",
                        snackbarType = SnackbarType.ERROR
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "发布评论失败", e)
                // The draft is not cleared on exceptions, so the typed text remains after a
                // network error.
                val state = _uiState.value
                if (state is PostDetailUiState.Success) {
                    _uiState.value = state.copy(
                        isPostingComment = false,
                        post = state.post.copy(commentsCount = state.post.commentsCount - 1),
                        snackbarMessage = "网络错误，请重试",
                        snackbarType = SnackbarType.ERROR
                    )
                }
            }
        }
    }

    /**
     * The reply count is lowered by exactly one even when the removed top-level comment had
     * replies that vanish with it.
     */
    fun deleteComment(commentId: Long) {
        viewModelScope.launch {
            val currentState = _uiState.value
            if (currentState !is PostDetailUiState.Success) return@launch

            val userId = getUserId()
            if (userId == null) {
                showSnackbar("用户未登录", SnackbarType.ERROR)
                return@launch
            }

            // The count is lowered optimistically. isDeletingCommentId marks the row as busy until
            // the request ends.
            _uiState.value = currentState.copy(
                isDeletingCommentId = commentId,
                post = currentState.post.copy(commentsCount = currentState.post.commentsCount - 1)
            )

            try {
                // isDeletingCommentId holds one id, so a second delete started meanwhile replaces
                // the busy marker of the first.
                val response = userApi.deleteComment(currentState.post.id, commentId, userId)

                val stateAfterApi = _uiState.value
                if (stateAfterApi !is PostDetailUiState.Success) return@launch

                // The comment is removed locally only after the server confirms. Until then it
                // stays visible and only the count is lowered.
                if (response.isOk) {
                    // The id is matched against top-level comments, which are dropped whole, and
                    // against every reply list, so one pass handles either level.
                    val updatedComments = stateAfterApi.comments
                        .mapNotNull { item ->
                            if (item.comment.id == commentId) {
                                null
                            } else {
                                val updatedReplies = item.replies.filter { reply -> reply.id != commentId }
                                item.copy(replies = updatedReplies)
                            }
                        }
                    _uiState.value = stateAfterApi.copy(
                        comments = updatedComments,
                        isDeletingCommentId = null,
                        snackbarMessage = "评论已删除",
                        snackbarType = SnackbarType.SUCCESS
                    )
                } else {
                    // Failure restores the count by adding one to the latest count, not by
                    // reverting to the old snapshot.
                    _uiState.value = stateAfterApi.copy(
                        isDeletingCommentId = null,
                        post = stateAfterApi.post.copy(commentsCount = stateAfterApi.post.commentsCount + 1),
                        snackbarMessage = "删除失败",
                        snackbarType = SnackbarType.ERROR
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "删除评论失败", e)
                val state = _uiState.value
                if (state is PostDetailUiState.Success) {
                    _uiState.value = state.copy(
                        isDeletingCommentId = null,
                        post = state.post.copy(commentsCount = state.post.commentsCount + 1),
                        snackbarMessage = "网络错误，请重试",
                        snackbarType = SnackbarType.ERROR
                    )
                }
            }
        }
    }

    /**
     * Without a user id it returns silently, with no snackbar, unlike the other actions.
     */
    fun deletePost() {
        viewModelScope.launch {
            val currentState = _uiState.value
            if (currentState !is PostDetailUiState.Success) return@launch

            val userId = getUserId() ?: return@launch
            val postId = currentState.post.id

            try {
                val response = userApi.deletePost(postId, userId)
                val stateAfterApi = _uiState.value
                if (stateAfterApi !is PostDetailUiState.Success) return@launch

                if (response.isOk) {
                    // Only sets the postDeleted flag. The post and its comments stay in the state.
                    _uiState.value = stateAfterApi.copy(
                        postDeleted = true
                    )
                } else {
                    showSnackbar("删除失败", SnackbarType.ERROR)
                }
            } catch (e: Exception) {
                Log.e(TAG, "删除帖子失败", e)
                showSnackbar("网络错误，请重试", SnackbarType.ERROR)
            }
        }
    }

    fun replyToComment(commentId: Long, username: String) {
        val currentState = _uiState.value
        if (currentState !is PostDetailUiState.Success) return

        _uiState.value = currentState.copy(
            replyToCommentId = commentId,
            replyToUsername = username,
            commentInputText = "@$username "
        )
    }

    /**
     * Cancelling clears the whole input, including text typed after the mention, and leaves the
     * stored draft as it was.
     */
    fun cancelReply() {
        val currentState = _uiState.value
        if (currentState !is PostDetailUiState.Success) return

        _uiState.value = currentState.copy(
            replyToCommentId = null,
            replyToUsername = null,
            commentInputText = ""
        )
    }

    // ==================== 点赞 ====================

    fun toggleLike() {
        // The like state flips at once, the post is marked in progress so repeated taps are
        // ignored, and the flip is undone if the request fails.
        viewModelScope.launch {
            val currentState = _uiState.value
            if (currentState !is PostDetailUiState.Success) return@launch

            val userId = getUserId()
            if (userId == null) {
                showSnackbar("用户未登录", SnackbarType.ERROR)
                return@launch
            }

            val postId = currentState.post.id

            if (currentState.likeInProgressPostIds.contains(postId)) return@launch

            // isLiked is the state before the tap. Both the result message and any rollback are
            // derived from it.
            val isLiked = currentState.likedPostIds.contains(postId)

            // New sets are built each time instead of changing the old ones, so the copied state
            // gets a different set and the StateFlow emits.
            val optimisticLikedPostIds = currentState.likedPostIds.toMutableSet()
            if (isLiked) optimisticLikedPostIds.remove(postId) else optimisticLikedPostIds.add(postId)

            val newInProgressSet = currentState.likeInProgressPostIds.toMutableSet()
            newInProgressSet.add(postId)

            _uiState.value = currentState.copy(
                likedPostIds = optimisticLikedPostIds,
                likeInProgressPostIds = newInProgressSet
            )

            try {
                val response = userApi.togglePostLike(
                    postId,
                    mapOf("userId" to userId)
                )

                // The in-progress mark is cleared and a success message is set before the result
                // is checked. On a failed result the revert below overwrites that message.
                val latestState = _uiState.value
                if (latestState is PostDetailUiState.Success) {
                    val completedSet = latestState.likeInProgressPostIds.toMutableSet()
                    completedSet.remove(postId)

                    // With isLiked true the tap meant unlike, so the text reads "like cancelled";
                    // otherwise it reads "liked".
                    val actionText = if (isLiked) "已取消点赞" else "已点赞"

                    _uiState.value = latestState.copy(
                        likeInProgressPostIds = completedSet,
                        snackbarMessage = actionText,
                        snackbarType = SnackbarType.SUCCESS
                    )
                }

                if (!response.isOk) {
                    val revertState = _uiState.value
                    if (revertState is PostDetailUiState.Success) {
                        val revertedIds = revertState.likedPostIds.toMutableSet()
                        // Revert: a post that was liked is added back, and one that was not liked
                        // is removed. For example, isLiked false puts the id into the set on tap
                        // and removes it here.
                        if (isLiked) revertedIds.add(postId) else revertedIds.remove(postId)

                        _uiState.value = revertState.copy(
                            likedPostIds = revertedIds,
                            snackbarMessage = "操作失败",
                            snackbarType = SnackbarType.ERROR
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "点赞失败", e)
                // On exceptions the in-progress mark is cleared here too, since the success block
                // above never ran.
                val state = _uiState.value
                if (state is PostDetailUiState.Success) {
                    val revertedIds = state.likedPostIds.toMutableSet()
                    if (isLiked) revertedIds.add(postId) else revertedIds.remove(postId)

                    val completedSet = state.likeInProgressPostIds.toMutableSet()
                    completedSet.remove(postId)

                    _uiState.value = state.copy(
                        likedPostIds = revertedIds,
                        likeInProgressPostIds = completedSet,
                        snackbarMessage = "网络错误",
                        snackbarType = SnackbarType.ERROR
                    )
                }
            }
        }
    }

    /**
     * Input over 500 characters is rejected as a whole, so the field keeps its previous value. For
     * example, a paste that makes it 501 characters changes nothing.
     */
    fun updateCommentText(text: String) {
        val currentState = _uiState.value
        if (currentState !is PostDetailUiState.Success) return
        if (text.length > 500) {
            showSnackbar("已超出字数限制", SnackbarType.ERROR)
            return
        }
        _uiState.value = currentState.copy(commentInputText = text)

        // 实时保存草稿（异步，不阻塞 UI）
        viewModelScope.launch {
            // Saving runs in its own coroutine per keystroke, with no cancelling of earlier saves,
            // so saves may finish out of order.
            saveDraft(currentState.post.id, text)
        }
    }

    /**
     * The count check covers all new URIs before size filtering. For example, 7 selected plus 3
     * new is rejected even if one of the three would be dropped for size.
     */
    fun selectImages(uris: List<Uri>) {
        val currentState = _uiState.value
        if (currentState !is PostDetailUiState.Success) return

        if (currentState.selectedImages.size + uris.size > 9) {
            showSnackbar("最多上传9张图片", SnackbarType.ERROR)
            return
        }

        viewModelScope.launch {
            // The size check opens every stream, so it runs on the IO dispatcher.
            val accepted = withContext(Dispatchers.IO) {
                // 在 IO 线程预处理所选图片
                uris.filterNot { isOverSizeLimit(it) }
            }
            // Oversized images are dropped silently one by one; a single message covers all of
            // them, and the rest are still added.
            if (accepted.size < uris.size) showSnackbar("图片大小不能超过5MB", SnackbarType.ERROR)
            // The images are appended to the latest state's list, not to the snapshot used for the
            // count check.
            val state = _uiState.value
            if (state is PostDetailUiState.Success) {
                _uiState.value = state.copy(
                    selectedImages = state.selectedImages + accepted
                )
            }
        }
    }

    /**
     * The index must be within the current list, since removeAt throws otherwise.
     */
    fun removeImage(index: Int) {
        val currentState = _uiState.value
        if (currentState !is PostDetailUiState.Success) return

        val newImages = currentState.selectedImages.toMutableList()
        newImages.removeAt(index)
        _uiState.value = currentState.copy(selectedImages = newImages)
    }

    /**
     * The caller must pass a Success state; the cast throws for any other variant.
     */
    private fun encodeSelectedImages(currentState: PostDetailUiState): List<String> {
        val state = currentState as PostDetailUiState.Success

        return state.selectedImages.mapNotNull { uri ->
            try {
                val inputStream = context.contentResolver.openInputStream(uri)
                val bytes = inputStream?.readBytes()
                inputStream?.close()
                // NO_WRAP gives one unbroken Base64 line per image. A null stream yields null, and
                // mapNotNull drops that image.
                bytes?.let {
                    Base64.encodeToString(it, Base64.NO_WRAP)
                }
            } catch (e: Exception) {
                Log.e("PostDetailViewModel", "图片Base64转换失败", e)
                null
            }
        }
    }

    /**
     * The limit compares the stream's available() byte count with 5 * 1024 * 1024. A null stream
     * counts as not oversized.
     */
    private fun isOverSizeLimit(uri: Uri): Boolean = try {
        // 5MB = 5 * 1024 * 1024
        context.contentResolver.openInputStream(uri)?.use { it.available() > 5 * 1024 * 1024 } ?: false
    } catch (e: Exception) {
        Log.e("PostDetailViewModel", "图片大小检查失败", e)
        // A failed check counts as not oversized, so the image is accepted.
        false
    }

    /**
     * Messages are dropped while the state is Loading or Error, for example a report result that
     * arrives before the post has loaded.
     */
    fun showSnackbar(message: String, type: SnackbarType = SnackbarType.INFO) {
        val currentState = _uiState.value
        if (currentState is PostDetailUiState.Success) {
            _uiState.value = currentState.copy(
                snackbarMessage = message,
                snackbarType = type
            )
        }
    }

    /**
     * Only the message is cleared. snackbarType keeps its last value until the next message sets
     * it.
     */
    fun clearSnackbar() {
        val currentState = _uiState.value
        if (currentState is PostDetailUiState.Success) {
            _uiState.value = currentState.copy(
                snackbarMessage = null
            )
        }
    }

    /** 关闭内容安全违规弹窗 */
    fun dismissContentViolation() {
        // Clearing the message is all it takes to close the violation dialog. Nothing else in the
        // state changes.
        val state = _uiState.value
        if (state is PostDetailUiState.Success) {
            _uiState.value = state.copy(contentViolationMessage = null)
        }
    }

    // ==================== 举报与屏蔽 ====================

    fun reportContent(targetType: String, targetId: Long, targetUserId: Long, reportType: String, description: String?) {
        viewModelScope.launch {
            try {
                // Success is shown only when submitReport returns without throwing. Its error text
                // comes from the exception message.
                reportRepository.submitReport(targetType, targetId, targetUserId, reportType, description)
                showSnackbar("举报提交成功", SnackbarType.SUCCESS)
            } catch (e: Exception) {
                showSnackbar("举报失败：${e.message}", SnackbarType.ERROR)
            }
        }
    }

    /**
     * Only the repository is called. The post stays in the current state after blocking.
     */
    fun blockPost(postId: Long) {
        viewModelScope.launch {
            try {
                topicBlockRepository.blockPost(postId)
                showSnackbar("已屏蔽该帖子", SnackbarType.SUCCESS)
            } catch (e: Exception) {
                showSnackbar("屏蔽失败：${e.message}", SnackbarType.ERROR)
            }
        }
    }

    /**
     * Uses reportRepository, not topicBlockRepository. Comments from the blocked user stay in the
     * current list.
     */
    fun blockUser(targetUserId: Long) {
        viewModelScope.launch {
            try {
                reportRepository.blockUser(targetUserId)
                showSnackbar("已拉黑该用户", SnackbarType.SUCCESS)
            } catch (e: Exception) {
                showSnackbar("拉黑失败：${e.message}", SnackbarType.ERROR)
            }
        }
    }
}
