package com.norbelix.reader.ui.screens.report;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.OutlinedTextFieldKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Content of the animated block that holds the description input. The text is read from the
 * captured state each time this runs.
 */
final class ReportDescriptionField implements Function3<AnimatedVisibilityScope, Composer, Integer, Unit> {
    final long $secondaryTextColor;
    final ReportUiState $uiState;
    final ReportViewModel $viewModel;

    ReportDescriptionField(ReportUiState reportUiState, ReportViewModel reportViewModel, long j) {
        this.$uiState = reportUiState;
        this.$viewModel = reportViewModel;
        this.$secondaryTextColor = j;
    }

    @Override
    public Unit invoke(AnimatedVisibilityScope animatedVisibilityScope, Composer composer, Integer num) {
        invoke(animatedVisibilityScope, composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(AnimatedVisibilityScope animatedVisibilityScope, Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1522503714, i, -1, "com.norbelix.reader.ui.screens.report.ReportFormContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ReportScreen.kt:256)");
        }
        String description = this.$uiState.getDescription();
        // full width, 16dp horizontal padding and 16dp bottom padding
        Modifier modifierPadding = PaddingKt.padding_qDBjuR0$default(PaddingKt.padding_VpY3zN4$default(SizeKt.fillMaxWidth$default(Modifier.Companion, 0.0f, 1, null), Dp.constructor_impl(16), 0.0f, 2, null), 0.0f, 0.0f, 0.0f, Dp.constructor_impl(16), 7, null);
        // 12dp rounded corners.
        RoundedCornerShape roundedCornerShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12));
        composer.startReplaceGroup(645171502);
        // The change callback is rebuilt only on first composition or when the view model instance
        // changes. Otherwise the same Function1 is reused, so the text field does not get a new
        // callback on every recomposition.
        boolean changedInstance = composer.changedInstance(this.$viewModel);
        final ReportViewModel reportViewModel = this.$viewModel;
        Object objRememberedValue = composer.rememberedValue();
        if (changedInstance || objRememberedValue == Composer.Companion.getEmpty()) {
            objRememberedValue = new Function1() {
                @Override
                public final Object invoke(Object obj) {
                    String it = (String) obj;
                    // The field always passes non-null text; a null here fails fast instead of
                    // reaching updateDescription.
                    Intrinsics.checkNotNullParameter(it, "it");
                    reportViewModel.updateDescription(it);
                    return Unit.INSTANCE;
                }
            };
            composer.updateRememberedValue(objRememberedValue);
        }
        Function1 function = (Function1) objRememberedValue;
        composer.endReplaceGroup();
        // The 5 and 3 are maxLines and minLines: the field starts three lines tall and scrolls
        // past five. The false and null arguments before them take their defaults, per the last
        // mask.
        OutlinedTextFieldKt.OutlinedTextField(description, function, modifierPadding, false, false, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-433558331, true, new ReportDescriptionPlaceholder(this.$secondaryTextColor), composer, 54), null, null, null, null, null, false, null, null, null, false, 5, 3, null, (Shape) roundedCornerShape, null, composer, 12583296, 905969664, 0, 5504888);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
