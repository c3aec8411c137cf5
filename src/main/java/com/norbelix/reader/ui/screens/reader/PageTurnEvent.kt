/*
 * Direction of a page turn, either forward or back.
 */
package com.norbelix.reader.ui.screens.reader

enum class PageTurnEvent { NEXT, PREVIOUS }
