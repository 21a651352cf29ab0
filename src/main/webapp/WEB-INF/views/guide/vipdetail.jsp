<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>会员详情</title>
<c:set var="rows" value="${vipinfo}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<p>购买 ${buytimes} 次 ${buyprice} · 累计 ${purchasedamount} · 退货 ${returntimes} 次 ${returnprice}</p>
<h4>偏好</h4><c:set var="rows" value="${vippreference}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<h4>标签</h4><c:set var="rows" value="${labels}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<h4>可选标签</h4><c:set var="rows" value="${noselect}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<c:if test="${not empty chaturl}"><a href="${ctx}/salescenter/chat_text.html?vipid=${vipid}&employeeid=${employeeid}&type=${type}">聊天</a></c:if>
<a href="${ctx}/salescenter/vipphotos.html?vipid=${vipid}&isguidemanager=${isguidemanager}">照片</a>
<a href="${ctx}/salescenter/givecoupon.html?vipid=${vipid}">送券</a>
<form action="${ctx}/salescenter/viplabel.do" data-out="lbl" onsubmit="return send(this)"><input type="hidden" name="vipid" value="${vipid}"><button>刷新标签</button></form><div id="lbl"></div>
<form class="auto" action="${ctx}/salescenter/purchasehistory.do" data-out="buy"><input type="hidden" name="vipid" value="${vipid}"><input type="hidden" name="pageNo" value="1"><button>购买记录</button></form><div id="buy"></div>
<form class="auto" action="${ctx}/salescenter/goodsrecommend.do" data-out="rec"><input type="hidden" name="vipid" value="${vipid}"><input type="hidden" name="pageNo" value="1"><button>推荐商品</button></form><div id="rec"></div>
