<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>门店自提</title></head>
<body>
<h1>门店自提</h1>
<p><a href="${ctx}/order/taketheir_province_city_county.html?type=province">按地区选择门店</a></p>
<p><button onclick="near()">附近门店</button></p>
<pre id="out"></pre>
<script>
function near() {
    navigator.geolocation.getCurrentPosition(function (p) { post('${ctx}/order/getRecentStore.do', {lat: p.coords.latitude, lng: p.coords.longitude}); },
        function () { post('${ctx}/order/getRecentStore.do', {lat: '', lng: ''}); });
}
</script>
</body></html>
