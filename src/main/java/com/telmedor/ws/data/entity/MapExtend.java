/*
 * Pairs a list of WMap values with a list of WMapcontext values. Both start null, and the setters
 * keep the caller's lists without copying them.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

public class MapExtend {
	private List<WMap> wMaps;
	private List<WMapcontext> wMapcontexts;

	public List<WMap> getwMaps() {
		return wMaps;
	}

	public void setwMaps(List<WMap> wMaps) {
		this.wMaps = wMaps;
	}

	public List<WMapcontext> getwMapcontexts() {
		return wMapcontexts;
	}

	public void setwMapcontexts(List<WMapcontext> wMapcontexts) {
		this.wMapcontexts = wMapcontexts;
	}
	
}
