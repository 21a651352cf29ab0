/*
 * Wraps a list of WGuidemonthaim rows. The setter keeps the caller's list object itself, and the
 * getter returns null until set.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

public class WGuidemonthaimExtend {
    private List<WGuidemonthaim> wGuidemonthaims;

    public List<WGuidemonthaim> getwGuidemonthaims() {
        return wGuidemonthaims;
    }

    public void setwGuidemonthaims(List<WGuidemonthaim> wGuidemonthaims) {
        this.wGuidemonthaims = wGuidemonthaims;
    }
}
