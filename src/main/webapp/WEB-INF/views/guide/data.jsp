<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>业绩</title>
<%@ include file="/WEB-INF/views/guide/rpt.jspf" %>
<p>完成率 ${finishRate} · 客单价 ${unitprice} · 连带率 ${jointrate} · 月目标 ${wDeptmonthaim.sellaim} / 会员 ${wDeptmonthaim.vipaim}</p>
<c:forTokens items="per,store" delims="," var="f"><p>${f}: <c:forTokens items="day,week,month" delims="," var="t">
<a href="${ctx}/guidecenter/performancesDetail.html?f=${f}&type=${t}&g=p&title=sales">业绩 ${t}</a> <a href="${ctx}/guidecenter/performancesDetail.html?f=${f}&type=${t}&g=v&title=vips">会员 ${t}</a> <a href="${ctx}/guidecenter/performancesDetail.html?f=${f}&type=${t}&g=m&title=money">提成 ${t}</a>
</c:forTokens></p></c:forTokens>
