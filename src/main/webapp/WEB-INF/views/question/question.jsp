<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>问卷</title>
<c:set var="q" value="${question}"/>
<form id="qf" onsubmit="return saveq(this)">
名称 <input name="qtname" value="<c:out value='${q.qtname}'/>"> 开始 <input name="begintime" value="<fmt:formatDate value='${q.begintime}' pattern='yyyy-MM-dd HH:mm:ss'/>"> 结束 <input name="endtime" value="<fmt:formatDate value='${q.endtime}' pattern='yyyy-MM-dd HH:mm:ss'/>">
状态 <input name="status" value="${q.status}" size="2"> 计分 <input name="hasfraction" value="${empty q.hasfraction?1:q.hasfraction}" size="2"> 储值 <input name="deposit" value="${q.deposit}" size="5"> 积分 <input name="integration" value="${q.integration}" size="5"> 券 <select name="ticketid"><option value=""></option><c:forEach items="${ticket}" var="t"><option value="${t.TicketID}" ${t.TicketID==q.ticketid?'selected':''}><c:out value="${t.TicketName} ${t.Parvalue}"/></option></c:forEach></select>
<p>题目(JSON)<br><textarea name="dtl" rows="6" cols="100">[<c:forEach items="${questiondtl}" var="d" varStatus="s">{"qtid":${d.qtid},"qtdtlid":${d.qtdtlid},"testtype":${empty d.testtype?'null':d.testtype},"testcontext":"${fn:escapeXml(fn:replace(d.testcontext,'"','\\"'))}","answertype":${empty d.answertype?'null':d.answertype},"listidx":${empty d.listidx?'null':d.listidx},"hasfraction":${empty d.hasfraction?'null':d.hasfraction}}${s.last?'':','}</c:forEach>]</textarea></p>
<p>选项(JSON)<br><textarea name="opt" rows="6" cols="100">[<c:forEach items="${options}" var="o" varStatus="s">{"qtid":${o.qtid},"qtdtlid":${o.qtdtlid},"optionid":${o.optionid},"optioncontext":"${fn:escapeXml(fn:replace(o.optioncontext,'"','\\"'))}","optionimg":"${o.optionimg}","labelid":${empty o.labelid?'null':o.labelid},"fraction":${empty o.fraction?'null':o.fraction}}${s.last?'':','}</c:forEach>]</textarea></p>
<button ${started==1?'disabled':''}>保存</button></form>
<script>function saveq(f){var q={qtid:${empty q.qtid?0:q.qtid}};['qtname','begintime','endtime','status','hasfraction','deposit','integration','ticketid'].forEach(function(k){if(f[k].value!=='')q[k]=f[k].value;});
fetch('${ctx}/question/savequestion.do',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json'},body:JSON.stringify({wQuestionnaire:q,wQuestiondtl:JSON.parse(f.dtl.value),wQuestionoption:JSON.parse(f.opt.value)})}).then(function(r){return r.text();}).then(function(t){show('out',t);});return false;}</script>
<div id="out"></div>
<h4>标签</h4><c:set var="rows" value="${label}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<form action="${ctx}/question/getlabel.do" onsubmit="return send(this)">分数 <input name="fraction" size="4"><button>对应标签</button></form>
<c:if test="${not empty q.qtid}">
<form action="${ctx}/question/delquestdtl.do" onsubmit="return send(this)"><input type="hidden" name="qtid" value="${q.qtid}">题号 <input name="dtlid" size="3"><button>删除题目</button></form>
<form action="${ctx}/question/deloption.do" onsubmit="return send(this)"><input type="hidden" name="qtid" value="${q.qtid}">题号 <input name="dtlid" size="3"> 选项 <input name="optid" size="3"><button>删除选项</button></form>
<p><c:out value="${barcodeurl}"/></p><img src="${ctx}/question/viewbarcode.do?qtid=${q.qtid}&barcodesqu=1" alt="qrcode"></c:if>
