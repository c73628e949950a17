/*
 * Queues incoming gift messages by value and, one background load at a time per trigger, prepares
 * the most valuable gift's animation targets for playback. New messages, dismissal callbacks and
 * completed loads all call doLargeGiftAnimation, which starts a LoadGiftResourceTask only while
 * the queue is non-empty and the tracked memory total is under the cap. The task polls a gift,
 * asks the listener for a decoder, builds targets and decides whether an image player is free. Its
 * UI-thread step hands the targets to the decoder and may start an AR companion animation. Memory
 * usage and the free-player flag are shared through synchronized accessors.
 */
package com.teldafen.mobile.meipai.gift.dispatcher;

import android.os.AsyncTask;

import com.teldafen.mobile.meipai.gift.ARGiftManager;
import com.teldafen.mobile.meipai.gift.animation.decoder.INGiftAnimateDecoder;
import com.teldafen.mobile.meipai.gift.animation.decoder.sub.LiveARAnimateDecoder;
import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftARTarget;
import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftImageTarget;
import com.teldafen.mobile.meipai.gift.animation.gifttarget.GiftTarget;
import com.teldafen.mobile.meipai.gift.animation.model.GiftMessage;
import com.teldafen.mobile.meipai.gift.animation.model.GiftRule;
import com.teldafen.mobile.meipai.gift.controller.GiftAnimateController;
import com.yy.mobile.util.log.MLog;
import com.yymobile.core.ICoreManagerBase;
import com.yymobile.core.mobilelive.IMobileLiveCore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

public class GiftMessageDispatcher implements IGiftMessageDispatcher {

    /**
     * Cap on the memory total tracked by addMemoryUsage: 20% of the maximum heap, then divided by
     * 4, so a 256 MB heap gives about 53.7 million, then about 13.4 million.
     */
    private static final long MAX_GIFT_SIZE = (long) (Runtime.getRuntime().maxMemory() * 0.2f) / 4;


    private static final String TAG = "GiftMessageDispatcher";
    /**
     * Running total changed only through the synchronized add, reduce and zero methods; dispatch
     * stops once it reaches MAX_GIFT_SIZE.
     */
    private volatile long mCurrentGiftSize = 0;
    /**
     * True while an image player is free; cleared after a target of a type other than 0 or 1 is
     * handed over, set again by clear or on early failures.
     */
    private volatile boolean mHasEmptyImagePlayer = true;
    private IGiftDispatcherListener mListener;
    /**
     * Ordered so the highest-valued gift is polled first.
     */
    private PriorityBlockingQueue<GiftMessage> mLargeGiftMessages;


    /**
     * Runs without parameters; it reads the shared queue directly and keeps its results in fields
     * for onPostExecute.
     */
    private class LoadGiftResourceTask extends AsyncTask<GiftMessage, Void, Boolean> {

        private ArrayList<GiftTarget> largeGiftTargets;
        private INGiftAnimateDecoder iGiftDecoder;
        /**
         * AR companion message of the polled gift; it stays null unless a decoder-built target was
         * loaded.
         */
        private GiftMessage whenTypeIsLargeExtendAR;

