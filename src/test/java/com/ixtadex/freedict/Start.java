/*
 * Runs the app without a screen: it starts the activity as the tests do and looks up the word from
 * the system property word, defaulting to เรียน. It then prints the text of every text view in the
 * detail container, walking child views depth first in layout order.
 */
package com.ixtadex.freedict;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine (see README): launches TabsFragmentActivity under Robolectric,
 * looks up the word given as -Dword, and prints the text the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TabsFragmentActivity activity = TestApp.start().get();
        TestApp.lookUp(activity, System.getProperty("word", "เรียน"));
        print(activity.findViewById(R.id.detail_container));
    }

    private static void print(View view) {
        // Only TextViews print; images and other leaf views are skipped, and each ViewGroup is
        // walked child by child.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
