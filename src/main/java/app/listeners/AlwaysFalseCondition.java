/*
 * Answers every navigate-up request with false, reporting that up navigation was not handled here.
 */
package app.listeners;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;

public final class AlwaysFalseCondition implements AppBarConfiguration.OnNavigateUpListener {
    public AlwaysFalseCondition(Function0 function0) {
    }

    @Override
    public final boolean onNavigateUp() {
        return false;
    }
}
