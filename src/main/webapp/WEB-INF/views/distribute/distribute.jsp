<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>分销商</title>
<form class="auto" action="${ctx}/distribute/listdata.do" data-out="list">昵称 <input name="nickname" value="<c:out value='${NickName}'/>"> 会员ID <input name="vipid" value="${VIPID}"> 手机 <input name="mobilephone"> 级别 <input name="level" size="2"> 状态 <select name="status"><option value="">全部</option><option value="0">待审核</option><option value="1">已审核</option><option value="2">已驳回</option></select> 门店 <input name="departmentid">
<input type="hidden" name="pageno" value="1"><input type="hidden" name="pagesize" value="20"><button>查询</button></form><div id="list"></div>
<form action="${ctx}/distribute/handle.do" onsubmit="return send(this)">会员ID <input name="vipid"><select name="handletype"><option value="1">通过</option><option value="2">驳回</option></select><button>审核</button></form>
<form action="${ctx}/distribute/adddistribute.do" onsubmit="return send(this)">会员手机号 <input name="vipcode"> 门店 <input name="deptid"><button>添加</button></form>
<form action="${ctx}/distribute/deldistribute.do" onsubmit="return send(this)">会员ID <input name="vipid"><button>删除</button></form>
<form action="${ctx}/distribute/rise.do" onsubmit="return send(this)"><button>升级</button></form>
<div id="out"></div><a href="${ctx}/distribute/outputdistribute.do">导出</a> <a href="${ctx}/distribute/distributecode.html?vip=${VIPID}">二维码</a>
