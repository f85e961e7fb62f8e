/*
 * The map is static and shared across the process; RichRewardADActivity reads its view by key but
 * never removes the entry.
 */
package com.wj.richmob.common;

import java.util.HashMap;

/**
 * Hands a reward view group to the activity that shows it; the activity gets only its key.
 */
public class RichRewardGroupContext {

    /**
     * A plain HashMap, so callers must keep reads and writes on one thread.
     */
    public static HashMap<String, Object> rewardMap = new HashMap<>();
}
