<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>提现</title>
<form class="auto" action="${ctx}/distribute/cashdata.do" data-out="list">昵称 <input name="nickname"> 手机 <input name="mobilephone"> 卡号 <input name="vipbankno"> 户名 <input name="holdname"> 从 <input name="bdate" type="date"> 到 <input name="edate" type="date"> 状态 <input name="status" size="2">
<input type="hidden" name="pageno" value="1"><input type="hidden" name="pagesize" value="20"><button>查询</button></form><div id="list"></div>
<form action="${ctx}/distribute/handlecash.do" onsubmit="return send(this)">提现ID <input name="getcashid"><select name="handletype"><option value="1">同意</option><option value="2">拒绝</option></select><button>处理</button></form>
<form action="${ctx}/distribute/allow.do" onsubmit="return send(this)">提现ID <input name="getcashid"><button>打款</button></form>
<div id="out"></div><a href="${ctx}/distribute/outputgetcash.do">导出</a> <a href="${ctx}/distribute/profitshar.html">分润</a>
