/*
 * Serves the /wmap pages and JSON endpoints for listing, editing, saving and deleting map scenes,
 * and for listing pushed maps. Page handlers return view names with model maps built from area,
 * department and form lookups. Data handlers wrap service results in a JsonMessage whose code is
 * "1" on success and "0" on failure. The list endpoint first turns request filters into a SQL
 * condition string through builcondition, then passes it with paging values to the map service and
 * adds labels and role rights. The list handlers and the delete handler read the logged-in WUser
 * from the session attribute "user".
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.dao.WMapcontextMapper;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.MapExtend;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.data.entity.WMapcontext;
import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WMicroformExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.ITpAreasService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWMapService;
import com.telmedor.ws.service.IWMicroFormService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WLabelService;
import com.telmedor.ws.service.impl.WSendMapService;
import com.telmedor.ws.util.SqlParamFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/wmap")
public class WMapController {
    @Autowired
    IWMapService mapService;

    @Autowired
    RoleRightService rightservice;

    @Autowired
    IDepartmentService departmentService;

    @Autowired
    ITpAreasService areasService;

    @Autowired
    WSendMapService sendMapService;

    @Autowired
    WLabelService labelService;

    @Autowired
    IWMicroFormService iwMicroFormService;

    @Autowired
    IWConfigService iwConfigService;

    @Autowired
    IBaseService iBaseService;

    //展示微地图首页
    @RequestMapping(value="/wmaplist")
    public ModelAndView wmaplist(HttpServletRequest request){
        //获取当前登录用户
        WUser user = (WUser) request.getSession().getAttribute("user");
        // Loads the operation ids of module 703 for the user's role. A user must be in the
        // session, or getRoleid is called on null and throws.
        List<String> rights = rightservice.selectOperatingID(user.getRoleid(),703);

        TpAreasExample example = new TpAreasExample();
        // Only areas whose type is 2 are passed to the view as the top-level area choices.
        example.createCriteria().andTypeEqualTo(2);
        List<TpAreas> area =areasService.selectByExample(example );
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("rights",rights);
        map.put("area",area);
        return new ModelAndView("wmap/wmaplist",map);
    }

    //微场景list数据
    @RequestMapping(value = "/wmaplistdata")
    @ResponseBody
    public JsonMessage wmaplistdata(HttpServletRequest request)
    {
        JsonMessage jsonMessage = new JsonMessage();
        String conditions ="";
        try{
            // A rejected filter returns at once with code "0" and the exception's message, before
            // the paging parameters are read.
            conditions = builcondition(request);
        }
        catch (Exception ex){
            jsonMessage.setCode("0");
            jsonMessage.setMessage(ex.getMessage());
            return jsonMessage;
        }

        String pagesize = request.getParameter("pagesize");
        String pageno = request.getParameter("pageno");
        // pageno and pagesize must be present numeric strings. Integer.valueOf throws on anything
        // else, and nothing here catches it.
        HashMap<String, Object> wmap = mapService.wMapList(conditions,Integer.valueOf(pageno),Integer.valueOf(pagesize));

        //加入所有标签
        List<WLabel> labels = labelService.selectByExample(null);
        wmap.put("labels",labels);
        //加入权限
        WUser user = (WUser) request.getSession().getAttribute("user");
        // Right rows for module 703, keyed by the same column names that the preview row below
        // copies.
        List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(),703);
        //加入预览操作
        LinkedHashMap<String, Object> preview = new LinkedHashMap<String, Object>();
        preview.put("RoleID",user.getRoleid());
        preview.put("OperatingID",703004);
        preview.put("PoperatingID",703);
        preview.put("Operating","预览");
        preview.put("OPeratetype",2);
        preview.put("Event","priview('@otherparam')");
        rights.add(preview);
        wmap.put("rights",rights);

        jsonMessage.setCode("1");
        jsonMessage.setData(wmap);
        return jsonMessage;
    }

    //微场景推送
    @RequestMapping(value="/sendlist")
    public ModelAndView sendlist(HttpServletRequest request){

        return new ModelAndView("wmap/sendlist");
    }

    @RequestMapping(value = "/wsendmapdata")
    @ResponseBody
    public JsonMessage wsendmapdata(HttpServletRequest request)
    {
        JsonMessage jsonMessage = new JsonMessage();

        String pagesize = request.getParameter("pagesize");
        String pageno = request.getParameter("pageno");
        // Passes an empty condition string, so the pushed-map list is unfiltered; paging is parsed
        // the same way as in wmaplistdata.
        HashMap<String, Object> sendmap = sendMapService.wSenMapList("",Integer.valueOf(pageno),Integer.valueOf(pagesize));
        jsonMessage.setCode("1");
        jsonMessage.setData(sendmap);
        return jsonMessage;
    }

    //编辑微场景信息
    @RequestMapping(value="/wmap")
    public ModelAndView  wmap(HttpServletRequest request){
        // The map id arrives as parmString. When it is absent or empty, the view gets a new blank
        // WMap and no area children.
        String mapid = request.getParameter("parmString");
        WMap wmap = new WMap();

        Map<String, Object> map = new HashMap<String, Object>();


        //获取部门
        List<LinkedHashMap<String, Object>> department = departmentService.vipDept();
        map.put("department",department);

        TpAreasExample example = new TpAreasExample();
        example.createCriteria().andTypeEqualTo(2);
        List<TpAreas> area =areasService.selectByExample(example );

        // area1 and area2 stay empty unless the loaded map's province or city name matches an area
        // row.
        List<TpAreas> area1 = new ArrayList<>();

        List<TpAreas> area2 = new ArrayList<>();
        map.put("area",area);

        if(mapid!=null&&!mapid.equals("")){

            // Short.valueOf throws on non-numeric ids or on values outside -32768 to 32767.
            wmap = mapService.selectByPrimaryKey(Short.valueOf(mapid));

            if(wmap.getProvince()!=null){
                // The example object is reused, so clear() drops the previous criteria before each
                // lookup. Only the first area whose name matches is used, and its children become
                // area1.
                example.clear();
                example.createCriteria().andNameEqualTo(wmap.getProvince());
                List<TpAreas> name = areasService.selectByExample(example);
                if(name.size()>0){
                    example.clear();
                    example.createCriteria().andParentIdEqualTo(name.get(0).getId());
                    area1 =areasService.selectByExample(example );
                }

            }

            // Same two-step lookup for the city; its child areas become area2.
            if(wmap.getCity()!=null){
                example.clear();
                example.createCriteria().andNameEqualTo(wmap.getCity());
                List<TpAreas> name = areasService.selectByExample(example);
                if(name.size()>0){
                    example.clear();
                    example.createCriteria().andParentIdEqualTo(name.get(0).getId());
                    area2 =areasService.selectByExample(example );
                }

            }

            // contexttype must be non-null for a loaded map, because byteValue is called on it.
            // Only type 2 loads a WMapcontext, keyed by the map id and fetched through the base
            // service by naming the mapper method.
            if(wmap.getContexttype().byteValue()==2){
                WMapcontext wMapcontext = (WMapcontext) iBaseService.selectByPrimaryKey(wmap.getMapid(), WMapcontextMapper.class,"selectByPrimaryKey");
                map.put("wMapcontext",wMapcontext);
            }

        }
        WMicroformExample wMicroformExample = new WMicroformExample();
        // Forms are listed newest id first.
        wMicroformExample.setOrderByClause(" FormID DESC");
        List<WMicroform> wMicroforms =  iwMicroFormService.selectByExample(wMicroformExample);

        map.put("wMicroforms",wMicroforms);
        // "area" repeats the put made earlier, and "dept" carries the same list as "department".
        map.put("wmap",wmap);
        map.put("dept",department);
        map.put("area",area);
        map.put("area1",area1);
        map.put("area2",area2);
        return new ModelAndView("wmap/wmap",map);
    }


//    保存地图创建信息
    @RequestMapping(value="/savewmap")
    @ResponseBody
    public JsonMessage savewmap(HttpServletRequest request,@RequestBody MapExtend mapExtend){
        JsonMessage jsonMessage = new JsonMessage();
        try{
            // The map list and context list from the JSON body go to one service call. Any
            // exception becomes code "0" with a fixed message; the details are only printed as a
            // stack trace.
            mapService.updateAndInsert(mapExtend.getwMaps(),mapExtend.getwMapcontexts());
            jsonMessage.setCode("1");
            jsonMessage.setMessage("提交成功！");
        }
        catch (Exception e){
            e.printStackTrace();
            jsonMessage.setCode("0");
            jsonMessage.setMessage("提交失败！");
        }
        return jsonMessage;
    }


    //删除微场景
    @RequestMapping("/handle")
    @ResponseBody
    public JsonMessage handle(HttpServletRequest request)
    {
        String mapid = request.getParameter("mapid");
        JsonMessage jsonMessage = new JsonMessage();
        try{
            WUser aUser =(WUser) request.getSession().getAttribute("user");
            // Without a session user nothing is deleted. A missing or non-numeric mapid lands in
            // the catch, and its message is appended to the failure text.
            if(aUser==null){
                jsonMessage.setCode("0");
                jsonMessage.setMessage("请登录！");
            }
            else {
                mapService.deleteByPrimaryKey(Short.valueOf(mapid));
                jsonMessage.setCode("1");
                jsonMessage.setMessage("提交成功");
            }
        }catch (Exception e){
            jsonMessage.setCode("0");
            jsonMessage.setMessage("提交失败！"+e.getMessage());
        }
        return jsonMessage;
    }

//    编辑器保存，当前始终返回 fail
    @RequestMapping(value = "/saveeditor")
    @ResponseBody
    public String saveeditor(HttpServletRequest request)
    {
        // Because of @ResponseBody, this is sent as the literal response text, not resolved as a
        // view name.
        return "fail";
    }

    /**
     * Builds a WHERE fragment from six request parameters, joining non-blank ones with " and ".
     * For example, title "park" with city "X" and the rest blank yields " a.title like '%park%'
     * and  a.city = 'X' ". Each value is first passed to SqlParamFilter.IsHaveAttack, and a false
     * result throws with a field-specific message. Every parameter must be present, since trim is
     * called on it. If all are blank, the result is the empty string.
     */
    private String builcondition(HttpServletRequest request) throws Exception {
        String conditions = "";
        String title = request.getParameter("title");

        if (!SqlParamFilter.IsHaveAttack(title)){
            throw new Exception("标题包含非法字符");
        }
        if(!title.trim().equals("")){
            conditions +=" a.title like '%"+title.trim()+"%' ";
        }
        String dec = request.getParameter("dec");
        if (!SqlParamFilter.IsHaveAttack(dec)){
            throw new Exception("摘要包含非法字符");
        }
        if(!dec.trim().equals("")){
            if(!conditions.equals("")){
                conditions+=" and ";
            }
            // dec is inserted as received, without the trim applied to title and department.
            conditions +=" a.dec like '%"+dec+"%' ";
        }
        String department = request.getParameter("department");
        if (!SqlParamFilter.IsHaveAttack(department)){
            throw new Exception("使用部门包含非法字符");
        }
        if(!department.trim().equals("")){
            if(!conditions.equals("")){
                conditions+=" and ";
            }
            conditions +=" b.department like '%"+department.trim()+"%' ";
        }
        String province = request.getParameter("province");
        if (!SqlParamFilter.IsHaveAttack(province)){
            throw new Exception("所在地区包含非法字符");
        }
        if(!province.trim().equals("")){
            if(!conditions.equals("")){
                conditions+=" and ";
            }
            // province, city and county are matched by equality, while title, dec and department
            // use wildcard like matches.
            conditions +=" a.province = '"+province+"' ";
        }
        String city = request.getParameter("city");
        if (!SqlParamFilter.IsHaveAttack(city)){
            throw new Exception("所在地区包含非法字符");
        }
        if(!city.trim().equals("")){
            if(!conditions.equals("")){
                conditions+=" and ";
            }
            conditions +=" a.city = '"+city+"' ";
        }
        String county = request.getParameter("county");
        if (!SqlParamFilter.IsHaveAttack(county)){
            throw new Exception("所在地区包含非法字符");
        }
        if(!county.trim().equals("")){
            if(!conditions.equals("")){
                conditions+=" and ";
            }
            conditions +=" a.county = '"+county+"' ";
        }

        return conditions;
    }
}
