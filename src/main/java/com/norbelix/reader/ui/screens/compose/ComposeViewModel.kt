/*
 * Backs a post composer: it autosaves a draft after a pause in typing, restores the draft, loads
 * the user's shelf and single books, and creates or edits posts. createPost and updatePost move
 * one shared `_uiState` through phases, from uploading images, to image or text checking, to
 * SUCCESS or back to IDLE. Each change copies the current state, so fields that a step leaves
 * untouched carry over. Images go to storage before the post request: uploadImagesToOss first asks
 * userApi for presigned URLs, then PUTs the files in parallel through okHttpClient. Editing needs
 * loadPostForEdit to set editPostId first, and removeEditImage trims the retained images in
 * between.
 */
package com.norbelix.reader.ui.screens.compose

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.BookApi
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.CreatePostRequest
import com.norbelix.reader.data.model.UserBook
import com.norbelix.reader.data.model.isContentViolation
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * appContext is used only to open image streams through its content resolver, and okHttpClient
 * only for the direct PUT uploads.
 */
@HiltViewModel
class ComposeViewModel @Inject constructor(
    private val userApi: UserApi,
    private val bookApi: BookApi,
    private val preferencesDataStore: PreferencesDataStore,
    private val okHttpClient: OkHttpClient,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    /**
     * Single source of UI state; every update goes through copy() or a fresh ComposeUiState.
     */
    private val _uiState = MutableStateFlow(ComposeUiState())
    val uiState: StateFlow<ComposeUiState> = _uiState.asStateFlow()

    /**
     * Replaced only when a shelf load succeeds; on a failure or a missing user it keeps its
     * previous value, which starts out empty.
     */
    private val _books = MutableStateFlow<List<UserBook>>(emptyList())
    val books: StateFlow<List<UserBook>> = _books.asStateFlow()

    /**
     * The pending debounced draft save, kept so the next keystroke can cancel it.
     */
    private var draftSaveJob: Job? = null

    /**
     * Debounces draft saving: each call cancels the previous wait, so only content left unchanged
     * for 2000 ms is written. For example, edits at 0 s, 1.5 s and 3 s save only the 3 s text, at
     * 5 s. Blank content is never saved, so an earlier draft stays in place.
     */
    fun onContentChanged(content: String, bookId: Long? = null) {
        draftSaveJob?.cancel()
        draftSaveJob = viewModelScope.launch {
            delay(2000)
            if (content.isNotBlank()) {
                preferencesDataStore.savePostDraft(content, bookId)
            }
        }
    }

    /**
     * onRestored runs inside the launched coroutine and only when a draft exists; with no draft,
     * nothing is called.
     */
    fun restoreDraft(onRestored: (String, Long?) -> Unit) {
        viewModelScope.launch {
            val draft = preferencesDataStore.getPostDraft()
            if (draft != null) {
                onRestored(draft.content, draft.bookId)
            }
        }
    }

    /**
     * Clears only the violation message; error and phase are left as they are.
     */
    fun dismissContentViolation() {
        _uiState.value = _uiState.value.copy(contentViolationMessage = null)
    }

    fun loadUserShelf() {
        viewModelScope.launch {
            try {
                // With no stored user id the coroutine ends quietly, without touching books.
                val userId = preferencesDataStore.userId.first() ?: return@launch
                val result = userApi.getUserShelf(userId)
                if (result.isOk && result.data != null) {
                    _books.value = result.data!!
                }
            } catch (e: Exception) {
                Log.e("ComposeViewModel", "加载书架失败", e)
            }
        }
    }

    /**
     * bookId arrives as text and is parsed with toLong(). A non-numeric value throws
     * NumberFormatException, which the catch below logs, and onLoaded is not called.
     */
    fun loadBookById(bookId: String, onLoaded: (UserBook) -> Unit) {
        viewModelScope.launch {
            try {
                val result = bookApi.getBookById(bookId.toLong())
                if (result.isSuccess && result.data != null) {
                    val book = result.data!!
                    // The book's own id fills both id and bookId, and its title also serves as
                    // bookTitle.
                    onLoaded(UserBook(
                        id = book.id,
                        bookId = book.id,
                        title = book.title,
                        author = book.author ?: "",
                        coverUrl = book.coverUrl,
                        bookTitle = book.title,
                        bookTitleZh = book.titleZh
                    ))
                }
            } catch (e: Exception) {
                Log.e("ComposeViewModel", "加载书籍详情失败", e)
            }
        }
    }

    /**
     * Blank content, or a publish already in progress, returns before anything starts. Example:
     * with three images the state shows UPLOADING_IMAGES with totalImages 3, then IMAGE_CHECKING
     * with totalImages set to the number of keys uploaded, then SUCCESS or IDLE.
     */
    fun createPost(content: String, bookId: Long? = null, imageUris: List<Uri>? = null) {
        if (content.isBlank()) return
        if (_uiState.value.isPublishing) return
        viewModelScope.launch {
            val hasImages = !imageUris.isNullOrEmpty()
            // Snapshot taken before any suspension; the two login failures below restore from it
            // rather than from later state.
            val publishingState = _uiState.value.copy(
                phase = if (hasImages) ComposePhase.UPLOADING_IMAGES else ComposePhase.TEXT_CHECKING,
                isUploadingImages = hasImages,
                currentImageIndex = 0,
                totalImages = imageUris?.size ?: 0
            )
            _uiState.value = publishingState
            try {
                // The stored id is text: "42" becomes 42, while a missing or non-numeric value
                // ends the publish with an error in IDLE.
                val userId = preferencesDataStore.userId.first()
                if (userId == null) {
                    _uiState.value = publishingState.copy(
                        phase = ComposePhase.IDLE,
                        isUploadingImages = false,
                        error = "用户未登录"
                    )
                    return@launch
                }

                val uid = userId.toLongOrNull() ?: run {
                    _uiState.value = publishingState.copy(
                        phase = ComposePhase.IDLE,
                        isUploadingImages = false,
                        error = "用户ID无效"
                    )
                    return@launch
                }

                // 若有图片，先上传到 OSS 获取 objectKeys
                val uploadedKeys = if (!imageUris.isNullOrEmpty()) {
                    // uploadImagesToOss throws rather than returning an empty list when nothing
                    // uploads, so that failure lands in the catch at the end of this method.
                    uploadImagesToOss(uid, imageUris)
                } else {
                    emptyList()
                }

                // Reads the current state rather than publishingState, because the upload step has
                // changed isUploadingImages and may have set error.
                _uiState.value = _uiState.value.copy(
                    phase = if (uploadedKeys.isEmpty()) ComposePhase.TEXT_CHECKING else ComposePhase.IMAGE_CHECKING,
                    isUploadingImages = false,
                    currentImageIndex = 0,
                    totalImages = uploadedKeys.size
                )

                // imageKeys is sent as null, not as an empty list, when there are no images.
                val request = CreatePostRequest(
                    userId = uid,
                    content = content,
                    bookId = bookId,
                    imageKeys = if (uploadedKeys.isNotEmpty()) uploadedKeys else null
                )

                val result = userApi.createPost(request)
                if (result.isOk) {
                    preferencesDataStore.clearPostDraft()
                    // The draft is cleared only after a successful publish. The state is replaced
                    // wholesale, which drops every other field, including any earlier error.
                    _uiState.value = ComposeUiState(phase = ComposePhase.SUCCESS, isSuccess = true)
                } else if (result.isContentViolation()) {
                    _uiState.value = _uiState.value.copy(
                        phase = ComposePhase.IDLE,
                        isUploadingImages = false,
                        contentViolationMessage = result.message ?: "内容包含违规信息，请修改后重试"
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        phase = ComposePhase.IDLE,
                        isUploadingImages = false,
                        error = result.error ?: "发布失败"
                    )
                }
            } catch (e: Exception) {
                Log.e("ComposeViewModel", "发布帖子失败", e)
                _uiState.value = _uiState.value.copy(
                    phase = ComposePhase.IDLE,
                    isUploadingImages = false,
                    error = e.message ?: "发布失败"
                )
            }
        }
    }

    // ========== 编辑模式状态 ==========
    var onEditDataLoaded: ((content: String, bookId: Long?, imageUrls: List<String>) -> Unit)? = null

    /**
     * After a successful load the post's imageUrls fill both retainedImageKeys and
     * editImageUrlList, and whatever remains of them later goes back as keys in updatePost.
     * onEditDataLoaded, if set, gets the loaded values after the state is updated.
     */
    fun loadPostForEdit(postId: Long) {
        viewModelScope.launch {
            // isLoading marks the load; updatePost returns without doing anything until it has set
            // editPostId.
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                val result = userApi.getPostById(postId)
                if (result.isOk && result.data != null) {
                    val post = result.data!!
                    val imageUrls = post.imageUrls ?: emptyList()
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isEditMode = true,
                        editPostId = postId,
                        editContent = post.content,
                        editBookId = post.bookId,
                        retainedImageKeys = imageUrls,
                        editImageUrlList = imageUrls
                    )
                    onEditDataLoaded?.invoke(post.content, post.bookId, imageUrls)
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = "加载帖子失败"
                    )
                }
            } catch (e: Exception) {
                Log.e("ComposeViewModel", "加载编辑帖子失败", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "加载失败"
                )
            }
        }
    }

    /**
     * The same index is removed from both lists so that they stay aligned. Example: keys [a, b, c]
     * with index 1 become [a, c]. An index out of range leaves both lists as they are, though the
     * state is still re-emitted.
     */
    fun removeEditImage(index: Int) {
        val current = _uiState.value
        val newKeys = current.retainedImageKeys.toMutableList()
        val newUrls = current.editImageUrlList.toMutableList()
        if (index >= 0 && index < newKeys.size) newKeys.removeAt(index)
        if (index >= 0 && index < newUrls.size) newUrls.removeAt(index)
        _uiState.value = current.copy(
            retainedImageKeys = newKeys,
            editImageUrlList = newUrls
        )
    }

    /**
     * Without an editPostId, which only a successful loadPostForEdit sets, the call returns
     * silently.
     */
    fun updatePost(content: String, bookId: Long? = null, imageUris: List<Uri>? = null) {
        if (content.isBlank()) return
        val postId = _uiState.value.editPostId ?: return
        if (_uiState.value.isPublishing) return

        viewModelScope.launch {
            val hasNewImages = !imageUris.isNullOrEmpty()
            // Copies the current state, so edit-mode fields such as retainedImageKeys carry
            // through the publish.
            val publishingState = _uiState.value.copy(
                phase = if (hasNewImages) ComposePhase.UPLOADING_IMAGES else ComposePhase.TEXT_CHECKING,
                isUploadingImages = hasNewImages,
                currentImageIndex = 0,
                totalImages = (imageUris?.size ?: 0)
            )
            _uiState.value = publishingState
            try {
                val userId = preferencesDataStore.userId.first()
                if (userId == null) {
                    _uiState.value = publishingState.copy(
                        phase = ComposePhase.IDLE,
                        isUploadingImages = false,
                        error = "用户未登录"
                    )
                    return@launch
                }
                val uid = userId.toLongOrNull() ?: run {
                    _uiState.value = publishingState.copy(
                        phase = ComposePhase.IDLE,
                        isUploadingImages = false,
                        error = "用户ID无效"
                    )
                    return@launch
                }

                // 上传新图片
                val newKeys = if (!imageUris.isNullOrEmpty()) {
                    uploadImagesToOss(uid, imageUris)
                } else emptyList()

                // 合并保留的旧图 + 新上传的图
                val allKeys = _uiState.value.retainedImageKeys + newKeys

                _uiState.value = _uiState.value.copy(
                    phase = if (allKeys.isEmpty()) ComposePhase.TEXT_CHECKING else ComposePhase.IMAGE_CHECKING,
                    isUploadingImages = false,
                    currentImageIndex = 0,
                    totalImages = allKeys.size
                )

                val request = CreatePostRequest(
                    userId = uid,
                    content = content,
                    bookId = bookId,
                    imageKeys = allKeys.ifEmpty { null }
                )

                val result = userApi.updatePost(postId, request)
                if (result.isOk) {
                    preferencesDataStore.clearPostDraft()
                    // Unlike createPost, this uses copy, so edit-mode fields survive alongside the
                    // SUCCESS phase.
                    _uiState.value = _uiState.value.copy(
                        phase = ComposePhase.SUCCESS,
                        isUploadingImages = false,
                        isSuccess = true
                    )
                } else if (result.isContentViolation()) {
                    _uiState.value = _uiState.value.copy(
                        phase = ComposePhase.IDLE,
                        isUploadingImages = false,
                        contentViolationMessage = result.message ?: "内容包含违规信息，请修改后重试"
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        phase = ComposePhase.IDLE,
                        isUploadingImages = false,
                        error = result.error ?: "更新失败"
                    )
                }
            } catch (e: Exception) {
                Log.e("ComposeViewModel", "更新帖子失败", e)
                _uiState.value = _uiState.value.copy(
                    phase = ComposePhase.IDLE,
                    isUploadingImages = false,
                    error = e.message ?: "更新失败"
                )
            }
        }
    }

    /**
     * 上传图片至 OSS：先向后端获取预签名上传链接，再并发 PUT 上传，返回上传成功的 objectKeys
     */
    private suspend fun uploadImagesToOss(userId: Long, imageUris: List<Uri>): List<String> {
        // An empty list returns at once, without touching the state.
        if (imageUris.isEmpty()) return emptyList()
        _uiState.value = _uiState.value.copy(isUploadingImages = true)
        try {
            // Step 1: 获取预签名上传链接
            val presignResult = userApi.getPostUploadUrls(userId, imageUris.size)
            if (!presignResult.isSuccess || presignResult.data.isNullOrEmpty()) {
                throw Exception("获取上传链接失败，请重试")
            }

            // Step 2: 按顺序匹配上传链接，并发 PUT 上传到 OSS
            val urlItems = presignResult.data!!
            // Inside coroutineScope, a failure in any async cancels the other uploads and
            // rethrows, so one failed image fails the whole batch. With three images but two URL
            // items, index 2 throws "上传项不匹配". Extra items beyond the image count are ignored.
            // Blank keys are then dropped.
            val keys = coroutineScope {
                imageUris.mapIndexed { index, uri ->
                    async(Dispatchers.IO) {
                        val item = urlItems.getOrNull(index)
                            ?: throw Exception("上传项不匹配")
                        uploadSingleImage(uri, item.uploadUrl, item.objectKey)
                    }
                }.awaitAll()
            }.filterNotNull().filter { it.isNotBlank() }

            // Reached only when every returned key is blank.
            if (keys.isEmpty()) {
                throw Exception("图片上传失败，请重试")
            }

            Log.d("ComposeViewModel", "成功上传 ${keys.size}/${imageUris.size} 张图片")
            return keys
        } catch (e: Exception) {
            Log.e("ComposeViewModel", "OSS 图片上传失败", e)
            // The message is set here and then rethrown. The caller's catch then sets error
            // again from the same exception.
            _uiState.value = _uiState.value.copy(
                isUploadingImages = false,
                error = e.message ?: "图片上传失败"
            )
            // Rethrown so the caller stops before sending the post request.
            throw e
        } finally {
            // Runs on success and on failure, so the upload flag is always reset when this method
            // exits.
            _uiState.value = _uiState.value.copy(isUploadingImages = false)
        }
    }

    /**
     * 单张图片 OSS 直传：以 PUT 方式上传完整文件，成功时返回 objectKey
     */
    private suspend fun uploadSingleImage(uri: Uri, uploadUrl: String, objectKey: String): String? =
        withContext(Dispatchers.IO) {
            // Reads the whole file into memory and PUTs it as image/jpeg whatever its real format.
            // execute() blocks, which is why this runs on Dispatchers.IO.
            try {
                val imageBytes = resolveUriToBytes(uri)
                val request = Request.Builder()
                    .url(uploadUrl)
                    .put(imageBytes.toRequestBody("image/jpeg".toMediaType()))
                    .header("Content-Type", "image/jpeg")
                    .build()
                // use closes the response on both branches. Any status outside 200–299 throws,
                // which fails the surrounding batch.
                okHttpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    Log.d("ComposeViewModel", "OSS 上传成功: $objectKey")
                    objectKey
                } else {
                    Log.e("ComposeViewModel", "OSS 上传失败 HTTP ${response.code}: $objectKey")
                    throw Exception("图片上传失败 HTTP ${response.code}")
                }
                }
            } catch (e: Exception) {
                Log.e("ComposeViewModel", "OSS 上传异常: $objectKey", e)
                throw e
            }
        }

    /**
     * A null stream from the resolver becomes an exception. Errors thrown by openInputStream
     * itself propagate to uploadSingleImage, which logs and rethrows them.
     */
    private fun resolveUriToBytes(uri: Uri): ByteArray {
        return appContext.contentResolver.openInputStream(uri)?.use { stream ->
            stream.readBytes()
        } ?: throw Exception("无法读取图片")
    }
}
