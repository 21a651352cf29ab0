<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>会员分配</title>
<p>导购 ${guideid}</p>
<c:forTokens items="member,formal,temporary" delims="," var="t"><a href="${ctx}/salescenter/allocatingvips.html?employeeid=${employeeid}&guideid=${guideid}&allocatingtype=${t}">${t}</a> </c:forTokens>
<form class="auto" action="${ctx}/salescenter/guideallguides.do" data-out="guides"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="pageNo" value="1"><input type="hidden" name="sort_dec" value=""></form>
<div id="guides"></div>
