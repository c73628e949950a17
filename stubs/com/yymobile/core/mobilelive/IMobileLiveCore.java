package com.yymobile.core.mobilelive;

/**
 * Stand-in for the host app's mobile-live core interface, which is not part of this project; the
 * host registers an implementation with ICoreManagerBase.
 */
public interface IMobileLiveCore {

    /** Whether the signed-in user is live-broadcasting now. */
    boolean isLoginUserMobileLive();
}
