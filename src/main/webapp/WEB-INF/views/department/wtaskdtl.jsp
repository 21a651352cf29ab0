<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>任务</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>任务</h3>
<form id="t" onsubmit="return post('/management/AddorEditwtask.html', this, function (j) { say(j); if (${isadd} && j.data) location = ctx + '/management/wtaskdtl.html?parmString=' + j.data; })">
<input type="hidden" name="type" value="${isadd ? 'add' : 'edit'}"><input type="hidden" name="taskid" value="${wTask.taskid}">
<p>任务 <input name="taskname" value="<c:out value='${wTask.taskname}'/>"> 级别 <input name="rank" value="${empty wTask.rank ? 1 : wTask.rank}" size="2"></p>
<p>日期 <input name="taskdate" value="<fmt:formatDate value='${wTask.taskdate}' pattern='yyyy-MM-dd'/>"> 截止 <input name="endtime" value="<c:out value='${wTask.endtime}'/>"></p>
<p>内容<br><textarea name="context" rows="4" cols="60"><c:out value="${wTask.context}"/></textarea></p>
<p>定时 <input name="settimeflag" value="${empty wTask.settimeflag ? 0 : wTask.settimeflag}" size="2"> 指定门店 <input name="deptflag" value="${empty wTask.deptflag ? 0 : wTask.deptflag}" size="2"> 店长负责 <input name="chargeflag" value="${empty wTask.chargeflag ? 0 : wTask.chargeflag}" size="2"></p>
<button>保存</button>
<c:if test="${not isadd}"><button type="button" onclick="post('/management/publishtask.html', document.getElementById('t'))">发布</button></c:if>
<a href="${ctx}/management/departmenttask.html">返回</a>
</form>
<c:if test="${not isadd}">
<h4>门店</h4>
<form id="s" onsubmit="return list('/management/shopsdata.html', this, 'shops', add)">
 名称 <input name="departmentname" size="8"> 类型 <select name="departmenttypeid"><option value=""></option><c:forEach items="${departmenttypelist}" var="d"><option value="${d.departmenttypeid}"><c:out value="${d.departmenttype}"/></option></c:forEach></select>
 省 <select name="province"><option value=""></option><c:forEach items="${provincelist}" var="p"><option><c:out value="${p.name}"/></option></c:forEach></select>
 市 <input name="city" size="6"> 区 <input name="district" size="6"> 页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查找门店</button>
</form>
<div id="shops"></div>
<h4>已选门店</h4>
<form action="${ctx}/management/uploadshops.do" method="post" enctype="multipart/form-data" onsubmit="fetch(this.action,{method:'POST',body:new FormData(this),credentials:'same-origin'}).then(answer).then(say);return false">导入门店 <input type="file" name="file"><input type="hidden" name="excelfile" value="file"><input type="hidden" name="taskid" value="${wTask.taskid}"> <button>导入</button> <a href="${ctx}/FileUpload/downloadsmodel.html?filetype=11">模板</a></form>
<div id="rows"></div>
<script>
var taskid = '${wTask.taskid}';
function add(o) { return '<a href="#" onclick="return json(\'/management/savetaskdeptshops.html\',[{taskid:' + taskid + ',departmentid:\'' + v(o, 'departmentid') + '\'}],function(j){say(j);load();})">加入</a>'; }
function del(o) { return '<a href="#" onclick="return post(\'/management/deltaskshops.html\',{taskid:' + taskid + ',departmentid:\'' + v(o, 'departmentid') + '\'},function(j){say(j);load();})">移除</a>'; }
function load() { post('/management/wTaskshopslist.html', {taskid: taskid, pageno: 1, pagesize: 100}, grid('rows', del)); }
load();
</script>
</c:if>
</body>
</html>
