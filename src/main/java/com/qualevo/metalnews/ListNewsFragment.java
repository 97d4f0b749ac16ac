/*
 * Shows news from the fixed sources array as a list sorted newest first, with a reload action in
 * the menu. onResume rebuilds the list from fetchedNews when a fetch has already finished.
 * Otherwise it starts a FetchFeed task with this fragment as its listener, and postExecute stores
 * the result and builds the list if a view exists. The rotate flag lets onCreateOptionsMenu start
 * the reload spinner when a fetch began before the menu existed. index and top carry the scroll
 * position from onPause to the next setupNewsList.
 */
package com.qualevo.metalnews;

import android.app.ListFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListNewsFragment extends ListFragment implements FetchFeed.FetchFeedInterface {

    private OnFragmentInteractionListener mListener;
    private NewsList mNewsList;
    private ArrayList<NewsItem> fetchedNews;

    private Menu mMenu;
    private MenuItem reloadItem;
    private ListView newsList;

    private boolean rotate;
    /**
     * index -1 means no saved position; top is the pixel offset of the first visible row, and
     * setSelectionFromTop uses both together.
     */
    private int index = -1, top = 0;


    /**
     * All entries are fetched in this order by one task; the second field is the name shown on
     * each row from that feed.
     */
    private static final ArticleSource[] sources = new ArticleSource[]{
            new ArticleSource("http://www.blabbermouth.net/feed.rss", "Blabbermouth"),
            new ArticleSource("http://feeds.feedburner.com/Metalsucks", "Metal Sucks"),
            new ArticleSource("http://feeds.feedburner.com/metalinjection", "Metal Injection"),
            new ArticleSource("http://metalhammer.teamrock.com/news/feed", "Metal Hammer"),
            new ArticleSource("http://www.terrorizer.com/feed/", "Terrorizer"),
            new ArticleSource("http://feeds.feedburner.com/metalunderground", "Metal Underground"),
            new ArticleSource("http://feeds2.feedburner.com/MetalInsider", "Metal Insider"),
            new ArticleSource("http://noisecreep.com/feed/", "Noisecreep"),
            new ArticleSource("http://feeds.feedburner.com/DecibelMagazine", "Decibel"),
            new ArticleSource("http://feeds.feedburner.com/HardRockHeavyMetalNewsMusicVideosgoldenGodsAwardsRevolvermagcom", "Revolver"),
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, which is what creates reloadItem.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_item_list, container, false);

    }

    @Override
    public void onResume() {

        super.onResume();

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);

        // A non-null list means a fetch already finished for this instance, so the list is rebuilt
        // from it without downloading again.
        if (fetchedNews != null) {
            setupNewsList();
        } else {
            // The menu may not exist yet, so the spinner started by preExecute can find no
            // reloadItem; rotate makes onCreateOptionsMenu start it instead.
            rotate = true;
            fetchFeeds();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Save scroll position
        try {
            //Save the index and top position
            index = getListView().getFirstVisiblePosition();

            //Get the top of the currently visible view
            View v = getListView().getChildAt(0);
            // An empty list has no child at index 0, so the offset falls back to 0.
            top = (v == null) ? 0 : v.getTop();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    private void setupNewsList() {

        //Sort arrayList by pubDate
        Collections.sort(fetchedNews, new Comparator<NewsItem>() {
            @Override
            public int compare(NewsItem item1, NewsItem item2) {
                // The arguments are swapped so that later dates come first. Items with no date go last.
                if (item1.getPubDate() == null || item2.getPubDate() == null)
                    return item1.getPubDate() == null ? (item2.getPubDate() == null ? 0 : 1) : -1;
                return item2.getPubDate().compareTo(item1.getPubDate());
            }
        });

        // Attach the ArrayAdapter to the ListView
        NewsList adapter = new NewsList(getActivity(), fetchedNews);
        // A new adapter is set on every call, so the list always reflects the current fetchedNews
        // after a reload or a return.
        newsList = getListView();
        newsList.setAdapter(adapter);

        // Restores the position saved by onPause; a reload sets index to -1 so the fresh list
        // opens at the top.
        if (index != -1) {
            getListView().setSelectionFromTop(index, top);
        }
    }

    private void fetchFeeds() {

        if (!isNetworkAvailable()) {
            // No task runs here, so postExecute never comes; the spinner is stopped directly and
            // any items already shown stay.
            Toast.makeText(getActivity().getApplicationContext(), "No internet connectivity. Please check you connection settings.", Toast.LENGTH_LONG).show();
            stopAnimation();
        } else {
            FetchFeed fetchFeed = new FetchFeed(this);
            // execute calls preExecute on this thread before returning, which starts the spinner
            // if reloadItem is already set.
            fetchFeed.execute(sources);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        getActivity().getMenuInflater().inflate(R.menu.main, menu);
        mMenu = menu;

        // Kept so the spinner can be attached to the item as its action view outside this
        // callback.
        reloadItem = mMenu.findItem(R.id.reload);

        // Covers a fetch started in onResume before the menu was created.
        if (rotate) startAnimation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.reload) {

            reloadItem = item;

            //Reset scroll position
            index = -1;
            top = 0;

            //Fetch the new feeds
            fetchFeeds();
        }

        return super.onOptionsItemSelected(item);
    }


    public void startAnimation() {
        if (reloadItem != null) {

            ImageView imageView = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.refresh_action_view, null);

            Animation rotationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.spin_clockwise);
            // INFINITE keeps it spinning until stopAnimation clears it, however long the fetch
            // takes.
            rotationAnimation.setRepeatCount(Animation.INFINITE);
            imageView.startAnimation(rotationAnimation);

            // While an action view is set, the spinning image is shown in place of the item's
            // normal display; stopAnimation removes it.
            reloadItem.setActionView(imageView);

        }

    }

    private void stopAnimation() {
        if (reloadItem != null && reloadItem.getActionView() != null) {
            reloadItem.getActionView().clearAnimation();
            reloadItem.setActionView(null);
        }

        // Cleared so a later onCreateOptionsMenu does not restart the spinner for a fetch that has
        // ended.
        rotate = false;
    }


    @Override
    public void preExecute() {

        startAnimation();
    }

    @Override
    public void postExecute(ArrayList<NewsItem> newsItems) {

        // Replaces the previous items. An empty result shows an empty list. Without a view (the
        // fragment was left or rotated away meanwhile) onResume shows them later.
        fetchedNews = newsItems;
        if (getView() != null) setupNewsList();

        stopAnimation();

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, so both checks are needed
        // before reporting true.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }


}
