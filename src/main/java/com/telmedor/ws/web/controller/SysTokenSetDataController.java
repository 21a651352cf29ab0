/*
 * Supports setting up data for a corp app. tokendata lists the corp app configs and the active
 * employees that have a userid, for the operator to choose from. callsetdata joins the server
 * address, two config rows and the chosen agent id and user id into msg.* key=value lines, with
 * each value encrypted. The resulting text is returned in the data field of a JsonMessage.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWConfigCorpService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.util.Encryption;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/systoken")
public class SysTokenSetDataController {
    @Autowired
    IEmployeeService employeeService;
    @Autowired
    IWConfigService wConfigService;
    @Autowired
    IWConfigCorpService wConfigCorpService;
    @RequestMapping("/tokendata")
    public ModelAndView tokendata(HttpServletRequest request){
        Map<String,Object> map=new HashMap<>();
        //获取企业微信应用数据
        List<WConfigcorp> configcorps=wConfigCorpService.selectByExample(null);
        map.put("configcorps",configcorps);
        //获取可在企业微信登录的员工
        EmployeeExample example2 = new EmployeeExample();
        // Only employees with stopflag false and a userid that is neither null nor empty are
        // offered.
        example2.createCriteria().andStopflagEqualTo(false).andUseridIsNotNull().andUseridNotEqualTo("");
        List<Employee> employees=employeeService.selectByExample(example2);
        map.put("employees",employees);


        return  new ModelAndView("management/tokendata",map);
    }

    //生成秘钥返回
    @RequestMapping("callsetdata")
    @ResponseBody
    public JsonMessage callsetdata(HttpServletRequest request) throws UnsupportedEncodingException {
        JsonMessage jsonMessage=new JsonMessage();
        String agentid=request.getParameter("vagentid");
        String userid=request.getParameter("vuserid");
        //获取服务器地址、CpId、应用的Secret密钥
        WConfigExample configExample=new WConfigExample();
        List<Short> configids=new ArrayList<>();
        configids.add(Short.parseShort("500"));
        configids.add(Short.parseShort("501"));
        // Rows come back ordered by configid, so the lower id feeds msg.corpid and the higher one
        // msg.corpsecret; fewer than two rows makes the get calls below throw.
        configExample.createCriteria().andConfigidIn(configids);
        configExample.setOrderByClause(" configid asc ");
        List<WConfig> config=wConfigService.selectByExample(configExample);
        String data="msg.server=";
        String urlstr=request.getScheme()+"://"+request.getServerName();
        // On localhost the port and context path are always kept. Elsewhere only a non-default
        // port is added: port 8443 appends :8443, while 80 or 443 append nothing, and the context
        // path is dropped.
        if("localhost".equals(request.getServerName())){
            urlstr+=":"+request.getServerPort()+request.getContextPath();
        } else {
            if(!(request.getServerPort()==80||request.getServerPort()==443)){
                urlstr+=":"+request.getServerPort();
            }

        }
        data+= Encryption.encrypt(urlstr);
        // Each line ends with CRLF except the final msg.userid line.
        data+="\r\n";
        data+="msg.corpid=";
        data+=Encryption.encrypt(config.get(0).getItemvalue());
        data+="\r\n";
        data+="msg.corpsecret=";
        data+=Encryption.encrypt(config.get(1).getItemvalue());
        data+="\r\n";
        data+="msg.agentid=";
        // vagentid and vuserid are encrypted exactly as taken from the request.
        data+=Encryption.encrypt(agentid);
        data+="\r\n";
        data+="msg.userid=";
        data+=Encryption.encrypt(userid);
        jsonMessage.setData(data);
    return jsonMessage;
    }
}
