/*
 * Serves the size chart admin pages and their AJAX endpoints under /size. The two page handlers
 * load size chart rows of one sizetype in DisplayIndex order, the full size list and the current
 * role's operation rights, then render a view. savesize and the two delete handlers write rows
 * through the size chart service, while sizeofsuplier reads one supplier's sizes through the size
 * mapper. Both page handlers read the session attribute "user", so a logged-in session must exist
 * before these pages are requested.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.dao.SizeMapper;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.WSizechart;
import com.telmedor.ws.data.entity.WSizechartExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWSzieChartService;
import com.telmedor.ws.service.impl.RoleRightService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/size")
public class SizeController {
    @Autowired
    SizeMapper sizeMapper;
    @Autowired
    RoleRightService rightservice;
    @Autowired
    IWSzieChartService iwSzieChartService;
    //衣服对照
    @RequestMapping("/clothcontrast")
    public ModelAndView clothcontrast(HttpServletRequest request){
        Map<String,Object> map=new HashMap<>();
        WSizechartExample sizechartExample=new WSizechartExample();
        WSizechartExample.Criteria criteria=sizechartExample.createCriteria();
        // Sizetype 1 selects the clothing rows; the shoe page uses 2 with otherwise identical
        // steps.
        criteria.andSizetypeEqualTo((byte)1);
        sizechartExample.setOrderByClause(" DisplayIndex asc");
        List<WSizechart> sizecharts=iwSzieChartService.selectByExample(sizechartExample);
        map.put("sizecharts",sizecharts);
        map.put("sizechartssize",sizecharts.size());
        // A null example is passed, so unlike the chart query above no sizetype filter or ordering
        // is set here.
        List<Size> sizes=sizeMapper.selectByExample(null);
        map.put("sizes",sizes);
        //获取操作权限
        WUser user=(WUser)request.getSession().getAttribute("user");
        List<String> rights=this.rightservice.selectOperatingID(user.getRoleid(),205);
        map.put("rights",rights);
        return new ModelAndView("size/clothcontrast",map);
    }
    //鞋子对照
    @RequestMapping("/shoescontrast")
    public ModelAndView shoecontrast(HttpServletRequest request){
        Map<String,Object> map=new HashMap<>();
        WSizechartExample sizechartExample=new WSizechartExample();
        WSizechartExample.Criteria criteria=sizechartExample.createCriteria();
        // Same flow as clothcontrast but with sizetype 2, rendered into the shoe view.
        criteria.andSizetypeEqualTo((byte)2);
        sizechartExample.setOrderByClause(" DisplayIndex asc");
        List<WSizechart> sizecharts=iwSzieChartService.selectByExample(sizechartExample);
        map.put("sizecharts",sizecharts);
        map.put("sizechartssize",sizecharts.size());
        List<Size> sizes=sizeMapper.selectByExample(null);
        map.put("sizes",sizes);
        //获取操作权限
        WUser user=(WUser)request.getSession().getAttribute("user");
        List<String> rights=this.rightservice.selectOperatingID(user.getRoleid(),205);
        map.put("rights",rights);
        return new ModelAndView("size/shoescontrast",map);
    }
    //删除尺码对照数据
    @RequestMapping("/delsizechart")
    @ResponseBody
    public JsonMessage delsizechart(HttpServletRequest request){
        JsonMessage jsonMessage=new JsonMessage();
        String sizechartid=request.getParameter("sizechartid");
        try{
            // A missing or non-numeric sizechartid makes Integer.valueOf throw, which lands in the
            // catch and reports code 0 just like a failed delete.
            this.iwSzieChartService.deleteByPrimaryKey(Integer.valueOf(sizechartid));
            jsonMessage.setCode("1");
            jsonMessage.setMessage("删除成功！");
        }catch (Exception e){
            jsonMessage.setCode("0");
            jsonMessage.setMessage("删除失败！");
        }
        return  jsonMessage;
    }
    //删除多个尺码对照数据
    @RequestMapping("/delmore")
    @ResponseBody
    public String delmore(HttpServletRequest request){
        String result="fail";
        try{
            String json =request.getParameter("json");
            // The raw json parameter is handed to the service unparsed; any exception there,
            // including one from a bad or missing parameter, leaves the result as fail.
            this.iwSzieChartService.delmore(json);
            result="success";
        }catch (Exception e){
            e.printStackTrace();
        }
        return  result;
    }
    //保存尺码
    @RequestMapping("/savesize")
    @ResponseBody
    public String savesize(HttpServletRequest request){
        String result="fail";
        try{
            String json =request.getParameter("json");
            // Expects an object whose "json" key holds an array of rows, each carrying sizetype,
            // height1/2, weight1/2, sizeid, displayindex and sizechartid; a missing key or an
            // unparsable number throws and the request returns fail.
            JSONObject jsonObject=JSONObject.fromObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("json");
            List<WSizechart> sizecharts=new ArrayList<>();
            // All rows are parsed before any write, so a parse error in any element returns fail
            // with nothing inserted or updated.
            for(int i = 0; i < jsonArray.size(); i++){
                JSONObject jsonobj= jsonArray.getJSONObject(i);
                WSizechart sizechart=new WSizechart();
                sizechart.setSizetype(Byte.valueOf(jsonobj.get("sizetype").toString().trim()));
                sizechart.setHeight1(new BigDecimal(jsonobj.get("height1").toString().trim()));
                sizechart.setHeight2(new BigDecimal(jsonobj.get("height2").toString().trim()));
                sizechart.setWeight1(new BigDecimal(jsonobj.get("weight1").toString().trim()));
                sizechart.setWeight2(new BigDecimal(jsonobj.get("weight2").toString().trim()));
                sizechart.setSizeid(jsonobj.get("sizeid").toString().trim());
                sizechart.setDisplayindex(Short.valueOf(jsonobj.get("displayindex").toString().trim()));
                // A sizechartid of "0" marks a new row and leaves the key unset so the insert
                // below can assign it.
                if(!"0".equals(jsonobj.get("sizechartid").toString())){
                    sizechart.setSizechartid(Integer.valueOf(jsonobj.get("sizechartid").toString().trim()));
                }
                sizecharts.add(sizechart);
            }
            // Relies on sizecharts and jsonArray sharing index order; for example, ids "0" and "7"
            // insert the first row and update row 7 with the second.
            for(int i = 0; i < sizecharts.size(); i++){
                if("0".equals(jsonArray.getJSONObject(i).get("sizechartid").toString())){
                    this.iwSzieChartService.insertSelective(sizecharts.get(i));
                } else {
                    this.iwSzieChartService.updateByPrimaryKeySelective(sizecharts.get(i));
                }
            }
            result="success";
        }catch (Exception e){
            e.printStackTrace();
        }
        return  result;
    }
    //供应商包含的尺码
    @RequestMapping("/sizeofsuplier")
    @ResponseBody
    public JsonMessage sizeofsuplier(HttpServletRequest request){
        JsonMessage jsonMessage=new JsonMessage();
        String supplierid=request.getParameter("supplierid");
        //供应商编号直接拼入SQL条件，只接受字母、数字和下划线
        if(supplierid!=null&&!supplierid.matches("[0-9A-Za-z_]+")){
            jsonMessage.setCode("0");
            return jsonMessage;
        }
        // The mapper receives the filter text under the "conditions" key; for example, supplierid
        // A01 gives " SupplierId=A01".
        String condition=" SupplierId="+supplierid;
        HashMap map=new HashMap();
        map.put("conditions",condition);
        List<LinkedHashMap<String,Object>> sizes=this.sizeMapper.getsize(map);
        // An empty result and a rejected id both answer code 0 without data, so the caller cannot
        // tell them apart.
        if(sizes.size()>0){
            jsonMessage.setCode("1");
            jsonMessage.setData(sizes);
        } else {
            jsonMessage.setCode("0");
        }
        return jsonMessage;
    }
}
