package com.telmedor.ws.service;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Read access only, through one lookup by goods type id, order and type.
 */
public interface IWGoodsWebTypeService {
    List<LinkedHashMap<String, Object>> getGroups(String goodstypeid, String orderby, String type);
}
