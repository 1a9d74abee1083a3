/*
 * Holds in TaskConfig the AdResultListener list that an ad task reports its result to; addListener
 * returns the config itself, so calls can be chained.
 */
package com.veltanex.adtask;

import com.viewtracker.sdk.library.core.event.listener.AdResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad task of the view tracker.
 */
public interface AdTask {

    /**
     * The listeners a task hands its result to.
     */
    class TaskConfig {

        /**
         * Keeps the insertion order and allows duplicates; getListeners returns this list itself,
         * not a copy.
         */
        private final List<AdResultListener> mListeners = new ArrayList<AdResultListener>();

        public TaskConfig addListener(AdResultListener listener) {
            mListeners.add(listener);
            return this;
        }

        public List<AdResultListener> getListeners() {
            return mListeners;
        }
    }
}
