/*
 * Test helpers for Robolectric: start() clears a static database field so each launch begins
 * afresh, then builds the activity, and lookUp() drives that activity's search field, so start()
 * must come first.
 */
package com.ixtadex.freedict;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixtadex.db.DictionnaryDB;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Launches the app as a user does, on a first run, and types into its search field.
 */
public class TestApp {

    /**
     * Forgets the database that an earlier test's app opened, then launches the start.
     */
    public static ActivityController<TabsFragmentActivity> start() throws Exception {
        Field db = DictionnaryDB.class.getDeclaredField("dictionnaryDB");
        db.setAccessible(true);
        // The null target works because the field is static; setAccessible above allows the write
        // even if it is private.
        db.set(null, null);
        // setup() runs the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(TabsFragmentActivity.class).setup();
    }

    /**
     * Types the word into the search field and presses the keyboard's search action.
     */
    public static void lookUp(TabsFragmentActivity activity, String word) {
        EditText search = (EditText) activity.findViewById(R.id.edt_search);
        search.setText(word);
        // This calls the field's editor-action listener as a keyboard press would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
