/*
 * Base for per-network ad workers. initialize stores the activity, placement, options, app id,
 * slot name, network key and owning mediator, and it must run before a subclass reads those
 * fields.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;

import com.vendor.core.ActivityHook;

abstract class AdnetworkWorkerCommon {

  protected Activity activity;
  protected LogUtil logUtil;
  protected MovieMediatorCommon mediator;
  protected Bundle options;
  protected String placementId;
  protected String appId;
  protected String slotName;
  protected String networkKey;
  protected int mediaType;

  protected void initialize(Activity activity, String placementId, Bundle options, String appId, String slotName, String networkKey, MovieMediatorCommon mediator) {
    ActivityHook.attach(activity, null);

    this.activity = activity;
    this.placementId = placementId;
    this.options = options;
    this.appId = appId;
    this.slotName = slotName;
    this.networkKey = networkKey;

    // logUtil is taken from the stored activity, so the activity must be assigned before this
    // line.
    logUtil = LogUtil.getInstance(this.activity);

    this.mediator = mediator;
  }

}
