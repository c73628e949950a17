/*
 * Mutable bean for one received gift: its id, business code, optional gesture URL, the local path
 * of its downloaded resource, AR type and resource string, and price and count. A message can nest
 * a second GiftMessage that describes an AR extension to go with it.
 */
package com.teldafen.mobile.meipai.gift.animation.model;

public class GiftMessage {

    private int giftId;
    private int bussiness;
    private String gestureGiftUrl;
    //礼物资源下载后的本地路径
    private String giftLocalPath;
    /**
     * Nested extension message; the tests give it gift_type 7, its own local file and a
     * resource_ar that they expect ARGiftManager to report as its resource path.
     */
    private GiftMessage whenTypeIsLargeExtendAR;
    private int gift_type;
    private String resource_ar;
    /**
     * price times num is the value GiftAnimateController.getGiftValue returns, e.g. 10 times 1
     * gives 10; both default to 0 and their int product can overflow.
     */
    private int price;
    private int num;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getBussiness() {
        return bussiness;
    }

    public void setBussiness(int bussiness) {
        this.bussiness = bussiness;
    }

    public String getGestureGiftUrl() {
        return gestureGiftUrl;
    }

    public void setGestureGiftUrl(String gestureGiftUrl) {
        this.gestureGiftUrl = gestureGiftUrl;
    }

    public String getGiftLocalPath() {
        return giftLocalPath;
    }

    public void setGiftLocalPath(String giftLocalPath) {
        this.giftLocalPath = giftLocalPath;
    }

    public GiftMessage getWhenTypeIsLargeExtendAR() {
        return whenTypeIsLargeExtendAR;
    }

    public void setWhenTypeIsLargeExtendAR(GiftMessage whenTypeIsLargeExtendAR) {
        this.whenTypeIsLargeExtendAR = whenTypeIsLargeExtendAR;
    }

    public int getGift_type() {
        return gift_type;
    }

    public void setGift_type(int gift_type) {
        this.gift_type = gift_type;
    }

    public String getResource_ar() {
        return resource_ar;
    }

    public void setResource_ar(String resource_ar) {
        this.resource_ar = resource_ar;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
