/*
 * Declares the Retrofit interface behind the reader's user-facing backend calls: sign-in and
 * tokens, account and profile, shelf, reading progress, vocabulary review, posts, messages,
 * comments, likes, reports, notifications, blocking and avatar upload. Retrofit builds one HTTP
 * request per suspend method, putting @Query values in the query string, @Path values in the URL
 * path and @Body objects through the configured converter, and it leaves out any @Query whose
 * value is null. Every path starts with "/", so it resolves against the host root of the base URL.
 * Results come back wrapped in BackendResult, ApiResponse or CursorPaginationResponse, and callers
 * must unwrap each one by the type its method declares.
 */
package com.norbelix.reader.data.api

import com.norbelix.reader.data.model.Achievement
import com.norbelix.reader.data.model.AddWordRequest
import com.norbelix.reader.data.model.AddWordWithContextRequest
import com.norbelix.reader.data.model.ApiResponse
import com.norbelix.reader.data.model.AvatarUploadUrlResponse
import com.norbelix.reader.data.model.BackendResult
import com.norbelix.reader.data.model.BlockStatusResponse
import com.norbelix.reader.data.model.BlockUserRequest
import com.norbelix.reader.data.model.BlockedUser
import com.norbelix.reader.data.model.ChangePasswordRequest
import com.norbelix.reader.data.model.ChangePhoneRequest
import com.norbelix.reader.data.model.CommentListResponse
import com.norbelix.reader.data.model.CommentResponse
import com.norbelix.reader.data.model.CreateCommentRequest
import com.norbelix.reader.data.model.CreatePostRequest
import com.norbelix.reader.data.model.CursorPaginationResponse
import com.norbelix.reader.data.model.DailyPlan
import com.norbelix.reader.data.model.FeedbackRequest
import com.norbelix.reader.data.model.ForgotPasswordRequest
import com.norbelix.reader.data.model.LikeResponse
import com.norbelix.reader.data.model.LikedResponse
import com.norbelix.reader.data.model.LoginData
import com.norbelix.reader.data.model.LoginRequest
import com.norbelix.reader.data.model.LoginRequestV2
import com.norbelix.reader.data.model.LogoutRequest
import com.norbelix.reader.data.model.NotificationListResponse
import com.norbelix.reader.data.model.Post
import com.norbelix.reader.data.model.PresignedUrlItem
import com.norbelix.reader.data.model.PrivateMessage
import com.norbelix.reader.data.model.RefreshRequest
import com.norbelix.reader.data.model.RefreshTokenData
import com.norbelix.reader.data.model.RegisterRequest
import com.norbelix.reader.data.model.RelationStatusResponse
import com.norbelix.reader.data.model.ReportRequest
import com.norbelix.reader.data.model.ReviewSessionRequest
import com.norbelix.reader.data.model.ShelfRequest
import com.norbelix.reader.data.model.StatsHistoryItem
import com.norbelix.reader.data.model.UnreadCountResponse
import com.norbelix.reader.data.model.UpdateReadingProgressRequest
import com.norbelix.reader.data.model.UpdateWordStrengthRequest
import com.norbelix.reader.data.model.User
import com.norbelix.reader.data.model.UserBook
import com.norbelix.reader.data.model.UserReadingProgress
import com.norbelix.reader.data.model.UserShelfSyncRequest
import com.norbelix.reader.data.model.UserShelfSyncResponse
import com.norbelix.reader.data.model.UserStats
import com.norbelix.reader.data.model.VocabStats
import com.norbelix.reader.data.model.VocabularySyncResponse
import com.norbelix.reader.data.model.VocabularyWord

import kotlinx.serialization.json.JsonObject
import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 用户管理相关API接口
 */
interface UserApi {

    // ==================== 认证相关 ====================

    /**
     * 用户注册
     */
    @POST("/auth/register")
    suspend fun register(@Body request: RegisterRequest): BackendResult<User>

    /**
     * 用户登录
     */
    @POST("/auth/login")
    suspend fun login(@Body request: LoginRequest): BackendResult<LoginData>

