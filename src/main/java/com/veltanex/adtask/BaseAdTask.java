/*
 * Base for view-tracker background tasks. A subclass runs its work through AsyncTask and hands a
 * text result to onResult, using the config, request context, tags, JSON and weight that the
 * constructor fixes for the task's whole life.
 */
package com.veltanex.adtask;

import android.os.AsyncTask;

import com.viewtracker.sdk.library.core.request.RequestContext;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Base of the view-tracker tasks: holds what a task works on; a subclass passes its result to
 * onResult.
 */
public abstract class BaseAdTask extends AsyncTask<Object, Void, Object> {

    protected final AdTask.TaskConfig mCallbacks;

    protected final RequestContext mContext;

    /**
     * The set is stored as given, not copied, so the caller and the task see the same tags.
     */
    protected final HashSet<String> mTags;

    protected final JSONObject mJson;

    protected final double mWeight;

    public BaseAdTask(AdTask.TaskConfig config, RequestContext context, HashSet<String> tags, JSONObject json, double weight) {
        mCallbacks = config;
        mContext = context;
        mTags = tags;
        mJson = json;
        mWeight = weight;
    }

    /**
     * The task's result, on the main thread.
     */
    protected void onResult(String result) {
    }
}
