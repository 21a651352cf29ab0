<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>大转盘抽奖</title>
<form class="auto" action="${ctx}/promotions/rotarylist.do" data-out="list"><input type="hidden" name="pagesize" value="20">状态 <select name="status"><option value="">全部</option><option value="0">进行</option><option value="1">停止</option></select> 页 <input name="pageno" value="1" size="3"><button>刷新</button></form><div id="list"></div>
<a href="${ctx}/promotions/rotaryedit.html">新建抽奖</a>
<form action="${ctx}/promotions/rotaryedit.html">活动ID <input name="parmString"><button>编辑</button></form>
<form action="${ctx}/promotions/stoprotary.do" onsubmit="return send(this)">活动ID <input name="promotionsid"> <select name="stopflag"><option value="1">停止</option><option value="0">开始</option></select><button>提交</button> <button formaction="${ctx}/promotions/delrotary.do">删除</button></form><div id="out"></div>
