<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>今日任务</title>
<p>${rptDate} · 版本 ${sys_version}</p>
<p>销售 ${saleactual} / ${saletarget} (${salerate}%) · 新会员 ${vipactual} / ${viptarget} (${addviprate}%)</p>
<form class="auto" action="${ctx}/guidecenter/targetdata.do" data-out="target"><select name="sellaimtype"><option>day</option><option>month</option></select><select name="addviptype"><option>day</option><option>month</option></select><button>目标</button></form><div id="target"></div>
<h4>生日 ${vipbirthsum}</h4><c:set var="rows" value="${vipbirth}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<h4>新注册 ${vipregistersum}</h4><c:set var="rows" value="${vipregister}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<h4>售后回访 ${serviceaftervipsum}</h4><c:set var="rows" value="${serviceaftervip}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<h4>未消费 ${unconsumedvipsum}</h4><c:set var="rows" value="${unconsumedvip}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<c:forTokens items="birthtype,registertype,feedbacktype,unconsumedtype" delims="," var="k"><form action="${ctx}/guidecenter/followdata.do" data-out="follow" onsubmit="return send(this)">${k} <input name="${k}" placeholder="today / 3day / 7day / thismonth"><button>跟进</button></form></c:forTokens><div id="follow"></div>
<h4>任务 ${emptaskssum}</h4>
<c:forEach items="${emptasks}" var="k"><p><c:out value="${k.TaskName} ${k.TaskDate} ${k.Context}"/> · ${k.Status}
<a href="${ctx}/guidecenter/taskexecution.html?taskid=${k.TaskID}&taskempid=${k.TaskEmpID}&status=${k.Status}">执行</a></p></c:forEach>
<a href="${ctx}/guidecenter/performances.html">业绩</a> <c:if test="${ismanager=='y'}"><a href="${ctx}/guidecenter/tasksetting.html">目标设置</a></c:if>
