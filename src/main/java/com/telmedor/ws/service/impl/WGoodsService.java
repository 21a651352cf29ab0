/*
 * Serves mall goods. Most public methods pass straight through to WGoodsMapper, while the listing
 * methods build SQL WHERE and ORDER BY fragments as strings and hand them to the mapper with a
 * PagingView. Saving, batch handling and the three imports run in transactions: they resolve or
 * create a GoodsID through newGoodsId, write the W_Goods row, then replace or upsert its child
 * rows (groups, images, description, labels, model images, stock, barcodes, supporting items). The
 * shared helpers splitIds and quote turn caller strings into ID lists and into text that fits
 * inside a quoted SQL literal. A QR code image for a goods share link is also produced here.
 */
package com.telmedor.ws.service.impl;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.ColorMapper;
import com.telmedor.ws.data.dao.GoodsMapper;
import com.telmedor.ws.data.dao.GoodssubtypeMapper;
import com.telmedor.ws.data.dao.GoodstypeMapper;
import com.telmedor.ws.data.dao.SizeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WGoodsdecMapper;
import com.telmedor.ws.data.dao.WGoodsdtlimgMapper;
import com.telmedor.ws.data.dao.WGoodsimgMapper;
import com.telmedor.ws.data.dao.WGoodslabelMapper;
import com.telmedor.ws.data.dao.WGoodsmodelimgMapper;
import com.telmedor.ws.data.dao.WGoodswebtypeMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WSupplierMapper;
import com.telmedor.ws.data.dao.WSupportingMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.ColorExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Goods;
import com.telmedor.ws.data.entity.Goodsedit;
import com.telmedor.ws.data.entity.Goodssubtype;
import com.telmedor.ws.data.entity.Goodstype;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.SizeExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.data.entity.WGoodsdec;
import com.telmedor.ws.data.entity.WGoodsdtlimg;
import com.telmedor.ws.data.entity.WGoodsimg;
import com.telmedor.ws.data.entity.WGoodslabelKey;
import com.telmedor.ws.data.entity.WGoodsmodelimg;
import com.telmedor.ws.data.entity.WGoodsmodelimgKey;
import com.telmedor.ws.data.entity.WGoodswebtypeKey;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WSupplierExample;
import com.telmedor.ws.data.entity.WSupporting;
import com.telmedor.ws.data.entity.WSupportingKey;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.util.CsvFile;
import com.telmedor.ws.util.ExcelFile;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.telmedor.ws.util.PagingView;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 功能描述：微商城商品（W_Goods）及其分组、图片、库存、条码
 */
@Service("WGoodsService")
public class WGoodsService implements IWGoodsService {
	/**
	 * Besides plain CRUD, this mapper takes raw SQL condition and ordering strings built in this
	 * class.
	 */
	@Autowired
	WGoodsMapper wGoodsMapper;
	@Autowired
	GoodsMapper goodsMapper;
	@Autowired
	GoodstypeMapper goodstypeMapper;
	@Autowired
	GoodssubtypeMapper goodssubtypeMapper;
	@Autowired
	WGoodswebtypeMapper goodswebtypeMapper;
	@Autowired
	WGoodsimgMapper goodsimgMapper;
	@Autowired
	WGoodsdtlimgMapper goodsdtlimgMapper;
	@Autowired
	WGoodsdecMapper goodsdecMapper;
	@Autowired
	WGoodslabelMapper goodslabelMapper;
	@Autowired
	WGoodsmodelimgMapper goodsmodelimgMapper;
	@Autowired
	WStoreMapper storeMapper;
	@Autowired
	BarcodeMapper barcodeMapper;
	@Autowired
	WSupplierMapper supplierMapper;
	@Autowired
	ColorMapper colorMapper;
	@Autowired
	SizeMapper sizeMapper;
	@Autowired
	WSupportingMapper supportingMapper;
	@Autowired
	WConfigMapper configMapper;
	/**
	 * Generates new GoodsID values and refreshes stock through stored procedures.
	 */
	@Autowired
	ProcedureDao procedureDao;
	/**
	 * Turns an uploaded sheet into row objects using a header-to-property map; both Excel imports
	 * use it.
	 */
	@Autowired
	ExcelFile excelFile;
	@Autowired
	CsvFile csvFile;

	/**
	 * The methods down to updateByPrimaryKey only delegate, with no checks or transaction of their
	 * own.
	 */
	@Override
	public int countByExample(WGoodsExample example) {
		return wGoodsMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String id) {
		return wGoodsMapper.deleteByPrimaryKey(id);
	}

	@Override
	public int insert(WGoods record) {
		return wGoodsMapper.insert(record);
	}

	@Override
	public int insertSelective(WGoods record) {
		return wGoodsMapper.insertSelective(record);
	}

	@Override
	public List<WGoods> selectByExample(WGoodsExample example) {
		return wGoodsMapper.selectByExample(example);
	}

	@Override
	public WGoods selectByPrimaryKey(String id) {
		return wGoodsMapper.selectByPrimaryKey(id);
	}

	@Override
	public int updateByPrimaryKeySelective(WGoods record) {
		return wGoodsMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WGoods record) {
		return wGoodsMapper.updateByPrimaryKey(record);
	}

