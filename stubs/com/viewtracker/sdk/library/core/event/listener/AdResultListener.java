// Stand-in for an outside view-tracking library (com.viewtracker): a listener for the result of a
// request task; it receives only the results of tasks that carry its tag.
package com.viewtracker.sdk.library.core.event.listener;

public interface AdResultListener {
    String getTag();

    void onResult(String result, double weight);
}
