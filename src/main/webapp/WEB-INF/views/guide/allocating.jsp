<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>会员分配</title>
<p>导购 ${guideid}</p>
<a href="${ctx}/salescenter/allocatingvips.html?employeeid=${employeeid}&guideid=${guideid}&allocatingtype=1">门店未分配导购的会员</a> <a href="${ctx}/salescenter/allocatingvips.html?employeeid=${employeeid}&guideid=${guideid}&allocatingtype=0">该导购的会员</a>
<form class="auto" action="${ctx}/salescenter/guideallguides.do" data-out="guides"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="pageNo" value="1"><input type="hidden" name="sort_dec" value=""></form>
<div id="guides"></div>
