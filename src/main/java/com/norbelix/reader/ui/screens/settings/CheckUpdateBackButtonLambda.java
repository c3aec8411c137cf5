package com.norbelix.reader.ui.screens.settings;

import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Composable content that draws the back IconButton of the check-update screen.
final class CheckUpdateBackButtonLambda implements Function2<Composer, Integer, Unit> {
    private final Function0<Unit> onBack;

    CheckUpdateBackButtonLambda(Function0<Unit> onBack) {
        this.onBack = onBack;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Unit invoke(Composer composer, Integer num) {
        int changed = num.intValue();
        // The body is skipped only when the low two bits of changed equal 2 and the composer is
        // skipping. Otherwise the button is drawn again.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            // Both trace calls sit behind the same check, so every start has a matching end.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(461891, changed, -1, "com.norbelix.reader.ui.screens.settings.CheckUpdateScreen.<anonymous>.<anonymous> (CheckUpdateScreen.kt:105)");
            }
            IconButtonKt.IconButton(this.onBack, null, false, null, null, ComposableSingletons$CheckUpdateScreenKt.INSTANCE.getLambda_2$app_registrationRelease(), composer, 196608, 30);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
