/*
 * Builds the singleton HTTP stack as a chain of bindings: Json and an OkHttpClient go into a
 * Retrofit, and each service interface is created from one of the three Retrofits. The unqualified
 * chain serves most APIs, the @PdfClient chain serves the two PDF APIs, and the @RefreshClient
 * chain serves only a second UserApi. The main and PDF clients each get their own token
 * interceptor instance, but both read the same PreferencesDataStore and share one authenticator.
 */
package com.norbelix.reader.di

import android.content.Context
import com.norbelix.reader.BuildConfig
import com.norbelix.reader.data.api.BookApi
import com.norbelix.reader.data.api.ConfigApi
import com.norbelix.reader.data.api.ContentApi
import com.norbelix.reader.data.api.DictionaryApi
import com.norbelix.reader.data.api.HighlightApi
import com.norbelix.reader.data.api.LexileApi
import com.norbelix.reader.data.api.MessageSyncApi
import com.norbelix.reader.data.api.PdfApi
import com.norbelix.reader.data.api.PdfClient
import com.norbelix.reader.data.api.PdfReflowApi
import com.norbelix.reader.data.api.RefreshClient
import com.norbelix.reader.data.api.SentenceAnalysisApi
import com.norbelix.reader.data.api.SentenceCommentApi
import com.norbelix.reader.data.api.SmsApi
import com.norbelix.reader.data.api.TopicBlockApi
import com.norbelix.reader.data.api.UserApi
import com.norbelix.reader.data.api.VersionApi
import com.norbelix.reader.data.api.VipApi
import com.norbelix.reader.data.local.PreferencesDataStore
import com.norbelix.reader.data.repository.AppVersionCheckManager
import com.norbelix.reader.data.repository.ReviewModeManager
import com.norbelix.reader.net.DeviceFingerprintInterceptor
import com.norbelix.reader.network.TokenRefreshAuthenticator
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * 网络层依赖：共享 Json、三个 OkHttpClient（主、刷新、PDF）与其 Retrofit，以及各 API。
 *
 * All three Retrofits use BuildConfig.REMOTE_BASE_URL, which ends in "/" so that the relative
 * MessageSyncApi paths resolve from the host root. The refresh client carries no token and no
 * authenticator, so a refresh never recurses into itself.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * ignoreUnknownKeys makes decoding skip response fields the models do not declare instead of
     * throwing, and this one instance backs every converter.
     */
    @Provides
    @Singleton
    fun provideJson(): Json = Json { ignoreUnknownKeys = true }

    /** Authorization: Bearer <access token>, when one is stored. */
    private fun authInterceptor(preferencesDataStore: PreferencesDataStore) = Interceptor { chain ->
        val token = runBlocking { preferencesDataStore.getTokenSync() }
        // The token is fetched anew for every request, blocking the OkHttp thread inside
        // runBlocking until the store answers, so a token saved after a refresh applies from the
        // next call on. A null or blank token sends the request unchanged, while a token "abc"
        // gives the header "Bearer abc".
        val request = if (token.isNullOrBlank()) chain.request()
        else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        // Because it is added with addInterceptor, this runs once per call, before OkHttp's retry
        // handling, so a follow-up request returned by the authenticator after a 401 does not pass
        // back through here.
        chain.proceed(request)
    }

    /**
     * Application interceptors run in the order added, so the fingerprint interceptor sees each
     * request before Authorization is set. OkHttp consults the authenticator on a 401 response.
     * The write timeout stays at OkHttp's 10-second default.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        @ApplicationContext context: Context,
        preferencesDataStore: PreferencesDataStore,
        deviceFingerprintInterceptor: DeviceFingerprintInterceptor,
        tokenRefreshAuthenticator: TokenRefreshAuthenticator
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(deviceFingerprintInterceptor)
        .addInterceptor(authInterceptor(preferencesDataStore))
        .authenticator(tokenRefreshAuthenticator)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * With no auth interceptor or authenticator, a 401 from a refresh call goes straight back to
     * the caller instead of starting another refresh. The read and write timeouts are OkHttp's
     * defaults.
     */
    @Provides
    @Singleton
    @RefreshClient
    fun provideRefreshOkHttpClient(
        deviceFingerprintInterceptor: DeviceFingerprintInterceptor
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(deviceFingerprintInterceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Uses the same interceptors and authenticator as the main client. The 120-second read and
     * write limits apply to each socket read or write, not to the whole transfer, so a slow but
     * steady PDF body still completes.
     */
    @Provides
    @Singleton
    @PdfClient
    fun providePdfOkHttpClient(
        preferencesDataStore: PreferencesDataStore,
        deviceFingerprintInterceptor: DeviceFingerprintInterceptor,
        tokenRefreshAuthenticator: TokenRefreshAuthenticator
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(deviceFingerprintInterceptor)
        .addInterceptor(authInterceptor(preferencesDataStore))
        .authenticator(tokenRefreshAuthenticator)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit's build() throws if the base URL's path does not end in "/", so a bad build config
     * value surfaces when the first Retrofit is provided. Bodies are encoded and decoded by the
     * given Json as application/json.
     */
    private fun retrofit(client: OkHttpClient, json: Json): Retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.REMOTE_BASE_URL)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, json: Json): Retrofit = retrofit(okHttpClient, json)

    @Provides
    @Singleton
    @RefreshClient
    fun provideRefreshRetrofit(@RefreshClient okHttpClient: OkHttpClient, json: Json): Retrofit =
        retrofit(okHttpClient, json)

    @Provides
    @Singleton
    @PdfClient
    fun providePdfRetrofit(@PdfClient okHttpClient: OkHttpClient, json: Json): Retrofit =
        retrofit(okHttpClient, json)

    /**
     * UserApi is bound twice, and without this qualifier Dagger would report a duplicate binding.
     * The client behind this one adds no Authorization header.
     */
    @Provides
    @Singleton
    @RefreshClient
    fun provideRefreshUserApi(@RefreshClient retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

    @Provides @Singleton
    fun provideUserApi(retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

    @Provides @Singleton
    fun provideBookApi(retrofit: Retrofit): BookApi = retrofit.create(BookApi::class.java)

    @Provides @Singleton
    fun provideContentApi(retrofit: Retrofit): ContentApi = retrofit.create(ContentApi::class.java)

    @Provides @Singleton
    fun provideConfigApi(retrofit: Retrofit): ConfigApi = retrofit.create(ConfigApi::class.java)

    @Provides @Singleton
    fun provideVersionApi(retrofit: Retrofit): VersionApi = retrofit.create(VersionApi::class.java)

    @Provides @Singleton
    fun provideHighlightApi(retrofit: Retrofit): HighlightApi = retrofit.create(HighlightApi::class.java)

    @Provides @Singleton
    fun provideLexileApi(retrofit: Retrofit): LexileApi = retrofit.create(LexileApi::class.java)

    @Provides @Singleton
    fun provideSmsApi(retrofit: Retrofit): SmsApi = retrofit.create(SmsApi::class.java)

    @Provides @Singleton
    fun provideMessageSyncApi(retrofit: Retrofit): MessageSyncApi = retrofit.create(MessageSyncApi::class.java)

    @Provides @Singleton
    fun provideVipApi(retrofit: Retrofit): VipApi = retrofit.create(VipApi::class.java)

    @Provides @Singleton
    fun provideSentenceCommentApi(retrofit: Retrofit): SentenceCommentApi = retrofit.create(SentenceCommentApi::class.java)

    @Provides @Singleton
    fun provideTopicBlockApi(retrofit: Retrofit): TopicBlockApi = retrofit.create(TopicBlockApi::class.java)

    @Provides @Singleton
    fun provideDictionaryApi(retrofit: Retrofit): DictionaryApi = retrofit.create(DictionaryApi::class.java)

    @Provides @Singleton
    fun provideSentenceAnalysisApi(retrofit: Retrofit): SentenceAnalysisApi = retrofit.create(SentenceAnalysisApi::class.java)

    @Provides @Singleton
    fun providePdfApi(@PdfClient retrofit: Retrofit): PdfApi = retrofit.create(PdfApi::class.java)

    @Provides @Singleton
    fun providePdfReflowApi(@PdfClient retrofit: Retrofit): PdfReflowApi = retrofit.create(PdfReflowApi::class.java)

    /**
     * Both managers depend on APIs from the main Retrofit plus the preferences store. As
     * singletons, every injection point shares one instance.
     */
    @Provides @Singleton
    fun provideReviewModeManager(configApi: ConfigApi, preferencesDataStore: PreferencesDataStore): ReviewModeManager =
        ReviewModeManager(configApi, preferencesDataStore)

    @Provides @Singleton
    fun provideAppVersionCheckManager(versionApi: VersionApi, preferencesDataStore: PreferencesDataStore): AppVersionCheckManager =
        AppVersionCheckManager(versionApi, preferencesDataStore)
}
