/*
 * Serves the goods-category configuration page and its AJAX endpoints under /wgoodstype.
 * showGoodstype builds the page model from the categories sorted by displayinx, the largest
 * displayinx and the current role's operation rights. The other handlers change categories through
 * the injected goods-type service. Reordering writes new displayinx values to two rows, and
 * deletion goes by one id, by a comma-separated id list or by category name. Saving passes a JSON
 * list straight to the service. Most write handlers reply with a JsonMessage whose code is "1" on
 * success and "0" on a caught exception, while reorder and duplicate check reply with a
 * JSON-encoded string.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WGoodstype;
import com.telmedor.ws.data.entity.WGoodstypeExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWGoodsTypeService;
import com.telmedor.ws.service.impl.RoleRightService;

import java.text.ParseException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/wgoodstype")
public class wgoodstypeController {
    @Autowired
    IWGoodsTypeService iWGoodsTypeService;

    @Autowired
    ProcedureDao procedureDao;//数据库存储过程

    /**
     * Supplies the list of operation ids the current role may use on the page.
     */
    @Autowired
    RoleRightService rightService;

    /**
     * 显示商品类别
     *
     * @param request
     * @param response
     * @return
     * @throws ParseException
     */
    @RequestMapping("/showGoodstype")
    public ModelAndView showGoodstype(HttpServletRequest request, HttpServletResponse response) throws ParseException {
        ModelAndView view = new ModelAndView();//页面视图对象
        //1.计算商品类型总个数
        WGoodstypeExample wGoodstypeExample = new WGoodstypeExample();
        // The criterion keeps rows with a non-null goodstype, and the ascending order is what lets
        // the max lookup below read only the last element.
        WGoodstypeExample.Criteria criteria = wGoodstypeExample.createCriteria();
        criteria.andGoodstypeIsNotNull();
        wGoodstypeExample.setOrderByClause("displayinx asc");
        // rows is passed to the view as the total and also guards the max lookup.
        int rows = iWGoodsTypeService.countByExample(null);
        List<WGoodstype> goodstypes = iWGoodsTypeService.selectByExample(wGoodstypeExample);
        //2.查询数据库中的displayinx最大的值
        if (rows != 0) {
            if (goodstypes != null && !goodstypes.isEmpty()) {
                // With the list sorted ascending, the last item holds the largest index; for
                // indexes 1, 2 and 5 this gives maxindex 5. When rows is zero or the list is
                // empty, maxindex is never added to the model, so the page must cope without it.
                int maxindex = goodstypes.get(goodstypes.size() - 1).getDisplayinx();
                view.addObject("maxindex", maxindex);
            }
        }
        //向页面写入当前活动项目的完整url
        String rootUrl = request.getScheme() + "://" + request.getHeader("host") + request.getContextPath();
        //操作权限
        WUser user = (WUser) request.getSession().getAttribute("user");
        // Requires a "user" object in the session; the rights are fetched for that user's role
        // with the fixed id 202.
        List<String> rights = rightService.selectAllOperatingID(user.getRoleid(), 202);
        view.addObject("rights", rights);
        view.addObject("rows", rows);
        view.addObject("goodstypes", goodstypes);
        view.addObject("rootUrl", rootUrl);
        view.setViewName("Config/goodstype");
        return view;
    }

    /**
     * 商品类别排序
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/saveindexGoodstype", produces = {"application/json;charset=UTF-8"}, method = RequestMethod.POST)
    @ResponseBody
    public String saveindexGoodstype(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message = "";
        String id1 = request.getParameter("id1");
        String index1 = request.getParameter("index1");
        String id2 = request.getParameter("id2");
        String index2 = request.getParameter("index2");
        try {
            //1.更新第一个商品类别的displayinx的值
            WGoodstype wGoodstypeFirst = new WGoodstype();
            // Integer.valueOf throws NumberFormatException for a missing or non-numeric parameter,
            // which the catch below turns into the failure message. The client sends both new
            // indexes, so swapping row 4 at index 2 with row 7 at index 3 means id1=4, index1=3,
            // id2=7, index2=2.
            wGoodstypeFirst.setGoodstypeid(Integer.valueOf(id1));
            wGoodstypeFirst.setDisplayinx(Integer.valueOf(index1));
            iWGoodsTypeService.updateByPrimaryKeySelective(wGoodstypeFirst);
            //2.更新第二个商品类别的displayinx的值
            WGoodstype wGoodstypeSecond = new WGoodstype();
            wGoodstypeSecond.setGoodstypeid(Integer.valueOf(id2));
            wGoodstypeSecond.setDisplayinx(Integer.valueOf(index2));
            iWGoodsTypeService.updateByPrimaryKeySelective(wGoodstypeSecond);
            message = "商品分类调序成功！";
        } catch (Exception e) {
            message = "商品分类调序失败！";
        }
        // Unlike the delete handlers, the reply is just the message encoded as a JSON string, with
        // no code field.
        return JSON.toJSONString(message);
    }

    /**
     * 删除某一条商品类别
     */
    @RequestMapping(value = "/deloneGoodstype", produces = {"application/json;charset=UTF-8"}, method = RequestMethod.POST)
    @ResponseBody
    public JsonMessage deloneGoodstype(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JsonMessage jsonMessage = new JsonMessage();
        //1.获取页面的值
        String goodstypeid = request.getParameter("id1");
        String goodstype = request.getParameter("goodstype");
        // A missing or empty id1 makes the handler fall back to looking up the category by its
        // name.
        if (goodstypeid == null || goodstypeid.isEmpty()) {
            //2.没有id时按商品类别名称查找并删除
            WGoodstypeExample wGoodstypeExample = new WGoodstypeExample();
            WGoodstypeExample.Criteria cri = wGoodstypeExample.createCriteria();
            cri.andGoodstypeEqualTo(goodstype);
            // Counting first means an unknown name gets the not-exists message without any delete
            // call.
            int rowsum = iWGoodsTypeService.countByExample(wGoodstypeExample);
            if (rowsum > 0) {
                try {
                    List<WGoodstype> wGoodstypes = iWGoodsTypeService.selectByExample(wGoodstypeExample);
                    // Only the first matching row is deleted, even if several rows share the name;
                    // its id is converted to text because the delete method takes a string array.
                    iWGoodsTypeService.delWGoodstype(new String[]{String.valueOf(wGoodstypes.get(0).getGoodstypeid())});
                    jsonMessage.setCode("1");
                    jsonMessage.setMessage("删除成功！");
                } catch (Exception ee) {
                    jsonMessage.setCode("0");
                    jsonMessage.setMessage(ee.getMessage());
                }
            } else {
                jsonMessage.setCode("0");
                jsonMessage.setMessage("删除失败，该商品类别不存在！");
            }
        } else {
            try {
                // A single id is wrapped in a one-element array so it goes through the same delete
                // method as the bulk handler.
                iWGoodsTypeService.delWGoodstype(new String[]{goodstypeid});
                jsonMessage.setCode("1");
                jsonMessage.setMessage("删除成功！");
            } catch (Exception ee) {
                jsonMessage.setCode("0");
                jsonMessage.setMessage(ee.getMessage());
            }
        }
        return jsonMessage;
    }

    @RequestMapping(value = "/delallGoodstype", produces = {"application/json;charset=UTF-8"}, method = RequestMethod.POST)
    @ResponseBody
    public JsonMessage delallGoodstype(HttpServletRequest request) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            String goodstypeid = request.getParameter("id");
            // For "3,7,9" this yields three ids deleted in one call. A missing id parameter makes
            // split throw inside the try, so the reply gets code "0".
            String[] aid = goodstypeid.split(",");
            iWGoodsTypeService.delWGoodstype(aid);
            jsonMessage.setCode("1");
            jsonMessage.setMessage("删除成功！");
        } catch (Exception ee) {
            jsonMessage.setCode("0");
            jsonMessage.setMessage(ee.getMessage());
        }
        return jsonMessage;
    }

    /**
     * 商品分类的保存
     *
     * @param request
     * @param goodstypes
     * @return
     */
    @RequestMapping("/saveGoodstype")
    @ResponseBody
    public JsonMessage saveGoodstype(HttpServletRequest request, @RequestBody List<WGoodstype> goodstypes) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            //更新数据库中数据
            iWGoodsTypeService.insertOrEditWGoodstype(goodstypes);
            jsonMessage.setCode("1");
            jsonMessage.setMessage("保存成功！");
        } catch (Exception ee) {
            jsonMessage.setCode("0");
            jsonMessage.setMessage(ee.getMessage());
        }
        return jsonMessage;
    }

    /**
     * 商品类别重复性的判断
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/goodstyperepeat", produces = {"application/json;charset=UTF-8"}, method = RequestMethod.POST)
    @ResponseBody
    public String goodstyperepeat(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message = "";
        String goodstype = request.getParameter("goodstype");
        System.out.println("goodstype值：" + goodstype);
        WGoodstypeExample wGoodstypeExample = new WGoodstypeExample();
        WGoodstypeExample.Criteria cri = wGoodstypeExample.createCriteria();
        cri.andGoodstypeEqualTo(goodstype);
        int sum = iWGoodsTypeService.countByExample(wGoodstypeExample);
        // One or more rows with the same name counts as a duplicate; otherwise an empty message
        // tells the page the name is free.
        if (sum >= 1) {
            message = "输入的商品分类有重复，请重新输入！";
        } else {
            message = "";
        }
        return JSON.toJSONString(message);
    }

}
