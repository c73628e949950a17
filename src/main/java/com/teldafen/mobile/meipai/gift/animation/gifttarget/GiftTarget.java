/*
 * Pairs a gift message with an int type tag that subclasses set, e.g. GiftARTarget uses 0 for main
 * and 1 for secondary.
 */
package com.teldafen.mobile.meipai.gift.animation.gifttarget;

import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage;

public class GiftTarget {

    private GiftMessage giftMessage;
    /**
     * Stays 0 until setType is called.
     */
    private int type;

    public GiftMessage getGiftMessage() {
        return giftMessage;
    }

    public void setGiftMessage(GiftMessage giftMessage) {
        this.giftMessage = giftMessage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
