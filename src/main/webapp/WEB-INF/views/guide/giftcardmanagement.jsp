<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>礼品卡</title>
<p>累计提成 ${all_percentage} · 本月 ${month_percentage} · 已发放 ${send_percentage} · 未发放 ${unsend_percentage}</p>
<form class="auto" action="${ctx}/salescenter/giftcardlist.do" data-out="list"><input type="hidden" name="employeeid" value="${employeeid}">页 <input name="pageNo" value="1" size="3"><button>刷新</button></form>
<div id="list"></div>
<form action="${ctx}/salescenter/giftcardsalesdtl.html">礼品卡ID <input name="giftcardid"><button>销售明细</button></form>
<form onsubmit="location.href='${ctx}/salescenter/'+this.g.value+'/${employeeid}/giftcardqrcode.html';return false;">礼品卡ID <input id="g"><button>二维码</button></form>
