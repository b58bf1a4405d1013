package com.galtenor.kxqp.swipe;

import java.util.Comparator;

/**
 * Orders cache entries by their label.
 */
public final class GameInfoComparator implements Comparator<AppCacheEntry> {
    @Override
    public final int compare(AppCacheEntry lhs, AppCacheEntry rhs) {
        return lhs.label.compareTo(rhs.label);
    }
}
