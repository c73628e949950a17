/*
 * Runs one end-to-end scenario under Robolectric. It registers a core that reports live, routes
 * every message to a single LiveARAnimateDecoder and creates real resource files in a temp
 * directory. Two gifts are sent together, then the main looper is polled until three targets
 * arrive or five seconds pass. Each target and what ARGiftManager recorded are then printed.
 */
package com.teldafen.mobile.meipai.gift.dispatcher;

import com.teldafen.mobile.meipai.gift.ARGiftManager;
import com.teldafen.mobile.meipai.gift.animation.decoder.sub.LiveARAnimateDecoder;
import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftARTarget;
import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftTarget;
import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage;
import com.yymobile.core.ICoreManagerBase;
import com.yymobile.core.mobilelive.IMobileLiveCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Example: the host app's part, a few gifts received, and what the dispatcher hands on. */
@RunWith(RobolectricTestRunner.class)
public class GiftDispatchExample {

    private static GiftMessage gift(int id, int price, String path) {
        GiftMessage gift = new GiftMessage();
        gift.setGiftId(id);
        gift.setPrice(price);
        gift.setNum(1);
        gift.setGiftLocalPath(path);
        return gift;
    }

    @Test
    public void run() throws Exception {
        // The tests expect ARGiftManager to record an extension only while this core reports true,
        // so the example registers one that always does.
        ICoreManagerBase.addCore(IMobileLiveCore.class, (IMobileLiveCore) () -> true);
        LiveARAnimateDecoder decoder = new LiveARAnimateDecoder();
        // The lookup ignores the message and returns the same decoder for every gift.
        GiftMessageDispatcher dispatcher = new GiftMessageDispatcher(message -> decoder);

        File dir = Files.createTempDirectory("gifts").toFile();
        GiftMessage extension = gift(0, 0, new File(dir, "extension").getPath());
        extension.setGift_type(7);
        extension.setResource_ar("ar/crown");
        // The crown's value is 100 times 1 = 100 and the rose's is 10 times 1 = 10; dispatch order
        // rests on these numbers.
        GiftMessage crown = gift(7, 100, new File(dir, "crown").getPath());
        crown.setWhenTypeIsLargeExtendAR(extension);
        GiftMessage rose = gift(3, 10, new File(dir, "rose").getPath());
        for (GiftMessage gift : new GiftMessage[]{extension, crown, rose}) {
            // The files must exist, because loadGiftImageTarget returns null for a missing path;
            // the boolean from createNewFile is ignored.
            new File(gift.getGiftLocalPath()).createNewFile();
        }
        // Received together, the more valuable crown is dispatched first.
        dispatcher.receivedGiftMessage(new ArrayList<>(Arrays.asList(rose, crown)));

        long end = System.currentTimeMillis() + 5000;
        // Three targets are expected: main targets for the crown and the rose plus a secondary one
        // for the crown's extension. On timeout the loop just stops, and nothing fails.
        while (decoder.getGiftTargetGroup().size() < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        for (GiftTarget target : decoder.getGiftTargetGroup()) {
            // Every target is cast to GiftARTarget, which holds while this decoder's build method
            // is the only source; a target of another type would throw ClassCastException.
            System.out.println("target: gift " + (target.getGiftMessage() != null ? target.getGiftMessage().getGiftId() : "-")
                    + ", type " + target.getType() + ", material " + ((GiftARTarget) target).getARMaterialPath());
        }
        System.out.println("AR started: gift " + ARGiftManager.Holder.manager.getGiftId()
                + ", resource " + ARGiftManager.Holder.manager.getResPath());
        dispatcher.release();
    }
}
