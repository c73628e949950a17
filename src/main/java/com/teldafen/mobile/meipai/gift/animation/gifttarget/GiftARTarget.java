package com.teldafen.mobile.meipai.gift.animation.gifttarget;

import com.teldafen.mobile.meipai.gift.animation.model.GiftRule;

public class GiftARTarget extends GiftTarget {

    private String mARMaterialPath;
    private GiftRule mGiftRule;

    /**
     * An AR animation plays on the camera's AR layer, not the image player: type 0 for the main
     * animation, 1 for the secondary one.
     */
    public GiftARTarget(boolean main) {
        setType(main ? 0 : 1);
    }

    public String getARMaterialPath() {
        return mARMaterialPath;
    }

    public void setARMaterialPath(String path) {
        this.mARMaterialPath = path;
    }

    public GiftRule getGiftRule() {
        return mGiftRule;
    }

    public void setGiftRule(GiftRule rule) {
        this.mGiftRule = rule;
    }
}
