/*
 * Maintains display-block configurations built from three record levels: a W_ShowSet row, its line
 * rows and its detail (dtl) rows. These are written through the injected mappers, with each save
 * method running in one transaction. Most save methods treat a showsetid of 0 as a request to
 * create. They draw a new id from DBUtil.generateTableID, usually take a show index from
 * selectshowindex, and insert the set, then its first line, then its details; a nonzero id updates
 * the existing set instead. Every writing method clears the whole myCache region. showSet and
 * microPage read through that cache and regroup their rows with dealWithData into one entry per
 * consecutive block.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodswebtypeMapper;
import com.telmedor.ws.data.dao.WMicroformMapper;
import com.telmedor.ws.data.dao.WShowsetMapper;
import com.telmedor.ws.data.dao.WShowsetdtlMapper;
import com.telmedor.ws.data.dao.WShowsetlineMapper;
import com.telmedor.ws.data.entity.WGoodswebtypeExample;
import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WShowset;
import com.telmedor.ws.data.entity.WShowsetExample;
import com.telmedor.ws.data.entity.WShowsetdtl;
import com.telmedor.ws.data.entity.WShowsetdtlKey;
import com.telmedor.ws.data.entity.WShowsetline;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.service.IWShowsetService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.PagingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the bean name WShowset; the class holds no state beyond the injected mappers
 * and DBUtil, so one instance serves all callers.
 */
@Service("WShowset")
public class WShowsetService  implements IWShowsetService{
	/**
	 * Reads and writes the W_ShowSet rows and also runs the custom queries (showSet, microPage,
	 * goodsList, the goods counts, deleteShowsetDtl) that the methods below rely on.
	 */
	@Autowired
	WShowsetMapper wShowsetMapper;
	@Autowired
	DBUtil dbutil;
	/**
	 * Writes the line rows that sit between a set and its details; the save paths here use line id
	 * 1, except saveShopGoods, which numbers lines from 1 upward.
	 */
	@Autowired
	WShowsetlineMapper linemMapper;
	/**
	 * Writes the detail rows, addressed by set id, line id and detail id as WShowsetdtlKey shows.
	 */
	@Autowired
	WShowsetdtlMapper dtlMapper;
	/**
	 * Only used to count goods per web type in newGoodsCount and hotGoodsCount.
	 */
	@Autowired
	WGoodswebtypeMapper wGoodswebtypeMapper;
	/**
	 * Only read in saveShopHead, to copy the mould id of the submitted form onto a new set.
	 */
	@Autowired
	WMicroformMapper microformMapper;
	@Override
	public int countByExample(WShowsetExample example){
		return wShowsetMapper.countByExample(example);
	}
	/**
	 * Like every writing method here, this evicts all entries of myCache, so cached showSet and
	 * microPage results are rebuilt on the next read; with Spring's default the eviction runs only
	 * after the method returns normally, so a failed save leaves the cache as it was.
	 */
	@CacheEvict(value = "myCache", allEntries = true)
	@Override
	public int deleteByPrimaryKey(Short showsetid){
		return wShowsetMapper.deleteByPrimaryKey(showsetid);
	}
	@CacheEvict(value = "myCache", allEntries = true)
	@Override
	public int insert(WShowset record){
		return wShowsetMapper.insert(record);
	}
	@CacheEvict(value = "myCache", allEntries = true)
	@Override
	public int insertSelective(WShowset record){
		return wShowsetMapper.insertSelective(record);
	}
	@Override
	public List<WShowset> selectByExample(WShowsetExample example){
		return wShowsetMapper.selectByExample(example);
	}
	@Override
	public WShowset selectByPrimaryKey(Short showsetid){
		return wShowsetMapper.selectByPrimaryKey(showsetid);
	}
	@CacheEvict(value = "myCache", allEntries = true)
	@Override
	public int updateByPrimaryKeySelective(WShowset record){
		return wShowsetMapper.updateByPrimaryKeySelective(record);
	}
	@CacheEvict(value = "myCache", allEntries = true)
	@Override
	public int updateByPrimaryKey(WShowset record){
		return wShowsetMapper.updateByPrimaryKey(record);
	}
	/**
	 * Not cached, unlike showSet, and the rows come back straight from the mapper without
	 * grouping.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> showSetConfig() {
		
		return wShowsetMapper.showSetConfig();
	}
	/**
	 * Cached under the key showSet plus the area, e.g. area 2 gives showSet2; a hit skips both the
	 * query and the grouping, because the grouped list is what gets stored.
	 */
	@Cacheable(value="myCache",key="'showSet'+#showarea")
	@Override
	public List<LinkedHashMap<String, Object>> showSet(String showarea) {
		List<LinkedHashMap<String, Object>> showSet = wShowsetMapper.showSet(showarea);
		return dealWithData(showSet);
	}
	/**
	 * Same flow as showSet but for a micro page, cached under microPage plus the form id; the
	 * cached value is the already grouped list.
	 */
	@Cacheable(value="myCache",key="'microPage'+#formid")
	@Override
	public List<LinkedHashMap<String, Object>> microPage(String formid) {
		List<LinkedHashMap<String, Object>> showSet = wShowsetMapper.microPage(formid);
		return dealWithData(showSet);
	}

