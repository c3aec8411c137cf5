/*
 * Lists the stages an import reports through ImportProgress's state field.
 */
package com.norbelix.reader.data.repository

/**
 * 导入进度状态
 */
enum class ImportState {
    IDLE, COPYING, PARSING, STORING, DONE, ERROR,
    UPLOADING, TRANSCODING, DOWNLOADING, DOWNLOADING_IMAGES, SAVING_LOCAL
}
