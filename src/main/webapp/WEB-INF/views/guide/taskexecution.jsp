<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>任务执行</title>
<p>任务 ${taskid} · 状态 ${status}</p>
<c:forEach items="${wTaskempimgs}" var="i"><p><a href="${i.imageurl}">${i.taskempimgid}</a>
<form action="${ctx}/guidecenter/delphoto.do" onsubmit="return send(this)"><input type="hidden" name="taskempimgid" value="${i.taskempimgid}"><button>删除</button></form></p></c:forEach>
<form action="${ctx}/guidecenter/saveexecution.do" onsubmit="this.json.value=JSON.stringify({json:this.u.value?[{taskempimgid:'',imgurl:this.u.value}]:[]});return send(this)"><input type="hidden" name="taskempid" value="${taskempid}"><input type="hidden" name="json">
说明 <textarea name="remarkinfo"><c:out value="${remarksinfo}"/></textarea> 照片地址 <input id="u"><button>保存</button></form>
<form action="${ctx}/guidecenter/changeTaskstatus.do" onsubmit="return send(this)"><input type="hidden" name="taskid" value="${taskid}"><input type="hidden" name="taskempid" value="${taskempid}"><select name="status"><option value="1">完成</option><option value="0">未完成</option></select><button>更新状态</button></form>
<div id="out"></div>
