<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>自动任务设置</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>自动任务设置</h3>
<form onsubmit="return json('/autorunset/saveautorunset.html', this)">
<input type="hidden" name="autorunid" value="${runset.autorunid}">
<p>方法 <input name="methodname" value="<c:out value='${runset.methodname}'/>"> 方式 <input name="runtype" value="${runset.runtype}" size="2"></p>
<p>间隔(分钟) <input name="intervaltimes" value="${runset.intervaltimes}" size="5"> 每天时间 <input name="everydaytime" value="<c:out value='${runset.everydaytime}'/>" size="8"> 星期 <input name="weekat" value="${runset.weekat}" size="2"></p>
<button>保存</button> <a href="${ctx}/autorunset/autorunsetlist.html">返回</a>
</form>
</body>
</html>
