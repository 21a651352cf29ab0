<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>我的团队</title>
<c:set var="base" value="${ctx}/${isemp == 1 ? 'salescenter' : 'fitting'}"/>
<c:forEach items="${distribute}" var="d"><p><c:forEach items="${d}" var="e"><c:out value="${e.key}=${e.value} "/></c:forEach>
<form action="${base}/handleteam.do" onsubmit="return send(this)"><input type="hidden" name="vipid" value="${d.VIPID}"><select name="handle"><option value="1">通过</option><option value="2">拒绝</option></select><button>处理</button></form></p></c:forEach>
<p>第 ${page.pageNow} 页 共 ${page.rowCount} 条 · ${chkconfig}</p>
<form action="${base}/team.html"><input type="hidden" name="backurl" value="${backurl}"><input name="type" value="${param.type}" size="3"> 页 <input name="pageNo" value="${page.pageNow}" size="3"><button>查询</button></form>
<form action="${base}/teamdata.do" onsubmit="return send(this)"><input name="type" value="-1" size="3"><input type="hidden" name="pageNo" value="1"><button>团队数据</button></form>
<div id="out"></div><a href="${ctx}/${backurl}">返回</a>
