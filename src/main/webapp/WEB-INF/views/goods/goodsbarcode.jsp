<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>商品条码</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>商品条码</h3>
<form onsubmit="document.getElementById('img').src = ctx + '/goods/viewgoodsbarcode.html?' + params(this); return false;">
<input type="hidden" name="goodsid" value="<c:out value='${goodsid}'/>"> 尺寸 <input name="barcodesqu" value="300" size="5"> <button>生成</button>
</form>
<img id="img" alt="">
</body>
</html>
