// Stand-in for an outside view-tracking library (com.viewtracker): the context a request is built in.
// Its settings are the set of json keys that block a request; prepare stamps each request with the
// context's next sequence number.
package com.viewtracker.sdk.library.core.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class RequestContext {
    private final Set<String> mBlockedKeys;
    private int mSequence;

    public RequestContext(Set<String> blockedKeys) {
        mBlockedKeys = blockedKeys;
    }

    /** The json keys that block a request. */
    public Set<String> getSettings() {
        return mBlockedKeys;
    }

    /** Puts this context's next sequence number (1, 2, ...) into json under "seq". */
    public synchronized void prepare(JSONObject json) {
        try {
            json.put("seq", ++mSequence);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