    /**
     * V2 登录
     */
    @POST("/auth/v2/login")
    suspend fun loginV2(@Body request: LoginRequestV2): BackendResult<LoginData>

    /**
     * 刷新访问令牌
     */
    @POST("/auth/refresh")
    suspend fun refreshToken(@Body request: RefreshRequest): BackendResult<RefreshTokenData>

    /**
     * 忘记密码
     */
    @POST("/auth/forgot-password")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): BackendResult<Unit>

    /**
     * 用户登出
     */
    @POST("/auth/logout")
    suspend fun logout(@Body request: LogoutRequest): BackendResult<Unit>

    // ==================== 账号管理 ====================

    /**
     * 修改密码
     */
    @PUT("/user/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): ApiResponse<Unit>

    /**
     * 修改手机号
     */
    @PUT("/user/phone")
    suspend fun changePhone(@Body request: ChangePhoneRequest): ApiResponse<Unit>

    /**
     * 注销账号
     */
    @DELETE("/user/account")
    suspend fun deleteAccount(): BackendResult<Unit>

    // ==================== 用户资料相关 ====================

    /**
     * 获取用户阅读数据
     * @param userId 用户ID
     * @return 阅读统计数据
     */
    @GET("/user/stats")
    suspend fun getUserStats(@Query("userId") userId: String): BackendResult<UserStats>

    /**
     * 获取用户资料
     */
    @GET("/user/profile")
    suspend fun getUserProfile(@Query("userId") userId: String): BackendResult<User>

    /**
     * 更新用户资料
     */
    @PUT("/user/profile")
    suspend fun updateUserProfile(
        @Query("userId") userId: String,
        @Body updates: Map<String, String>
    ): ApiResponse<User>

    /**
     * 上传头像（multipart）
     */
    @Multipart
    @POST("/user/avatar")
    suspend fun uploadAvatar(
        @Query("userId") userId: String,
        @Part avatar: MultipartBody.Part
    ): ApiResponse<Map<String, String>>

    /**
     * 获取用户的书架数据
     * @param userId 用户ID
     * @return 用户书架书籍列表
     */
    @GET("/user/shelf")
    suspend fun getUserShelf(@Query("userId") userId: String): ApiResponse<List<UserBook>>

    /**
     * 将书籍添加到用户书架
     * @param request 书架请求
     * @return 操作结果
     */
    @POST("/user/shelf/add")
    suspend fun addBookToShelf(@Body request: ShelfRequest): ApiResponse<Unit>

    /**
     * 从用户书架中移除书籍
     * @param userId 用户ID
     * @param bookId 书籍ID
     * @return 操作结果
     */
    @DELETE("/user/shelf/remove")
    suspend fun removeBookFromShelf(
        @Query("userId") userId: Long,
        @Query("bookId") bookId: Long
    ): ApiResponse<Unit>

    /**
     * 批量同步用户书架
     * @param request 同步请求体
     */
    @POST("/user/shelf/sync")
    suspend fun syncUserShelf(@Body request: UserShelfSyncRequest): ApiResponse<UserShelfSyncResponse>

    /**
     * 获取用户成就列表
     * @param userId 用户ID
     * @return 用户成就列表
     */
    @GET("/achievements/user/{userId}")
    suspend fun getUserAchievements(@Path("userId") userId: String): ApiResponse<List<Achievement>>

    // ==================== 云端手账 ====================

    /**
     * 删除云端手账
     * DELETE /api/cloud-book/{cloudBookId}
     */
    @DELETE("/api/cloud-book/{cloudBookId}")
    suspend fun deleteCloudBook(@Path("cloudBookId") cloudBookId: Long): ApiResponse<Unit>

    // ==================== 阅读进度 ====================

    /**
     * 获取云端阅读进度
     * GET /user/reading-progress?userId=&bookId=
     */
    @GET("/user/reading-progress")
    suspend fun getReadingProgress(
        @Query("userId") userId: String,
        @Query("bookId") bookId: Long
    ): BackendResult<UserReadingProgress>

    /**
     * 更新阅读进度
     * PUT /user/reading-progress
     */
    @PUT("/user/reading-progress")
    suspend fun updateReadingProgress(
        @Body request: UpdateReadingProgressRequest
    ): ApiResponse<Unit>

    // ==================== 词汇相关 ====================

    /**
     * 获取用户词汇统计
     * @param userId 用户ID
     * @return 词汇统计信息
     */
    @GET("/vocabulary/stats")
    suspend fun getVocabularyStats(@Query("userId") userId: String): BackendResult<VocabStats>

    /**
     * 获取需要复习的词汇
     * @param userId 用户ID
     * @return 需要复习的词汇列表
     */
    @GET("/vocabulary/review")
    suspend fun getReviewList(@Query("userId") userId: String): BackendResult<List<VocabularyWord>>

    /**
     * 获取词汇历史统计
     * @param userId 用户ID
     * @param days 天数范围
     */
    @GET("/vocabulary/stats/history")
    suspend fun getStatsHistory(
        @Query("userId") userId: String,
        @Query("days") days: Int = 30
    ): BackendResult<Map<String, List<StatsHistoryItem>>>

    /**
     * 增量同步词汇
     * GET /vocabulary/sync?userId=&since=
     */
    @GET("/vocabulary/sync")
    suspend fun syncVocabulary(
        @Query("userId") userId: String,
        @Query("since") since: Long?
    ): BackendResult<VocabularySyncResponse>

    /**
     * 提交复习会话数据
     * @param request 复习会话请求
     * @return 操作结果
     */
    @POST("/vocabulary/review-session")
    suspend fun submitReviewSession(@Body request: ReviewSessionRequest): BackendResult<JsonObject>

    /**
     * 新增单词到生词本
     * @param request 新增单词请求
     * @return 新增的词汇信息
     */
    @POST("/vocabulary/add")
    suspend fun addWord(@Body request: AddWordRequest): BackendResult<VocabularyWord>

    /**
     * 获取用户所有词汇列表
     * @param userId 用户ID
     * @return 词汇列表
     */
    @GET("/vocabulary/list")
    suspend fun getUserVocabulary(@Query("userId") userId: String): BackendResult<List<VocabularyWord>>

    /**
     * 获取分层复习队列
     * @param userId 用户ID
     * @param masteryLevel 分层等级
     * @return 分层复习队列数据
     */
    @GET("/vocabulary/review-queue")
    suspend fun getReviewQueue(
        @Query("userId") userId: String,
        @Query("masteryLevel") masteryLevel: Int? = null
    ): BackendResult<JsonObject>

    /**
     * 检查单词是否已在生词本中
     * @param word 单词
     * @param userId 用户ID
     */
    @GET("/vocabulary/check/{word}")
    suspend fun checkWordExists(
        @Path("word") word: String,
        @Query("userId") userId: String
    ): BackendResult<Map<String, Boolean>>

    /**
     * 删除生词
     * @param userId 用户ID
     * @param wordId 单词ID
     */
    @DELETE("/vocabulary/delete")
    suspend fun deleteWord(
        @Query("userId") userId: String,
        @Query("wordId") wordId: String
    ): BackendResult<String>

    /**
     * 按单词删除
     * @param userId 用户ID
     * @param word 单词文本
     */
    @DELETE("/vocabulary/delete-by-word")
    suspend fun deleteWordByWord(
        @Query("userId") userId: String,
        @Query("word") word: String
    ): BackendResult<String>

    /**
     * 更新生词掌握度
     * @param request 更新请求体
     * @return 更新后的词汇
     */
    @PUT("/vocabulary/update")
    suspend fun updateWordStrength(@Body request: UpdateWordStrengthRequest): BackendResult<VocabularyWord>

    /**
     * 获取今日学习计划
     * @param userId 用户ID
     * @param dailyNewLimit 每日新词上限（默认50）
     */
    @GET("/vocabulary/daily-plan")
    suspend fun getDailyPlan(
        @Query("userId") userId: String,
        @Query("dailyNewLimit") dailyNewLimit: Int = 50
    ): BackendResult<DailyPlan>

    /**
     * 取出提前复习的词汇
     * @param userId 用户ID
     * @param limit 返回数量（默认20）
     */
    @GET("/vocabulary/early-review")
    suspend fun getEarlyReviewWords(
        @Query("userId") userId: String,
        @Query("limit") limit: Int = 20
    ): BackendResult<List<VocabularyWord>>

    /**
     * 新增单词（携带上下文）
     * @param request 新增单词请求
     */
    @POST("/vocabulary/add-with-context")
    suspend fun addWordWithContext(@Body request: AddWordWithContextRequest): BackendResult<VocabularyWord>

    // ==================== 关注相关 ====================

    /**
     * 关注用户
     */
    @POST("/relations/follow")
    suspend fun followUser(
        @Query("followerId") followerId: Long,
        @Query("followingId") followingId: Long
    ): BackendResult<String>

    /**
     * 取消关注
     */
    @POST("/relations/unfollow")
    suspend fun unfollowUser(
        @Query("followerId") followerId: Long,
        @Query("followingId") followingId: Long
    ): BackendResult<String>

    /**
     * 检查关注状态
     */
    @GET("/relations/status")
    suspend fun getRelationStatus(
        @Query("targetUserId") targetUserId: Long,
        @Query("currentUserId") currentUserId: Long
    ): BackendResult<RelationStatusResponse>

    // ==================== 动态相关 ====================

    @GET("/posts/feed")
    suspend fun getFeed(
        @Query("userId") userId: String,
        @Query("cursor") cursor: Long?,
        @Query("limit") limit: Int = 20
    ): CursorPaginationResponse<Post>

    /**
     * Lists one user's posts by cursor. A null cursor leaves the parameter out of the URL, so the
     * request carries only userId and limit. The cursor has no default, so every call must pass
     * it, even when it is null.
     */
    @GET("/posts")
    suspend fun getUserPosts(
        @Query("userId") userId: String,
        @Query("cursor") cursor: Long?,
        @Query("limit") limit: Int = 20
    ): CursorPaginationResponse<Post>

    /**
     * Unlike the other post lists, the default limit here is 3 and the cursor defaults to null. A
     * call with only a book id, such as getPostsByBookId(7), sends /posts/book/7?limit=3.
     */
    @GET("/posts/book/{bookId}")
    suspend fun getPostsByBookId(
        @Path("bookId") bookId: Long,
        @Query("limit") limit: Int = 3,
        @Query("cursor") cursor: Long? = null
    ): CursorPaginationResponse<Post>

    /**
     * Global post list with no user filter. As in getFeed, the cursor has no default, so the
     * caller passes null for the first request and a Long for later ones.
     */
    @GET("/posts/all")
    suspend fun getAllPosts(
        @Query("cursor") cursor: Long?,
        @Query("limit") limit: Int = 20
    ): CursorPaginationResponse<Post>

    /**
     * Sends a new post as the JSON body and receives the stored post in ApiResponse rather than
     * BackendResult. updatePost sends the same request type.
     */
    @POST("/posts/create")
    suspend fun createPost(@Body request: CreatePostRequest): ApiResponse<Post>

    /**
     * The id is placed in the path, so getPostById(42) requests /posts/42. The method shares this
     * URL with updatePost and deletePost and differs from them only in HTTP method.
     */
    @GET("/posts/{postId}")
    suspend fun getPostById(@Path("postId") postId: Long): ApiResponse<Post>

    /**
     * Reuses CreatePostRequest as the body of an edit. Unlike deletePost, it takes no userId query
     * parameter, so only the post id and the body reach the server.
     */
    @PUT("/posts/{postId}")
    suspend fun updatePost(
        @Path("postId") postId: Long,
        @Body request: CreatePostRequest
    ): ApiResponse<Post>

    /**
     * Sends the acting user's id as a query parameter next to the post id in the path, for example
     * /posts/9?userId=3. kotlin.Unit is the same type as the Unit used elsewhere; the payload is
     * simply discarded.
     */
    @DELETE("/posts/{postId}")
    suspend fun deletePost(
        @Path("postId") postId: Long,
        @Query("userId") userId: Long
    ): ApiResponse<kotlin.Unit>

    @PUT("/messages/{messageId}/read")
    suspend fun markMessageAsRead(
        @Path("messageId") messageId: Long,
        @Query("userId") userId: Long
    ): BackendResult<String>

    /**
     * Unread count for private messages, returned as a bare Int. This differs from
     * getNotificationUnreadCount, which wraps its count in UnreadCountResponse.
     */
    @GET("/messages/unread-count")
    suspend fun getUnreadCount(@Query("userId") userId: Long): BackendResult<Int>

    /**
     * Pages by offset rather than cursor. To step through the list with the default limit of 20,
     * the caller passes offset 0, then 20, then 40, and so on.
     */
    @GET("/messages/conversations")
    suspend fun getConversationList(
        @Query("userId") userId: Long,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): BackendResult<List<PrivateMessage>>

    /**
     * The other party's id goes in the path and the caller's id in the query. The default page
     * size of 50 is larger than the 20 used for the conversation list.
     */
    @GET("/messages/conversation/{otherUserId}")
    suspend fun getConversation(
        @Path("otherUserId") otherUserId: Long,
        @Query("currentUserId") currentUserId: Long,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): BackendResult<List<PrivateMessage>>

    @POST("/messages/send")
    suspend fun sendMessage(
        @Query("senderId") senderId: Long,
        @Query("receiverId") receiverId: Long,
        @Query("content") content: String
    ): BackendResult<Unit>

    // ==================== 评论相关 ====================

    @GET("/posts/{postId}/comments")
    suspend fun getPostComments(
        @Path("postId") postId: Long,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): BackendResult<CommentListResponse>

    /**
     * Comments are created under the post's path with a JSON body. The reply is
     * BackendResult<CommentResponse>, while deleteComment replies with ApiResponse, so the two
     * calls unwrap differently.
     */
    @POST("/posts/{postId}/comments")
    suspend fun createComment(
        @Path("postId") postId: Long,
        @Body request: CreateCommentRequest
    ): BackendResult<CommentResponse>

    /**
     * Both ids sit in the path and the acting user in the query. Post 5, comment 9 and user 3 give
     * /posts/5/comments/9?userId=3.
     */
    @DELETE("/posts/{postId}/comments/{commentId}")
    suspend fun deleteComment(
        @Path("postId") postId: Long,
        @Path("commentId") commentId: Long,
        @Query("userId") userId: Long
    ): ApiResponse<kotlin.Unit>

    /**
     * Asks for count presigned upload entries for comment images. It has the same shape as
     * getPostUploadUrls and getFeedbackUploadUrls and differs only in path, so a caller needing
     * three images passes count = 3 and receives a list of PresignedUrlItem.
     */
    @GET("/posts/comment/image/upload-urls")
    suspend fun getCommentUploadUrls(
        @Query("userId") userId: Long,
        @Query("count") count: Int
    ): BackendResult<List<PresignedUrlItem>>

    /**
     * Post-image counterpart of getCommentUploadUrls. It has the same userId and count parameters
     * and the same result type, under the /posts/image path.
     */
    @GET("/posts/image/upload-urls")
    suspend fun getPostUploadUrls(
        @Query("userId") userId: Long,
        @Query("count") count: Int
    ): BackendResult<List<PresignedUrlItem>>

    /**
     * Feedback-image counterpart. Unlike the comment and post variants, its path sits under /api.
     */
    @GET("/api/feedback/image/upload-urls")
    suspend fun getFeedbackUploadUrls(
        @Query("userId") userId: Long,
        @Query("count") count: Int
    ): BackendResult<List<PresignedUrlItem>>

    // ==================== 点赞相关 ====================

    /**
     * 点赞/取消点赞
     * @param postId 动态ID
     * @param body 请求体
     */
    @POST("/posts/{postId}/like")
    suspend fun togglePostLike(
        @Path("postId") postId: Long,
        @Body body: Map<String, Long>
    ): ApiResponse<LikeResponse>

    /**
     * 检查是否已点赞
     */
    @GET("/posts/{postId}/liked")
    suspend fun isPostLiked(
        @Path("postId") postId: Long,
        @Query("userId") userId: Long
    ): ApiResponse<LikedResponse>

    // ==================== 举报相关 ====================

    @POST("/api/report")
    suspend fun submitReport(@Body request: ReportRequest): BackendResult<String>

    // ==================== 反馈相关 ====================

    @POST("/api/feedback")
    suspend fun submitFeedback(@Body request: FeedbackRequest): BackendResult<String>

    // ==================== 通知相关 ====================

    @GET("/api/notifications/unread-count")
    suspend fun getNotificationUnreadCount(@Query("userId") userId: Long): BackendResult<UnreadCountResponse>

    /**
     * Here the cursor is a String, unlike the Long cursors of the post lists. type and cursor both
     * default to null and are then omitted, so getNotifications(3) sends
     * /api/notifications?userId=3&limit=20.
     */
    @GET("/api/notifications")
    suspend fun getNotifications(
        @Query("userId") userId: Long,
        @Query("type") type: String? = null,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 20
    ): BackendResult<NotificationListResponse>

    /**
     * The Kotlin parameter notificationId fills the {id} path segment. The PUT carries no body,
     * and the user id goes in the query string.
     */
    @PUT("/api/notifications/{id}/read")
    suspend fun markNotificationAsRead(@Path("id") notificationId: Long, @Query("userId") userId: Long): BackendResult<String>

    /**
     * Marks every notification for the user with a single bodiless PUT. Only the userId query
     * parameter is sent.
     */
    @PUT("/api/notifications/read-all")
    suspend fun markAllNotificationsAsRead(@Query("userId") userId: Long): BackendResult<String>

    // ==================== 拉黑相关 ====================

    @POST("/api/report/block")
    suspend fun blockUser(@Body request: BlockUserRequest): BackendResult<String>

    /**
     * Sends only the target's id in the path. As with getBlockedUsers and checkBlockStatus, no
     * caller id is among its parameters.
     */
    @DELETE("/api/report/block/{targetUserId}")
    suspend fun unblockUser(@Path("targetUserId") targetUserId: Long): BackendResult<String>

    /**
     * Takes no parameters at all and returns the whole block list in one response, with no paging.
     */
    @GET("/api/report/block/list")
    suspend fun getBlockedUsers(): BackendResult<List<BlockedUser>>

    /**
     * Status lookup for one target id placed in the path. The reply arrives as
     * BackendResult<BlockStatusResponse>.
     */
    @GET("/api/report/block/status/{targetUserId}")
    suspend fun checkBlockStatus(@Path("targetUserId") targetUserId: Long): BackendResult<BlockStatusResponse>

    // ==================== 头像上传相关 ====================

    @GET("/user/avatar/upload-url")
    suspend fun getAvatarUploadUrl(@Query("fileType") fileType: String = "jpg"): BackendResult<AvatarUploadUrlResponse>

    /**
     * Unlike getAvatarUploadUrl, this returns ApiResponse rather than BackendResult. Its body is a
     * free-form string map passed through the converter, so the keys are not fixed by the
     * signature, and callers must supply the ones the endpoint reads.
     */
    @POST("/user/avatar/update")
    suspend fun confirmAvatarUpdate(@Body request: Map<String, String>): ApiResponse<Unit>

    // ==================== 每日复习记录相关 ====================

    @GET("/posts/my-reviews")
    suspend fun getMyReviews(
        @Query("userId") userId: String,
        @Query("limit") limit: Int = 50
    ): BackendResult<List<Post>>
}
