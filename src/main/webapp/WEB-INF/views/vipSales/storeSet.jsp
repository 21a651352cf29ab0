<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>店铺设置</title></head>
<body>
<h1>店铺设置</h1>
<form onsubmit="post('${ctx}/storeset/saveSet.do', {shopname: escape(this.shopname.value), holdname: escape(this.holdname.value),
    vipbank: escape(this.vipbank.value), vipbankno: this.vipbankno.value}); return false">
<p>店铺名称 <input name="shopname" value="<c:out value='${distributer.shopname}'/>"></p>
<p>持卡人 <input name="holdname" value="<c:out value='${distributer.holdname}'/>"> 开户行 <input name="vipbank" value="<c:out value='${distributer.vipbank}'/>">
   卡号 <input name="vipbankno" value="<c:out value='${distributer.vipbankno}'/>"></p>
<p><button type="submit">保存</button></p>
</form>
<pre id="out"></pre>
<p>累计销售 ¥${distributer.totalsale}　累计返利 ¥${distributer.tatalrebate}　当前返利 ¥${distributer.currrebate}</p>
<p><a href="${ctx}/fitting/vipsalesmast.html">我的店铺</a></p>
</body></html>
