<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>访客管理</title>
<p>服务到期 ${ServiceEnd} · <a href="?parmString=r">来访记录</a> <a href="?parmString=v">访客</a> <a href="?parmString=i">受访人</a> <a href="?parmString=c">设置</a></p>
<c:choose>
<c:when test="${menutype=='r'}"><form class="auto" action="${ctx}/qy/backrecorddata.do" data-out="list">从 <input name="date1" type="date"> 到 <input name="date2" type="date"> 访客 <input name="visitorName"> 公司 <input name="company"> 事由 <input name="reason" size="2"> 受访人 <input name="intervieweeName"> 部门 <input name="department">
<input type="hidden" name="pageno" value="1"><input type="hidden" name="pagesize" value="20"><button>查询</button></form></c:when>
<c:when test="${menutype=='v'}"><form class="auto" action="${ctx}/qy/backvisitordata.do" data-out="list">访客 <input name="visitorName"> 手机 <input name="mobile"> 公司 <input name="company"><input type="hidden" name="pageno" value="1"><input type="hidden" name="pagesize" value="20"><button>查询</button></form></c:when>
<c:when test="${menutype=='i'}"><form class="auto" action="${ctx}/qy/backinterview.do" data-out="list">姓名 <input name="Name"> 手机 <input name="MobilPhone"> 部门 <input name="Department"><input type="hidden" name="pageno" value="1"><input type="hidden" name="pagesize" value="20"><button>查询</button></form>
<form action="${ctx}/qy/addInterview.do" onsubmit="return send(this)">员工ID <input name="employeeid"> 姓名 <input name="name"> 手机 <input name="mobilPhone"> 部门 <input name="department"><select name="type"><option value="add">新增</option><option value="edit">修改</option></select><button>保存受访人</button></form>
<form action="${ctx}/qy/delInterview.do" onsubmit="return send(this)">员工ID <input name="employeeID"><button>删除受访人</button></form>
<form action="${ctx}/qy/uploadinterview.do" method="post" enctype="multipart/form-data"><input type="file" name="file"><input type="hidden" name="excelfile" value="file"><button>导入</button></form></c:when>
<c:when test="${menutype=='c'}"><form action="${ctx}/qy/saveconfig.do" onsubmit="return send(this)"><input type="hidden" name="configcorpid" value="${corp.configcorpid}">AppID <input name="appid" value="${corp.appid}"> Token <input name="token" value="${corp.teken}"> Key <input name="idkey" value="${corp.idkey}"> 门卫手机 <input name="mobilphone" value="${mobilphone}"><button>保存</button></form>
<img src="${ctx}/qy/getQycode.do" alt="qrcode"></c:when></c:choose>
<div id="list"></div><div id="out"></div>
