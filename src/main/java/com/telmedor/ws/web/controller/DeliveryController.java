/*
 * Serves the delivery-order pages: a list view, paged JSON list data, a spreadsheet export, a
 * detail view and a lookup of the next unaudited POS sale. The logged-in WUser is read from the
 * session attribute "user" in every handler except nextdelivery, and it shapes both the defaults
 * and the filtering. listdata and outputdelivery share builcondition, which turns request
 * parameters into one SQL WHERE fragment that is passed to IEshoporderService. Users with a
 * positive supplier id are limited to their own SupplierID rows and get their rights looked up
 * under 1104 instead of 502.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Possales;
import com.telmedor.ws.data.entity.PossalesExample;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IWSupplierService;
import com.telmedor.ws.service.IposSalesService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.impl.XmldeliveryFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/delivery")
public class DeliveryController {

    @Autowired
    IEshoporderService iEshoporderService;

    @Autowired
    IposSalesService iposSalesService;

    @Autowired
    IEshoporderService shoEshoporderService;

    @Autowired
    RoleRightService rightservice;

    @Autowired
    IWSupplierService iwSupplierService;

    @Autowired
    IDepartmentService iDepartmentService;


    @RequestMapping("/deliverylist")
    public ModelAndView showDelivery(HttpServletRequest request){

        WUser user = (WUser)request.getSession().getAttribute("user");
        // Fetches the operating IDs for the user's role under 502; this page does not switch to
        // 1104 for supplier users.
        List<String> rights=rightservice.selectOperatingID(user.getRoleid(),502);
        HashMap<String,Object> map=new HashMap<>();
        map.put("rights",rights);
        // Only user type 2 with a non-empty department name gets that name as the default
        // warehouse filter; everyone else starts with an empty value.
        if(user.getUsertype()==2&&user.getDepartmentname()!=null&&!user.getDepartmentname().equals(""))
        {
          map.put("deptname",user.getDepartmentname());
        }
        else
        {
            map.put("deptname","");
        }
        //默认搜索条件赋值
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
        // Produces the first day of the current month followed by a space, for example "yyyy-MM"
        // of the current month plus "-01 ", as the default start of the order-date range.
        String date = sDateFormat.format(new Date()) + "-01 ";
        SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd ");
        // Today's date, also with a trailing space, is the default end of the range.
        String date1 = sDateFormat1.format(new java.util.Date());
        map.put("date",date);
        map.put("date1",date1);
        map.put("supplierid", user.getSupplierid());

        String supplierflag = "";
        if(user.getSupplierid()!=null && user.getSupplierid()>0){
            supplierflag = "supplier";

            // For supplier users, the deptname set above is replaced by the department of the
            // supplier's record, when both the supplier and its department exist.
            WSupplier wSupplier = iwSupplierService.selectByPrimaryKey(user.getSupplierid());
            if(wSupplier!=null){
                Department department = iDepartmentService.selectByPrimaryKey(wSupplier.getDepartmentid());
                if (department != null) {
                    map.put("deptname", department.getDepartment());
                }
            }
        }
        map.put("supplierflag", supplierflag);

        return new ModelAndView("ordermanager/deliverylist",map);
    }

    @RequestMapping("/listdata")
    @ResponseBody
    public JsonMessage listdata(HttpServletRequest request){

        JsonMessage jsonMessage=new JsonMessage();

        String conditions="";
        try {
            // A parameter that fails the SqlParamFilter check makes builcondition throw, and its
            // message is returned with code "0" instead of data.
            conditions=builcondition(request);
        }
        catch (Exception ex)
        {
            jsonMessage.setCode("0");
            jsonMessage.setMessage(ex.getMessage());
            return jsonMessage;
        }

        // These two are parsed with Integer.valueOf outside the try, so a missing or non-numeric
        // value throws rather than producing a code "0" reply.
        String pagesize=request.getParameter("pagesize");
        String pageno=request.getParameter("pageno");
        WUser user = (WUser)request.getSession().getAttribute("user");

        HashMap<String,Object> orderlist=iEshoporderService.deliverylist(conditions, Integer.valueOf(pageno),Integer.valueOf(pagesize));	//order_flag=7 or order_flag=8 or order_flag=5

        //获取权限操作明细
        List<LinkedHashMap<String,Object>> rights =null;
        // Supplier users get their row actions from 1104, all others from 502.
        if(user.getSupplierid()!=null&&user.getSupplierid()>0){
            rights = rightservice.selectDtlByModel(user.getRoleid(), 1104);
        }
        else {
            rights = rightservice.selectDtlByModel(user.getRoleid(),502);
        }
        // Builds a "详情" action whose Event opens deliveryview with '@keyvalue' standing for the
        // row key, and inserts it at index 0 so it comes before the role's own actions.
        LinkedHashMap<String,Object> moreview=new LinkedHashMap<>();
        moreview.put("RoleID",user.getRoleid());
        moreview.put("OperatingID",502003);
        moreview.put("PoperatingID",502);
        moreview.put("Operating","详情");
        moreview.put("OPeratetype",2);
        moreview.put("Event","redirctForm('delivery/deliveryview.html', '@keyvalue')");
        rights.add(0,moreview);

        HashMap<String,Object> map=new HashMap<>();
        map.put("orderlist",orderlist);
        map.put("rights",rights);



        jsonMessage.setCode("1");
        jsonMessage.setData(map);
        return jsonMessage;
    }

    //订单导出
    @RequestMapping(value = "/outputdelivery")
    public void outputdelivery(HttpServletRequest request, HttpServletResponse response) throws ParseException {

        try {

            String conditions=builcondition(request);
            // Header rows and detail rows are fetched with the same condition string, so the two
            // lists cover the same set of orders.
            List<LinkedHashMap<String,Object>> orders=iEshoporderService.deliveryOut(conditions);//查询主表数据
            String Code="UTF-8";//编码字符集
            try {

                String userAgent = request.getHeader("USER-AGENT");
                // Any user agent containing "Mozilla" switches the filename charset to ISO8859-1.
                // If the header is absent, the exception is swallowed and UTF-8 stays in use.
                if(userAgent.indexOf("Mozilla")>=0)
                {
                    Code="ISO8859-1";
                }
            }catch (Exception ex){}
            List<LinkedHashMap<String,Object>> orderdtls=shoEshoporderService.deliverydtlOut(conditions);//查询细表数据
            XmldeliveryFile  xml=new XmldeliveryFile();
            String xmlhead=xml.deliveryXml(orders,orderdtls);//写入XMl信息
            xml.downloadFile(response,Code,xmlhead, "发货单信息.xls");//以附件形式向客户端发送xmle数据
        }catch (Exception ex){
            // Any failure while building or writing the file, including a filter or date-parse
            // error, is rethrown unchecked with the original message and cause.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    //拼接查询条件
    private String builcondition(HttpServletRequest request) throws Exception {

        // Every query starts limited to order_flag 5, 7 or 8; the later status filter only narrows
        // within this set.
        String conditions=" e.order_flag in (5,7,8) ";
        WUser user = (WUser)request.getSession().getAttribute("user");
        // Each scope clause is appended with a leading " and ", so the fragment stays valid
        // however many filters apply.
        if(user.getUsertype()==2&&user.getDepartmentid()!=null&&!user.getDepartmentid().equals(""))
        {
            conditions=conditions+" and d.DepartmentID='"+user.getDepartmentid()+"' ";
        }
        if(user.getSupplierid()!=null && user.getSupplierid()>0){
            conditions=conditions+" and e.SupplierID='"+user.getSupplierid()+"' ";
        }
        String no=request.getParameter("no");
        // Each parameter is checked with SqlParamFilter.IsHaveAttack before use, and a false
        // result aborts the whole condition with a field-specific message.
        if(!SqlParamFilter.IsHaveAttack(no)){
            throw new Exception("订单号有非法字符");
        }
        if(!no.trim().equals(""))
        {
            conditions=conditions+" and e.No like '%"+escapeLiteral(no.trim())+"%' ";
        }
        String bdate=request.getParameter("bdate");
        if(!SqlParamFilter.IsHaveAttack(bdate)){
            throw new Exception("下单日期有非法字符");
        }
        if(!bdate.trim().equals(""))
        {
            // The start date is used as given and compared inclusively with >=.
            conditions=conditions+" and e.Date>= convert(datetime,'"+escapeLiteral(bdate)+"')";
        }
        String edate=request.getParameter("edate");
        if(!SqlParamFilter.IsHaveAttack(edate)){
            throw new Exception("下单日期有非法字符");
        }
        if(!edate.trim().equals(""))
        {
            // The end date is moved forward one day and compared with <, so orders placed at any
            // time on the end date itself are still included. For example, the 31st of a 31-day
            // month becomes the 1st of the next month.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date date = df.parse(edate);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            edate = df.format(calendar.getTime());
            conditions=conditions+" and e.Date< convert(datetime,'"+edate+"')";
        }
        String code=request.getParameter("code");
        if(!SqlParamFilter.IsHaveAttack(code)){
            throw new Exception("会员有非法字符");
        }
        if(!code.trim().equals(""))
        {
            conditions=conditions+" and (v.MobilePhone like '%"+escapeLiteral(code.trim())+"%' or v.Vip like '%"+escapeLiteral(code.trim())+"%' ) ";
        }

        String deliverytype=request.getParameter("deliverytype");
        if(!SqlParamFilter.IsHaveAttack(deliverytype)){
            throw new Exception("配送方式有非法字符");
        }
        if(!deliverytype.trim().equals(""))
        {
            conditions=conditions+" and e.DeliveryType='"+escapeLiteral(deliverytype.trim())+"' ";
        }
        String senddate=request.getParameter("senddate");
        if(!SqlParamFilter.IsHaveAttack(senddate)){
            throw new Exception("发货时间有非法字符");
        }
        if(!senddate.trim().equals(""))
        {
            conditions=conditions+" and e.sales_time>= convert(datetime,'"+escapeLiteral(senddate)+"')";
        }
        String senddate1=request.getParameter("senddate1");
        if(!SqlParamFilter.IsHaveAttack(senddate1)){
            throw new Exception("发货时间有非法字符");
        }
        if(!senddate1.trim().equals(""))
        {
            // Same inclusive-end-day handling as edate, but applied to sales_time.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date date = df.parse(senddate1);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            senddate1 = df.format(calendar.getTime());
            conditions=conditions+" and e.sales_time< convert(datetime,'"+senddate1+"')";
        }

        String deliveryno=request.getParameter("deliveryno");
        if(!SqlParamFilter.IsHaveAttack(deliveryno)){
            throw new Exception("发货单号非法字符");
        }
        if(!deliveryno.trim().equals(""))
        {
            conditions=conditions+" and p.no like '%"+escapeLiteral(deliveryno.trim())+"%' ";
        }
        String department=request.getParameter("department");
        if(!SqlParamFilter.IsHaveAttack(department)){
            throw new Exception("发货仓库有非法字符");
        }
        if(!department.trim().equals(""))
        {
            conditions=conditions+" and d.Department like '%"+escapeLiteral(department.trim())+"%' ";
        }
        String status=request.getParameter("status");
        if(!SqlParamFilter.IsHaveAttack(status)){
            throw new Exception("状态有非法字符");
        }
        if(!status.trim().equals(""))
        {
            // Status "0" keeps only order_flag 8 and "1" keeps 5 or 7; any other non-empty value
            // adds no clause.
            if("0".equals(status.trim()))
            {
                conditions=conditions+ " and e.order_flag=8";
            }
            else if("1".equals(status.trim()))
            {
                conditions=conditions+ " and e.order_flag in (5,7)";
            }
        }
        String goodsno=request.getParameter("goodsno");
        if(!SqlParamFilter.IsHaveAttack(goodsno)){
            throw new Exception("商品编号有非法字符");
        }
        if(!goodsno.trim().equals(""))
        {

            // Matches an order when any of its detail lines references a W_goods row whose Code
            // exactly equals the given goods number.
            conditions=conditions+" and (e.EShopOrderID in (select dt.EShopOrderID from EShopOrderDetail dt inner join W_goods gd on gd.GoodsID=dt.GoodsID where dt.EShopOrderID=e.EShopOrderID and gd.Code= '"+escapeLiteral(goodsno.trim())+"')) ";

        }
        String ordertype=request.getParameter("ordertype");
        if(!SqlParamFilter.IsHaveAttack(ordertype)){
            throw new Exception("订单类型有非法字符");
        }
        if(!ordertype.trim().equals(""))
        {

            // The raw value is compared without trim, so " 1" adds no clause. "1" excludes orders
            // whose PointOrder is 1 and "2" keeps only those.
            if("1".equals(ordertype))
            {
                conditions=conditions+" and e.PointOrder<>1 ";
            }
            else if("2".equals(ordertype))
            {
                conditions=conditions+" and e.PointOrder=1 ";
            }

        }


        return conditions;
    }

    private static String escapeLiteral(String value) {
        // Doubles each single quote so the value stays inside its SQL string literal. For example,
        // O'Neil becomes O''Neil.
        return value.replace("'", "''");
    }

    @RequestMapping("/deliveryview")
    public ModelAndView deliveryview(HttpServletRequest request) throws ParseException {


        String eshoporderid=request.getParameter("parmString");
        WUser user = (WUser)request.getSession().getAttribute("user");
        // For supplier users, ownership is checked first: the order id is queried together with
        // the user's SupplierID, and an empty result throws SecurityException before any details
        // are loaded.
        if(user.getSupplierid()!=null && user.getSupplierid()>0){
            String owncondition=" e.SupplierID='"+user.getSupplierid()+"' and e.EShopOrderID='"+escapeLiteral(eshoporderid==null?"":eshoporderid)+"' ";
            if(iEshoporderService.deliveryOut(owncondition).isEmpty()){
                throw new SecurityException("无权查看该订单");
            }
        }
        //获取基本信息和配送信息
        HashMap<String,Object> delivery=iEshoporderService.SelecteDelivery(eshoporderid);
        //获取订单明细
        HashMap<String,Object> deliverydtl=iEshoporderService.eShopOrderdtl(eshoporderid);

        // The detail rows are copied into the delivery map under "deliverydtl", so the view gets a
        // single model.
        delivery.put("deliverydtl",deliverydtl.get("orderdtl"));

        //获取操作权限
        List<String> rights= null;
        if(user.getSupplierid()!=null&&user.getSupplierid()>0){
            // This uses selectDtlOperatingID, returning operating IDs rather than the full action
            // rows that listdata sends.
            rights = rightservice.selectDtlOperatingID(user.getRoleid(), 1104);
        }
        else {
            rights = rightservice.selectDtlOperatingID(user.getRoleid(),502);
        }

        delivery.put("rights",rights);

        String supplierflag = "";
        if(user.getSupplierid()!=null && user.getSupplierid()>0){
            supplierflag = "supplier";
        }
        delivery.put("supplierflag", supplierflag);

        return new ModelAndView("ordermanager/deliverydtl",delivery);
    }

    //下一条发货单
    @RequestMapping(value = "/nextdelivery")
    @ResponseBody
    public JsonMessage nextdelivery(HttpServletRequest request){

        JsonMessage jsonMessage=new JsonMessage();
        PossalesExample example=new PossalesExample();
        // Selects POS sales whose audit flag is false, newest Date first, and returns the
        // EShopOrderID of the first one as the message with code "1". With none, it returns code
        // "0" and an empty message.
        example.createCriteria().andAuditflagEqualTo(false);
        example.setOrderByClause("Date desc");
        List<Possales>  possales=iposSalesService.selectByExample(example);//查询发货表
        //查询未发货的POS销售单列表，默认第一条
        if(possales.size()>0){
            jsonMessage.setCode("1");
            jsonMessage.setMessage(possales.get(0).getEshoporderid().toString());
        }
        else
        {
            jsonMessage.setCode("0");
            jsonMessage.setMessage("");
        }
        return  jsonMessage;
    }
}
