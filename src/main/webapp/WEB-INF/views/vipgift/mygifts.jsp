<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的礼品</title></head>
<body>
<h1>我的礼品</h1>
<p><button onclick="load('sort_nore')">未领取 ${noreceive}</button> <button onclick="load('sort_re')">已领取 ${received}</button></p>
<form id="g" onsubmit="take(); return false"><ul id="gifts"></ul><p><button type="submit">领取选中礼品</button></p></form>
<pre id="out"></pre>
<p><a href="${ctx}/vip.html">会员中心</a></p>
<script>
function load(type) {
    post('${ctx}/vipgift/loadingData.do', {type: type, pageNo: 1}).then(function (t) {
        var rows = [];
        (function walk(x) {
            if (Array.isArray(x)) { x.forEach(walk); }
            else if (x && typeof x === 'object') {
                var id = x.VipGiftID || x.vipgiftid;
                if (id) { rows.push(x); } else { Object.keys(x).forEach(function (k) { walk(x[k]); }); }
            }
        })(JSON.parse(t));
        document.getElementById('gifts').innerHTML = rows.map(function (x) {
            var g = {vipgiftid: x.VipGiftID || x.vipgiftid, goodsid: x.GoodsID || x.goodsid, goodsname: escape(escape(x.GoodName || x.goodname || '')),
                imgpath: x.ImgPath || x.imgpath || '', takeself: x.TakeSelf || x.takeself || ''};
            return '<li><label>' + (type === 'sort_nore' ? '<input type="checkbox" value=\'' + JSON.stringify(g) + '\'> ' : '') + unescape(unescape(g.goodsname)) + '</label></li>';
        }).join('');
    });
}
function take() {
    var picked = Array.prototype.filter.call(document.querySelectorAll('#gifts input'), function (b) { return b.checked; })
        .map(function (b) { return JSON.parse(b.value); });
    location.href = '${ctx}/vipgift/giftOrder.html?giftstr=' + encodeURIComponent(JSON.stringify(picked))
        + '&giftJson=' + encodeURIComponent(JSON.stringify(picked.map(function (g) { return {vipgiftid: g.vipgiftid}; })));
}
load('sort_nore');
</script>
</body></html>
