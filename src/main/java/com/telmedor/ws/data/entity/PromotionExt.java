/*
 * Bundles one WPromotions with a list of WPayments and a list of WPromotionsdtl so the three
 * travel together as one object; no link between them is checked here.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

public class PromotionExt {
    
    //基本信息
    private WPromotions wPromotions;
    
    //收款
    private List<WPayments>  wPayments;
    
    //赠品信息
    private List<WPromotionsdtl> wPromotionsdtl;

    /**
     * The lowercase w after get keeps the JavaBeans property name as wPromotions, matching the
     * field. A getter named getWPromotions would yield the property WPromotions instead.
     */
    public WPromotions getwPromotions() {
        return wPromotions;
    }

    public void setwPromotions(WPromotions wPromotions) {
        this.wPromotions = wPromotions;
    }

    public List<WPayments> getwPayments() {
        return wPayments;
    }

    public void setwPayments(List<WPayments> wPayments) {
        this.wPayments = wPayments;
    }

    public List<WPromotionsdtl> getwPromotionsdtl() {
        return wPromotionsdtl;
    }

    public void setwPromotionsdtl(List<WPromotionsdtl> wPromotionsdtl) {
        this.wPromotionsdtl = wPromotionsdtl;
    }
    
}