	/**
	 * Takes the area as a Byte and returns ungrouped, uncached rows, unlike showSet.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> selectshowSetByArea(Byte showarea) {
		
		return wShowsetMapper.selectshowSetByArea(showarea);
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectGoodsShowById(Short showsetid) {
		return wShowsetMapper.selectGoodsShowById(showsetid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectAdShowGyId(Short showsetid) {
		return wShowsetMapper.selectAdShowGyId(showsetid);
	}

	/**
	 * Expects pairs of id Z index joined by F, e.g. 12Z3F15Z4 sets show index 3 on set 12 and 4 on
	 * set 15. A part without Z, a non-numeric value or an index outside the byte range -128 to 127
	 * throws, and because any Exception rolls back, one bad pair undoes the whole batch.
	 */
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void adjustShowset(String showses) throws Exception {
		// Checked before splitting, since splitting an empty string gives one empty part that
		// would fail to parse.
		if(showses.equals("")){
			return;
		}
		String[] showset=showses.split("F");
		for(String s:showset){
			Short showsetid=Short.valueOf(s.split("Z")[0]);
			Byte showindex=Byte.valueOf(s.split("Z")[1]);
			// Loads the full row and changes only its index before writing it back.
			WShowset show=wShowsetMapper.selectByPrimaryKey(showsetid);
			// An unknown id aborts the batch, and earlier updates in the loop roll back with it.
			if(show==null){
				throw new Exception("提交信息有误，调整失败！");
			}
			show.setShowindex(showindex);
			wShowsetMapper.updateByPrimaryKeySelective(show);
		}
	}
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void saveShopAd(HttpServletRequest request,List<HashMap<String, Object>> adList, String userno) throws Exception {
		// Stays 0 for an empty list, in which case nothing is written except the trailing
		// deleteShowsetDtl call, which is made with 0.
		Short showsetid=0;
		for(HashMap<String, Object> hp:adList){
			if(showsetid==0){
				showsetid=Short.valueOf(hp.get("showsetid").toString());
			}
			// Area, detail id and kind are parsed for every entry, but area and kind only matter
			// for the entry that creates the set.
			Byte showarea=Byte.valueOf(hp.get("showarea").toString());
			Short showsetdtlid=Short.valueOf(hp.get("showsetdtlid").toString());
			String imgpath=hp.get("imgpath").toString();
			String adurl=hp.get("adurl").toString();
			String goodid=hp.get("goodid").toString();
			String showkind=hp.get("showkind").toString();
			// A nonempty goods id replaces the submitted ad URL with a link built from the request
			// scheme, Host header and context path, e.g. context /m and goods 42 end in
			// /m/mallgoods/42/goodslist.html.
			if(!goodid.equals("")){
				String rootUrl = request.getScheme() + "://"+request.getHeader("host")+request.getContextPath();
			    // Makes the root end with a slash: a trailing backslash turns every backslash into
			    // a slash, otherwise a slash is appended.
			    if (!rootUrl.endsWith("/")) {
			        if (rootUrl.endsWith("\\")) {
			            rootUrl = rootUrl.replace("\\", "/");
			        }else {
			            rootUrl = rootUrl + "/";
			        }
			    }
			    adurl = rootUrl+"mallgoods/"+goodid+"/goodslist.html";
			}
			//判断有无指定showsetid,有则update ,无则insert
			if(showsetid==0){
				//新增
				//自动生成showsetid
				showsetid=Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
				//生成ShowIndex
				Byte index=wShowsetMapper.selectshowindex();
				// The new set takes its kind from the entry and 0 for every display flag; empty
				// label URL and cart style are written explicitly rather than left unset.
				WShowset showset=new WShowset();
				showset.setShowsetid(showsetid);
				showset.setShowsetname("");
				showset.setShowsetdec("");
				showset.setShowarea(showarea);
				showset.setShowindex(index);
				showset.setShowgoodsname(Byte.valueOf("0"));
				showset.setShowtag(Byte.valueOf("0"));
				showset.setShowpirce(Byte.valueOf("0"));
				showset.setShowlabel(Byte.valueOf("0"));
				showset.setLabelplace(Byte.valueOf("0"));
				showset.setLabelurl("");
				showset.setCartstyle("");
				showset.setShowkind(Byte.valueOf(showkind));
				showset.setCreated(new Date());
				showset.setCreater(userno);
				WShowsetline line=new WShowsetline();
				line.setShowsetid(showsetid);
				line.setLineid(Byte.valueOf("1"));
				line.setLineindex(Byte.valueOf("1"));
				line.setShowstyle(Short.valueOf("1"));
				WShowsetdtl dtl=new WShowsetdtl();
				dtl.setShowsetid(showsetid);
				dtl.setLineid(Byte.valueOf("1"));
				dtl.setShowsetdtlid(showsetdtlid);
				dtl.setClumindex(showsetdtlid);
				dtl.setGoodsid(goodid);
				dtl.setImgpath(imgpath);
				dtl.setAdurl(adurl);
				dtl.setFocusimg("");
				wShowsetMapper.insertSelective(showset);
				linemMapper.insertSelective(line);
				dtlMapper.insertSelective(dtl);
			}else{
				// The update object carries only the id, modification time and user, so the call
				// stamps the set and confirms it exists; an update count other than 1 aborts and
				// rolls back.
				WShowset showset=new WShowset();
				showset.setShowsetid(showsetid);
				showset.setModified(new Date());
				showset.setModifier(userno);
				WShowsetdtl dtl=new WShowsetdtl();
				dtl.setShowsetid(showsetid);
				dtl.setLineid(Byte.valueOf("1"));
				dtl.setShowsetdtlid(showsetdtlid);
				dtl.setClumindex(showsetdtlid);
				dtl.setImgpath(imgpath);
				dtl.setAdurl(adurl);
				dtl.setGoodsid(goodid);
				dtl.setModified(new Date());
				int i=wShowsetMapper.updateByPrimaryKeySelective(showset);
				if(i!=1){
					throw new Exception("修改失败！");
				}
				// Key of the detail this entry addresses. The detail is removed when the entry has
				// no image; otherwise it is inserted if missing or updated in place.
				WShowsetdtlKey key=new WShowsetdtlKey();
				key.setLineid(Byte.valueOf("1"));
				key.setShowsetid(showsetid);
				key.setShowsetdtlid(showsetdtlid);
				//判断是否有图片
				if(imgpath.equals("")){
					dtlMapper.deleteByPrimaryKey(key);
				}else{
					WShowsetdtl odtl=dtlMapper.selectByPrimaryKey(key);
					if(odtl==null){
						dtl.setAdurl(adurl);
						dtl.setFocusimg("");
						i=dtlMapper.insertSelective(dtl);
						//新增一条记录
						if(i!=1){
							throw new Exception("修改失败！");
						}
						
					}else{
						i=dtlMapper.updateByPrimaryKeySelective(dtl);
						if(i!=1){
							throw new Exception("修改失败！");
						}
					}
				}
			}
		}
		//最后删除showsetid下面所有多余的dtl
		wShowsetMapper.deleteShowsetDtl(showsetid);
	}
	/**
	 * Saves a goods-type block, which gets kind 7 when created. Set-level settings come only from
	 * the first entry. The show-goods-name, price and tag flags are read from the keys goodid,
	 * adurl and focusimg, and the row count and sort order from numofrow and orderby; each must
	 * parse as a byte. An empty list returns without writing.
	 */
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void savegoodstype(List<HashMap<String, Object>> goodsList, String userno) throws Exception {
		if(goodsList.size()==0){
			return;
		}
		Short showsetid=Short.valueOf(goodsList.get(0).get("showsetid").toString());
		String ShowGoodsName=goodsList.get(0).get("goodid").toString();
		String ShowPirce=goodsList.get(0).get("adurl").toString();
		String ShowTag=goodsList.get(0).get("focusimg").toString();
		
		String NumOfRow=goodsList.get(0).get("numofrow").toString();
		String orderby=goodsList.get(0).get("orderby").toString();
		// Creating takes the area from the first entry and stores the parsed flags; no detail is
		// inserted here because the loop below adds one per entry.
		if(showsetid==0){
			Byte showarea=Byte.valueOf(goodsList.get(0).get("showarea").toString());
			//新增
			//自动生成showsetid
			showsetid=Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
			//生成ShowIndex
			Byte index=wShowsetMapper.selectshowindex();
			WShowset showset=new WShowset();
			showset.setShowsetid(showsetid);
			showset.setShowsetname("");
			showset.setShowsetdec("");
			showset.setShowarea(showarea);
			showset.setShowindex(index);
			showset.setShowgoodsname(Byte.valueOf(ShowGoodsName));
			showset.setShowtag(Byte.valueOf(ShowTag));
			showset.setShowpirce(Byte.valueOf(ShowPirce));
			showset.setNumofrow(Byte.valueOf(NumOfRow));
			showset.setOrderby(Byte.valueOf(orderby));
			showset.setShowlabel(Byte.valueOf("0"));
			showset.setLabelplace(Byte.valueOf("0"));
			showset.setShowkind(Byte.valueOf("7"));
			showset.setCreated(new Date());
			showset.setCreater(userno);
			WShowsetline line=new WShowsetline();
			line.setShowsetid(showsetid);
			line.setLineid(Byte.valueOf("1"));
			line.setLineindex(Byte.valueOf("1"));
			line.setShowstyle(Short.valueOf("1"));
			wShowsetMapper.insertSelective(showset);
			linemMapper.insertSelective(line);
		}else{
			// Updating overwrites the flags and then drops every detail of the set, so the loop
			// below rebuilds the detail list from scratch instead of merging.
			WShowset showset=new WShowset();
			showset.setShowsetid(showsetid);
			showset.setModified(new Date());
			showset.setModifier(userno);
			showset.setShowgoodsname(Byte.valueOf(ShowGoodsName));
			showset.setShowpirce(Byte.valueOf(ShowPirce));
			showset.setNumofrow(Byte.valueOf(NumOfRow));
			showset.setShowtag(Byte.valueOf(ShowTag));
			showset.setOrderby(Byte.valueOf(orderby));
			wShowsetMapper.updateByPrimaryKeySelective(showset);
			dtlMapper.delByShowSetID(showsetid.toString());
		}
		for(HashMap<String, Object> hp:goodsList){
			String goodstypeid=hp.get("goodstypeid").toString();
			Short showsetdtlid=Short.valueOf(hp.get("showsetdtlid").toString());
			WShowsetdtl dtl=new WShowsetdtl();
			dtl.setShowsetid(showsetid);
			dtl.setLineid(Byte.valueOf("1"));
			dtl.setShowsetdtlid(showsetdtlid);
			dtl.setClumindex(showsetdtlid);
			dtl.setGoodstypeid(goodstypeid);
			dtl.setGoodsid("");
			dtl.setImgpath("");
			dtl.setAdurl("");
			dtl.setModified(new Date());
			dtl.setFocusimg("");
			dtlMapper.insertSelective(dtl);
			
		}
		//最后删除showsetid下面所有多余的dtl
		wShowsetMapper.deleteShowsetDtl(showsetid);
	}
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void savebank(HashMap<String, Object> map, String userno) throws Exception {
		if(map.size()==0){
			return;
		}
		Short showsetid=Short.valueOf(map.get("showsetid").toString());
		String showsetdec=map.get("showsetdec").toString();
		if(showsetid==0){
			Byte showarea=Byte.valueOf(map.get("showarea").toString());
			//新增
			//自动生成showsetid
			showsetid=Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
			//生成ShowIndex
			Byte index=wShowsetMapper.selectshowindex();
			WShowset showset=new WShowset();
			showset.setShowsetid(showsetid);
			showset.setShowsetname("");
			showset.setShowsetdec(showsetdec);
			showset.setShowarea(showarea);
			showset.setShowindex(index);
			showset.setShowgoodsname(Byte.valueOf("0"));
			showset.setShowtag(Byte.valueOf("0"));
			showset.setShowpirce(Byte.valueOf("0"));
			showset.setShowlabel(Byte.valueOf("0"));
			showset.setLabelplace(Byte.valueOf("0"));
			showset.setShowkind(Byte.valueOf("8"));
			showset.setCreated(new Date());
			showset.setCreater(userno);
			WShowsetline line=new WShowsetline();
			line.setShowsetid(showsetid);
			line.setLineid(Byte.valueOf("1"));
			line.setLineindex(Byte.valueOf("1"));
			line.setShowstyle(Short.valueOf("1"));
			//新增一条数据
			WShowsetdtl dtl=new WShowsetdtl();
			dtl.setShowsetid(showsetid);
			dtl.setLineid(Byte.valueOf("1"));
			dtl.setShowsetdtlid(Short.valueOf("1"));
			dtl.setClumindex(Short.valueOf("0"));
			dtl.setGoodstypeid("0");
			dtl.setGoodsid("");
			dtl.setImgpath("");
			dtl.setAdurl("");
			dtl.setModified(new Date());
			dtl.setFocusimg("");
			wShowsetMapper.insertSelective(showset);
			linemMapper.insertSelective(line);
			dtlMapper.insert(dtl);
		}else{
			WShowset showset=new WShowset();
			showset.setShowsetid(showsetid);
			showset.setModified(new Date());
			showset.setModifier(userno);
			showset.setShowsetdec(showsetdec);
			int i=wShowsetMapper.updateByPrimaryKeySelective(showset);
			if(i!=1){
				throw new Exception("提交失败！");
			}
		}
	}
	/**
	 * Same create-or-update shape as savebank, for kind 9. The description, label URL and cart
	 * style each pass through Common.unescape first, and all three are stored on both create and
	 * update.
	 */
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void savebulletin(HashMap<String, Object> map, String userno) throws Exception {
		if(map.size()==0){
			return;
		}
		Short showsetid=Short.valueOf(map.get("showsetid").toString());
		String showsetdec=Common.unescape(map.get("showsetdec").toString());
		String labelurl=Common.unescape(map.get("labelurl").toString());
		String cartstyle=Common.unescape(map.get("cartstyle").toString());
		if(showsetid==0){
			Byte showarea=Byte.valueOf(map.get("showarea").toString());
			//新增
			//自动生成showsetid
			showsetid=Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
			//生成ShowIndex
			Byte index=wShowsetMapper.selectshowindex();
			WShowset showset=new WShowset();
			showset.setShowsetid(showsetid);
			showset.setShowsetname("");
			showset.setShowsetdec(showsetdec);
			showset.setShowarea(showarea);
			showset.setShowindex(index);
			showset.setShowgoodsname(Byte.valueOf("0"));
			showset.setShowtag(Byte.valueOf("0"));
			showset.setShowpirce(Byte.valueOf("0"));
			showset.setShowlabel(Byte.valueOf("0"));
			showset.setLabelplace(Byte.valueOf("0"));
			showset.setShowkind(Byte.valueOf("9"));
			showset.setCartstyle(cartstyle);
			showset.setLabelurl(labelurl);
			
			showset.setCreated(new Date());
			showset.setCreater(userno);
			WShowsetline line=new WShowsetline();
			line.setShowsetid(showsetid);
			line.setLineid(Byte.valueOf("1"));
			line.setLineindex(Byte.valueOf("1"));
			line.setShowstyle(Short.valueOf("1"));
			//新增一条数据
			WShowsetdtl dtl=new WShowsetdtl();
			dtl.setShowsetid(showsetid);
			dtl.setLineid(Byte.valueOf("1"));
			dtl.setShowsetdtlid(Short.valueOf("1"));
			dtl.setClumindex(Short.valueOf("0"));
			dtl.setGoodstypeid("0");
			dtl.setGoodsid("");
			dtl.setImgpath("");
			dtl.setAdurl("");
			dtl.setModified(new Date());
			dtl.setFocusimg("");
			wShowsetMapper.insertSelective(showset);
			linemMapper.insertSelective(line);
			dtlMapper.insert(dtl);
		}else{
			WShowset showset=new WShowset();
			showset.setShowsetid(showsetid);
			showset.setModified(new Date());
			showset.setModifier(userno);
			showset.setShowsetdec(showsetdec);
			showset.setCartstyle(cartstyle);
			showset.setLabelurl(labelurl);
			int i=wShowsetMapper.updateByPrimaryKeySelective(showset);
			if(i!=1){
				throw new Exception("提交失败！");
			}
		}
	}
	/**
	 * Saves a goods grid (kind 1) by rewriting it; unlike the other save methods, an empty list
	 * throws instead of returning. On update every set field is overwritten from the first entry,
	 * including the show index it supplies.
	 */
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void saveShopGoods(List<HashMap<String, Object>> goodsList, String userno) throws Exception {
		if(goodsList.size()==0){
			throw new Exception("商品为空，提交失败！");
		}
		// The set id comes from the first entry only, and every entry is written under it.
		Short showsetid=Short.valueOf(goodsList.get(0).get("showsetid").toString());
		if(showsetid==0){
			//新增
			//自动生成showsetid
			showsetid=Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
			//生成ShowIndex
			Byte index=wShowsetMapper.selectshowindex();
			WShowset showset=new WShowset();
			showset.setShowsetid(showsetid);
			showset.setShowsetname("");
			showset.setShowsetdec("");
			showset.setShowarea(Byte.valueOf(goodsList.get(0).get("showarea").toString()));
			showset.setShowindex(index);
			showset.setShowgoodsname(Byte.valueOf(goodsList.get(0).get("showgoodsname").toString()));
			showset.setShowtag(Byte.valueOf(goodsList.get(0).get("showtag").toString()));
			showset.setShowpirce(Byte.valueOf(goodsList.get(0).get("showpirce").toString()));
			showset.setNumofrow(Byte.valueOf(goodsList.get(0).get("numofrow").toString()));
			showset.setShowlabel(Byte.valueOf("0"));
			showset.setLabelplace(Byte.valueOf("0"));
			showset.setLabelurl("");
			showset.setCartstyle("");
			showset.setShowkind(Byte.valueOf("1"));
			showset.setCreated(new Date());
			showset.setCreater(userno);
			wShowsetMapper.insertSelective(showset);
		}else{
			showsetid=Short.valueOf(goodsList.get(0).get("showsetid").toString());
			WShowset showset=new WShowset();
			showset.setShowsetid(showsetid);
			showset.setShowsetname("");
			showset.setShowsetdec("");
			showset.setShowarea(Byte.valueOf(goodsList.get(0).get("showarea").toString()));
			showset.setShowindex(Byte.valueOf(goodsList.get(0).get("showindex").toString()));
			showset.setShowgoodsname(Byte.valueOf(goodsList.get(0).get("showgoodsname").toString()));
			showset.setShowtag(Byte.valueOf(goodsList.get(0).get("showtag").toString()));
			showset.setShowpirce(Byte.valueOf(goodsList.get(0).get("showpirce").toString()));
			showset.setNumofrow(Byte.valueOf(goodsList.get(0).get("numofrow").toString()));
			showset.setShowlabel(Byte.valueOf("0"));
			showset.setLabelplace(Byte.valueOf("0"));
			showset.setLabelurl("");
			showset.setCartstyle("");
			showset.setShowkind(Byte.valueOf("1"));
			showset.setModified(new Date());
			showset.setModifier(userno);
			//先将原来showsetid下面的line删掉
			wShowsetMapper.updateByPrimaryKeySelective(showset);
			// Both lines and details of the set are cleared, so the renumbered rows inserted below
			// start from 1 again without meeting old keys.
			linemMapper.deleteByShowSetId(showsetid);
			wShowsetMapper.deleteShowsetDtl(showsetid);
		}
		int lineid=1;
		int dtlid=1;
		for(HashMap<String, Object> st:goodsList){
			// A line row is inserted only when a line is opened, just before its first detail.
			if(dtlid==1){
				WShowsetline line=new WShowsetline();
				line.setShowsetid(showsetid);
				line.setLineid(Byte.valueOf(String.valueOf(lineid)));
				line.setLineindex(Byte.valueOf(String.valueOf(lineid)));
				line.setShowstyle(Short.valueOf("1"));
				linemMapper.insertSelective(line);
			}
			WShowsetdtl dtl=new WShowsetdtl();
			dtl.setShowsetid(showsetid);
			dtl.setLineid(Byte.valueOf(String.valueOf(lineid)));
			dtl.setShowsetdtlid(Short.valueOf(String.valueOf(dtlid)));
			dtl.setClumindex(Short.valueOf(String.valueOf(dtlid)));
			dtl.setGoodsid(st.get("goodsid").toString());
			dtl.setImgpath(st.get("imgpath").toString());
			dtl.setAdurl("");
			dtl.setFocusimg("");
			dtlMapper.insertSelective(dtl);
			
			
			dtlid++;
			if(dtlid>2){
				dtlid=1;
				lineid++;
			}
		}
	}
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void saveShopSearch(String userno, String showarea) throws Exception {
		
		//新增
		//自动生成showsetid
		Short showsetid=Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
		//生成ShowIndex
		Byte index=wShowsetMapper.selectshowindex();
		WShowset showset=new WShowset();
		showset.setShowsetid(showsetid);
		showset.setShowsetname("");
		showset.setShowsetdec("");
		showset.setShowarea(Byte.valueOf(showarea));
		showset.setShowindex(index);
		showset.setShowgoodsname(Byte.valueOf("0"));
		showset.setShowtag(Byte.valueOf("0"));
		showset.setShowpirce(Byte.valueOf("0"));
		
		showset.setShowlabel(Byte.valueOf("0"));
		showset.setLabelplace(Byte.valueOf("0"));
		showset.setLabelurl("");
		showset.setCartstyle("");
		showset.setShowkind(Byte.valueOf("5"));
		showset.setCreated(new Date());
		showset.setCreater(userno);
		wShowsetMapper.insertSelective(showset);
		WShowsetline line=new WShowsetline();
		line.setShowsetid(showsetid);
		line.setLineid(Byte.valueOf("1"));
		line.setLineindex(Byte.valueOf("1"));
		line.setShowstyle(Short.valueOf("1"));
		linemMapper.insertSelective(line);
		WShowsetdtl dtl=new WShowsetdtl();
		dtl.setShowsetid(showsetid);
		dtl.setLineid(Byte.valueOf("1"));
		dtl.setShowsetdtlid(Short.valueOf("1"));
		dtl.setClumindex(Short.valueOf("1"));
		dtl.setGoodsid("");
		dtl.setImgpath("image/search_icon_box.png");
		dtl.setAdurl("");
		dtl.setFocusimg("");
		dtlMapper.insertSelective(dtl);
	}
	/**
	 * Adds to the mapper's base count, for each goods type id the mapper returns, the number of
	 * goods-web-type rows with that type. Example: base 10 and types 3 and 5 matching 4 and 2 rows
	 * give 16. Ids are parsed with Integer.valueOf, so a non-numeric id throws, and a repeated id
	 * is counted twice; one count query runs per type.
	 */
	public int newGoodsCount() {
		int count = wShowsetMapper.newGoodsCount();
		 List<String> nList=wShowsetMapper.newGoodsTypeCount();
		 for(String goodstypeid:nList){
			 WGoodswebtypeExample example = new WGoodswebtypeExample();
			 example.createCriteria().andGoodstypeidEqualTo(Integer.valueOf(goodstypeid));
			 int c = wGoodswebtypeMapper.countByExample(example);
			 count = count+c;							 
		 }
		 return count;
	}
	/**
	 * Same summation as newGoodsCount, built on the hot goods queries instead.
	 */
	public int hotGoodsCount() {
		int count = wShowsetMapper.hotGoodsCount();
		 List<String> hList=wShowsetMapper.hotGoodsTypeCount();
		 for(String goodstypeid:hList){
			 WGoodswebtypeExample example = new WGoodswebtypeExample();
			 example.createCriteria().andGoodstypeidEqualTo(Integer.valueOf(goodstypeid));
			 int c = wGoodswebtypeMapper.countByExample(example);
			 count = count+c;							 
		 }
		 return count;
	}
	@Override
	public List<LinkedHashMap<String, Object>> getCoupons() {
		return wShowsetMapper.getCoupons();
	}
	@Override
	public List<LinkedHashMap<String, Object>> getBars() {
		return wShowsetMapper.getBars();
	}
	@Override
	public List<LinkedHashMap<String, Object>> indexTicketSet(String showsetid) {
		return wShowsetMapper.indexTicketSet(showsetid);
	}
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void indexTicketAdd(List<WTicket> wTickets, String showarea) {
		String ShowSetID=dbutil.generateTableID("W_ShowSet", "ShowSetID");
		Byte showindex=wShowsetMapper.selectshowindex();
		WShowset wShowset=new WShowset();
		wShowset.setShowsetid(Short.valueOf(ShowSetID));
		wShowset.setShowsetname("优惠卷");
		wShowset.setShowarea(Byte.valueOf(showarea));
		wShowset.setShowkind((byte)3);
		wShowset.setShowindex(showindex);
		wShowset.setCreater("admin");
		wShowset.setCreated(new Date());
		wShowsetMapper.insertSelective(wShowset);
		WShowsetline wShowsetline=new WShowsetline();
		wShowsetline.setShowsetid(Short.valueOf(ShowSetID));
		wShowsetline.setLineid((byte)1);
		wShowsetline.setLineindex((byte)1);
		wShowsetline.setShowstyle((short)1);
		linemMapper.insertSelective(wShowsetline);
		short index=1;
		for(WTicket wTicket:wTickets) {
			String ShowSetDtlId=dbutil.generateTableID("W_ShowSetDtl", "ShowSetDtlId");
			WShowsetdtl wShowsetdtl=new WShowsetdtl();
			wShowsetdtl.setShowsetid(Short.valueOf(ShowSetID));
			wShowsetdtl.setLineid((byte)1);
			wShowsetdtl.setShowsetdtlid(Short.valueOf(ShowSetDtlId));
			wShowsetdtl.setClumindex(index);
			wShowsetdtl.setImgpath("");
			wShowsetdtl.setTicketid(wTicket.getTicketid());
			wShowsetdtl.setTicketstyle(wTicket.getGoodstype());
			dtlMapper.insertSelective(wShowsetdtl);
			index++;
		}
		
	}
	/**
	 * Replaces the tickets of an existing set: all its details are deleted, then one per ticket is
	 * inserted with detail id and column index both counting from 1. The set and line rows are
	 * left as they are, and an empty list leaves the set with no details.
	 */
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void indexTicketUpdate(List<WTicket> wTickets,String wshowsetid) {
		dtlMapper.delByShowSetID(wshowsetid);
		short index=1;
		for(WTicket wTicket:wTickets) {
			WShowsetdtl wShowsetdtl=new WShowsetdtl();
			wShowsetdtl.setShowsetid(Short.valueOf(wshowsetid));
			wShowsetdtl.setLineid((byte)1);
			wShowsetdtl.setShowsetdtlid(index);
			wShowsetdtl.setClumindex(index);
			wShowsetdtl.setImgpath("");
			wShowsetdtl.setTicketid(wTicket.getTicketid());
			wShowsetdtl.setTicketstyle(wTicket.getGoodstype());
			dtlMapper.insertSelective(wShowsetdtl);
			index++;
		}
	}
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void savesubtittle(String userno, String showsetid, String goodstypeid, String adurl, String showarea, String tittlename) {
		// The name is set before branching, so it applies to both create and update.
		WShowset showset=new WShowset();
		showset.setShowsetname(tittlename);
		if(showsetid==null||"".equals(showsetid)||"0".equals(showsetid)){
			showsetid=dbutil.generateTableID("W_ShowSet", "ShowSetID");
			showset.setShowsetid(Short.valueOf(showsetid));
			
			//生成ShowIndex
			Byte index=wShowsetMapper.selectshowindex();
			showset.setShowindex(index);
			
			showset.setShowsetdec("");
			showset.setShowarea(Byte.valueOf(showarea));
			showset.setShowgoodsname(Byte.valueOf("0"));
			showset.setShowtag(Byte.valueOf("0"));
			showset.setShowpirce(Byte.valueOf("0"));

			showset.setShowlabel(Byte.valueOf("0"));
			showset.setLabelplace(Byte.valueOf("0"));
			showset.setLabelurl("");
			showset.setCartstyle("");
			showset.setShowkind(Byte.valueOf("6"));
			showset.setCreated(new Date());
			showset.setCreater(userno);
			
			wShowsetMapper.insertSelective(showset);
			
			WShowsetline line=new WShowsetline();
			line.setShowsetid(Short.valueOf(showsetid));
			line.setLineid(Byte.valueOf("1"));
			line.setLineindex(Byte.valueOf("1"));
			line.setShowstyle(Short.valueOf("1"));
			linemMapper.insertSelective(line);
			
			WShowsetdtl dtl=new WShowsetdtl();
			dtl.setShowsetid(Short.valueOf(showsetid));
			dtl.setGoodsid(goodstypeid==null?"":goodstypeid);
			dtl.setAdurl(adurl==null?"":adurl.trim());
			dtl.setLineid(Byte.valueOf("1"));
			dtl.setShowsetdtlid(Short.valueOf("1"));
			dtl.setClumindex(Short.valueOf("1"));
			dtl.setImgpath("");
			dtl.setFocusimg("");
			dtlMapper.insertSelective(dtl);
		}else{
			
			showset.setShowsetid(Short.valueOf(showsetid));	
			wShowsetMapper.updateByPrimaryKeySelective(showset);
			
			WShowsetdtl dtl=new WShowsetdtl();
			dtl.setShowsetid(Short.valueOf(showsetid));
			dtl.setGoodsid(goodstypeid==null?"":goodstypeid);
			dtl.setAdurl(adurl==null?"":adurl.trim());
			dtl.setLineid(Byte.valueOf("1"));
			dtl.setShowsetdtlid(Short.valueOf("1"));
			dtlMapper.updateByPrimaryKeySelective(dtl);
		}		
	}
		/**
		 * Pages a goods query. The conditions and a PagingView built from the page number and size
		 * go to the mapper in one map, which is then cleared and reused. It returns the rows under
		 * goods and the same PagingView instance under page.
		 */
		@Override
	public HashMap<String, Object> goodsList(String conditions,int pageno,int pagesize) {
		PagingView pv = new PagingView(pageno);
		pv.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> goods = wShowsetMapper.goodsList(map);
		map.clear();
		map.put("goods", goods);
		map.put("page", pv);
		return map;
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectGoodstypeGyId(Short showsetid) {
		return wShowsetMapper.selectGoodstypeGyId(showsetid);
	}
	/**
	 * Saves a head block for a micro form. Set id and area are taken from the first entries, and
	 * the mould id is read from the W_Microform row while it is still 0, normally from the first
	 * entry's form. As in saveShopAd, a first entry with id 0 creates the set and later entries
	 * upsert their details. Unlike there, an entry with an empty image is still saved and no
	 * surplus details are deleted afterwards.
	 */
	@CacheEvict(value = "myCache", allEntries = true)
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void saveShopHead(HttpServletRequest request ,List<HashMap<String, Object>> headList, String userno) throws Exception {
		Short showsetid=0;
		Short mouldid=0;
		Byte showarea=null;
		for(HashMap<String, Object> hp:headList){
			if(showsetid==0){
				showsetid=Short.valueOf(hp.get("showsetid").toString());
			}
			if(showarea==null){
				showarea=Byte.valueOf(hp.get("showarea").toString());
			}
			// Parsed for every entry, but only used for the mould lookup and, when creating,
			// stored on the set.
			Integer formid=Integer.valueOf(hp.get("formid").toString());
			Short showsetdtlid=Short.valueOf(hp.get("showsetdtlid").toString());
			if(mouldid==0){
				WMicroform mform=microformMapper.selectByPrimaryKey(formid);
				mouldid=mform.getMouldid();
			}
			
			String imgpath=hp.get("imgpath").toString();
			String adurl=hp.get("adurl").toString();
			
			String goodid=hp.get("goodid").toString();
			String goodstypeid=hp.get("goodstypeid").toString();
			String showkind=hp.get("showkind").toString();
			// An empty ticket id is stored as 0; any other value must parse as a long.
			Long ticketid="".equals(hp.get("ticketid").toString())?0:Long.valueOf(hp.get("ticketid").toString());
			// When a goods type other than "0" is given, the submitted ad URL is treated as
			// relative and prefixed with the request root, which is made to end with a slash as in
			// saveShopAd.
			if(!goodstypeid.equals("0")){
				String rootUrl = request.getScheme() + "://"+request.getHeader("host")+request.getContextPath();
			    if (!rootUrl.endsWith("/")) {
			        if (rootUrl.endsWith("\\")) {
			            rootUrl = rootUrl.replace("\\", "/");
			        }else {
			            rootUrl = rootUrl + "/";
			        }
			    }
			    adurl = rootUrl+adurl;
			}
			//判断有无指定showsetid,有则update ,无则insert
			if(showsetid==0){
				//新增
				//自动生成showsetid
				showsetid=Short.valueOf(dbutil.generateTableID("W_ShowSet", "ShowSetID"));
				
				// Head sets are created with show index 0 rather than an index from
				// selectshowindex, and they carry the form id and mould id.
				WShowset showset=new WShowset();
				showset.setShowsetid(showsetid);
				showset.setShowsetname("");
				showset.setShowsetdec("");
				showset.setFormid(formid);
				showset.setShowarea(showarea);
				showset.setShowindex(Byte.valueOf("0"));
				showset.setShowgoodsname(Byte.valueOf("0"));
				showset.setShowtag(Byte.valueOf("0"));
				showset.setShowpirce(Byte.valueOf("0"));
				showset.setShowlabel(Byte.valueOf("0"));
				showset.setLabelplace(Byte.valueOf("0"));
				showset.setLabelurl("");
				showset.setCartstyle("");
				showset.setShowkind(Byte.valueOf(showkind));
				showset.setMouldid(mouldid);
				showset.setCreated(new Date());
				showset.setCreater(userno);
				WShowsetline line=new WShowsetline();
				line.setShowsetid(showsetid);
				line.setLineid(Byte.valueOf("1"));
				line.setLineindex(Byte.valueOf("1"));
				line.setShowstyle(Short.valueOf("1"));
				WShowsetdtl dtl=new WShowsetdtl();
				dtl.setShowsetid(showsetid);
				dtl.setLineid(Byte.valueOf("1"));
				dtl.setShowsetdtlid(showsetdtlid);
				dtl.setClumindex(showsetdtlid);
				dtl.setGoodsid(goodid);
				dtl.setGoodstypeid(goodstypeid);
				dtl.setImgpath(imgpath);
				dtl.setAdurl(adurl);
				dtl.setTicketid(ticketid);
				dtl.setFocusimg("");
				wShowsetMapper.insertSelective(showset);
				linemMapper.insertSelective(line);
				dtlMapper.insertSelective(dtl);
			}else{
				// On update the show index is reset to 0 along with the stamp; an update count
				// other than 1 means the set was not matched, and the whole save rolls back.
				WShowset showset=new WShowset();
				showset.setShowsetid(showsetid);
				showset.setShowindex(Byte.valueOf("0"));
				showset.setModified(new Date());
				showset.setModifier(userno);
				WShowsetdtl dtl=new WShowsetdtl();
				dtl.setShowsetid(showsetid);
				dtl.setLineid(Byte.valueOf("1"));
				dtl.setShowsetdtlid(showsetdtlid);
				dtl.setClumindex(showsetdtlid);
				dtl.setImgpath(imgpath);
				dtl.setAdurl(adurl);
				dtl.setTicketid(ticketid);
				dtl.setGoodsid(goodid);
				dtl.setGoodstypeid(goodstypeid);
				dtl.setModified(new Date());
				int i=wShowsetMapper.updateByPrimaryKeySelective(showset);
				if(i!=1){
					throw new Exception("修改失败！");
				}
				WShowsetdtlKey key=new WShowsetdtlKey();
				key.setLineid(Byte.valueOf("1"));
				key.setShowsetid(showsetid);
				key.setShowsetdtlid(showsetdtlid);
					// Inserts when no detail exists under this key yet and updates it otherwise;
					// either way a count other than 1 aborts.
					WShowsetdtl odtl=dtlMapper.selectByPrimaryKey(key);
					if(odtl==null){
						dtl.setAdurl(adurl);
						dtl.setFocusimg("");
						i=dtlMapper.insertSelective(dtl);
						//新增一条记录
						if(i!=1){
							throw new Exception("修改失败！");
						}
						
					}else{
						i=dtlMapper.updateByPrimaryKeySelective(dtl);
						if(i!=1){
							throw new Exception("修改失败！");
						}
					}
				
			}
		}
	}
	/**
	 * Groups query rows into blocks. Consecutive rows with the same ShowKind and ShowSetID go into
	 * one map with keys kind and value, where value is the list of those rows, and the output
	 * keeps query order. Example: rows (kind 1, set 5), (1, 5), (7, 9), (1, 5) give three blocks:
	 * kind 1 with two rows, kind 7 with one, and kind 1 with one, because only adjacent rows
	 * merge. An empty input yields an empty list.
	 */
	public List<LinkedHashMap<String, Object>> dealWithData(List<LinkedHashMap<String, Object>> showSet) {
		List<LinkedHashMap<String,Object>> list=new ArrayList<LinkedHashMap<String,Object>>();
		List<LinkedHashMap<String,Object>> list2=new ArrayList<LinkedHashMap<String,Object>>();
		LinkedHashMap<String, Object> map=new LinkedHashMap<String, Object>();
		String lastKind = "";
		String lastShowID="";
		for (LinkedHashMap<String, Object> linkedHashMap : showSet) {
			// The first row always opens the first group, whatever its kind.
			if(lastKind.equals("")&&lastShowID.equals("")){//第一次进入循环
				lastKind = linkedHashMap.get("ShowKind").toString();
				lastShowID = linkedHashMap.get("ShowSetID").toString();
				list2.add(linkedHashMap);
			}else {
				// Only kinds 1 to 12 are handled, and after the first row a row of any other kind
				// matches no branch and is left out. All twelve branches do the same: append to
				// the open group when kind and set match the previous row, otherwise close that
				// group into the result and open a new one with this row.
				if(linkedHashMap.get("ShowKind").toString().equals("1")) {
					if(lastKind.equals("1")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						// The map is added to the result before a new one replaces it, so each
						// closed group keeps its own map and row list.
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("2")) {
					if(lastKind.equals("2")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("3")) {//优惠券
					if(lastKind.equals("3")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("4")) {
					if(lastKind.equals("4")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("5")) {//搜索或者广告
					if(lastKind.equals("5")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("6")) {//子标题
					if(lastKind.equals("6")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("7")) {//商品样式
					if(lastKind.equals("7")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("8")) {
					if(lastKind.equals("8")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("9")) {//公告
					if(lastKind.equals("9")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("10")) {
					if(lastKind.equals("10")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("11")) {
					if(lastKind.equals("11")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}else if(linkedHashMap.get("ShowKind").toString().equals("12")) {
					if(lastKind.equals("12")&&linkedHashMap.get("ShowSetID").toString().equals(lastShowID)) {//如果上一次遍历到的数据与这次的数组为同一个
						list2.add(linkedHashMap);
					}else {
						map.put("kind", lastKind);
						map.put("value", list2);
						list.add(map);
						map=new LinkedHashMap<String,Object>();
						lastKind = linkedHashMap.get("ShowKind").toString();
						lastShowID = linkedHashMap.get("ShowSetID").toString();
						list2=new ArrayList<LinkedHashMap<String,Object>>();
						list2.add(linkedHashMap);
					}
				}
			}
		}
		// Closes the last open group, which the loop never flushes; it is empty only when the
		// input was empty.
		if(CollectionUtils.isNotEmpty(list2)) {
			map.put("kind", lastKind);
			map.put("value", list2);
			list.add(map);
		}
		return list;
}
}
