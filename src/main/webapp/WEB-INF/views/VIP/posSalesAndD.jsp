<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>积分</title>
<p><c:out value="${vip.vip}"/> · 可用积分 ${useablepoint} · <c:out value="${viptypename}"/> 折扣 ${discountrate}</p>
<c:if test="${pointtoamt=='yes'}"><form action="${ctx}/posSales/exchange.do" onsubmit="return send(this)">积分 <input name="exchangepoint"> (可兑 ${exchangeamt})<button>兑换储值</button></form>
<form action="${ctx}/posSales/checkexchange.do" onsubmit="return send(this)"><button>兑换规则</button></form></c:if>
<c:if test="${upgradeshow=='yes'}"><p>${upgrade=='upgrade'?'可升级':(upgrade=='unupgrade'?'还差积分':'')} ${differpoint} → <c:out value="${upgradename}"/> 折扣 ${upgradediscount} 需 ${upgradepoint}</p>
<c:if test="${upgrade=='upgrade'}"><form action="${ctx}/posSales/upgrade.do" onsubmit="return send(this)"><input type="hidden" name="upgradetypeid" value="${upgradetypeid}"><button>升级</button></form></c:if>
<form action="${ctx}/posSales/checkupgrade.do" onsubmit="return send(this)"><button>升级规则</button></form></c:if>
<div id="out"></div>
<form class="auto" action="${ctx}/posSales/pointrecodeload.do" data-out="list">页 <input name="pageNo" value="1" size="3"><button>积分记录</button></form>
<form action="${ctx}/posSales/newPagePosSalesAndD.do" data-out="list" onsubmit="return send(this)">当前页 <input name="pageNo" value="1" size="3"> 共 <input name="pageCount" value="1" size="3"> 页<button>下一页</button></form>
<div id="list"></div>
<img src="${ctx}/posSales/barcode.do?code=${vip.code}" alt="${vip.code}">
