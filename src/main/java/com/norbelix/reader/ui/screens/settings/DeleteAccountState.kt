package com.norbelix.reader.ui.screens.settings

/** 删除账号页面状态 */
data class DeleteAccountState(
    /** 确认文本（用户输入的确认短语） */
    val confirmText: String = "",
    /** 是否正在加载（删除操作中） */
    val isLoading: Boolean = false,
    /** 错误信息（null 表示无错误） */
    val errorMessage: String? = null
)
