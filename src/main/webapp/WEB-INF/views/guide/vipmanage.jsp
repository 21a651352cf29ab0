<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>会员管理</title>
<form action="${ctx}/salescenter/vipmanage.html"><input type="hidden" name="guideid" value="${employeeid}"><input type="hidden" name="isguidemanager" value="${isguidemanager}"><input type="hidden" name="p_guideid" value="${p_guideid}">
<input name="keyword" value="${keyword}"><button>搜索</button></form>
<c:if test="${not empty chaturl}"><a href="${chaturl}">聊天</a></c:if>
<form class="auto" action="${ctx}/salescenter/guideallvips.do" data-out="vips"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="keyword" value="${keyword}"><input type="hidden" name="sort_dec" value="${sort}">页 <input name="pageNo" value="1" size="3"><button>我的会员</button></form>
<form action="${ctx}/salescenter/allvips.do" data-out="vips" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="keyword" value="${keyword}"><input type="hidden" name="sort_dec" value="${sort}"><input type="hidden" name="pageNo" value="1"><button>全部会员</button></form>
<form action="${ctx}/salescenter/vipsbirth.do" data-out="vips" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${employeeid}"><input name="birthsort" value="${birthsort}" size="3"><input type="hidden" name="pageNo" value="1"><button>生日会员</button></form>
<form action="${ctx}/salescenter/vipconsult.do" data-out="vips" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="keyword" value="${keyword}"><input type="hidden" name="pageNo" value="1"><button>咨询会员</button></form>
<form action="${ctx}/salescenter/vipslable.do" data-out="vips" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="pageNo" value="1"><button>分组</button></form>
<div id="vips"></div>
<form action="${ctx}/salescenter/vipdetail.html">会员ID <input name="vipid"><input type="hidden" name="isguidemanager" value="${isguidemanager}"><button>详情</button></form>
<form action="${ctx}/salescenter/vipsaddgroup.do" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="groupid" value="0">组名 <input name="groupname"> 标签ID <input name="labelid"><input type="hidden" name="pageNo" value="1"><button>新建分组</button></form>
<form action="${ctx}/salescenter/vipclassify.do" data-out="vips" onsubmit="return send(this)"><input type="hidden" name="pageNo" value="1"><button>分类</button></form>
<form action="${ctx}/salescenter/vipsgroup.do" data-out="vips" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="pageNo" value="1">分组ID <input name="groupid" size="4"><button>组内会员</button></form>
<form action="${ctx}/salescenter/vipsupdategroup.do" onsubmit="return send(this)">分组ID <input name="grouplabelid" size="4"> 新组名 <input name="groupname"><button>改名</button></form>
<form action="${ctx}/salescenter/vipsdelgrouplabel.do" onsubmit="return send(this)">分组ID <input name="groupid" size="4"> 标签ID <input name="labelid" size="4"><button>移除标签</button></form>
<form action="${ctx}/salescenter/vipsdelgroup.do" onsubmit="return send(this)">分组ID <input name="guideid" size="4"><button>删除分组</button></form>
<div id="out"></div>
<h4>回复短语</h4><c:forEach items="${phrase}" var="p"><p><c:out value="${p.replycontent}"/></p></c:forEach>
