package com.qualevo.metalnews;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: hosts the list screen, and the article screens that replace it, in
 * fragment_container.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After a restart the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new ListNewsFragment()).commit();
        }
    }
}
