<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>推荐有礼</title>
<c:set var="p" value="${wPromotions}"/>
<form onsubmit="return saver(this)"><input type="hidden" name="promotionsid" value="${empty p?0:p.promotionsid}">
名称 <input name="promotions" value="<c:out value='${p.promotions}'/>"> 开始 <input name="begintime" value="<fmt:formatDate value='${p.begintime}' pattern='yyyy-MM-dd HH:mm:ss'/>"> 结束 <input name="endtime" value="<fmt:formatDate value='${p.endtime}' pattern='yyyy-MM-dd HH:mm:ss'/>"> 停止 <input name="stopflag" value="${empty p.stopflag?0:p.stopflag}" size="2"><br>
图片 <input name="photourl" value="<c:out value='${p.photourl}'/>"> 分享标题 <input name="sharetitle" value="<c:out value='${p.sharetitle}'/>"> 分享描述 <input name="sharesummary" value="<c:out value='${p.sharesummary}'/>"> 分享图片 <input name="shareimage" value="<c:out value='${p.shareimage}'/>"><br>
礼品商品ID <input name="goodsid" value="${goods[0].GoodsID}">
<button>保存</button></form><div id="out"></div>
<c:if test="${not empty p.modelurl}"><p>活动链接：<c:out value="${p.modelurl}"/></p></c:if>
<script>function saver(f){var p={};['promotionsid','promotions','begintime','endtime','stopflag','photourl','sharetitle','sharesummary','shareimage'].forEach(function(k){p[k]=escape(f[k].value);});
p.promotionsid=f.promotionsid.value;p.begintime=f.begintime.value;p.endtime=f.endtime.value;p.stopflag=f.stopflag.value;
var d=f.goodsid.value?[{promotionsid:p.promotionsid,goodsid:f.goodsid.value,showindex:1}]:[];
fetch('${ctx}/promotions/saverecomgift.do',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json'},body:JSON.stringify({wPromotions:p,wPromotionsdtl:d})}).then(function(r){return r.text();}).then(function(t){show('out',t);});return false;}</script>
