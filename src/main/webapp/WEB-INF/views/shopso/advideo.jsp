<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>视频模块</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>视频模块</h3>
<form onsubmit="return json('/shopso/saveadvideo.html', Object.assign(fields(this), {showsetid: '${empty ShowSetID ? 0 : ShowSetID}', formid: '${formid}', showkind: '10', goodid: '', goodstypeid: '0', ticketid: '0'}), function (j) { say(j); })">
<input type="hidden" name="showsetdtlid" value="${empty showset.ShowSetDtlId ? 1 : showset.ShowSetDtlId}">
<p>视频地址 <input name="adurl" value="<c:out value='${showset.AdUrl}'/>" size="50"></p>
<p>封面图片 <input name="imgpath" value="<c:out value='${showset.ImgPath}'/>" size="50"></p>
<button>保存</button> <a href="${ctx}/shopso/shophome.html?parmString=${formid}">返回</a>
</form>
</body>
</html>
