/*
 * Declares no fields; instances are only created and passed along.
 */
package com.teldafen.mobile.meipai.gift.animation.model;

public class GiftRule {
}
