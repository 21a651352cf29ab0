<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title><c:out value="${labelname}"/></title>
<h3><c:out value="${labelname}"/></h3>
<form class="auto" action="${ctx}/salescenter/labelvips.do" data-out="vips">
<c:forTokens items="rfmid,atvid,labelid,viptypeid,showtype,birthtype,unconsumedtype,feedbacktype,registertype" delims="," var="k"><input type="hidden" name="${k}" value="${requestScope[k]}"></c:forTokens>
<input type="hidden" name="sort_dec" value="${subsort}"><input name="keyword" value="${keyword}"> 页 <input name="pageNo" value="1" size="3"><button>查询</button></form>
<div id="vips"></div>
<form action="${ctx}/salescenter/sendmessage.html"><input type="hidden" name="type" value="${type}"><input type="hidden" name="typeid" value="${labelid}"><input type="hidden" name="rfmid" value="${rfmid}"><input type="hidden" name="keyword" value="${keyword}"><button>群发消息</button></form>
<h4>回复短语</h4><c:forEach items="${phrase}" var="p"><p><c:out value="${p.replycontent}"/></p></c:forEach>
