/*
 * Passes CRUD and size lookups straight to GoodsMapper, and adds one cart stock check.
 * checkGoodsStockInSameStore finds whether a single depot can fill every cart line at its
 * quantity. With an outbound interface configured, it looks up each line's first barcode and
 * queries depot stock through the F100 or the standard API, using the comma-joined barcodes.
 * Otherwise it queries W_STORE rows through WStoreMapper. In both branches the first line seeds
 * the list of qualifying depots, and each later line narrows it to the depots the two share.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.GoodsMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Goods;
import com.telmedor.ws.data.entity.GoodsExample;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.service.IGoodsService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能描述：商品
 */
@Service("GoodsService")
public class GoodsService implements IGoodsService {
    @Autowired
    GoodsMapper goodsMapper;
    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;
    @Autowired
    BarcodeMapper barcodeMapper;
    @Autowired
    WStoreMapper wStoreMapper;
    @Override
    public int countByExample(GoodsExample example) {
        return goodsMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(String goodsid) {
        return goodsMapper.deleteByPrimaryKey(goodsid);
    }

    @Override
    public int insert(Goods record) {
        return goodsMapper.insert(record);
    }

    @Override
    public int insertSelective(Goods record) {
        return goodsMapper.insertSelective(record);
    }

    @Override
    public List<Goods> selectByExampleWithBLOBs(GoodsExample example) {
        return goodsMapper.selectByExampleWithBLOBs(example);
    }

    @Override
    public List<Goods> selectByExample(GoodsExample example) {
        return goodsMapper.selectByExample(example);
    }

    @Override
    public Goods selectByPrimaryKey(String goodsid) {
        return goodsMapper.selectByPrimaryKey(goodsid);
    }

    @Override
    public int updateByPrimaryKeySelective(Goods record) {
        return goodsMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKeyWithBLOBs(Goods record) {
        return goodsMapper.updateByPrimaryKeyWithBLOBs(record);
    }

    @Override
    public int updateByPrimaryKey(Goods record) {
        return goodsMapper.updateByPrimaryKey(record);
    }

    @Override
    public List<LinkedHashMap<String,Object>> sizeList(String GoodsID) {
        return goodsMapper.sizeList(GoodsID);
    }

    @Override
    public String sizeName(String GoodsID, String SizeID) {
        return goodsMapper.sizeName(GoodsID,SizeID);
    }

    /**
     * 检测库存是否同一个仓库里面都有库存，初期检测多个商品是否同一店铺，判断有无等一些基本的库存变动
     * @param list
     * @param wInterfaceouts
     * @return 是否存在同一个仓库所有商品都有足够库存
     */
    @Override
    public boolean checkGoodsStockInSameStore(List<WGcart> list, List<WInterfaceout> wInterfaceouts) {
        // Starts true, so an empty cart returns true in both branches. The interface branch also
        // stays true when the API returns a null stock array.
        boolean inSameStore=true;
        String barCodes="";

        for (int i = 0; i < list.size(); i++) {
            WGcart wCart = list.get(i);
            //1、按Goodsid,ColorID,SizeID从Barcode表中取出BarCodes
            BarcodeExample example = new BarcodeExample();
            example.createCriteria().andGoodsidEqualTo(wCart.getGoodsid()).andColoridEqualTo(wCart.getColorid()).andSizeidEqualTo(wCart.getSizeid());
            List<Barcode> barcodesList = barcodeMapper.selectByExample(example);
            if (barcodesList != null && barcodesList.size() > 0) {
                // Only the first Barcode row per line is used. A line with no barcode adds
                // nothing, so the joined list can hold fewer codes than the cart has lines.
                barCodes+=","+barcodesList.get(0).getBarcode();
            }
        }
        //去掉第一个逗号
        barCodes=barCodes.length()>0?barCodes.substring(1):"";
         //2、有接口 再处理
        if (wInterfaceouts != null && wInterfaceouts.size() > 0 ) {
            // The version of the first interface alone decides which API is called.
            JSONArray jsonArray = new JSONArray();
            //3.1、接口为F100 走另外的接口
            if ("F100".equals(wInterfaceouts.get(0).getVersion()) ){
                //3.2、把BarCodes传入F100接口方法，获取分店库存信息jsonarray
                jsonArray = iZhxF100ApiService.skuStockInDepotList(barCodes);
            }else{
                //3.1、把BarCodes传入接口方法，获取分店库存信息jsonarray
                jsonArray = iZhxApiService.skuStockInDepotList(barCodes);
            }
            // A null stock array skips the check and leaves the result true.
            if (jsonArray != null) {
                //要临时存储库存充足的店铺id,并以此判断之后的商品是否同时有货
                List<String> tempDeptList=new ArrayList<String>();
                for (int i = 0; i <list.size() ; i++) {
                    String barCode="";
                    //1、按Goodsid,ColorID,SizeID从Barcode表中取出BarCodes
                    BarcodeExample example = new BarcodeExample();
                    example.createCriteria().andGoodsidEqualTo(list.get(i).getGoodsid()).andColoridEqualTo(list.get(i).getColorid()).andSizeidEqualTo(list.get(i).getSizeid());
                    List<Barcode> barcodesList = barcodeMapper.selectByExample(example);
                    if (barcodesList != null && barcodesList.size() > 0) {
                        // A line without a barcode keeps an empty string here, which matches no
                        // sku, so it finds no depot and the method returns false.
                        barCode=barcodesList.get(0).getBarcode();
                    }
                    int qty=list.get(i).getQuantity();
                    //由此条件判断是否为第一个商品
                    if (i==0){
                        //获取店铺id//每个商品库存分布店铺个数可能不同
                        for (int j = 0; j <jsonArray.size() ; j++) {
                            // For the first line, each stock entry whose sku matches and whose
                            // stock covers the quantity adds its depot to the running list.
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String sku = jsonObject.getString("sku");
                            String dept = jsonObject.getString("depotid");
                            // k_num is read as a string first, so a JSON null, which prints as
                            // "null", counts as 0 stock instead of failing in getInt.
                            int kNum=jsonObject.getString("k_num").toString().equals("null")?0:jsonObject.getInt("k_num");
                            if (sku.equals(barCode) && kNum>= qty){
                                tempDeptList.add(dept);
                            }
                        }
                    }
                    //5、//只要有一个商品库存分布的店铺Id为0这 说明就不符合条件了
                    if (tempDeptList.size()==0){
                        // Only marks false and does not return. When the first line found no
                        // depot, the next line's had check returns false. With a single line,
                        // false comes back at the end.
                        inSameStore=false;
                    }
                     //说明要走从第二个购物车商品决定是否有同样店铺了 为何不把i=0时走的代码整合到这里呢 因为i=0、i>0的代码不完全相同
                    if (i>0 ){
                        //判断是否同时有货必须只遍历一遍jsonarray不然假设第一个购物车商品有发布是1，2，3，4。而下一个有2，3，4
                        //这样的话一旦遍历到3的时候就已经判断了false 就跳出循环了 实际上的2，3，4是相等的
                        boolean had=false;
                        // Matches from this pass are collected separately and swap in after the
                        // scan. Checking against the list while it is being cut down would drop
                        // depots that later entries still match.
                        List<String> sharedDeptList=new ArrayList<String>();
                        // Each later item is compared with the depots that all earlier items share.
                        for (int j = 0; j <jsonArray.size() ; j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String sku = jsonObject.getString("sku");
                            String dept = jsonObject.getString("depotid");
                            int kNum=jsonObject.getString("k_num").toString().equals("null")?0:jsonObject.getInt("k_num");
                            //遍历结束就判断是否同时有货
                            if (sku.equals(barCode) && kNum>= qty){
                                for (int k = 0; k <tempDeptList.size() ; k++) {
                                    if ((tempDeptList.get(k)).equals(dept)){
                                        had=true;
                                        sharedDeptList.add(dept);

                                    }
                                }
                            }

                        }
                        // With depots 1,2,3,4 for line one, 2,3,4 for line two and 3,5 for line
                        // three, the running list goes 1,2,3,4 → 2,3,4 → 3, and the result stays
                        // true.
                        tempDeptList=sharedDeptList;
                        // 4、于此判断是否有同时在一个店铺可以买到的商品
                        if (!had){
                            // No shared depot can come back once the intersection is empty, so the
                            // method returns at once.
                            inSameStore=false;
                            //已经判断false是不会变的了，后面再判断也没有意义，直接跳出再返回
                            return inSameStore;
                        }
                    }
                }
            }
    }else{
            //第一个商品有库存的仓库id，供之后的商品比对
            List<String> tempDeptList=new ArrayList<String>();
            //多少个购物车里面的商品 就走了多少次
            for (int i = 0; i < list.size(); i++) {
                int qty=list.get(i).getQuantity();
                //step1:第一个商品有几个仓库有库存,把仓库id取出来,W_STORE
                if (i==0){
                    WStoreExample example = new WStoreExample();
                    // The query itself keeps only rows whose quantity is at least the line's
                    // quantity, so every depot returned can fill this line.
                    example.createCriteria().andGoodsidEqualTo(list.get(i).getGoodsid()).andSizeidEqualTo(list.get(i).getSizeid()).andColoridEqualTo(list.get(i).getColorid()).andQuantityGreaterThanOrEqualTo(qty);
                    List<WStore> sList = wStoreMapper.selectByExample(example);
                    //如果查询不到库存足够的仓库，直接结束方法
                    if (sList==null || sList.size()<=0){
                        // If no depot can fill the first line, no single depot can fill the cart.
                        inSameStore=false;
                        return inSameStore;
                    }
                    //把仓库ID存入集合
                    for (int j = 0; j < sList.size(); j++) {
                        // departmentid stands for the depot here and is compared with later lines
                        // by string equality.
                        tempDeptList.add(sList.get(j).getDepartmentid());
                    }
                }
                //step2:判断第二个或是之后的商品，与第一个是否有同时有货的仓库
                if (i>0){
                    WStoreExample example = new WStoreExample();
                    example.createCriteria().andGoodsidEqualTo(list.get(i).getGoodsid()).andSizeidEqualTo(list.get(i).getSizeid()).andColoridEqualTo(list.get(i).getColorid()).andQuantityGreaterThanOrEqualTo(qty);
                    List<WStore> sList = wStoreMapper.selectByExample(example);
                    // A later line with no depot that can fill it ends the check at once.
                    if (sList==null || sList.size()<=0){
                        inSameStore=false;
                        return inSameStore;
                    }
                    //判断是否同时有货
                    boolean had=false;
                    List<String> sharedDeptList=new ArrayList<String>();
                    // Nested loops build the intersection of this line's depots with the running
                    // list. For example, running list A,B and this line B,C give B.
                    for (int j = 0; j < sList.size(); j++) {
                        for (int k = 0; k <tempDeptList.size() ; k++) {
                            // had becomes true once any depot of this item is in the shared
                            // list.
                            if ((tempDeptList.get(k)).equals(sList.get(j).getDepartmentid())){
                                had=true;
                                sharedDeptList.add(sList.get(j).getDepartmentid());
                            }
                        }
                    }
                    // Later lines are compared only with depots that every earlier line shares.
                    // They are never compared with the first line's depots alone.
                    tempDeptList=sharedDeptList;
                    if (!had){
                        inSameStore=false;
                        return inSameStore;
                    }
                }
            }
        }
        // Reached only when no early return fired. The result is true unless the interface branch
        // recorded a first line with no depot.
        return inSameStore;
    }
}
