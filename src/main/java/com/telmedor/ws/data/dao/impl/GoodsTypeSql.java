/*
 * Spring service that reads every row of the GoodsType table through an injected JdbcTemplate and
 * returns each row as a map from column name to value.
 */
package com.telmedor.ws.data.dao.impl;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service("GoodsTypeSql")
public class GoodsTypeSql {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<Map< String, Object >> goodsTypeList() {
        String sql = "select * from GoodsType";
        return jdbcTemplate.queryForList(sql);
    }

}
