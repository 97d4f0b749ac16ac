/*
 * Holds one parsed feed entry: the reformatted title, article link, publication date, source name
 * and description. FetchFeed creates these, and the sort and the date column treat a null pubDate
 * as undated.
 */
package com.qualevo.metalnews;

import java.util.Date;

public class NewsItem
{

    private String title;
    private String link;
    private Date pubDate;
    private String source;
    private String description;

    public NewsItem(String title, String link, Date pubDate, String source, String description) {
        this.title = title;
        this.link = link;
        this.pubDate = pubDate;
        this.source = source;
        this.description = description;
    }

    public String getTitle() { return title; }

    public String getLink() { return link; }

    public Date getPubDate() { return pubDate; }

    public String getSource() { return source; }

    public String getDescription() { return description; }
}
