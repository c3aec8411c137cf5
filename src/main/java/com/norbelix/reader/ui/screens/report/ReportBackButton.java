package com.norbelix.reader.ui.screens.report;

import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Navigation icon for the report screen's top bar. A tap calls onBack directly.
 */
final class ReportBackButton implements Function2<Composer, Integer, Unit> {
    final Function0<Unit> $onBack;

    ReportBackButton(Function0<Unit> function0) {
        this.$onBack = function0;
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i) {
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1730906164, i, -1, "com.norbelix.reader.ui.screens.report.ReportScreen.<anonymous>.<anonymous> (ReportScreen.kt:106)");
        }
        // The icon content comes from a shared singleton lambda, so only onBack can differ between
        // recompositions.
        IconButtonKt.IconButton(this.$onBack, null, false, null, null, ComposableSingletons$ReportScreenKt.INSTANCE.getLambda_2$app_registrationRelease(), composer, 196608, 30);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
