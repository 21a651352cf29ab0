/*
 * Plain holder pairing one WGiftcard with a list of WGiftcardticket entries; the list getter
 * returns the same reference that was set, so edits through it change this object.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

/**
 * 礼品卡编辑提交的数据：礼品卡及其所含的券
 */
public class Giftcardetd {
    private WGiftcard wgiftcard;
    private List<WGiftcardticket> giftcardtickets;

    public WGiftcard getWgiftcard() {
        return wgiftcard;
    }

    public void setWgiftcard(WGiftcard wgiftcard) {
        this.wgiftcard = wgiftcard;
    }

    public List<WGiftcardticket> getGiftcardtickets() {
        return giftcardtickets;
    }

    public void setGiftcardtickets(List<WGiftcardticket> giftcardtickets) {
        this.giftcardtickets = giftcardtickets;
    }
}
