package com.norbelix.reader.data.api

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

/** PDF 服务客户端的依赖注入限定符。 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class PdfClient
