/*
 * Exposes goods type and subtype records as a Spring service. Most methods hand their arguments
 * straight to GoodstypeMapper. The list and delete helpers instead build SQL text and pass it to
 * the mapper's getgoodstype method. savegoodstype takes two JSON array strings and upserts each
 * element: it tries an update by primary key and inserts only when no row was updated. Deleting a
 * type also deletes its subtypes, inside one transaction.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.GoodssubtypeMapper;
import com.telmedor.ws.data.dao.GoodstypeMapper;
import com.telmedor.ws.data.entity.Goodssubtype;
import com.telmedor.ws.data.entity.Goodstype;
import com.telmedor.ws.data.entity.GoodstypeExample;
import com.telmedor.ws.service.IGoodsTypeService;

import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("GoodsType")
public class GoodsTypeService implements IGoodsTypeService {
	@Autowired
	GoodstypeMapper  goodstypeMapper;
	@Autowired
	GoodssubtypeMapper goodssubtypeMapper;
	@Override
	public int countByExample(GoodstypeExample example){
		return goodstypeMapper.countByExample(example);
	};
    @Override
    public int deleteByPrimaryKey(String goodstypeid){
    	return goodstypeMapper.deleteByPrimaryKey(goodstypeid);
    };
    @Override
    public int insert(Goodstype record){
    	return goodstypeMapper.insert(record);
    };
    @Override
    public int insertSelective(Goodstype record){
    	return goodstypeMapper.insertSelective(record);
    };
    @Override
    public List<Goodstype> selectByExample(GoodstypeExample example){
    	return goodstypeMapper.selectByExample(example);
    };
    @Override
    public Goodstype selectByPrimaryKey(String goodstypeid){
    	return goodstypeMapper.selectByPrimaryKey(goodstypeid);
    };
    @Override
    public int updateByPrimaryKeySelective(Goodstype record){
    	return goodstypeMapper.updateByPrimaryKeySelective(record);
    };
    @Override
    public int updateByPrimaryKey(Goodstype record){
    	return goodstypeMapper.updateByPrimaryKey(record);
    };
	@Override
	public List<LinkedHashMap<String, Object>> getgoodstype() {
		// Each type row carries an extra empty SubTypes column next to the table's own columns,
		// and rows come back ordered by DisplayInx.
		String sql="select *,'' as SubTypes from GoodsType order by DisplayInx asc ";
		return goodstypeMapper.getgoodstype(sql);
	}
	@Override
	public List<LinkedHashMap<String, Object>> getgoodssubtype() {
		// Ordering by GoodsTypeID first keeps all subtypes of one type adjacent, each group
		// ordered by its own DisplayInx; the same getgoodstype mapper method is given this query.
		String sql="select * from GoodsSubType order by GoodsTypeID asc,DisplayInx asc ";
		return goodstypeMapper.getgoodstype(sql);
	}
	@Override
	public List<LinkedHashMap<String, Object>> selectgoodstype() {
		return goodstypeMapper.selectgoodstype();
	}
	@Override
	@Transactional(rollbackFor=Exception.class) 
	public void deletegoodstype(String goodstypeid) {
		// The type row is deleted before its subtypes, and both statements share the transaction,
		// so rollbackFor=Exception undoes the first delete if the second one throws, checked
		// exceptions included.
		String sql="delete GoodsType where GoodsTypeID='"+escapeSql(goodstypeid)+"'";
		goodstypeMapper.getgoodstype(sql);
		sql="delete GoodsSubType where GoodsTypeID='"+escapeSql(goodstypeid)+"'";
		goodstypeMapper.getgoodstype(sql);
	}
	@Override
	public void deletegoodssubtype(String goodssubtypeid) {
		String sql="delete GoodsSubType where GoodsSubTypeID='"+escapeSql(goodssubtypeid)+"'";
		goodstypeMapper.getgoodstype(sql);
	}
	// Doubles single quotes so a value cannot break out of a quoted SQL literal
	private static String escapeSql(String value) {
		// For example ab'c becomes ab''c. A null id stays null, and string concatenation then
		// writes the word null into the SQL.
		return value==null?null:value.replace("'", "''");
	}
	@Override
	@Transactional(rollbackFor=Exception.class) 
	public void savegoodstype(String goodstypes, String goodssubtypes) {
		// A null or empty goodstypes string skips only this block; the subtype block below still
		// runs.
		if (goodstypes!=null&&!"".equals(goodstypes)) {
			JSONArray jsonArray=JSONArray.fromObject(goodstypes);
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject=JSONObject.fromObject(jsonArray.get(i));
				Goodstype goodstype=new Goodstype();
				goodstype.setGoodstypeid(jsonObject.getString("id"));
				goodstype.setGoodstype(jsonObject.getString("name"));
				goodstype.setCode(jsonObject.getString("code"));
				// The index is read as text and parsed. A non-numeric value throws
				// NumberFormatException, which rolls back every row already saved in this call.
				goodstype.setDisplayinx(Integer.valueOf(jsonObject.getString("index")));
				goodstype.setImageurl(jsonObject.getString("imgpath"));
				// The update returns the number of rows it changed; 0 means the id is not stored
				// yet, so the record is inserted instead.
				int u=goodstypeMapper.updateByPrimaryKeySelective(goodstype);
				if (u<1) {
					 goodstypeMapper.insertSelective(goodstype);
				}
			}
		}
		// Subtypes are saved after types in the same transaction, so a subtype can point at a type
		// inserted earlier in this call.
		if (goodssubtypes!=null&&!"".equals(goodssubtypes)) {
			JSONArray jsonArray=JSONArray.fromObject(goodssubtypes);
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject=JSONObject.fromObject(jsonArray.get(i));
				Goodssubtype goodssubtype=new Goodssubtype();
				goodssubtype.setGoodssubtypeid(jsonObject.getString("id"));
				goodssubtype.setGoodstypeid(jsonObject.getString("goodstypeid"));
				goodssubtype.setName(jsonObject.getString("name"));
				goodssubtype.setDisplayinx(Integer.valueOf(jsonObject.getString("index")));
				// Same upsert as for types: update by GoodsSubTypeID first, insert only when
				// nothing matched.
				int u=goodssubtypeMapper.updateByPrimaryKeySelective(goodssubtype);
				if (u<1) {
					 goodssubtypeMapper.insertSelective(goodssubtype);
				}
			}
		}
	}
}
