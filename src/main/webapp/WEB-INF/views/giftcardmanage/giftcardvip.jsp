<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>礼品卡卡号</title>
<c:set var="card"><input type="hidden" name="giftcardid" value="<c:out value='${giftcardid}'/>"></c:set>
<form class="auto" action="${ctx}/giftcardmanage/giftcardviplist.do" data-out="list" onsubmit="return send(this)">${card}<input type="hidden" name="pagesize" value="20">
状态 <select name="status"><option value="">全部</option><option value="0">未售出</option><option value="1">已售出</option><option value="2">已激活</option></select> 卡号 <input name="giftcardno"> 页 <input name="pageno" value="1" size="3"><button>查询</button></form><div id="list"></div>
<form action="${ctx}/giftcardmanage/outputgiftcard.do" method="post" target="_blank">${card}<button>导出卡号</button> <button formaction="${ctx}/giftcardmanage/outputgiftcardlist.do">导出列表</button></form>
