/*
 * Wraps a list of WGuideaim records behind getwGuideaims and setwGuideaims; the list is null until
 * set.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

public class WGuideaimExtend {
    private List<WGuideaim> wGuideaims;

    public List<WGuideaim> getwGuideaims() {
        return wGuideaims;
    }

    public void setwGuideaims(List<WGuideaim> wGuideaims) {
        this.wGuideaims = wGuideaims;
    }
}