	/**
	 * 微商城商品列表（上架商品）：t为type时goodstypeid是商品分类（“分类_子分类”为二级分类），
	 * 否则是商城分组，0或none为全部商品；keyword按商品名称、编号搜索
	 */
	@Override
	public HashMap<String, Object> goodsList(String goodstypeid, String pageNo, String sort, String keyword, String t) {
		String conditions = "";
		// In the type branch, "3_12" splits into GoodsTypeID='3' and GoodsSubTypeID='12', while
		// "3" filters by type alone. Here "0" is not treated as all goods: it filters on
		// GoodsTypeID='0'.
		if ("type".equals(t) && goodstypeid != null && !goodstypeid.equals("none")) {
			String[] types = goodstypeid.split("_");
			conditions = " and a.GoodsTypeID='" + quote(types[0]) + "'";
			if (types.length > 1) {
				conditions += " and a.GoodsSubTypeID='" + quote(types[1]) + "'";
			}
		} else if (goodstypeid != null && !goodstypeid.equals("none") && !goodstypeid.equals("0")) {
			// The group ID is parsed as an integer, so it goes into the SQL unquoted; a
			// non-numeric value throws NumberFormatException.
			conditions = " and a.GoodsID in (select GoodsID from W_GoodsWebType where GoodsTypeID="
					+ Integer.valueOf(goodstypeid) + ")";
		}
		return onlistGoods(pageNo, sort, keyword, conditions);
	}

	/**
	 * 导购端商品列表（上架商品）
	 */
	@Override
	public HashMap<String, Object> goodsList(String pageNo, String sort, String keyword) {
		// No extra condition is added, so every listed goods item can appear.
		return onlistGoods(pageNo, sort, keyword, "");
	}

	/**
	 * 导购搜索商品：type为商品分类编号，keyword按商品名称、编号搜索
	 */
	@Override
	public HashMap<String, Object> searchgoods(Employee employee, String type, String pageNo, String keyword, String sort) {
		// A null or empty type means no type filter.
		String conditions = (type == null || type.equals("")) ? "" : " and a.GoodsTypeID='" + quote(type) + "'";
		return onlistGoods(pageNo, sort, keyword, conditions);
	}

	/**
	 * 上架商品分页：sort 1销量、2价格升序、3价格降序、4上架时间，其他按显示顺序
	 */
	private HashMap<String, Object> onlistGoods(String pageNo, String sort, String keyword, String conditions) {
		// Every query starts from AtList=1, so only listed goods come back; each added condition
		// must begin with " and".
		String paramSQL = " a.AtList=1" + conditions;
		if (keyword != null && !keyword.trim().equals("")) {
			// The keyword is trimmed, has its quotes doubled and is matched as a substring of
			// either name or code. For example, O'Neil becomes O''Neil inside '%…%'.
			String k = quote(keyword.trim());
			paramSQL += " and (a.GoodName like '%" + k + "%' or a.Code like '%" + k + "%')";
		}
		// A blank page number means page 1; a non-numeric one throws NumberFormatException.
		PagingView page = new PagingView(pageNo == null || pageNo.equals("") ? 1 : Integer.valueOf(pageNo));
		// Every ordering ends with GoodsID, which gives ties a fixed order from page to page.
		if ("1".equals(sort)) {
			// A null TotalSell counts as 0, so goods with no sales sort after those that have
			// sold.
			page.setOrderBy(" order by ISNULL(t.TotalSell,0) desc,a.GoodsID");
		} else if ("2".equals(sort)) {
			page.setOrderBy(" order by a.Price,a.GoodsID");
		} else if ("3".equals(sort)) {
			page.setOrderBy(" order by a.Price desc,a.GoodsID");
		} else if ("4".equals(sort)) {
			page.setOrderBy(" order by a.ListTime desc,a.GoodsID");
		} else {
			page.setOrderBy(" order by a.IndexValue desc,a.ListTime desc,a.GoodsID");
		}
		List<LinkedHashMap<String, Object>> goods = wGoodsMapper.goodsList(paramSQL, page);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goods", goods);
		map.put("page", page);
		return map;
	}

