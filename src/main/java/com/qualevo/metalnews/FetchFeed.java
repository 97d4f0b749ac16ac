/*
 * Downloads and parses a list of RSS feeds on a background thread and hands the resulting news
 * items to a listener on the UI thread. onPreExecute and onPostExecute only forward to the
 * FetchFeedInterface given at construction. The listener therefore sees preExecute before any
 * fetching and postExecute with one combined list afterwards. Items keep feed order within a
 * source and argument order across sources, and sorting is left to the listener.
 */
package com.qualevo.metalnews;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

import org.apache.commons.lang3.text.WordUtils;

class FetchFeed extends AsyncTask<ArticleSource, Void, ArrayList<NewsItem>>
{
    private FetchFeedInterface listener;


    public FetchFeed(FetchFeedInterface listener)
    {
        this.listener = listener;
    }


    @Override
    protected ArrayList<NewsItem> doInBackground(ArticleSource... sources)
    {
        ArrayList<NewsItem> fetchedNews = new ArrayList<>();
        RssFeed feed = null;

        for (ArticleSource source : sources)
        {
            try
            {
                URL url = new URL(source.getLink());
                feed = RssReader.read(url);
            }
            catch (Exception e)
            {
                // A malformed URL or a failed read only drops that source, so the result holds
                // items from the sources that worked and is empty if none did.
                Log.d("FetchFeed", e.toString());
                // Skip sources that could not be read
                continue;
            }

            // Read the RSS feed and store it the arrayList
            for (RssItem rssItem : feed.getRssItems())
            {
                // capitalizeFully lowercases all but the first letter of each word, so a title
                // such as "BAND announces TOUR" becomes "Band Announces Tour".
                NewsItem fetchItem = new NewsItem(WordUtils.capitalizeFully(rssItem.getTitle().toUpperCase()),
                        rssItem.getLink(),
                        rssItem.getPubDate(),
                        source.getSource(),
                        rssItem.getDescription());

                fetchedNews.add(fetchItem);
            }
        }

        return fetchedNews;
    }

    @Override
    protected void onPreExecute()
    {
        listener.preExecute();
    }

    @Override
    protected void onPostExecute(ArrayList<NewsItem> newsItems)
    {
        listener.postExecute(newsItems);
    }


    public interface FetchFeedInterface
    {
        void preExecute();
        void postExecute(ArrayList<NewsItem> newsItems);
    }

}
