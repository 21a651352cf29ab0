<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>导购管理</title>
<form action="${ctx}/salescenter/guidemanager.html"><input name="keyword" value="${keyword}"><button>搜索</button></form>
<p>区域经理: ${districtmanagerflag} <c:if test="${not empty chaturl}"><a href="${chaturl}">聊天</a></c:if></p>
<form class="auto" action="${ctx}/salescenter/guideallguides.do" data-out="guides"><input type="hidden" name="employeeid" value="${employeeid}">
页 <input name="pageNo" value="1" size="3"> <input type="hidden" name="sort_dec" value="${sort}"><button>刷新</button></form>
<div id="guides"></div>
<form action="${ctx}/salescenter/vipmanage.html">导购ID <input name="guideid"><input type="hidden" name="isguidemanager" value="1"><input type="hidden" name="p_guideid" value="${employeeid}"><button>查看会员</button></form>
<form action="${ctx}/salescenter/allocating.html"><input type="hidden" name="employeeid" value="${employeeid}">导购ID <input name="guideid"><button>分配会员</button></form>
<form action="${ctx}/salescenter/guideresign.do" onsubmit="return send(this)">导购ID <input name="guideid"><button>离职</button></form>
<div id="out"></div>
