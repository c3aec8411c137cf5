/*
 * Declares three feedback values whose ordinals run 0 to 2: FORGOT, VAGUE, KNOW.
 */
package com.norbelix.reader.ui.screens.vocabulary.components

enum class Feedback { FORGOT, VAGUE, KNOW }
