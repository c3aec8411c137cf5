/*
 * Declares the two accent values, US and UK, for vocabulary components.
 */
package com.norbelix.reader.ui.screens.vocabulary.components

enum class Accent { US, UK }
