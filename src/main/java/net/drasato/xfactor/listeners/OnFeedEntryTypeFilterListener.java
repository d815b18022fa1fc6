package net.drasato.xfactor.listeners;

import net.drasato.xfactor.data.Configuration;

/**
 * Notifies the UI when the user picks a different feed entry type in the filter.
 */
public interface OnFeedEntryTypeFilterListener {
    /**
     * the listener to notify the UI when a new entry type got selected.
     * @param entryType     Currently selected entry type.
     */
    void onSelected(Configuration.FEED_ENTRY_TYPE entryType);
}
