/*
 * Turns WeChat push XML into a flat map from element name to text, and builds passive-reply XML
 * for text, news, image and customer-service transfer messages. Each builder starts with head,
 * which writes the shared header fields, then appends its own body through cdata and closes the
 * root element, so this call order fixes the element order.
 */
package com.telmedor.ws.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.telmedor.ws.data.entity.Article;
import com.telmedor.ws.data.entity.BaseMessage;
import com.telmedor.ws.data.entity.CustomerServiceMessage;
import com.telmedor.ws.data.entity.KfAccount;
import com.telmedor.ws.data.entity.NewsMessage;
import com.telmedor.ws.data.entity.RespImageMessage;
import com.telmedor.ws.data.entity.TextMessage;

/**
 * 微信消息：解析微信推送的 XML，生成被动回复的 XML
 */
public class MessageUtil {

	/**
	 * 把请求体中的 XML 解析为 元素名 到 文本 的 Map（只取根元素的子元素），不接受 DOCTYPE
	 */
	public static Map<String, String> parseXml(HttpServletRequest request) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		InputStream in = request.getInputStream();
		try {
			SAXReader reader = new SAXReader();
			// When a document declares a DOCTYPE, read throws, and the exception propagates to the
			// caller.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = reader.read(in);
			for (Iterator<?> it = document.getRootElement().elementIterator(); it.hasNext();) {
				Element e = (Element) it.next();
				// A repeated child name keeps only its last value, because put overwrites the
				// earlier one.
				map.put(e.getName(), e.getText());
			}
		} finally {
			// The request stream is closed even when parsing throws.
			in.close();
		}
		return map;
	}

	public static String messageToXml(TextMessage message) {
		StringBuilder sb = head(message);
		cdata(sb, "Content", message.getContent());
		return sb.append("</xml>").toString();
	}

	public static String messageToXml(NewsMessage message) {
		StringBuilder sb = head(message);
		// ArticleCount is written exactly as set on the message, whatever the number of items that
		// follow. A null list still yields an empty Articles element.
		sb.append("<ArticleCount>").append(message.getArticleCount()).append("</ArticleCount>");
		sb.append("<Articles>");
		List<Article> articles = message.getArticles();
		if (articles != null) {
			for (Article article : articles) {
				sb.append("<item>");
				cdata(sb, "Title", article.getTitle());
				cdata(sb, "Description", article.getDescription());
				cdata(sb, "PicUrl", article.getPicUrl());
				cdata(sb, "Url", article.getUrl());
				sb.append("</item>");
			}
		}
		sb.append("</Articles>");
		return sb.append("</xml>").toString();
	}

	public static String messageToXml(RespImageMessage message) {
		StringBuilder sb = head(message);
		sb.append("<Image>");
		// A missing image object yields an empty MediaId CDATA instead of a NullPointerException.
		cdata(sb, "MediaId", message.getImage() == null ? null : message.getImage().getMediaId());
		sb.append("</Image>");
		return sb.append("</xml>").toString();
	}

	public static String messageToXml(CustomerServiceMessage message) {
		StringBuilder sb = head(message);
		List<KfAccount> accounts = message.getTransInfo();
		// When there are no accounts, TransInfo is left out entirely and only the header remains.
		if (accounts != null && accounts.size() > 0) {
			sb.append("<TransInfo>");
			for (KfAccount account : accounts) {
				cdata(sb, "KfAccount", account.getKfAccount());
			}
			sb.append("</TransInfo>");
		}
		return sb.append("</xml>").toString();
	}

	private static StringBuilder head(BaseMessage message) {
		StringBuilder sb = new StringBuilder("<xml>");
		cdata(sb, "ToUserName", message.getToUserName());
		cdata(sb, "FromUserName", message.getFromUserName());
		// CreateTime is numeric, so it is appended raw and not wrapped in CDATA.
		sb.append("<CreateTime>").append(message.getCreateTime()).append("</CreateTime>");
		cdata(sb, "MsgType", message.getMsgType());
		return sb;
	}

	/** 文本放在 CDATA 中，其中的 ]]> 拆开以免提前结束 */
	private static void cdata(StringBuilder sb, String name, String text) {
		sb.append('<').append(name).append("><![CDATA[");
		if (text != null) {
			// For example, a]]>b becomes a]]]]><![CDATA[>b, which a parser reads back as a]]>b
			// across two sections. Null text gives an empty section.
			sb.append(text.replace("]]>", "]]]]><![CDATA[>"));
		}
		sb.append("]]></").append(name).append('>');
	}
}
