/*
 * Holds two shared question flags as mutable statics and reads and sets a persisted
 * tutorial-checked flag through DataCacheProvider; nothing here clears that flag.
 */
package net.drasato.xfactor.data.competition;

import net.drasato.xfactor.data.DataCacheProvider;

public class CompetitionUtils {
    public static boolean isQuestionChecked = false;
    public static boolean isQuestionAnswered = false;

    public static boolean isTutorialChecked() {
        return DataCacheProvider.getInstance().isTutorialChecked();
    }

    public static void setTutorialChecked() {
        DataCacheProvider.getInstance().setTutorialChecked(true);
    }
}
