package com.teldafen.mobile.meipai.gift;

import com.yy.mobile.util.log.MLog;

/**
 * Records the AR gift now playing on the broadcaster's camera. The camera's AR renderer is not
 * part of this project.
 */
public class ARGiftManager {

    private static final String TAG = "ARGiftManager";
    private volatile int mGiftId;
    private volatile String mResPath;

    public static class Holder {
        public static final ARGiftManager manager = new ARGiftManager();
    }

    public void startGift(int giftId, String arResPath) {
        mGiftId = giftId;
        mResPath = arResPath;
        MLog.info(TAG, "startGift giftId = " + giftId + " arResPath = " + arResPath);
    }

    public int getGiftId() {
        return mGiftId;
    }

    public String getResPath() {
        return mResPath;
    }
}
