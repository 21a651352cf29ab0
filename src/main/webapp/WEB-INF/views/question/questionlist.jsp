<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>问卷</title>
<form class="auto" action="${ctx}/question/questionlistdata.do" data-out="list"><input type="hidden" name="pagesize" value="20">页 <input name="pageno" value="1" size="3"><button>刷新</button></form><div id="list"></div>
<a href="${ctx}/question/question.html">新建问卷</a>
<form action="${ctx}/question/question.html">问卷ID <input name="parmString"><button>编辑</button> <button formaction="${ctx}/question/viewresult.html">结果</button></form>
<form action="${ctx}/question/delquestion.do" onsubmit="return send(this)">问卷ID <input name="qtid"><button>删除</button></form><div id="out"></div>
