/*
 * Serves the goods category admin pages under /goodstype. A list view renders the top-level
 * categories, optionally with their subcategories nested inside. JSON endpoints hand out new
 * category IDs, replace a category's image path, delete a category or subcategory, save edited
 * categories in one call and list the subcategories of one category. Each handler passes storage
 * work to the injected services, and the JSON endpoints report the outcome as a JsonMessage whose
 * code is "1" on success and "0" on failure.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.GoodstypeMapper;
import com.telmedor.ws.data.entity.Goodstype;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IGoodsSubTypeService;
import com.telmedor.ws.service.IGoodsTypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/goodstype")
public class GoodsTypeController {
    /**
     * Injected collaborators: iBaseService loads a category row by key through GoodstypeMapper,
     * and the others supply config rows, goods lookups, subtype lists, role rights and generated
     * table IDs.
     */
    @Autowired
    IBaseService iBaseService;
    @Autowired
    IGoodsTypeService iGoodsTypeService;
    @Autowired
    IGoodsSubTypeService iGoodsSubTypeService;
    @Autowired
    RoleRightService roleRightService;
    @Autowired
    IWConfigService iwConfigService;
    @Autowired
    DBUtil dbUtil;
    @Autowired
    IWGoodsService iwGoodsService;
    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;

    /**
     * 功能描述：全部商品分类首页
     */
    @RequestMapping(value = {"/goodstypelist"})
    public ModelAndView goodstypelist(HttpServletRequest request, HttpServletResponse response) {
        // Model handed to the goodstype/goodstypelist view; every value put here becomes a view
        // attribute.
        HashMap<String, Object> map = new HashMap<String, Object>();
        WUser user = (WUser) request.getSession().getAttribute("user");
        // The current user is read from the session attribute "user", and the rights list for that
        // user's role is exposed to the view as "rights".
        List<String> rights = roleRightService.selectOperatingID(user.getRoleid(), 207);
        map.put("rights", rights);
        List<Short> configidlist = new ArrayList<Short>();
        configidlist.add((short) 39); //物流配置
        configidlist.add((short) 182); //商品分类层级配置
        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andConfigidIn(configidlist);
        List<WConfig> wConfigslist = iwConfigService.selectByExample(wConfigExample);
        // These defaults stay in effect when a config row is missing or its value is anything
        // other than "1".
        String level = "one";
        String usefuxi = "no";
        //获取配置
        for (int i = 0; i < wConfigslist.size(); i++) {
            // Only an item value of exactly "1" switches a setting, so config 182 holding "0" or
            // "2" leaves level at "one".
            if (wConfigslist.get(i).getConfigid().intValue() == 39 && "1".equals(wConfigslist.get(i).getItemvalue())) {
                usefuxi = "yes";
            }
            if (wConfigslist.get(i).getConfigid().intValue() == 182 && "1".equals(wConfigslist.get(i).getItemvalue())) {
                level = "two";
            }
        }
        //获取分类
        List<LinkedHashMap<String, Object>> goodstypelist = iGoodsTypeService.getgoodstype();
        if ("two".equals(level)) {//两级分类需要获取子分类
            //获取子分类
            List<LinkedHashMap<String, Object>> goodssubtypelist = iGoodsTypeService.getgoodssubtype();
            //分配各级分类的子分类
            for (int i = 0; i < goodstypelist.size(); i++) {
                String GoodsTypeID = goodstypelist.get(i).get("GoodsTypeID").toString();
                List<LinkedHashMap<String, Object>> subtypelist = new ArrayList<LinkedHashMap<String, Object>>();
                for (int j = 0; j < goodssubtypelist.size(); j++) {
                    String GoodsTypeID2 = goodssubtypelist.get(j).get("GoodsTypeID").toString();
                    if (GoodsTypeID.equals(GoodsTypeID2)) {
                        subtypelist.add(goodssubtypelist.get(j));
                    }
                }
                // The service's row maps are changed in place, so the nested list travels to the
                // view inside the same objects.
                goodstypelist.get(i).put("SubTypes", subtypelist);
            }
        }

        // The view receives the category rows plus the two settings as "level" ("one"/"two") and
        // "usefuxi" ("yes"/"no").
        map.put("goodstypelist", goodstypelist);
        map.put("level", level);
        map.put("usefuxi", usefuxi);
        return new ModelAndView("goodstype/goodstypelist", map);
    }

    /**
     * 功能描述：获取分类id
     */
    @RequestMapping(value = {"/{type}/getgoodstypeid"})
    @ResponseBody
    public JsonMessage getgoodstypeid(HttpServletRequest request, @PathVariable String type) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            // Only the literal path segment "goodstype" selects the GoodsType table. Any other
            // value draws the next ID from GoodsSubType instead.
            String id = "0";
            if ("goodstype".equals(type)) {
                id = dbUtil.generateTableID("GoodsType", "GoodsTypeID");
            } else {
                id = dbUtil.generateTableID("GoodsSubType", "GoodsSubTypeID");
            }
            jsonMessage.setCode("1");
            jsonMessage.setData(id);
            jsonMessage.setMessage("获取分类id成功");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the code is "0" and no data is set, so the caller gets no ID.
            jsonMessage.setCode("0");
            jsonMessage.setMessage("获取分类id失败");
        }
        return jsonMessage;
    }

    /**
     * 功能描述：删除图片
     */
    @RequestMapping(value = {"/delgoodstypeimgpath"})
    @ResponseBody
    public JsonMessage delgoodstypeimgpath(HttpServletRequest request) {
        JsonMessage jsonMessage = new JsonMessage();
        String id = request.getParameter("id");
        String imagepath = request.getParameter("imgpath");
        // The row is loaded by the id parameter before the try block, and its image URL is then
        // overwritten with the imgpath parameter exactly as sent. After that the whole row is
        // written back by primary key.
        Goodstype goodstype = (Goodstype) iBaseService.selectByPrimaryKey(id, GoodstypeMapper.class, "selectByPrimaryKey");
        goodstype.setImageurl(imagepath);
        try {
            iGoodsTypeService.updateByPrimaryKey(goodstype);
            // Only a code is set here, without any message.
            jsonMessage.setCode("1");
        } catch (Exception e) {
            e.printStackTrace();
            jsonMessage.setCode("0");
        }
        return jsonMessage;
    }

    /**
     * 功能描述：删除分类
     */
    @RequestMapping(value = {"/{type}/delgoodstype"})
    @ResponseBody
    public JsonMessage delgoodstype(HttpServletRequest request, @PathVariable String type) {
        JsonMessage jsonMessage = new JsonMessage();
        String id = request.getParameter("id");
        String parentid = request.getParameter("parentid");
        try {
            // A top-level category is refused while any goods row has it as goodstypeid. The
            // refusal returns early with code "0" and deletes nothing.
            if ("goodstype".equals(type)) {//一级目录增加限制
                WGoodsExample wGoodsExample = new WGoodsExample();
                wGoodsExample.createCriteria().andGoodstypeidEqualTo(id);
                List<WGoods> wGoodslist = iwGoodsService.selectByExample(wGoodsExample);
                if (wGoodslist != null && wGoodslist.size() > 0) {
                    jsonMessage.setCode("0");
                    jsonMessage.setMessage("删除分类失败！已有商品使用此分类。");
                    return jsonMessage;
                }
                iGoodsTypeService.deletegoodstype(id);
            } else {
                WGoodsExample wGoodsExample = new WGoodsExample();
                // A subtype is blocked only by goods matching both its id and the given parentid.
                // Goods that carry the same subtype id under a different parent do not stop the
                // delete.
                wGoodsExample.createCriteria().andGoodssubtypeidEqualTo(id).andGoodstypeidEqualTo(parentid);
                List<WGoods> wGoodslist = iwGoodsService.selectByExample(wGoodsExample);
                if (wGoodslist != null && wGoodslist.size() > 0) {
                    jsonMessage.setCode("0");
                    jsonMessage.setMessage("删除分类失败！已有商品使用此分类。");
                    return jsonMessage;
                }
                iGoodsTypeService.deletegoodssubtype(id);
            }
            // On success the deleted id is echoed back as data, so the page can drop the matching
            // entry.
            jsonMessage.setCode("1");
            jsonMessage.setData(id);
            jsonMessage.setMessage("删除分类成功");
        } catch (Exception e) {
            e.printStackTrace();
            jsonMessage.setCode("0");
            jsonMessage.setMessage("删除分类失败");
        }
        return jsonMessage;
    }

    /**
     * 功能描述：保存分类
     */
    @RequestMapping("/savegoodstype")
    @ResponseBody
    public JsonMessage savegoodstype(HttpServletRequest request) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            // Both parameters are passed to the service as raw strings without being parsed here,
            // so their format is defined by savegoodstype.
            String goodstypes = request.getParameter("goodstypes");
            String goodssubtypes = request.getParameter("goodssubtypes");
            iGoodsTypeService.savegoodstype(goodstypes, goodssubtypes);
            jsonMessage.setCode("1");
            jsonMessage.setMessage("保存成功");
        } catch (Exception e) {
            e.printStackTrace();
            jsonMessage.setCode("0");
            jsonMessage.setMessage("保存失败");
        }
        return jsonMessage;
    }

    /**
     * 功能描述：获取子分类
     */
    @RequestMapping("/getsubtype")
    @ResponseBody
    public JsonMessage getsubtype(HttpServletRequest request) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            // The goodstypeid parameter is passed on unchanged, and the matching subtype rows
            // become the response data with an empty message.
            String goodstypeid = request.getParameter("goodstypeid");
            List<LinkedHashMap<String, Object>> subtypes = iGoodsSubTypeService.selectgoodssubtype(goodstypeid);
            jsonMessage.setCode("1");
            jsonMessage.setData(subtypes);
            jsonMessage.setMessage("");
        } catch (Exception e) {
            e.printStackTrace();
            jsonMessage.setCode("0");
            jsonMessage.setMessage("获取子分类失败");
        }
        return jsonMessage;
    }
}
