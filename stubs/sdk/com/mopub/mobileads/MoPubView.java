// Stand-in for the MoPub ad SDK's banner view, which no registry serves: a plain view that keeps its ad
// unit id and serves no ad.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String adUnitId;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Empty, where the SDK requests a banner for the unit.
     */
    public void loadAd() {
    }
}
