/*
 * Checks the dispatcher against an AR decoder whose targets can be relabelled type 5, with a live
 * flag the test controls behind the registered core. Gifts point at files in a JUnit temporary
 * folder, and each test drives Robolectric's main looper by hand until the decoder's group reaches
 * an expected size. The cases cover gifts held while memory usage is at maximum and later released
 * by value, image-player occupancy, AR extensions gated on live state, gifts whose file is
 * missing, and clearing.
 */
package com.teldafen.mobile.meipai.gift.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.teldafen.mobile.meipai.gift.ARGiftManager;
import com.teldafen.mobile.meipai.gift.animation.decoder.sub.LiveARAnimateDecoder;
import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftARTarget;
import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftImageTarget;
import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftTarget;
import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage;
import com.teldafen.mobile.meipai.gift.animation.model.GiftRule;
import com.yymobile.core.ICoreManagerBase;
import com.yymobile.core.mobilelive.IMobileLiveCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GiftMessageDispatcherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private boolean imageTargets;
    /**
     * When imageTargets is true, each built target is relabelled type 5; null results pass through
     * unchanged.
     */
    private final LiveARAnimateDecoder decoder = new LiveARAnimateDecoder() {
        @Override
        public GiftTarget loadGiftImageTarget(GiftMessage giftMessage, GiftRule rule) {
            GiftTarget target = super.loadGiftImageTarget(giftMessage, rule);
            if (target != null && imageTargets) target.setType(5);
            return target;
        }
    };
    /**
     * The same list the decoder fills, since getGiftTargetGroup returns its field directly.
     */
    private final List<GiftTarget> group = decoder.getGiftTargetGroup();
    /**
     * Every message maps to the one decoder above.
     */
    private final GiftMessageDispatcher dispatcher = new GiftMessageDispatcher(message -> decoder);
    /**
     * Read inside the core lambda at each call, so flipping it mid-test changes what the core
     * reports.
     */
    private boolean live;

    @Before
    public void registerCore() {
        // ICoreManagerBase is static and shared, so the core is registered again before every
        // test.
        ICoreManagerBase.addCore(IMobileLiveCore.class, (IMobileLiveCore) () -> live);
    }

    @After
    public void clearDispatcher() {
        // Clearing after each test keeps held gifts from leaking out; JUnit makes a new instance
        // per test, so the decoder and group start empty.
        dispatcher.clear();
    }

    private GiftMessage gift(int id, int value, String path) {
        GiftMessage gift = new GiftMessage();
        gift.setGiftId(id);
        gift.setPrice(value);
        gift.setNum(1);
        gift.setGiftLocalPath(path);
        return gift;
    }

    private String file(String name) throws IOException {
        return tmp.newFile(name).getPath();
    }

    /** Idles the main looper until done says so, or for at most the given time. */
    private void idle(long millis, BooleanSupplier done) throws InterruptedException {
        // Returns quietly on timeout; callers that need the condition assert afterwards.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs queued main-looper tasks, then waits 10 ms before checking again.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private void awaitGroup(int size) throws InterruptedException {
        // Waits up to 5 s for at least size targets, then asserts the exact count, so extra
        // targets also fail.
        idle(5000, () -> group.size() >= size);
        assertEquals(size, group.size());
    }

    @Test
    public void heldGiftsDispatchMostValuableFirst() throws Exception {
        // Marking the JVM's maximum memory as used is expected to hold all three gifts back.
        dispatcher.addMemoryUsage(Runtime.getRuntime().maxMemory());
        String a = file("a"), b = file("b"), c = file("c");
        // Values are 10, 50 and 30, so most valuable first gives ids 2, 3, 1.
        dispatcher.receivedGiftMessage(new ArrayList<>(Arrays.asList(gift(1, 10, a), gift(2, 50, b), gift(3, 30, c))));
        // A condition that is never true makes idle run the full 200 ms.
        idle(200, () -> false);
        assertTrue(group.isEmpty());

        // Zeroing usage and then signalling a finished animation is expected to release the held
        // gifts.
        dispatcher.setMemorySizeZero();
        dispatcher.callOnGiftImageAnimDismisss();
        awaitGroup(3);
        int[] ids = {2, 3, 1};
        String[] paths = {b, c, a};
        for (int i = 0; i < 3; i++) {
            GiftARTarget target = (GiftARTarget) group.get(i);
            assertEquals(ids[i], target.getGiftMessage().getGiftId());
            // Type 0, because imageTargets is false and the decoder builds main AR targets.
            assertEquals(0, target.getType());
            assertEquals(paths[i], target.getARMaterialPath());
        }
        assertTrue(dispatcher.isHasEmptyImagePlayer());
    }

    @Test
    public void imageGiftsHoldThePlayer() throws Exception {
        // This path is not a temp-folder file; the test expects a GiftImageTarget of type 5 for
        // it, which then occupies the image player.
        dispatcher.receivedGiftMessage(gift(1, 10, "/gift/1.mp4"));
        awaitGroup(1);
        assertTrue(group.get(0) instanceof GiftImageTarget);
        assertEquals(5, group.get(0).getType());
        assertFalse(dispatcher.isHasEmptyImagePlayer());

        // A gesture gift with business 11, a URL and no local path is expected to stay queued
        // while the player is busy.
        GiftMessage gesture = gift(2, 10, null);
        gesture.setBussiness(11);
        gesture.setGestureGiftUrl("http://localhost/gesture");
        dispatcher.receivedGiftMessage(gesture);
        idle(300, () -> false);
        assertEquals(1, group.size());
        // Announcing a free player lets the queued gesture gift through as the second target.
        dispatcher.callHasEmptyImagePlayer();
        awaitGroup(2);
        assertEquals(gesture, group.get(1).getGiftMessage());
        assertEquals(5, group.get(1).getType());

        // An empty gesture URL is expected to add no target and to leave the player free again.
        GiftMessage empty = gift(3, 10, null);
        empty.setBussiness(11);
        empty.setGestureGiftUrl("");
        dispatcher.receivedGiftMessage(empty);
        idle(5000, dispatcher::isHasEmptyImagePlayer);
        assertTrue(dispatcher.isHasEmptyImagePlayer());
        assertEquals(2, group.size());
    }

    @Test
    public void arExtensionStartsOnlyWhileLive() throws Exception {
        String extensionPath = file("extension");
        GiftMessage extension = gift(0, 0, extensionPath);
        extension.setGift_type(7);
        extension.setResource_ar("ar/resource");
        GiftMessage idle = gift(20, 10, file("idle"));
        idle.setWhenTypeIsLargeExtendAR(extension);
        dispatcher.receivedGiftMessage(idle);
        awaitGroup(2);
        // ARGiftManager is a static singleton whose id may remain from another test, so only
        // inequality is checked.
        assertNotEquals(20, ARGiftManager.Holder.manager.getGiftId());

        live = true;
        GiftMessage onAir = gift(21, 10, file("onAir"));
        onAir.setWhenTypeIsLargeExtendAR(extension);
        dispatcher.receivedGiftMessage(onAir);
        // Four targets: the idle gift's two, then the extension's secondary target at index 2 and
        // onAir's main target at index 3.
        awaitGroup(4);
        GiftARTarget secondary = (GiftARTarget) group.get(2);
        assertEquals(1, secondary.getType());
        assertEquals(extensionPath, secondary.getARMaterialPath());
        assertEquals(onAir, group.get(3).getGiftMessage());
        assertEquals(0, group.get(3).getType());
        assertEquals(21, ARGiftManager.Holder.manager.getGiftId());
        assertEquals("ar/resource", ARGiftManager.Holder.manager.getResPath());

        // With targets relabelled type 5 and the player marked busy, held is expected to wait, so
        // the recorded id stays 21 until the player frees.
        imageTargets = true;
        dispatcher.setHasEmptyImagePlayer(false);
        GiftMessage held = gift(22, 10, file("held"));
        held.setWhenTypeIsLargeExtendAR(extension);
        dispatcher.receivedGiftMessage(held);
        idle(300, () -> false);
        assertEquals(21, ARGiftManager.Holder.manager.getGiftId());
        dispatcher.callHasEmptyImagePlayer();
        awaitGroup(6);
        assertEquals(22, ARGiftManager.Holder.manager.getGiftId());
    }

    @Test
    public void giftWithoutResourceIsDropped() throws Exception {
        // The higher-value gift 1 points at a file never created, so the decoder returns null and
        // only gift 2 reaches the group.
        dispatcher.receivedGiftMessage(gift(1, 50, tmp.getRoot() + "/missing"));
        dispatcher.receivedGiftMessage(gift(2, 10, file("present")));
        awaitGroup(1);
        assertEquals(2, group.get(0).getGiftMessage().getGiftId());
    }

    @Test
    public void clearDropsHeldGifts() throws Exception {
        // Maximum usage holds the gift; clear must drop it and reset usage to 0, so the later
        // dismiss finds nothing to release.
        dispatcher.addMemoryUsage(Runtime.getRuntime().maxMemory());
        dispatcher.receivedGiftMessage(gift(1, 10, file("held")));
        dispatcher.clear();
        dispatcher.callOnGiftImageAnimDismisss();
        idle(300, () -> false);
        assertTrue(group.isEmpty());
        assertEquals(0, dispatcher.getMemoryUsage());
    }
}
