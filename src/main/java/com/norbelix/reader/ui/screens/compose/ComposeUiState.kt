/*
 * Compose screen state: the publish phase, edit-mode data, content-violation details with the
 * indices of flagged images, and image upload progress counters.
 */
package com.norbelix.reader.ui.screens.compose

data class ComposeUiState(
    val phase: ComposePhase = ComposePhase.IDLE,
    val isLoading: Boolean = false,
    val isUploadingImages: Boolean = false,
    val isSuccess: Boolean = false,
    val error: String? = null,
    val isEditMode: Boolean = false,
    val editPostId: Long? = null,
    val editContent: String? = null,
    val editBookId: Long? = null,
    val retainedImageKeys: List<String> = emptyList(),
    val editImageUrlList: List<String> = emptyList(),
    val contentViolationMessage: String? = null,
    val contentViolationCategory: String? = null,
    val violationImageIndices: List<Int> = emptyList(),
    val currentImageIndex: Int = 0,
    val totalImages: Int = 0
) {
    /**
     * True during UPLOADING_IMAGES, TEXT_CHECKING and IMAGE_CHECKING; false when idle or after
     * success.
     */
    val isPublishing: Boolean get() = phase != ComposePhase.IDLE && phase != ComposePhase.SUCCESS
}
