/*
 * Exposes five existing values under short aliases xs through xl.
 */
package com.norbelix.reader.ui.theme

object Radius {
    val xs = ExtraSmall
    val sm = Small
    val md = Medium
    val lg = Large
    val xl = ExtraLarge
}
