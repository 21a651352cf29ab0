<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>礼品卡</title>
<form class="auto" action="${ctx}/giftcardmanage/giftcardlist.do" data-out="list"><input type="hidden" name="pagesize" value="20">状态 <select name="status"><option value="">全部</option><option value="0">未过期</option><option value="1">已过期</option></select> 页 <input name="pageno" value="1" size="3"><button>刷新</button></form><div id="list"></div>
<a href="${ctx}/giftcardmanage/giftcardedit.html">新建礼品卡</a> | <a href="${ctx}/giftcardmanage/guidgain.html">导购奖励</a>
<form action="${ctx}/giftcardmanage/giftcardedit.html">礼品卡ID <input name="parmString"><button>编辑</button> <button formaction="${ctx}/giftcardmanage/giftcardvip.html">卡号</button></form>
<form action="${ctx}/giftcardmanage/delGiftCard.do" onsubmit="return send(this)">礼品卡ID <input name="giftcardid"><button>删除</button></form><div id="out"></div>
<form action="${ctx}/giftcardmanage/inputCards.do" method="post" enctype="multipart/form-data" target="_blank"><input type="hidden" name="excelfile" value="file">
导入售出的实物卡（表单 Sheet1，列“卡号”）<input type="file" name="file"><button>导入</button></form>
