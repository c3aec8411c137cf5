/*
 * A Hilt view model for a profile edit screen that keeps one EditProfileUiState in a StateFlow and
 * replaces or copies it on each load, edit, avatar upload and save. loadProfile fills the state
 * from the user JSON stored in preferences when it parses, and otherwise from the repository. The
 * avatar upload gets a presigned URL, PUTs the file to it directly and then confirms the object
 * key, falling back to a multipart upload when the URL response is not ok. saveProfile sends the
 * edited fields and writes the returned user back to preferences. The success, error and
 * contentViolationMessage fields stay set until clearSuccess, clearError or
 * dismissContentViolation resets them.
 */
package com.norbelix.reader.ui.screens.profile

import android.content.ContentResolver
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.model.User
import com.norbelix.reader.data.model.isContentViolation
import com.norbelix.reader.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Json is injected as a Provider, so each decode or encode calls get() at the point of use instead
 * of holding one instance from construction.
 */
@HiltViewModel
class EditProfileViewModel @Inject constructor(
    private val userApi: UserApi,
    private val userRepository: UserRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val json: javax.inject.Provider<Json>,
) : ViewModel() {

    companion object {
        private const val TAG = "EditProfileViewModel"
        private val ALLOWED_FILE_TYPES = listOf("jpg", "jpeg", "png", "webp")
    }

    /**
     * Every method writes here, either a whole new state or a copy of the current one, and the
     * screen only sees the read-only uiState.
     */
    private val _uiState = MutableStateFlow(EditProfileUiState())
    val uiState: StateFlow<EditProfileUiState> = _uiState.asStateFlow()

    /**
     * Unlike the other methods, this builds a fresh EditProfileUiState at each step instead of
     * copying, so unsaved edits and any earlier error, success or violation flags are dropped.
     */
    fun loadProfile() {
        viewModelScope.launch {
            try {
                _uiState.value = EditProfileUiState(isLoading = true)

                // first() takes the current stored value of the preference flow, so this does not
                // keep observing later changes.
                val userId = preferencesDataStore.getUserId().first()
                if (userId == null) {
                    _uiState.value = EditProfileUiState(
                        isLoading = false,
                        error = "用户未登录"
                    )
                    return@launch
                }

                // 尝试从 userInfo 直接解析
                val storedUserInfo = preferencesDataStore.getUserInfo().first()
                // A stored user that decodes wins over the network, and a decode failure falls
                // through to the repository path below.
                if (storedUserInfo != null) {
                    try {
                        val user = json.get().decodeFromString<User>(storedUserInfo)
                        _uiState.value = EditProfileUiState(
                            isLoading = false,
                            user = user,
                            username = user.username,
                            bio = user.bio ?: "",
                            gender = user.gender,
                            avatarUrl = user.avatar
                        )
                        return@launch
                    } catch (_: Exception) {
                        // 解析失败继续走 API
                    }
                }

                // 从 API 获取
                userRepository.getUserData(userId.toLongOrNull() ?: 0).collectLatest { domainUser ->
                    if (domainUser != null) {
                        // The domain user has no phone or gender, so phone is set empty and
                        // gender is left at its default.
                        val user = User(
                            id = domainUser.id,
                            phone = "",
                            username = domainUser.username,
                            avatar = domainUser.avatarUrl,
                            bio = domainUser.bio
                        )
                        // Each emission from getUserData replaces the whole state, and
                        // collectLatest keeps the coroutine running for as long as the flow emits;
                        // a user id that is not numeric was passed to it as 0.
                        _uiState.value = EditProfileUiState(
                            isLoading = false,
                            user = user,
                            username = domainUser.username,
                            bio = domainUser.bio ?: "",
                            avatarUrl = domainUser.avatarUrl
                        )
                    } else {
                        // A null emission is treated as a missing user and turns into an error
                        // state.
                        _uiState.value = EditProfileUiState(
                            isLoading = false,
                            error = "未找到用户信息"
                        )
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the preference reads or from the repository flow all end here,
                // using the exception message when it has one.
                _uiState.value = EditProfileUiState(
                    isLoading = false,
                    error = e.message ?: "加载失败"
                )
            }
        }
    }

    /**
     * Field edits only change the state; nothing is sent until saveProfile.
     */
    fun updateUsername(username: String) {
        _uiState.value = _uiState.value.copy(username = username)
    }

    fun updateBio(bio: String) {
        // 限制100字
        val maxLen = 100
        // take counts UTF-16 chars, so a 130-char bio keeps its first 100 and a 100-char bio is
        // kept whole.
        val truncated = if (bio.length > maxLen) bio.take(maxLen) else bio
        _uiState.value = _uiState.value.copy(bio = truncated)
    }

    fun updateGender(gender: Int) {
        _uiState.value = _uiState.value.copy(gender = gender)
    }

    /**
     * 头像上传流程:
     * Step 1: 获取预签名上传URL
     * Step 2: 前端直传OSS
     * Step 3: 确认头像更新
     */
    fun uploadAvatar(uri: Uri, contentResolver: ContentResolver) {
        // Each step below copies the state, so the edited username, bio and gender survive an
        // avatar upload.
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isUploadingAvatar = true)

                val userId = preferencesDataStore.getUserId().first()
                if (userId == null) {
                    _uiState.value = _uiState.value.copy(
                        isUploadingAvatar = false,
                        error = "用户未登录"
                    )
                    return@launch
                }

                // 文件扩展名
                val extension = "jpg"

                // Step 1: 获取预签名上传URL
                val urlResponse = try {
                    // The request always declares "jpg", whatever kind of image the uri points to.
                    userApi.getAvatarUploadUrl(
                        fileType = extension,
                    )
                } catch (e: Exception) {
                    // A thrown error here ends the upload with a network message; only a response
                    // that is not ok or has no data goes to the legacy path.
                    android.util.Log.e(TAG, "Failed to get upload URL", e)
                    _uiState.value = _uiState.value.copy(
                        isUploadingAvatar = false,
                        error = "获取上传凭证失败，请检查网络"
                    )
                    return@launch
                }

                // uploadAvatarLegacy runs in this same coroutine and sets the final avatar or
                // error state itself.
                if (!urlResponse.isOk || urlResponse.data == null) {
                    // 如果新接口失败，fallback到旧上传方式
                    uploadAvatarLegacy(uri, contentResolver)
                    return@launch
                }

                // data was checked to be non-null in the condition above.
                val uploadData = urlResponse.data!!
                val uploadUrl = uploadData.uploadUrl
                val objectKey = uploadData.objectKey

                // Step 2: 前端直传OSS
                val tempFile = withContext(Dispatchers.IO) { createTempFileFromUri(uri, contentResolver) }
                // The temp file is copied on the IO dispatcher, and it is deleted on the failure
                // path and after a successful PUT, before the confirm call.
                val success = uploadToOssDirectly(uploadUrl, tempFile)
                if (!success) {
                    tempFile.delete()
                    _uiState.value = _uiState.value.copy(
                        isUploadingAvatar = false,
                        error = "头像上传失败，请重试"
                    )
                    return@launch
                }

                // 清理临时文件
                tempFile.delete()

                // Step 3: 确认上传成功，更新用户头像
                val confirmResponse = userApi.confirmAvatarUpdate(
                    mapOf("objectKey" to objectKey)
                )

                // After a successful confirm, the avatar URL comes from a fresh profile fetch, not
                // from the upload response.
                if (confirmResponse.isOk) {
                    // 获取最新用户信息以获取头像URL
                    val profileResponse = userApi.getUserProfile(userId)
                    val newAvatarUrl = profileResponse.data?.avatar
                    if (profileResponse.isOk && newAvatarUrl != null) {
                        _uiState.value = _uiState.value.copy(
                            isUploadingAvatar = false,
                            avatarUrl = newAvatarUrl
                        )
                    } else {
                        // confirm成功但获取URL失败，乐观更新
                        val avatarUrl = uploadUrl.split("?").firstOrNull() ?: ""
                        // The presigned URL without its query string is used as the avatar, e.g.
                        // "path/a.jpg?sig=abc" becomes "path/a.jpg"; split always returns at least
                        // one element.
                        _uiState.value = _uiState.value.copy(
                            isUploadingAvatar = false,
                            avatarUrl = avatarUrl
                        )
                    }
                } else if (confirmResponse.isContentViolation()) {
                    // A content violation clears error and shows its message through
                    // contentViolationMessage, which dismissContentViolation clears.
                    _uiState.value = _uiState.value.copy(
                        isUploadingAvatar = false,
                        error = null,
                        contentViolationMessage = confirmResponse.message ?: "头像包含违规信息，请更换后重试"
                    )
                } else {
                    // Any other confirm failure shows the server message, or a generic one.
                    _uiState.value = _uiState.value.copy(
                        isUploadingAvatar = false,
                        error = confirmResponse.message ?: "头像更新失败"
                    )
                }

            } catch (e: Exception) {
                // Exceptions from the confirm or profile calls, or from the temp file copy, land
                // here.
                android.util.Log.e(TAG, "Avatar upload failed", e)
                _uiState.value = _uiState.value.copy(
                    isUploadingAvatar = false,
                    error = e.message ?: "头像上传失败"
                )
            }
        }
    }

    /**
     * 旧版头像上传（兼容后端multipart上传）
     */
    private suspend fun uploadAvatarLegacy(uri: Uri, contentResolver: ContentResolver) {
        // The multipart fallback also copies the picked image to a temp file, but sends it to the
        // backend in one call.
        try {
            val userId = preferencesDataStore.getUserId().first() ?: return
            val tempFile = withContext(Dispatchers.IO) { createTempFileFromUri(uri, contentResolver) }
            val requestBody = tempFile.asRequestBody("image/*".toMediaTypeOrNull())
            val filePart = MultipartBody.Part.createFormData("avatar", tempFile.name, requestBody)

            // The finally block deletes the temp file whether the upload returns or throws.
            val response = try { userApi.uploadAvatar(userId, filePart) } finally { tempFile.delete() }

            if (response.isOk) {
                // The response data is untyped here; only a map holding a String under "avatar"
                // counts as success, and anything else falls through to the error state.
                val data = response.data as? Map<*, *>
                val uploadedAvatarUrl = data?.get("avatar") as? String
                if (uploadedAvatarUrl != null) {
                    _uiState.value = _uiState.value.copy(
                        isUploadingAvatar = false,
                        avatarUrl = uploadedAvatarUrl
                    )
                    return
                }
            }
            // Reached when the response is not ok or has no usable avatar string.
            _uiState.value = _uiState.value.copy(
                isUploadingAvatar = false,
                error = response.error ?: "头像上传失败"
            )
        } catch (e: Exception) {
            _uiState.value = _uiState.value.copy(
                isUploadingAvatar = false,
                error = e.message ?: "头像上传失败"
            )
        }
    }

    /**
     * 前端直传OSS - PUT请求上传文件到预签名URL
     */
    private suspend fun uploadToOssDirectly(uploadUrl: String, tempFile: File): Boolean {
        // execute() blocks, so the PUT runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                val client = OkHttpClient()
                // The media type is chosen from the file name; temp files from
                // createTempFileFromUri end in ".tmp", so those uploads go as image/jpeg, which
                // matches the "jpg" requested in step 1.
                val mediaType = when {
                    tempFile.name.endsWith(".png", ignoreCase = true) -> "image/png"
                    tempFile.name.endsWith(".webp", ignoreCase = true) -> "image/webp"
                    else -> "image/jpeg"
                }
                val requestBody = tempFile.asRequestBody(mediaType.toMediaTypeOrNull())
                val request = Request.Builder()
                    .url(uploadUrl)
                    .put(requestBody)
                    .header("Content-Type", mediaType)
                    .build()

                // use closes the response, and the result is true only for a successful HTTP
                // status.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        android.util.Log.e(TAG, "OSS upload failed: ${response.code} - ${response.message}")
                    }
                    response.isSuccessful
                }
            } catch (e: Exception) {
                android.util.Log.e(TAG, "OSS upload exception", e)
                // An I/O or URL error is logged and reported as a failed upload, and the caller
                // shows the retry message.
                false
            }
        }
    }

    /**
     * A save clears any previous error first, so only this attempt's outcome is shown.
     */
    fun saveProfile() {
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isSaving = true, error = null)

                val userId = preferencesDataStore.getUserId().first()
                if (userId == null) {
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        error = "用户未登录"
                    )
                    return@launch
                }

                // The request carries only the fields set below, each as a string.
                val fields = mutableMapOf<String, String>()
                // A blank username is left out of the request; a blank bio is sent when the
                // user had one, so clearing it clears it on the server.
                if (_uiState.value.username.isNotBlank()) {
                    fields["username"] = _uiState.value.username
                }
                // For example, with a stored bio of "hi" and an edited bio of "", "bio" is sent as
                // ""; with no stored bio and an empty field, it is left out.
                if (_uiState.value.bio.isNotBlank() || !_uiState.value.user?.bio.isNullOrBlank()) {
                    fields["bio"] = _uiState.value.bio
                }
                // gender is sent as its number in text, e.g. 1 becomes "1".
                if (_uiState.value.gender != null) {
                    fields["gender"] = _uiState.value.gender.toString()
                }

                val response = userApi.updateUserProfile(userId, fields)

                // Success needs both an ok status and returned user data; ok with no data falls to
                // the error branch.
                if (response.isOk && response.data != null) {
                    // 更新本地存储
                    try {
                        // The returned user replaces the stored JSON that loadProfile reads first,
                        // and a failure to store it is ignored so the save still counts as done.
                        val updatedUserInfo = json.get().encodeToString(User.serializer(), response.data!!)
                        preferencesDataStore.saveUserInfo(updatedUserInfo)
                    } catch (_: Exception) {}

                    // success stays true until clearSuccess resets it.
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        user = response.data,
                        success = true
                    )
                } else if (response.isContentViolation()) {
                    // This works like the avatar case: the violation message goes to
                    // contentViolationMessage and error is cleared.
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        error = null,
                        contentViolationMessage = response.message ?: "内容包含违规信息，请修改后重试"
                    )
                } else {
                    // Here the server's error field is shown, not its message.
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        error = response.error ?: "保存失败，请重试"
                    )
                }
            } catch (e: Exception) {
                // Exceptions from the preference read or the API call are reported with their
                // message.
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    error = e.message ?: "保存失败，请重试"
                )
            }
        }
    }

    /**
     * The temp file goes to the default temp directory; if openInputStream returns null, an empty
     * file is returned and uploaded as it is.
     */
    private fun createTempFileFromUri(uri: Uri, contentResolver: ContentResolver): File {
        val inputStream = contentResolver.openInputStream(uri)
        val tempFile = File.createTempFile("avatar_", ".tmp")
        inputStream?.use { input ->
            tempFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }
        return tempFile
    }

    /**
     * Resets the flag set by a successful save.
     */
    fun clearSuccess() {
        _uiState.value = _uiState.value.copy(success = false)
    }

    /**
     * Clears a load, upload or save error once it has been shown.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * Clears the message set by a content violation on the avatar confirm or on a save.
     */
    fun dismissContentViolation() {
        _uiState.value = _uiState.value.copy(contentViolationMessage = null)
    }
}
