/*
 * Background task that turns its json and weight into an encoded request payload, unless
 * RequestHelper.isBlocked rejects the json under the context settings. doInBackground builds the
 * payload and onPostExecute hands it to onResult. onResult passes a non-empty result to each
 * registered listener whose tag is in this task's tag set, then delegates to the base class.
 */
package com.veltanex.adtask;

import android.text.TextUtils;

import com.viewtracker.sdk.library.core.event.listener.AdResultListener;
import com.viewtracker.sdk.library.core.request.RequestContext;
import com.viewtracker.sdk.library.core.util.RequestHelper;
import com.viewtracker.sdk.library.core.util.StringCodec;

import java.util.HashSet;

import org.json.JSONObject;

public class AdRequestTask extends BaseAdTask {

    public AdRequestTask(AdTask.TaskConfig config, RequestContext context, HashSet<String> tags, JSONObject json, double weight) {
        super(config, context, tags, json, weight);
    }

    private void notifyCallbacks(String response) {
        // Listeners whose tag is not in mTags are skipped; each listener that matches gets the
        // same response and mWeight.
        for (AdResultListener adResultListener : mCallbacks.getListeners()) {
            if (mTags.contains(adResultListener.getTag())) {
                adResultListener.onResult(response, mWeight);
            }
        }
    }

    /**
     * Build encoded payload
     *
     * @return the encoded payload, or null when RequestHelper.isBlocked rejects the current json
     */
    protected String buildPayload(Object... params) {
        String payload = null;

        if (!RequestHelper.isBlocked(mJson, mContext.getSettings())) {
            // prepare runs only when the json is not blocked, and it runs before the request is
            // built from mJson.
            mContext.prepare(mJson);
            payload = StringCodec.encode(RequestHelper.buildRequest(mJson, mWeight).toString());
        }
        return payload;
    }

    @Override
    protected void onResult(String result) {
        // A null payload from a blocked request notifies no listeners, but the base onResult still
        // runs.
        if (!TextUtils.isEmpty(result)) {
            notifyCallbacks(result);
        }
        super.onResult(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildPayload(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because doInBackground returns buildPayload's String or null.
        onResult((String) result);
    }
}
