/*
 * Adds a win rate, stored as a Byte, to the promotion and ticket pair inherited from
 * WPromotionstickKey.
 */
package com.telmedor.ws.data.entity;

//抽奖券
public class WPromotionstick extends WPromotionstickKey {
    //中奖率
    private Byte winrate;

    public Byte getWinrate() {
        return winrate;
    }

    public void setWinrate(Byte winrate) {
        this.winrate = winrate;
    }
}
