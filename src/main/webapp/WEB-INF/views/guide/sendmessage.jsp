<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>群发</title>
<c:set var="hid"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="type" value="${type}"><input type="hidden" name="subtype" value="${subtype}"><input type="hidden" name="typeid" value="${typeid}"><input type="hidden" name="rfmid" value="${rfmid}"></c:set>
<form action="${ctx}/salescenter/megsendall.do" onsubmit="return send(this)">${hid}<input type="hidden" name="mid" value="-1"><textarea name="cont"></textarea><button>发送文字</button></form>
<form action="${ctx}/salescenter/phosendall.do" onsubmit="return send(this)">${hid}图片地址 <input name="imgurl"><button>发送图片</button></form>
<a href="${ctx}/salescenter/goodspage.html?employeeid=${employeeid}&type=${type}&subtype=${subtype}&typeid=${typeid}&rfmid=${rfmid}&keyword=${keyword}">发送商品</a>
<form class="auto" action="${ctx}/salescenter/mapslist.do" data-out="maps"><input type="hidden" name="departmentid" value="${departmentid}"><input type="hidden" name="pageNo" value="1"></form>
<div id="maps"></div>
<form action="${ctx}/salescenter/mapsend.do" onsubmit="return send(this)">${hid}<input type="hidden" name="departmentid" value="${departmentid}"><input type="hidden" name="keyword" value="${keyword}">图文ID <input name="mapid"><button>发送图文</button></form>
<div id="out"></div>
