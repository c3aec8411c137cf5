package com.norbelix.reader.ui.screens.reader

/**
 * 集中定义"哪些 AI 模型是高级模型"。
 */
object AiModelCatalog {
    /** 默认免费模型 */
    const val DEFAULT_FREE_MODEL = "qwen2.5"

    /** 高级/付费模型集合。 */
    val PREMIUM_MODELS: Set<String> = setOf("qwen3.7-plus", "qwen3.6-plus")

    /** 判断某模型是否为高级模型（仅作 UI 本地提示用）。 */
    fun isPremiumModel(model: String): Boolean = model.isNotBlank() && model in PREMIUM_MODELS

    /**
     * 返回用于 UI 展示的模型显示名。
     * 默认模型会显示「（默认）」后缀。
     */
    fun displayLabel(model: String): String = when (model) {
        // Only an exact match of DEFAULT_FREE_MODEL gets the suffix; every other name, blank
        // included, is returned unchanged.
        DEFAULT_FREE_MODEL -> "$model（默认）"
        else -> model
    }
}
