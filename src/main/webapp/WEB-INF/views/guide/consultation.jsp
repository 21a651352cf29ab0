<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>咨询</title>
<form action="${ctx}/guidecenter/consultation.html"><input type="hidden" name="flag" value="${flag}"><input name="keyword" value="${keyword}"><button>搜索</button></form>
<form class="auto" action="${ctx}/guidecenter/1/myvipsload.do" data-out="list"><input type="hidden" name="keyword" value="${keyword}"></form><div id="list"></div>
<form class="auto" action="${ctx}/guidecenter/clientlist.do" data-out="clients"><input type="hidden" name="keyword" value="${keyword}"></form><div id="clients"></div>
<form action="${ctx}/guidecenter/clientinfo.html"><input type="hidden" name="guideid" value="${guideid}"><input type="hidden" name="guidedept" value="${guidedept}">会员ID <input name="vipid"><button>资料</button></form>
<c:if test="${not empty chaturl}"><a href="${chaturl}">聊天</a></c:if>
