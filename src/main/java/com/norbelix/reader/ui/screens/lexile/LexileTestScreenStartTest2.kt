package com.norbelix.reader.ui.screens.lexile

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same startTest binding as LexileTestScreenStartTest1, as a separate class.
 */
internal class LexileTestScreenStartTest2(receiver: Any) :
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
     * The cast fails with ClassCastException unless the receiver is a LexileTestViewModel.
     */
    override fun invoke() {
        (this.receiver as LexileTestViewModel).startTest()
    }
}
