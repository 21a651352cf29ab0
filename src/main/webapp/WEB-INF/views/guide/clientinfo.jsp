<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>会员资料</title>
<p><c:out value="${vip.vip}"/> · ${vip.mobilephone} · ${vip.sex} · <fmt:formatDate value="${vip.birthday}" pattern="yyyy-MM-dd"/> · 积分 ${vip.usablepoint}</p>
<p>身高 ${wVipprop.height} 体重 ${wVipprop.weight} 胸围 ${wVipprop.bust} 腰围 ${wVipprop.waistline} 臀围 ${wVipprop.hips} 肩宽 ${wVipprop.shoulder} 脚长 ${wVipprop.footlen}</p>
<h4>标签</h4><c:set var="rows" value="${labels}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %><h4>可选标签</h4><c:set var="rows" value="${noselect}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<form action="${ctx}/guidecenter/updateStyleLabel.do" onsubmit="return send(this)"><input type="hidden" name="vipid" value="${vipid}">标签ID <input name="id"><select name="action"><option value="unchoice">添加</option><option value="choice">取消</option></select><button>提交</button></form>
<div id="out"></div>
