package com.qualevo.metalnews;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one item's description and link, handed over by NewsList under "DESCRIPTION" and "LINK".
 */
public class ArticleFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Needed to receive the Up arrow's android.R.id.home.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_article, container, false);

        // The description is HTML; the link opens in the browser through autoLink.
        ((TextView) view.findViewById(R.id.article_description)).setText(Html.fromHtml(getArguments().getString("DESCRIPTION")));
        ((TextView) view.findViewById(R.id.article_link)).setText(getArguments().getString("LINK"));

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // ListNewsFragment hides the Up arrow again on its resume.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up returns to the list just as Back does.
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
