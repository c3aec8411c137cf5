package com.norbelix.reader.ui.screens.lexile

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference bound to LexileTestViewModel.startTest.
 */
internal class LexileTestScreenStartTest1(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        LexileTestViewModel::class.java,
        "startTest",
        "startTest()V",
        0,
    ),
    Function0<Unit> {
    /**
     * A receiver that is not a LexileTestViewModel makes this cast throw ClassCastException.
     */
    override fun invoke() {
        (this.receiver as LexileTestViewModel).startTest()
    }
}
