<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>${titlename}</title><h3><c:out value="${titlename}"/> (${guidesum})</h3>
<c:set var="month" value="${fn:contains(titlename,'月')}"/>
<form id="aims" onsubmit="return save(this)"><table border="1"><tr><th>导购</th><th>销售目标</th><th>会员目标</th></tr>
<c:forEach items="${guideslist}" var="g"><tr data-id="${g.EmployeeID}"><td><c:out value="${g.Name}"/></td><td><input name="sellaim" value="${g.SellAim}"></td><td><input name="vipaim" value="${g.VipAim}"></td></tr></c:forEach></table><button>保存</button></form>
<div id="out"></div>
<script>
function save(f){var a=[];f.querySelectorAll('tr[data-id]').forEach(function(r){var o={employeeid:r.getAttribute('data-id'),sellaim:r.querySelector('[name=sellaim]').value||0,vipaim:r.querySelector('[name=vipaim]').value||0};
<c:choose><c:when test="${month}">o.aimyear=${aimyear};o.aimmonth=${aimmonth};</c:when><c:otherwise>o.aimdate=${aimdate};</c:otherwise></c:choose>a.push(o);});
var body=${month}?{wGuidemonthaims:a}:{wGuideaims:a};
fetch('${ctx}/guidecenter/'+(${month}?'savemonthtasksetting':'savetasksetting')+'.do',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json'},body:JSON.stringify(body)}).then(function(r){return r.text();}).then(function(t){show('out',t);});return false;}
</script>
