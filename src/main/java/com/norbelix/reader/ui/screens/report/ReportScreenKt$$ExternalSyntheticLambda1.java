package com.norbelix.reader.ui.screens.report;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Holds the fifteen arguments of a report screen content call so that call can be run again later
 * with a fresh Composer and change flags.
 */
public final class ReportScreenKt$$ExternalSyntheticLambda1 implements Function2 {
    public final ReportUiState f$0;
    public final ReportViewModel f$1;
    public final long f$10;
    public final long f$11;
    public final int f$12;
    public final int f$13;
    public final int f$14;
    public final String f$2;
    public final long f$3;
    public final long f$4;
    public final Function0 f$5;
    public final Modifier f$6;
    public final long f$7;
    public final long f$8;
    public final boolean f$9;

    public ReportScreenKt$$ExternalSyntheticLambda1(ReportUiState reportUiState, ReportViewModel reportViewModel, String str, long j, long j2, Function0 function0, Modifier modifier, long j3, long j4, boolean z, long j5, long j6, int i, int i2, int i3) {
        this.f$0 = reportUiState;
        this.f$1 = reportViewModel;
        this.f$2 = str;
        this.f$3 = j;
        this.f$4 = j2;
        this.f$5 = function0;
        this.f$6 = modifier;
        this.f$7 = j3;
        this.f$8 = j4;
        this.f$9 = z;
        this.f$10 = j5;
        this.f$11 = j6;
        this.f$12 = i;
        this.f$13 = i2;
        this.f$14 = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Arguments go out in f$0 to f$14 order, then the Composer and the Integer change flags.
        // The constructor fills the fields in that same order, so reordering either side hands
        // values to the wrong parameters.
        return ReportScreenKt.reportScreenContent$lambda$8(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, (Composer) obj, (Integer) obj2);
    }
}
