package com.norbelix.reader.ui.screens.lexile

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument reference; the "(I)V" signature means selectOption takes a primitive int.
 */
internal class LexileTestScreenSelectOption(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        LexileTestViewModel::class.java,
        "selectOption",
        "selectOption(I)V",
        0,
    ),
    Function1<Int, Unit> {
    /**
     * p0 passes through unchanged; a receiver of another type throws ClassCastException.
     */
    override fun invoke(p0: Int) {
        (this.receiver as LexileTestViewModel).selectOption(p0)
    }
}
