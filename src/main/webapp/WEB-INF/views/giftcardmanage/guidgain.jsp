<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>导购奖励</title>
<form action="${ctx}/giftcardmanage/guidgainlist.do" onsubmit="return send(this,'list')"><input type="hidden" name="pagesize" value="20">月份 <input name="month" placeholder="yyyy-MM" required> 页 <input name="pageno" value="1" size="3"><button>查询</button>
<button formaction="${ctx}/giftcardmanage/guidgainchk.do">标为已发放</button></form><div id="list"></div>
<form action="${ctx}/giftcardmanage/outputguidgain.do" method="post" target="_blank">月份 <input name="month" placeholder="yyyy-MM" required><button>导出</button></form>
