/*
 * Adds a count and an article list to BaseMessage; the two are set separately, so the setters
 * never keep ArticleCount equal to the list's size.
 */
package com.telmedor.ws.data.entity;

import java.util.List;

/**
 * 图文消息
 */
public class NewsMessage extends BaseMessage {
    private int ArticleCount;
    private List<Article> Articles;

    public int getArticleCount() {
        return ArticleCount;
    }

    public void setArticleCount(int articleCount) {
        ArticleCount = articleCount;
    }

    public List<Article> getArticles() {
        return Articles;
    }

    public void setArticles(List<Article> articles) {
        Articles = articles;
    }
}
