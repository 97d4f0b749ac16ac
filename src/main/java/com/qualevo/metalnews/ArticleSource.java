/*
 * Pairs a feed URL with the display name that FetchFeed copies onto every news item read from it.
 */
package com.qualevo.metalnews;

public class ArticleSource {

    private String link;
    private String source;

    public ArticleSource(String link, String source) {
        this.link = link;
        this.source = source;
    }

    public String getLink() {
        return link;
    }

    public String getSource() {
        return source;
    }

}
