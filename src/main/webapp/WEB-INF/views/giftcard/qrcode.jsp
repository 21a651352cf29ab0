<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title><c:out value="${wGiftcard.cardname}"/></title>
<p><c:out value="${wGiftcard.cardname}"/> · 面值 ${wGiftcard.cardvalue} · <fmt:formatDate value="${wGiftcard.endtime}" pattern="yyyy-MM-dd"/></p>
<img src="${ctx}/salescenter/qrcode.do?employeeid=${employeeid}&giftcardid=${giftcardid}" alt="${qrcodeurl}">
<p><c:out value="${qrcodeurl}"/></p>
