/*
 * Publishing steps: idle, image upload, text and image checks, success.
 */
package com.norbelix.reader.ui.screens.compose

enum class ComposePhase {
    IDLE,
    UPLOADING_IMAGES,
    TEXT_CHECKING,
    IMAGE_CHECKING,
    SUCCESS
}
