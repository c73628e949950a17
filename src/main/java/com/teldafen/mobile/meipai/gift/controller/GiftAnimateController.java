package com.teldafen.mobile.meipai.gift.controller;

import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage;

public class GiftAnimateController {

    /**
     * A gift's value, price times count, which orders the dispatch queue.
     */
    public static int getGiftValue(GiftMessage giftMessage) {
        return giftMessage.getPrice() * giftMessage.getNum();
    }
}
