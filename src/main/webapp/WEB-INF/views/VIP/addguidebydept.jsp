<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>门店导购</title>
<form class="auto" action="${ctx}/vip/1/addguidebydeptload.do" data-out="list"><input type="hidden" name="departmentid" value="${departmentid}"><input type="hidden" name="vipid" value="${vipid}"></form><div id="list"></div>
<form action="${ctx}/vip/saveguide.do" onsubmit="return send(this)">导购ID <input name="employeeid"><button>添加</button></form><div id="out"></div>
<form action="${ctx}/vip/setguide.do" onsubmit="return send(this)"><input type="hidden" name="departmentid" value="${departmentid}"><button>由门店分配导购</button></form>
<form action="${ctx}/vip/checkguide.do" onsubmit="return send(this)"><input type="hidden" name="deptid" value="${departmentid}"><button>检查门店导购</button></form>
<c:if test="${subscribe < 1 and not empty subscribelink}"><a href="${subscribelink}">关注公众号</a></c:if>