        @Override
        protected Boolean doInBackground(GiftMessage... params) {
            MLog.info(TAG, "doInBackground" + Thread.currentThread().getName());
            ArrayList<GiftTarget> targetList = new ArrayList<>();
            // Reset so a leftover AR message is never replayed by showARWithLargeGift.
            whenTypeIsLargeExtendAR = null;
            GiftMessage gift = null;
            // With an empty queue or a reached cap, gift stays null and targetList stays empty, so
            // the free-player check below decides the result alone.
            if (mLargeGiftMessages.size() > 0 &&
                    getMemoryUsage() < MAX_GIFT_SIZE) {
                gift = mLargeGiftMessages.poll();
                INGiftAnimateDecoder iGiftDecoder = findDecoderDealGiftMessage(gift);
                // Business 11 gifts need a gesture URL; without one the player is marked free and
                // nothing is shown.
                if (gift != null && gift.getBussiness() == 11) {
                    if (gift.getGestureGiftUrl().isEmpty()) {
                        MLog.info(TAG, "gift.getGestureGiftUrl().isEmpty()");
                        callHasEmptyImagePlayer();
                        return false;
                    }
                    this.iGiftDecoder = iGiftDecoder;
                    GiftTarget giftTarget = new GiftImageTarget();
                    giftTarget.setGiftMessage(gift);
                    giftTarget.setType(5);
                    targetList.add(giftTarget);

                } else if (gift != null && gift.getGiftLocalPath() != null && gift.getGiftLocalPath().endsWith(".mp4")) {
                    // A local .mp4 resource is wrapped directly as a type 5 image target,
                    // bypassing the decoder's readiness check.
                    MLog.debug(TAG, "mLargeGiftMessages.size" + mLargeGiftMessages.size());
                    this.iGiftDecoder = iGiftDecoder;
                    GiftTarget giftTarget = new GiftImageTarget();
                    giftTarget.setGiftMessage(gift);
                    giftTarget.setType(5);
                    targetList.add(giftTarget);

                } else {

                    this.iGiftDecoder = iGiftDecoder;
                    // A null dispatch message means the decoder will not handle this gift now, so
                    // it is dropped without requeueing.
                    GiftDispatchMessage dispatchMessage = iGiftDecoder != null ? iGiftDecoder.checkGiftNeedWatitForDispatch(gift) : null;
                    if (dispatchMessage != null) {
                        GiftTarget giftTarget = iGiftDecoder.loadGiftImageTarget(gift, dispatchMessage.rule);
                        if (giftTarget != null) {
                            whenTypeIsLargeExtendAR = gift.getWhenTypeIsLargeExtendAR();

                            DispatcherAttachMessage dispatcherAttachMessage = new DispatcherAttachMessage();
                            // Index the target will take in targetList, which is still empty here,
                            // so this is 0.
                            dispatcherAttachMessage.arg1 = targetList.size();
                            iGiftDecoder.doSomeWithGiftTargetByDispatcher(giftTarget, dispatcherAttachMessage);
                            targetList.add(giftTarget);

                            // The AR companion starts at load time only for gift_type 7, when the
                            // logged-in user is the mobile live host, and when a player is free or
                            // the target is type 0 or 1.
                            if (null != gift.getWhenTypeIsLargeExtendAR() &&
                                    gift.getWhenTypeIsLargeExtendAR().getGift_type() == 7 && ((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).isLoginUserMobileLive()
                                    && (isHasEmptyImagePlayer() || giftTarget.getType() == 0 || giftTarget.getType() == 1)) {
                                String arResPath = gift.getWhenTypeIsLargeExtendAR().getResource_ar();
                                MLog.info(TAG, "arResPath = " + arResPath);
                                ARGiftManager.Holder.manager.startGift(gift.getGiftId(), arResPath);


                            }
                        } else {
                            //资源没下载完成
                            if (dispatchMessage.isNeedDispatch) {
                                callHasEmptyImagePlayer();
                            }
                            return false;
                        }
                    } else {
                        //不做处理.
                        return false;
                    }
                }
            }
            this.largeGiftTargets = targetList;
            MLog.info(TAG, "doInBackground end");
            //判断是否有空闲播放器资源
            if (!isHasEmptyImagePlayer()) {
                if (targetList.size() > 0 && (targetList.get(0).getType() == 0 ||
                        targetList.get(0).getType() == 1)) {
                    return true;
                } else {
                    if (null != gift) {
                        mLargeGiftMessages.offer(gift);
                        doLargeGiftAnimation();
                    }
                    return false;
                }
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // false means nothing to play, so neither the AR animation nor the decoder is touched.
            if (loaded) {
                //一个特效动画资源加载成功后，此时，我播放对应的框架动画
                //播放ar的副动画
                showARWithLargeGift();

                if (this.largeGiftTargets != null && this.largeGiftTargets.size() > 0 && iGiftDecoder != null) {
                    MLog.info(TAG, "onPostExecute by GiftDecoder do run animation");
                    // Type 0 or 1 targets do not occupy the image player, so the next queued gift
                    // is dispatched at once; other types mark the player busy until it is freed.
                    if (largeGiftTargets.get(0).getType() == 0
                            || largeGiftTargets.get(0).getType() == 1) {
                        doLargeGiftAnimation();
                    } else {
                        setHasEmptyImagePlayer(false);
                    }
                    iGiftDecoder.addGiftTargetToGroup(this.largeGiftTargets);
                }


            }
        }

        private void showARWithLargeGift() {
            // The AR decoder, not the large gift's decoder, checks readiness; the target is added
            // only if it returns a dispatch message.
            if (null != whenTypeIsLargeExtendAR) {
                GiftMessage giftMessage = whenTypeIsLargeExtendAR;
                LiveARAnimateDecoder arAnimateDecoder = (LiveARAnimateDecoder) findDecoderDealGiftMessage(giftMessage);
                if (null != arAnimateDecoder) {
                    GiftDispatchMessage whenTypeIsLargeExtendArGDM = arAnimateDecoder.checkGiftNeedWatitForDispatch(giftMessage);
                    if (null != whenTypeIsLargeExtendArGDM) {
                        GiftARTarget sGiftTarget = new GiftARTarget(false);
                        sGiftTarget.setARMaterialPath(giftMessage.getGiftLocalPath());
                        sGiftTarget.setGiftRule(whenTypeIsLargeExtendArGDM.rule);
                        arAnimateDecoder.addGiftTargetToGroup(sGiftTarget);
                    }
                }
            }
        }

    }


    public GiftMessageDispatcher(IGiftDispatcherListener _listener) {
        this.mListener = _listener;

        mLargeGiftMessages = new PriorityBlockingQueue<>(10, new Comparator<GiftMessage>() {
            @Override
            public int compare(GiftMessage lhs, GiftMessage rhs) {
                // Reversed subtraction sorts descending: values 100 and 10 give 10 - 100 = -90, so
                // the 100-valued gift comes out first.
                return GiftAnimateController.getGiftValue(rhs) - GiftAnimateController.getGiftValue(lhs);
            }
        });
    }

    /**
     * Result of a decoder readiness check: whether to wait for a redraw callback and which rule
     * the target should use.
     */
    public static class GiftDispatchMessage {
        //是否需要等待重绘回调
        public boolean isNeedDispatch;
        //获取对应的资源tupe数据
        public GiftRule rule;
    }


    /**
     * Extra data passed to the decoder with each built target; arg1 is the target's index in the
     * batch.
     */
    public static class DispatcherAttachMessage {
        public int arg1;

    }

    /**
     * Failures to start the task are swallowed; queued gifts stay and are retried on the next
     * trigger.
     */
    private void doLargeGiftAnimation() {
        if (mLargeGiftMessages.size() > 0) {
            if (isCurrentStateSatisfyDispatch()) {
                try {
                    new LoadGiftResourceTask().execute();
                } catch (Throwable e) {
                }
            }
        }
    }


    @Override
    public boolean receivedGiftMessage(GiftMessage giftMessage) {

        if (giftMessage != null) {
            // Null messages are skipped, but a dispatch is still tried so earlier queued gifts can
            // proceed.
            mLargeGiftMessages.add(giftMessage);
        }
        doLargeGiftAnimation();
        return true;

    }

    @Override
    public boolean receivedGiftMessage(ArrayList<GiftMessage> giftMessages) {
        if (giftMessages != null) {
            mLargeGiftMessages.addAll(giftMessages);
        }
        doLargeGiftAnimation();
        return true;
    }

    @Override
    public void callOnGiftImageAnimDismisss() {
        doLargeGiftAnimation();
    }

    @Override
    public INGiftAnimateDecoder findDecoderDealGiftMessage(GiftMessage giftMessage) {
        return mListener != null ? mListener.findDecoderDealGiftMessage(giftMessage) : null;
    }

    @Override
    public void clear() {
        // Resetting memory and marking the player free lets the next received gift dispatch
        // immediately.
        setMemorySizeZero();
        mLargeGiftMessages.clear();
        callHasEmptyImagePlayer();
    }

    @Override
    public void release() {
        clear();
    }

    /**
     * Same cap as the check in doInBackground; both must pass before a gift is polled.
     */
    public synchronized boolean isCurrentStateSatisfyDispatch() {
        return mCurrentGiftSize < MAX_GIFT_SIZE;
    }


    public synchronized long getMemoryUsage() {
        return mCurrentGiftSize;
    }

    /**
     * Caller-supplied amounts; the two methods must be balanced, or the cap check drifts and can
     * block all dispatch.
     */
    public synchronized void addMemoryUsage(long memorySize) {
        mCurrentGiftSize += memorySize;
    }

    public synchronized void reduceMemoryUsage(long memorySize) {
        mCurrentGiftSize -= memorySize;
    }

    public synchronized void setMemorySizeZero() {
        mCurrentGiftSize = 0;
    }

    public synchronized void callHasEmptyImagePlayer() {
        mHasEmptyImagePlayer = true;
    }

    public synchronized boolean isHasEmptyImagePlayer() {
        return mHasEmptyImagePlayer;
    }

    public synchronized void setHasEmptyImagePlayer(boolean set) {
        mHasEmptyImagePlayer = set;
    }

    /**
     * Supplies the decoder for each message; without a listener every lookup returns null.
     */
    public interface IGiftDispatcherListener {

        INGiftAnimateDecoder findDecoderDealGiftMessage(GiftMessage giftMessage);

    }

}
