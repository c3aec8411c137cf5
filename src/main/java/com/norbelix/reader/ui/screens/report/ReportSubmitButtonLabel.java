package com.norbelix.reader.ui.screens.report;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Button content: a spinner while a submission is in progress, otherwise the submit label.
 */
final class ReportSubmitButtonLabel implements Function3<RowScope, Composer, Integer, Unit> {
    final ReportUiState $uiState;

    ReportSubmitButtonLabel(ReportUiState reportUiState) {
        this.$uiState = reportUiState;
    }

    @Override
    public Unit invoke(RowScope rowScope, Composer composer, Integer num) {
        invoke(rowScope, composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(RowScope rowScope, Composer composer, int i) {
        if ((i & 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1370431366, i, -1, "com.norbelix.reader.ui.screens.report.ReportFormContent.<anonymous>.<anonymous>.<anonymous> (ReportScreen.kt:306)");
        }
        if (this.$uiState.isSubmitting()) {
            // Each branch has its own group key, so switching between spinner and text replaces
            // the group instead of reusing the other branch's slots.
            composer.startReplaceGroup(1693677836);
            // A 20dp white spinner with a 2dp stroke, small enough to fit the row where the label
            // sits.
            ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(20)), Color.Companion.getWhite_0d7_KjU(), Dp.constructor_impl(2), 0L, 0, composer, 438, 24);
            composer.endReplaceGroup();
        } else {
            composer.startReplaceGroup(1693913932);
            // 15sp bold label, shown only when no submission is running.
            TextKt.Text__4IGK_g("提交举报", null, 0L, TextUnitKt.getSp(15), null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 199686, 0, 131030);
            composer.endReplaceGroup();
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
