/*
 * Entry points of a gift dispatcher: it accepts one or many gift messages, hears when the image
 * animation ends, picks a decoder per message, and clears or releases its state.
 */
package com.teldafen.mobile.meipai.gift.dispatcher;

import com.teldafen.mobile.meipai.gift.animation.decoder.INGiftAnimateDecoder;
import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage;

import java.util.ArrayList;

public interface IGiftMessageDispatcher {

    boolean receivedGiftMessage(GiftMessage giftMessage);

    boolean receivedGiftMessage(ArrayList<GiftMessage> giftMessages);

    void callOnGiftImageAnimDismisss();

    INGiftAnimateDecoder findDecoderDealGiftMessage(GiftMessage giftMessage);

    void clear();

    void release();
}
