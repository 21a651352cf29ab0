/*
 * Holds one snapshot of the product category data: the tree root, a map of categories by Integer
 * key, and a list of primary categories, each exposed through plain getters and setters.
 */
package com.telmedor.ws.system.cache;

import com.telmedor.ws.data.entity.CCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryData {
    private CCategory treeRoot;

    public CCategory getTreeRoot() {
        return treeRoot;
    }

    public void setTreeRoot(CCategory treeRoot) {
        this.treeRoot = treeRoot;
    }

    public Map<Integer, CCategory> getCategorys() {
        return categorys;
    }

    public void setCategorys(Map<Integer, CCategory> categorys) {
        this.categorys = categorys;
    }

    private Map<Integer, CCategory> categorys;


    /**
     * Starts as an empty list, while the root and the map start null; the getters return the
     * stored objects themselves, so callers share them.
     */
    private List<CCategory> primaryCategory = new ArrayList<>();

    public List<CCategory> getPrimaryCategory() {
        return primaryCategory;
    }

    public void setPrimaryCategory(List<CCategory> primaryCategory) {
        this.primaryCategory = primaryCategory;
    }
}
