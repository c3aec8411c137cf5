package com.norbelix.reader.ui.screens.report;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class ReportDescriptionPlaceholder implements Function2<Composer, Integer, Unit> {
    final long $secondaryTextColor;

    ReportDescriptionPlaceholder(long color) {
        this.$secondaryTextColor = color;
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i) {
        // When the low two bits of the flags equal 2 and the composer is skipping, nothing this
        // block reads has changed, so the previous output is kept.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-433558331, i, -1, "com.norbelix.reader.ui.screens.report.ReportFormContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ReportScreen.kt:264)");
        }
        long sp = TextUnitKt.getSp(13);
        // Shows 13sp hint text. In the copy call, mask 14 keeps red, green and blue from the
        // secondary color and sets only alpha, to 0.5.
        TextKt.Text__4IGK_g("请描述具体情况，帮助我们更好地处理...", null, Color.copy_wmQWz5c$default(this.$secondaryTextColor, 0.5f, 0.0f, 0.0f, 0.0f, 14, null), sp, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0, 131058);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
