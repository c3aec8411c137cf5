package com.norbelix.reader.data.api

import javax.inject.Qualifier

/** 刷新用客户端的注入限定符 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class RefreshClient
