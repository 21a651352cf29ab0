<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>推荐有礼</title>
<form class="auto" action="${ctx}/promotions/recomgiftdata.do" data-out="list"><input type="hidden" name="pagesize" value="20">页 <input name="pageno" value="1" size="3"><button>刷新</button></form><div id="list"></div>
<a href="${ctx}/promotions/recomgiftedit.html">新建推荐有礼</a>
<form action="${ctx}/promotions/recomgiftedit.html">活动ID <input name="parmString"><button>编辑</button></form>
