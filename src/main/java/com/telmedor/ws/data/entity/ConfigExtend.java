/*
 * Holder that pairs a list of WConfig entries with a list of WConfigcorp entries so both can
 * travel as one object. Both lists start null and are stored by reference.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

public class ConfigExtend {
    private List<WConfig> wConfigs;
    private List<WConfigcorp> wConfigcorps;

    public List<WConfig> getwConfigs() {
        return wConfigs;
    }

    public void setwConfigs(List<WConfig> wConfigs) {
        this.wConfigs = wConfigs;
    }

    public List<WConfigcorp> getwConfigcorps() {
        return wConfigcorps;
    }

    public void setwConfigcorps(List<WConfigcorp> wConfigcorps) {
        this.wConfigcorps = wConfigcorps;
    }
}
