/*
 * Adds nothing to GiftTarget; code tells image targets from AR ones with instanceof.
 */
package com.teldafen.mobile.meipai.gift.animation.gifttarget;

public class GiftImageTarget extends GiftTarget {
}
