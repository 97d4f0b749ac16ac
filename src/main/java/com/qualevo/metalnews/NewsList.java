/*
 * Turns each NewsItem into a row showing its date, source and title, and opens the item's article
 * when the title is tapped. A tap builds an ArticleFragment with the description and link as
 * arguments. That fragment replaces whatever is in fragment_container and is added to the back
 * stack. Items are read from the same list given to the constructor, so a position indexes the
 * same item the adapter reports.
 */
package com.qualevo.metalnews;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewsList extends ArrayAdapter<NewsItem> {

    private Activity context;
    private final ArrayList<NewsItem> news;

    public NewsList(Activity context, ArrayList<NewsItem> news) {
        super(context, R.layout.news_item, news);

        this.context = context;
        this.news = news;

    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();

        rowView = inflater.inflate(R.layout.news_item, null, true);

        TextView newsPubDate = rowView.findViewById(R.id.news_pubdate);
        // The date shows as year-month-day with 24-hour time, in the device's default time zone; an
        // item with no date shows none.
        newsPubDate.setText(news.get(position).getPubDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(news.get(position).getPubDate()));

        TextView newsSource = rowView.findViewById(R.id.news_source);
        newsSource.setText(news.get(position).getSource());

        TextView newsTitle = rowView.findViewById(R.id.news_title);
        newsTitle.setText(news.get(position).getTitle());

        // position is final so this listener reads the item this row was built for.
        newsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle args = new Bundle();
                args.putString("DESCRIPTION", news.get(position).getDescription());
                args.putString("LINK", news.get(position).getLink());
                ArticleFragment articleFragment = new ArticleFragment();
                articleFragment.setArguments(args);

                FragmentTransaction transaction = context.getFragmentManager().beginTransaction();

                transaction.replace(R.id.fragment_container, articleFragment);
                // Adding to the back stack lets Back undo the replace and show the news list
                // again.
                transaction.addToBackStack(null);

                transaction.commit();

            }
        });

        return rowView;
    }

}
