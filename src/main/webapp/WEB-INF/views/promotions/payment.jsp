<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>满减优惠</title>
<form class="auto" action="${ctx}/promotions/promotionsdata.do" data-out="list"><input type="hidden" name="pagesize" value="20">状态 <select name="status"><option value="">全部</option><option value="0">进行</option><option value="1">停止</option></select> 页 <input name="pageno" value="1" size="3"><button>刷新</button></form><div id="list"></div>
<a href="${ctx}/promotions/paymentedit.html">新建满减</a>
<form action="${ctx}/promotions/paymentedit.html">活动ID <input name="parmString"><button>编辑</button></form>
<form action="${ctx}/promotions/delpayment.do" onsubmit="return send(this)">活动ID <input name="promotionsid"><button>删除</button> <button formaction="${ctx}/promotions/paymentshops.do">适用门店</button><input type="hidden" name="pageno" value="1"><input type="hidden" name="pagesize" value="50"></form><div id="out"></div>