	/**
	 * 后台商品列表：orderby 1上架时间、2销量、3显示顺序，其他按商品编号
	 */
	@Override
	public HashMap<String, Object> wgoodsList(String conditions, String orderby, int pageno, int pagesize) {
		// This PagingView constructor takes the page size first, then the page number.
		PagingView pv = new PagingView(pagesize, pageno);
		if ("1".equals(orderby)) {
			pv.setOrderBy(" order by a.ListTime desc,a.Code");
		} else if ("2".equals(orderby)) {
			pv.setOrderBy(" order by ISNULL(t.TotalSell,0) desc,a.Code");
		} else if ("3".equals(orderby)) {
			pv.setOrderBy(" order by a.IndexValue desc,a.Code");
		} else {
			pv.setOrderBy(" order by a.Code");
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The conditions string is passed to the mapper unchanged, so the caller supplies a
		// complete SQL fragment.
		map.put("conditions", conditions);
		map.put("page", pv);
		List<LinkedHashMap<String, Object>> goods = wGoodsMapper.wgoodsList(map);
		// The map used for the query is cleared and reused, so the result holds only "goods" and
		// "page", not the raw conditions.
		map.clear();
		map.put("goods", goods);
		map.put("page", pv);
		return map;
	}

	/**
	 * 保存商品及其分组、图片、描述、细节图、库存、标签、建模图；列表为null的部分不变。
	 * useBarcode为false时由本系统为新库存补条码（商品编号+颜色+尺码），为true时条码来自接口。
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void insertAndUpdate(Goodsedit goodsedit, WUser user, boolean useBarcode) throws Exception {
		WGoods goods = goodsedit.getwGoods();
		Date now = new Date();
		// old is null both when no ID was given and when the given ID is not found. In the second
		// case the goods is inserted under that supplied ID, because a new ID is generated only
		// when it is blank.
		WGoods old = (goods.getGoodsid() == null || goods.getGoodsid().equals("")) ? null
				: wGoodsMapper.selectByPrimaryKey(goods.getGoodsid());
		if (old == null) {
			if (goods.getGoodsid() == null || goods.getGoodsid().equals("")) {
				goods.setGoodsid(newGoodsId(goods));
			}
			// A new goods gets a list time only if it is created as listed.
			if (goods.getAtlist() != null && goods.getAtlist() == 1) {
				goods.setListtime(now);
			}
			goods.setCreated(now);
			goods.setCreater(user.getUsername());
			wGoodsMapper.insertSelective(goods);
		} else {
			// The list time is reset only when AtList changes to 1 from any other value, including
			// null. Saving goods that are already listed keeps the first list time.
			if (goods.getAtlist() != null && goods.getAtlist() == 1 && !Byte.valueOf((byte) 1).equals(old.getAtlist())) {
				goods.setListtime(now);
			}
			goods.setModified(now);
			goods.setModifier(user.getUsername());
			// This is a selective update, so null fields in the incoming goods leave the stored
			// columns as they are.
			wGoodsMapper.updateByPrimaryKeySelective(goods);
		}
		String goodsid = goods.getGoodsid();
		// Each child section runs only when its list is non-null: null leaves the stored rows
		// alone, and an empty list clears them.
		if (goodsedit.getwGoodswebtype() != null) {
			// Only groups that selectgoodstype reports as checked are deleted before the new set
			// is inserted.
			deleteWebtypes(goodsid);
			for (WGoodswebtypeKey type : goodsedit.getwGoodswebtype()) {
				type.setGoodsid(goodsid);
				goodswebtypeMapper.insert(type);
			}
		}
		if (goodsedit.getwGoodsimg() != null) {
			goodsimgMapper.deleteByGoodsId(goodsid);
			// Image IDs are renumbered from 1 in list order on every save; three images get 1, 2
			// and 3 whatever IDs they arrived with.
			int i = 0;
			for (WGoodsimg img : goodsedit.getwGoodsimg()) {
				img.setGoodsid(goodsid);
				img.setGoodsimgid(++i);
				goodsimgMapper.insert(img);
			}
		}
		if (goodsedit.getwGoodsdec() != null) {
			goodsedit.getwGoodsdec().setGoodsid(goodsid);
			// The single description row is replaced by a delete followed by an insert.
			goodsdecMapper.deleteByPrimaryKey(goodsid);
			goodsdecMapper.insert(goodsedit.getwGoodsdec());
		}
		if (goodsedit.getwGoodsdtlimg() != null) {
			goodsdtlimgMapper.deleteByGoodsId(goodsid);
			int i = 0;
			for (WGoodsdtlimg img : goodsedit.getwGoodsdtlimg()) {
				img.setGoodsid(goodsid);
				img.setGoodsdtlimgid(++i);
				goodsdtlimgMapper.insert(img);
			}
		}
		if (goodsedit.getwGoodslabels() != null) {
			goodslabelMapper.deleteByGoodsid(goodsid);
			for (WGoodslabelKey label : goodsedit.getwGoodslabels()) {
				label.setGoodsid(goodsid);
				goodslabelMapper.insert(label);
			}
		}
		if (goodsedit.getwGoodsmodelimg() != null) {
			WGoodsmodelimgKey key = new WGoodsmodelimgKey();
			key.setGoodsid(goodsid);
			// The key carries only the goods ID, so all of this goods' model image rows are
			// removed.
			goodsmodelimgMapper.deleteByGoodsIDKey(key);
			for (WGoodsmodelimg img : goodsedit.getwGoodsmodelimg()) {
				img.setGoodsid(goodsid);
				goodsmodelimgMapper.insert(img);
			}
		}
		// Stock rows are upserted and never deleted here, so colour and size pairs missing from
		// the list stay stored.
		if (goodsedit.getwStore() != null) {
			for (WStore store : goodsedit.getwStore()) {
				store.setGoodsid(goodsid);
				// The generated barcode is code plus colour ID plus size ID; for example, "A100",
				// "01" and "M" give "A10001M". With useBarcode it is null and no barcode is added.
				saveStore(store, useBarcode ? null : goods.getCode() + store.getColorid() + store.getSizeid());
			}
		}
	}

	/**
	 * 新商品ID：商品档案（Goods）已有此编号时沿用其ID，否则生成新ID并建商品档案
	 */
	private String newGoodsId(WGoods goods) {
		// If selectgoods finds a record with an ID for this code, that ID is reused and no Goods
		// row is written.
		WGoods erp = wGoodsMapper.selectgoods(goods.getCode());
		if (erp != null && erp.getGoodsid() != null) {
			return erp.getGoodsid();
		}
		// Otherwise the stored procedure issues the next W_Goods.GoodsID, and a Goods row is
		// created under that same ID.
		String goodsid = procedureDao.generateTableID("W_Goods", "GoodsID");
		Goods good = new Goods();
		good.setGoodsid(goodsid);
		good.setCode(goods.getCode());
		good.setName(goods.getGoodname());
		// Null type IDs become empty strings. The VIP price comes from the initial price and the
		// retail price from the sale price.
		good.setGoodstypeid(goods.getGoodstypeid() == null ? "" : goods.getGoodstypeid());
		good.setSubtype(goods.getGoodssubtypeid() == null ? "" : goods.getGoodssubtypeid());
		good.setVipprice(goods.getInitialprice());
		good.setRetailsales(goods.getPrice());
		good.setWsupplierid(goods.getSupplierid());
		good.setUseflag(true);
		goodsMapper.insertGoods(good);
		return goodsid;
	}

	/**
	 * 保存一行库存（有则修改，无则新增）；barcode不为空且此颜色尺码还没有条码时补上
	 */
	private void saveStore(WStore store, String barcode) {
		// The store object itself serves as the primary key for the lookup.
		if (storeMapper.selectByPrimaryKey(store) == null) {
			storeMapper.insertSelective(store);
		} else {
			storeMapper.updateByPrimaryKeySelective(store);
		}
		// A barcode is inserted only when this goods, colour and size pair has none yet, so an
		// existing barcode is never overwritten here.
		if (barcode != null && !barcode.equals("")) {
			BarcodeExample example = new BarcodeExample();
			example.createCriteria().andGoodsidEqualTo(store.getGoodsid()).andColoridEqualTo(store.getColorid())
					.andSizeidEqualTo(store.getSizeid());
			Barcode code = new Barcode();
			code.setBarcode(barcode);
			code.setGoodsid(store.getGoodsid());
			code.setColorid(store.getColorid());
			code.setSizeid(store.getSizeid());
			if (barcodeMapper.selectByExample(example).size() == 0) {
				barcodeMapper.insert(code);
			}
		}
	}

	private void deleteWebtypes(String goodsid) {
		// selectgoodstype lists groups with a Checked flag, and only the checked ones are deleted.
		// The flag and the ID are read through toString, so a null value throws.
		for (LinkedHashMap<String, Object> type : wGoodsMapper.selectgoodstype(goodsid)) {
			if (Integer.valueOf(type.get("Checked").toString()) == 1) {
				WGoodswebtypeKey key = new WGoodswebtypeKey();
				key.setGoodsid(goodsid);
				key.setGoodstypeid(Integer.valueOf(type.get("GoodsTypeID").toString()));
				goodswebtypeMapper.deleteByPrimaryKey(key);
			}
		}
	}

	@Override
	public WGoods selectgoods(String code) {
		return wGoodsMapper.selectgoods(code);
	}

	@Override
	public WGoods selectwgoods(String goodsid) {
		return wGoodsMapper.selectwgoods(goodsid);
	}

	@Override
	public String refreshstore(String goodsid) {
		return procedureDao.refreshstore(goodsid);
	}

	/**
	 * 批量处理商品（编号以^或,分隔）：handletype 1上架、0下架、del删除商品及其图片、库存等；
	 * 使用接口条码时（useBarcode）条码不删
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String handle(String goods, String handletype, boolean useBarcode, WUser user) throws Exception {
		List<String> ids = splitIds(goods);
		// Only "1" and "0" reach this branch, so Byte.valueOf always gets one of those two
		// strings.
		if ("1".equals(handletype) || "0".equals(handletype)) {
			for (String id : ids) {
				WGoods record = new WGoods();
				record.setGoodsid(id);
				record.setAtlist(Byte.valueOf(handletype));
				if ("1".equals(handletype)) {
					// Unlisting leaves the previous list time in place.
					record.setListtime(new Date());
				}
				record.setModified(new Date());
				record.setModifier(user.getUsername());
				// The record carries only the ID, the list fields and the modifier fields, so the
				// other columns stay unchanged.
				wGoodsMapper.updateByPrimaryKeySelective(record);
			}
			return "1".equals(handletype) ? "上架成功！" : "下架成功！";
		}
		// Any other handletype throws, and the transaction rolls back.
		if (!"del".equals(handletype)) {
			throw new Exception("未知的操作类型");
		}
		for (String id : ids) {
			WStoreExample example = new WStoreExample();
			example.createCriteria().andGoodsidEqualTo(id);
			// Stock is removed row by row so that each colour and size barcode can be deleted with
			// it.
			for (WStore store : storeMapper.selectByExample(example)) {
				storeMapper.deleteByPrimaryKey(store);
				// With useBarcode, barcodes come from outside and survive the delete.
				if (!useBarcode) {
					barcodeMapper.deleteByKey(id, store.getColorid(), store.getSizeid());
				}
			}
			goodsimgMapper.deleteByGoodsId(id);
			goodsdtlimgMapper.deleteByGoodsId(id);
			goodsdecMapper.deleteByPrimaryKey(id);
			goodslabelMapper.deleteByGoodsid(id);
			WGoodsmodelimgKey key = new WGoodsmodelimgKey();
			key.setGoodsid(id);
			goodsmodelimgMapper.deleteByGoodsIDKey(key);
			deleteWebtypes(id);
			deleteSupporting(id);
			// The goods row goes last, after all rows that refer to its ID.
			wGoodsMapper.deleteByPrimaryKey(id);
		}
		return "删除成功！";
	}

	@Override
	public List<WGoods> selectgoodsByCode(String code) {
		return wGoodsMapper.selectgoodsByCode(code);
	}

	@Override
	public WGoods selectallwgoods(String code, Integer supplierid) {
		return wGoodsMapper.selectallwgoods(code, supplierid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectSupportByGoodId(String goodsid) {
		return supportingMapper.selectSupportByGoodId(goodsid);
	}

	/**
	 * 保存商品支持：每行goodsid、name，替换该商品原有的支持项，名称为空的行不保存
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void savesupporting(List<HashMap<String, Object>> supportlist, WUser user) throws Exception {
		// done ensures each goods' old supporting rows are deleted once, before its first new row.
		// Later rows for the same goods are then added rather than wiping each other out.
		List<String> done = new ArrayList<String>();
		int i = 0;
		for (HashMap<String, Object> row : supportlist) {
			// A row without "goodsid" throws NullPointerException, which rolls back the whole
			// save.
			String goodsid = row.get("goodsid").toString();
			if (!done.contains(goodsid)) {
				deleteSupporting(goodsid);
				done.add(goodsid);
			}
			// Blank names are skipped, but the goods was still cleared, so a goods given only
			// blank rows ends up with none.
			String name = row.get("name") == null ? "" : row.get("name").toString().trim();
			if (!name.equals("")) {
				WSupporting supporting = new WSupporting();
				supporting.setGoodsid(goodsid);
				// The counter runs across the whole call, not per goods: two goods with two rows
				// each get IDs 1, 2, 3 and 4.
				supporting.setSupportingid(++i);
				supporting.setName(name);
				supportingMapper.insert(supporting);
			}
		}
	}

	private void deleteSupporting(String goodsid) {
		for (LinkedHashMap<String, Object> row : supportingMapper.selectSupportByGoodId(goodsid)) {
			WSupportingKey key = new WSupportingKey();
			key.setGoodsid(goodsid);
			// Each stored row is deleted by its composite key of goods ID and SupportingID.
			key.setSupportingid(Integer.valueOf(row.get("SupportingID").toString()));
			supportingMapper.deleteByPrimaryKey(key);
		}
	}

	/**
	 * 导入“商品信息”表：按编号和供应商已有的商品修改，没有的新增（未上架）；返回错误信息，成功时为空串
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String inputGoods(HttpServletRequest request, String excelfile, WUser user) throws Exception {
		// Sheet headers map to property names on GoodsRow; columns not listed here are ignored.
		HashMap<String, Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put("商品一级分类", "goodstypeid");
		fieldMap.put("商品二级分类", "goodssubtypeid");
		fieldMap.put("商品编号", "code");
		fieldMap.put("商品名称", "goodname");
		fieldMap.put("供应商编号", "supplierno");
		fieldMap.put("供应商名称", "suppliername");
		fieldMap.put("零售价", "initialprice");
		fieldMap.put("销售价", "price");
		fieldMap.put("运费", "postage");
		fieldMap.put("是否按店铺设置分成比例", "gaintypename");
		fieldMap.put("会员所属门店分成比例", "shopgain");
		fieldMap.put("接单部门分成比例", "depgain");
		fieldMap.put("订单导购员分成比例", "guidegain");
		fieldMap.put("分销商分成比例", "distribgain");
		fieldMap.put("上级分销商分成比例", "leadgain");
		fieldMap.put("发货部门分成比例", "sendergain");
		fieldMap.put("推荐导购员分成比例", "belguidegain");
		fieldMap.put("会员推荐人分成比例", "recommendgain");
		fieldMap.put("分销商所属门店分成比例", "distribshopgain");
		List<Object> rows = excelFile.ExcelToClass(request, excelfile, "商品信息", GoodsRow.class.getName(), fieldMap);
		// All types and subtypes are loaded once and matched in memory for every row.
		List<Goodstype> types = goodstypeMapper.selectByExample(null);
		List<Goodssubtype> subtypes = goodssubtypeMapper.selectByExample(null);
		Date now = new Date();
		for (Object object : rows) {
			GoodsRow row = (GoodsRow) object;
			// Rows with a blank code are skipped without any message.
			if (row.getCode() == null || row.getCode().trim().equals("")) {
				continue;
			}
			row.setCode(row.getCode().trim());
			Integer supplierid = supplierOf(user, row.supplierno);
			if (supplierid == null) {
				// Returning a message does not roll back, so rows already saved before this one
				// stay written.
				return "供应商编号“" + row.supplierno + "”不存在。";
			}
			String typename = row.getGoodstypeid() == null ? "" : row.getGoodstypeid().trim();
			String subname = row.getGoodssubtypeid() == null ? "" : row.getGoodssubtypeid().trim();
			// The sheet holds names, not IDs; both fields are cleared and then filled from exact
			// name matches, and the last match wins if names repeat.
			row.setGoodstypeid("");
			row.setGoodssubtypeid("");
			for (Goodstype type : types) {
				if (typename.equals(type.getGoodstype())) {
					row.setGoodstypeid(type.getGoodstypeid());
				}
			}
			// A blank type name is allowed and leaves the type ID empty.
			if (!typename.equals("") && row.getGoodstypeid().equals("")) {
				return "商品分类“" + typename + "”不存在。";
			}
			for (Goodssubtype sub : subtypes) {
				// A subtype matches only under the type just resolved, so the same subtype name
				// under two types resolves per row.
				if (subname.equals(sub.getName()) && row.getGoodstypeid().equals(sub.getGoodstypeid())) {
					row.setGoodssubtypeid(sub.getGoodssubtypeid());
				}
			}
			if (!subname.equals("") && row.getGoodssubtypeid().equals("")) {
				return "商品子分类“" + subname + "”不存在。";
			}
			String gaintype = row.gaintypename == null ? "" : row.gaintypename.trim();
			// "按店铺" gives 1, "按商品" gives 0, and plain digits are parsed, with values above 127
			// throwing NumberFormatException. Anything else gives null, which the selective update
			// leaves unchanged.
			row.setGaintype(gaintype.equals("按店铺") ? Byte.valueOf((byte) 1) : gaintype.equals("按商品") ? Byte.valueOf((byte) 0)
					: gaintype.matches("\\d+") ? Byte.valueOf(gaintype) : null);
			row.setSupplierid(supplierid);
			WGoods goods = row;
			// Goods are matched by code together with supplier, so the same code under another
			// supplier becomes a separate goods.
			WGoods old = wGoodsMapper.selectallwgoods(goods.getCode(), supplierid);
			if (old != null) {
				goods.setGoodsid(old.getGoodsid());
				goods.setModified(now);
				goods.setModifier(user.getUsername());
				wGoodsMapper.updateByPrimaryKeySelective(goods);
			} else {
				// New goods from the sheet start unlisted and with an empty image path.
				goods.setGoodsid(newGoodsId(goods));
				goods.setAtlist((byte) 0);
				goods.setImgpath("");
				goods.setCreated(now);
				goods.setCreater(user.getUsername());
				wGoodsMapper.insertSelective(goods);
			}
		}
		return "";
	}

	/**
	 * 供应商用户取本供应商；否则按供应商编号查找，空编号为0，找不到为null
	 */
	private Integer supplierOf(WUser user, String supplierno) {
		// For usertype 3 the user's own supplier ID is used and the sheet column is ignored.
		if (user.getUsertype() != null && user.getUsertype() == 3) {
			return user.getSupplierid();
		}
		if (supplierno == null || supplierno.trim().equals("")) {
			// A blank supplier number maps to supplier 0 rather than to an error.
			return 0;
		}
		WSupplierExample example = new WSupplierExample();
		example.createCriteria().andSuppliernoEqualTo(supplierno.trim());
		List<WSupplier> sups = supplierMapper.selectByExample(example);
		// When several suppliers share the number, the first one returned is used.
		return sups.size() > 0 ? sups.get(0).getSupplierid() : null;
	}

	/**
	 * 导入“库存信息”表（颜色、尺码列名取配置73、74）：按商品编号、供应商、颜色、尺码保存库存和条码，
	 * 商品价格随最低库存价；使用条码时（useBarcode）条码必填。返回错误信息，成功时为空串
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String inputStore(HttpServletRequest request, String excelfile, boolean useBarcode, WUser user) throws Exception {
		// Config rows 73 and 74 rename the colour and size column headers; a missing row or value
		// falls back to the default header.
		WConfig config = configMapper.selectByPrimaryKey(Short.valueOf("73"));
		String colorname = (config == null || config.getItemvalue() == null) ? "颜色" : config.getItemvalue().trim();
		config = configMapper.selectByPrimaryKey(Short.valueOf("74"));
		String sizename = (config == null || config.getItemvalue() == null) ? "尺码" : config.getItemvalue().trim();
		HashMap<String, Object> fieldMap = new HashMap<String, Object>();
		fieldMap.put("商品编号", "code");
		fieldMap.put("供应商编号", "supplierno");
		fieldMap.put("供应商名称", "suppliername");
		fieldMap.put(colorname, "color");
		fieldMap.put(sizename, "size");
		fieldMap.put("库存", "quantity");
		fieldMap.put("单价", "price");
		fieldMap.put("销量", "totalsell");
		fieldMap.put("条形码", "barcode");
		List<Object> rows = excelFile.ExcelToClass(request, excelfile, "库存信息", StoreRow.class.getName(), fieldMap);
		// Collects each touched goods once, so the price update after the loop runs once per
		// goods.
		List<String> goodsids = new ArrayList<String>();
		for (Object object : rows) {
			StoreRow row = (StoreRow) object;
			if (row.getCode() == null || row.getCode().trim().equals("")) {
				continue;
			}
			Integer supplierid = supplierOf(user, row.supplierno);
			if (supplierid == null) {
				return "供应商编号“" + row.supplierno + "”不存在。";
			}
			WGoods goods = wGoodsMapper.selectallwgoods(row.getCode().trim(), supplierid);
			if (goods == null) {
				return "商品编号“" + row.getCode() + "”不存在。";
			}
			ColorExample cexample = new ColorExample();
			// Colour and size are matched by exact trimmed name, a null cell searches for an empty
			// name, and the first match is used.
			cexample.createCriteria().andColorEqualTo(row.getColor() == null ? "" : row.getColor().trim());
			List<Color> colors = colorMapper.selectByExample(cexample);
			if (colors.size() == 0) {
				return colorname + "“" + row.getColor() + "”不存在。";
			}
			SizeExample sexample = new SizeExample();
			sexample.createCriteria().andSizeEqualTo(row.getSize() == null ? "" : row.getSize().trim());
			List<Size> sizes = sizeMapper.selectByExample(sexample);
			if (sizes.size() == 0) {
				return sizename + "“" + row.getSize() + "”不存在。";
			}
			String barcode = row.barcode == null ? "" : row.barcode.trim();
			if (useBarcode && barcode.equals("")) {
				return "商品编号“" + row.getCode() + "”的条形码不能为空。";
			}
			WStore store = new WStore();
			store.setGoodsid(goods.getGoodsid());
			store.setColorid(colors.get(0).getColorid());
			store.setSizeid(sizes.get(0).getSizeid());
			store.setQuantity(row.getQuantity());
			store.setPrice(row.getPrice());
			// saveStore adds a barcode only when none exists for this key; updateByKey is then
			// called with the sheet's value either way.
			saveStore(store, barcode);
			if (!barcode.equals("")) {
				Barcode code = new Barcode();
				code.setBarcode(barcode);
				code.setGoodsid(store.getGoodsid());
				code.setColorid(store.getColorid());
				code.setSizeid(store.getSizeid());
				barcodeMapper.updateByKey(code);
			}
			if (!goodsids.contains(goods.getGoodsid())) {
				goodsids.add(goods.getGoodsid());
			}
		}
		for (String goodsid : goodsids) {
			// This runs only after every row is saved, so each goods' price is updated from its
			// complete stock.
			wGoodsMapper.updatePricedec(goodsid);
		}
		return "";
	}

	/**
	 * 导入淘宝数据包（csv）：按商家编码（corpid为供应商）已有的商品修改名称、价格，没有的新增（未上架），
	 * 手机详情存为商品描述；返回导入结果
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String inputTaobaoGoods(HttpServletRequest request, String excelfile, WUser user) throws Exception {
		// Each CSV row is a map with the keys goodsNo, goodsName, price and decImg; a missing key
		// throws NullPointerException.
		List<HashMap<String, Object>> rows = csvFile.TaobaCsvToGoods(request, excelfile);
		// Every imported goods belongs to the user's supplier, or to 0 when the user has none.
		Integer supplierid = user.getSupplierid() == null ? 0 : user.getSupplierid();
		Date now = new Date();
		int count = 0;
		for (HashMap<String, Object> row : rows) {
			String code = row.get("goodsNo").toString().trim();
			if (code.equals("")) {
				continue;
			}
			WGoods goods = new WGoods();
			goods.setCode(code);
			goods.setGoodname(row.get("goodsName").toString().trim());
			String price = row.get("price").toString().trim();
			// A blank price stays null, so an update keeps the stored price; otherwise the price
			// and the initial price are set to the same value.
			if (!price.equals("")) {
				goods.setPrice(new BigDecimal(price));
				goods.setInitialprice(goods.getPrice());
			}
			goods.setSupplierid(supplierid);
			WGoods old = wGoodsMapper.selectallwgoods(code, supplierid);
			if (old != null) {
				goods.setGoodsid(old.getGoodsid());
				goods.setModified(now);
				goods.setModifier(user.getUsername());
				wGoodsMapper.updateByPrimaryKeySelective(goods);
			} else {
				goods.setGoodsid(newGoodsId(goods));
				goods.setAtlist((byte) 0);
				goods.setCreated(now);
				goods.setCreater(user.getUsername());
				wGoodsMapper.insertSelective(goods);
			}
			// The description is replaced only when it is non-blank, and it is stored untrimmed.
			String dec = row.get("decImg").toString();
			if (!dec.trim().equals("")) {
				WGoodsdec goodsdec = new WGoodsdec();
				goodsdec.setGoodsid(goods.getGoodsid());
				goodsdec.setDec(dec);
				goodsdecMapper.deleteByPrimaryKey(goods.getGoodsid());
				goodsdecMapper.insert(goodsdec);
			}
			// Updated and new goods both count; only rows with a blank code are left out.
			count++;
		}
		return "导入成功，共" + count + "个商品。";
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectgoodsid(String code) {
		return wGoodsMapper.selectgoodsid(code);
	}

	@Override
	public List<LinkedHashMap<String, Object>> wgoodsOut(String conditions) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		return wGoodsMapper.wgoodsOut(map);
	}

	/**
	 * 导出库存：使用条码时带条形码，否则带接口SKU
	 */
	@Override
	public List<LinkedHashMap<String, Object>> wStoreOut(String conditions, boolean useBarcode) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		return useBarcode ? wGoodsMapper.wStoreOut(map) : wGoodsMapper.wStoreSkuOut(map);
	}

