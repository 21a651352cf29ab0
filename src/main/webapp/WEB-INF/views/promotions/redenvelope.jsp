<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>红包</title>
<form class="auto" action="${ctx}/promotions/redenvelopelist.do" data-out="list"><input type="hidden" name="pagesize" value="20">状态 <select name="status"><option value="">全部</option><option value="0">进行</option><option value="1">停止</option></select> 页 <input name="pageno" value="1" size="3"><button>刷新</button></form><div id="list"></div>
<a href="${ctx}/promotions/redenvelopeedit.html">新建红包</a>
<form action="${ctx}/promotions/redenvelopeedit.html">活动ID <input name="parmString"><button>编辑</button></form>
<form action="${ctx}/promotions/delredenvelope.do" onsubmit="return send(this)">活动ID <input name="promotionsid"><button>删除</button></form><div id="out"></div>
