/*
 * Decodes AR gifts. For any non-null message it reports that the gift need not wait and gives it a
 * fresh empty rule. It builds a main AR target only once the gift's local file exists on disk.
 * Every target handed back is appended to one list, which callers read through getGiftTargetGroup;
 * nothing in this class removes entries from it.
 */
package com.teldafen.mobile.meipai.gift.animation.decoder.sub;

import com.teldafen.mobile.meipai.gift.animation.decoder.INGiftAnimateDecoder;
import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftARTarget;
import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftTarget;
import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage;
import com.teldafen.mobile.meipai.gift.animation.model.GiftRule;
import com.teldafen.mobile.meipai.gift.dispatcher.GiftMessageDispatcher;

import java.io.File;
import java.util.ArrayList;

/**
 * Decoder for AR gifts. Its targets wait in a group for the camera's AR layer.
 */
public class LiveARAnimateDecoder implements INGiftAnimateDecoder {

    private final ArrayList<GiftTarget> mGiftTargetGroup = new ArrayList<>();

    /**
     * Returns the field itself, not a copy, so callers see additions as they happen and can change
     * the list.
     */
    public ArrayList<GiftTarget> getGiftTargetGroup() {
        return mGiftTargetGroup;
    }

    @Override
    public GiftMessageDispatcher.GiftDispatchMessage checkGiftNeedWatitForDispatch(GiftMessage giftMessage) {
        if (giftMessage == null) {
            return null;
        }
        // An AR gift never holds the image player.
        GiftMessageDispatcher.GiftDispatchMessage message = new GiftMessageDispatcher.GiftDispatchMessage();
        message.isNeedDispatch = false;
        // GiftRule declares no fields, so each call simply hands back a new empty instance.
        message.rule = new GiftRule();
        return message;
    }

    @Override
    public GiftTarget loadGiftImageTarget(GiftMessage giftMessage, GiftRule rule) {
        // A null giftMessage throws NullPointerException here. A path whose file was never written
        // or was deleted, such as a temp-folder name never created, gives null, just as a null
        // path does.
        String path = giftMessage.getGiftLocalPath();
        if (path == null || !new File(path).exists()) {
            //资源没下载完成
            return null;
        }
        // Always true here, so every target from this decoder gets type 0, the main AR animation.
        GiftARTarget target = new GiftARTarget(true);
        target.setGiftMessage(giftMessage);
        target.setGiftRule(rule);
        target.setARMaterialPath(path);
        return target;
    }

    @Override
    public void doSomeWithGiftTargetByDispatcher(GiftTarget giftTarget, GiftMessageDispatcher.DispatcherAttachMessage attachMessage) {
    }

    @Override
    public void addGiftTargetToGroup(ArrayList<GiftTarget> giftTargets) {
        // Appends in the given order and keeps duplicates; a null list throws
        // NullPointerException.
        mGiftTargetGroup.addAll(giftTargets);
    }

    /**
     * Single-target form beside the interface's list form; a null target is stored as it is.
     */
    public void addGiftTargetToGroup(GiftTarget giftTarget) {
        mGiftTargetGroup.add(giftTarget);
    }
}
