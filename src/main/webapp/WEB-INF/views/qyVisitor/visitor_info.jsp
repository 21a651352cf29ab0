<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>来访者信息</title>
<p><c:out value="${VName}"/> ${VMobile} <c:out value="${Company}"/> · 受访人 <c:out value="${Name}"/> · 人数 ${Number} · 事由 ${Reason} · 状态 ${Statc} · ${ComeTime} ${LeaveTime}</p>
<c:if test="${not empty ID}"><form action="${ctx}/qy/changStatc.do" onsubmit="return send(this)"><input type="hidden" name="id" value="${ID}"><input type="hidden" name="type" value="interviewee"><input type="hidden" name="employeeid" value="${EmployeeID}"><input type="hidden" name="name" value="${VName}">
<select name="statc"><option value="2">同意</option><option value="3">拒绝</option></select><button>确认</button></form></c:if><div id="out"></div>
