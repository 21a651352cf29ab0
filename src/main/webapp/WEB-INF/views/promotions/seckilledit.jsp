<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>秒杀</title>
<c:set var="p" value="${wPromotions}"/>
<form action="${ctx}/promotions/saveseckill.do" onsubmit="return send(this)"><input type="hidden" name="promotionsid" value="${promotionsid}">
名称 <input name="promotions" value="<c:out value='${p.promotions}'/>"> 开始 <input name="begintime" value="<fmt:formatDate value='${p.begintime}' pattern='yyyy-MM-dd HH:mm:ss'/>"> 结束 <input name="endtime" value="<fmt:formatDate value='${p.endtime}' pattern='yyyy-MM-dd HH:mm:ss'/>">
停止 <select name="stopflag"><option value="false">否</option><option value="true" ${p.stopflag==1?'selected':''}>是</option></select><br>
图片 <input name="photourl" value="<c:out value='${p.photourl}'/>"> 结束后链接 <input name="finishurl" value="<c:out value='${p.finishurl}'/>"><br>
分享标题 <input name="sharetitle" value="<c:out value='${p.sharetitle}'/>"> 分享描述 <input name="sharesummary" value="<c:out value='${p.sharesummary}'/>"> 分享图片 <input name="shareimage" value="<c:out value='${p.shareimage}'/>">
<button>保存</button></form><div id="out"></div>
<c:if test="${not empty p}">
<h4>秒杀商品</h4><c:set var="rows" value="${goods}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<form action="${ctx}/promotions/goodsList.do" onsubmit="return send(this,'goods')"><input type="hidden" name="pagesize" value="20"><input type="hidden" name="pageno" value="1">
<input type="hidden" name="begintime" value="<fmt:formatDate value='${p.begintime}' pattern='yyyy-MM-dd HH:mm:ss'/>"><input type="hidden" name="endtime" value="<fmt:formatDate value='${p.endtime}' pattern='yyyy-MM-dd HH:mm:ss'/>">商品 <input name="goods"><button>查找可选商品</button></form><div id="goods"></div>
<form action="${ctx}/promotions/loadgoodsinfo.do" onsubmit="return send(this,'goods')">商品ID <input name="goodsid"><button>颜色尺码库存</button></form>
<form action="${ctx}/promotions/savegoods.do" onsubmit="return send(this)"><input type="hidden" name="promotionsid" value="${promotionsid}">
商品ID <input name="goodsid"> 秒杀价 <input name="promotprice" size="6"> 每人限购 <input name="numofperson" size="3" value="1"><br>
秒杀库存 <input name="stores" size="80" value='[{"colorid":"","sizeid":"","promotqty":1}]'>
<button>加入</button> <button formaction="${ctx}/promotions/updategoods.do">修改</button> <button formaction="${ctx}/promotions/delseckillgoods.do">删除商品</button> <button formaction="${ctx}/promotions/seckillgoodsinfo.do">查看</button></form>
<form action="${ctx}/promotions/deletestore.do" onsubmit="return send(this)"><input type="hidden" name="promotionsid" value="${promotionsid}">商品ID <input name="goodsid"> 颜色 <input name="colorid" size="6"> 尺码 <input name="sizeid" size="6"><button>删除秒杀库存</button></form>
<form action="${ctx}/promotions/adjustShowset.do" onsubmit="return send(this)"><input type="hidden" name="promotionsid" value="${promotionsid}">排序（商品ID:序号 空格分隔）<input name="showset" size="40"><button>调整</button></form>
<p>活动链接：<c:out value="${pageContext.request.scheme}://${pageContext.request.serverName}:${pageContext.request.serverPort}${ctx}/mallseckill/seckill.html?promotionid=${promotionsid}"/></p>
</c:if>
