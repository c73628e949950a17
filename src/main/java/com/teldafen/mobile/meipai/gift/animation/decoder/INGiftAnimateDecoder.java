/*
 * Contract a gift animation decoder fulfils: it judges whether a message must wait before
 * dispatch, turns a message and rule into a target, acts on a target at dispatch time, and takes
 * built targets in batches.
 */
package com.teldafen.mobile.meipai.gift.animation.decoder;

import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftTarget;
import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage;
import com.teldafen.mobile.meipai.gift.animation.model.GiftRule;
import com.teldafen.mobile.meipai.gift.dispatcher.GiftMessageDispatcher;

import java.util.ArrayList;

public interface INGiftAnimateDecoder {

    GiftMessageDispatcher.GiftDispatchMessage checkGiftNeedWatitForDispatch(GiftMessage giftMessage);

    GiftTarget loadGiftImageTarget(GiftMessage giftMessage, GiftRule rule);

    void doSomeWithGiftTargetByDispatcher(GiftTarget giftTarget, GiftMessageDispatcher.DispatcherAttachMessage attachMessage);

    void addGiftTargetToGroup(ArrayList<GiftTarget> giftTargets);
}
