<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${department.department}"/></title></head>
<body>
<h1>${department.departmentid} <c:out value="${department.department}"/></h1>
<p><c:out value="${department.province}${department.city}${department.county}${department.addr}"/>　电话 <c:out value="${department.tel}"/>　营业 <c:out value="${department.worktime}"/></p>
<p>坐标 ${department.locationX}, ${department.locationY}<c:if test="${distance != 'none'}">　距离 ${distance}米</c:if></p>
<p><a href="${ctx}/fcart/createFitting_guide.html?type=dept&departmentid=${department.departmentid}">门店导购</a></p>
</body></html>
