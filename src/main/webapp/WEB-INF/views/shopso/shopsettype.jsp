<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加模块</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>添加模块</h3>
<p><a href="${ctx}/shopso/shopgoods.html?parmString=0|${formid}">商品</a> | <a href="${ctx}/shopso/shopad.html?parmString=0|${formid}">广告</a> | <a href="${ctx}/shopso/navigation.html?parmString=0|${formid}">导航</a>
 | <a href="${ctx}/shopso/subtittle.html?parmString=0|${formid}">标题</a> | <a href="${ctx}/shopso/goodstype.html?parmString=0|${formid}">商品分类</a> | <a href="${ctx}/shopso/showbank.html?parmString=0|${formid}">空白</a> | <a href="${ctx}/shopso/bulletin.html?parmString=0|${formid}">公告</a>
 | <a href="#" onclick="return post('/shopso/saveshopsearch.html', {formid: '${formid}'})">搜索</a></p>
<p><a href="${ctx}/shopso/indexTicketSet.html?parmString=0|${formid}">优惠券</a> | <a href="${ctx}/shopso/advideo.html?parmString=0|${formid}">视频</a> | <a href="${ctx}/shopso/goodstypenew.html?parmString=0|${formid}">商品分类(新)</a></p>
<p><a href="${ctx}/shopso/shophome.html?parmString=${formid}">返回</a></p>
</body>
</html>
