<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>维修单 ${wRepair.repairno}</title>
<c:set var="r" value="${wRepair}"/>
<p>${r.repairno} · 订单 ${r.eshoporderno} · <c:out value="${r.reason}"/> · 费用 ${r.fee} · 运费 ${r.postfee} · 状态 ${r.status} · 已付 ${r.payed}</p>
<p>寄回: <c:out value="${r.carriermen1} ${r.mobilephone1} ${r.province1}${r.city1}${r.district1}${r.address1}"/> · 寄出物流 <c:out value="${r.postname} ${r.postno}"/> · 返回物流 <c:out value="${r.postname1} ${r.postno1}"/></p>
<c:set var="rows" value="${repairdtl}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<p>储值 ${vip.usabledepositamount} · 积分 ${vip.usablepoint} (抵扣比例 ${rate})</p>
<form action="${ctx}/repair/checkpay.do" onsubmit="return send(this)"><input type="hidden" name="repairid" value="${r.repairid}">用积分 <select name="usejf"><option value="false">否</option><option value="true">是</option></select> 用储值 <select name="useye"><option value="false">否</option><option value="true">是</option></select>
<button>计算</button> <button formaction="${ctx}/repair/wxpay.do">微信支付</button> <button formaction="${ctx}/repair/updaterepair.do">储值/积分支付</button> <button formaction="${ctx}/repair/repairalipay.do">支付宝</button></form>
<form action="${ctx}/repair/oncerepair.do" onsubmit="return send(this)"><input type="hidden" name="repairid" value="${r.repairid}">寄回人 <input name="carriermen1"> 手机 <input name="mobilephone1"> 省 <input name="province1"> 市 <input name="city1"> 区 <input name="district1"> 地址 <input name="address1"> 物流公司 <input name="postname"> 单号 <input name="postno"><button>寄出</button></form>
<form action="${ctx}/repair/receive.do" onsubmit="return send(this)"><input type="hidden" name="repairid" value="${r.repairid}"><button>确认收货</button></form>
<form action="${ctx}/repair/cancel.do" onsubmit="return send(this)"><input type="hidden" name="repairid" value="${r.repairid}"><button>取消</button></form>
<div id="out"></div>
