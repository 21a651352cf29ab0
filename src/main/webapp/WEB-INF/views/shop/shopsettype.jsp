<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加模块</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>添加模块</h3>
<p><a href="${ctx}/shop/shopgoods.html?parmString=0|${showarea}">商品</a> | <a href="${ctx}/shop/shopad.html?parmString=0|${showarea}">广告</a> | <a href="${ctx}/shop/navigation.html?parmString=0|${showarea}">导航</a>
 | <a href="${ctx}/shop/subtittle.html?parmString=0|${showarea}">标题</a> | <a href="${ctx}/shop/goodstype.html?parmString=0|${showarea}">商品分类</a> | <a href="${ctx}/shop/showbank.html?parmString=0|${showarea}">空白</a> | <a href="${ctx}/shop/bulletin.html?parmString=0|${showarea}">公告</a>
 | <a href="#" onclick="return post('/shop/saveshopsearch.html', {showarea: '${showarea}'})">搜索</a></p>
<p><a href="${ctx}/shop/shophome.html?parmString=${showarea}">返回</a></p>
</body>
</html>
