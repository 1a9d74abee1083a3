/*
 * A RelativeLayout that adds one empty RelativeLayout child filling it. The native ad controller
 * adds it over the Activity content as the parent for its ad views.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.content.Context;
import android.widget.RelativeLayout;

class UnityLayout extends RelativeLayout {

    private RelativeLayout innerLayout;

    public UnityLayout(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        innerLayout = new RelativeLayout(context);

        UnityLayout.this.addView(innerLayout, layoutParam);
    }

}
