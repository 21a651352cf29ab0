<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>商品</title>
<form class="auto" action="${ctx}/salescenter/goodslistload.do" data-out="goods"><input name="glCondition" value="${keyword}"><input type="hidden" name="sort" value="">页 <input name="pageNo" value="1" size="3"><button>查询</button></form>
<div id="goods"></div>
<form action="${ctx}/salescenter/goodssendall.do" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${salesid}"><input type="hidden" name="type" value="${type}"><input type="hidden" name="subtype" value="${subtype}"><input type="hidden" name="typeid" value="${typeid}"><input type="hidden" name="rfmid" value="${rfmid}"><input type="hidden" name="mid" value="-3">
商品名 <input name="cont"> 图片 <input name="imgurl"> 链接 <input name="linkurl"><button>发送商品</button></form>
<div id="out"></div>