	@Override
	public void refreshprice() {
		wGoodsMapper.refreshPrice();
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectgoodstype(String goodsid) {
		return wGoodsMapper.selectgoodstype(goodsid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectgoodsAtlist() {
		return wGoodsMapper.selectgoodsAtlist();
	}

	@Override
	public int updateIndex(String goodsid, Integer index) {
		return wGoodsMapper.updateIndex(goodsid, index);
	}

	@Override
	public void changemicroform(String formid, String goods, boolean add) {
		if (add) {
			// formid must be numeric. Removal empties the field for all listed goods and does not
			// use formid.
			wGoodsMapper.updateMicroform(Integer.valueOf(formid), splitIds(goods));
		} else {
			wGoodsMapper.emptyMicroform(splitIds(goods));
		}
	}

	@Override
	public void changePoint(Integer isusepoint, String goods) {
		wGoodsMapper.updatePoint(isusepoint, splitIds(goods));
	}

	@Override
	public void changeNoDiscount(Integer isdiscount, String goods) {
		wGoodsMapper.updateNoDiscount(isdiscount, splitIds(goods));
	}

	@Override
	public void changeTicket(Integer isuseticket, String goods) {
		wGoodsMapper.updateTicket(isuseticket, splitIds(goods));
	}

	@Override
	public void changelabelimg(String labelimgurl, String goods, boolean add) {
		if (add) {
			wGoodsMapper.updateLabelimg(labelimgurl, splitIds(goods));
		} else {
			wGoodsMapper.emptyLabelimg(splitIds(goods));
		}
	}

	/**
	 * 设置商品分组：add时加入各分组（iscover为1先清除原分组），否则移出这些分组
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void changeGoodstype(String goods, String goodstypes, boolean add, Integer iscover) {
		for (String goodsid : splitIds(goods)) {
			// With iscover 1, the checked groups are cleared first, so the goods ends up in
			// exactly the given groups.
			if (add && iscover != null && iscover == 1) {
				deleteWebtypes(goodsid);
			}
			List<String> checked = new ArrayList<String>();
			// Checked groups are read after any clearing, so the insert step below sees the
			// current state.
			for (LinkedHashMap<String, Object> type : wGoodsMapper.selectgoodstype(goodsid)) {
				if (Integer.valueOf(type.get("Checked").toString()) == 1) {
					checked.add(type.get("GoodsTypeID").toString());
				}
			}
			for (String typeid : splitIds(goodstypes)) {
				WGoodswebtypeKey key = new WGoodswebtypeKey();
				key.setGoodsid(goodsid);
				key.setGoodstypeid(Integer.valueOf(typeid));
				// Adding skips groups that are already checked, while removing deletes each one
				// regardless. With {2, 5} checked, adding "5,7" inserts only 7.
				if (add && !checked.contains(typeid)) {
					goodswebtypeMapper.insert(key);
				} else if (!add) {
					goodswebtypeMapper.deleteByPrimaryKey(key);
				}
			}
		}
	}

	@Override
	public int updatePricedec(String goodsid) {
		return wGoodsMapper.updatePricedec(goodsid);
	}

	@Override
	public List<WGoods> selectgoodslistBycode(String code) {
		return wGoodsMapper.selectgoodslistBycode(code);
	}

	/**
	 * 检查库存：goodsid、colorid、sizeid的库存是否够quantity（默认1）件，data为现有库存
	 */
	@Override
	public JsonMessage chenckstore(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		WStoreKey key = new WStoreKey();
		key.setGoodsid(request.getParameter("goodsid"));
		key.setColorid(request.getParameter("colorid"));
		key.setSizeid(request.getParameter("sizeid"));
		String quantity = request.getParameter("quantity");
		WStore store = storeMapper.selectByPrimaryKey(key);
		// A missing stock row or a null quantity counts as 0 in stock.
		int stock = (store == null || store.getQuantity() == null) ? 0 : store.getQuantity();
		jsonMessage.setData(stock);
		// A blank quantity means 1. For example, stock 3 with quantity "5" gives code "0" and the
		// shortage message; non-numeric input throws NumberFormatException.
		if (stock >= (quantity == null || quantity.equals("") ? 1 : Integer.parseInt(quantity))) {
			jsonMessage.setCode("1");
		} else {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("库存不足！");
		}
		return jsonMessage;
	}

	/**
	 * 批量改价：chanageby为1改零售价，否则改销售价；conditions是商品列表的查询条件
	 */
	@Override
	public void updateGoodsPrice(String chanageby, BigDecimal price, String conditions) {
		wGoodsMapper.updateGoodsPrice(chanageby, price, conditions);
	}

	@Override
	public List<WGoods> selectByInKey(List<String> goodsids) {
		return wGoodsMapper.selectByInKey(goodsids);
	}

	@Override
	public BufferedImage getBarcodeImage(int width, int height, String goodsid) throws WriterException {
		// Without a member, the link carries no DistributeCode.
		return getBarcodeImage(width, height, goodsid, null);
	}

	/**
	 * 商品二维码：系统地址（配置69）的分享入口，带会员时以其为分享者
	 */
	@Override
	public BufferedImage getBarcodeImage(int width, int height, String goodsid, Vip vip) throws WriterException {
		WConfig config = configMapper.selectByPrimaryKey(Short.valueOf("69"));
		// If config 69 is missing, the link starts with "/AllShareController.do", with no host.
		String url = ((config == null || config.getItemvalue() == null) ? "" : config.getItemvalue().trim())
				+ "/AllShareController.do?goodsid=" + goodsid + (vip == null ? "" : "&DistributeCode=" + vip.getVipid());
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// The URL is encoded as ISO-8859-1 with a one-module margin and error correction level H.
		hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
		hints.put(EncodeHintType.MARGIN, 1);
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		return MatrixToImageWriter.toBufferedImage(new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints));
	}

	private static List<String> splitIds(String ids) {
		List<String> list = new ArrayList<String>();
		// Splits on ^ or comma and trims parts, dropping blanks: "A1^ A2,,A3" gives [A1, A2, A3].
		// A null string throws NullPointerException.
		for (String id : Arrays.asList(ids.split("[\\^,]"))) {
			if (!id.trim().equals("")) {
				list.add(id.trim());
			}
		}
		return list;
	}

	private static String quote(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal.
		return value.replace("'", "''");
	}

	/** 导入“商品信息”的一行 */
	public static class GoodsRow extends WGoods {
		/**
		 * supplierno is resolved by supplierOf, and gaintypename is converted to the gain type
		 * byte in inputGoods.
		 */
		private String supplierno;
		private String suppliername;
		private String gaintypename;
	}

	/** 导入“库存信息”的一行 */
	public static class StoreRow extends WStore {
		/**
		 * supplierno is resolved by supplierOf; the trimmed barcode becomes the barcode of the
		 * saved stock row.
		 */
		private String supplierno;
		private String suppliername;
		private String barcode;
	}
}
