/*
 * Builds the screen from main_layout, opens the dictionary database and adds a DetailFragment into
 * detail_container. It then turns each search action from the keyboard into a lookup. search picks
 * the language from the first character and asks DictionnaryDB for at most one hit. It hands that
 * hit to the fragment kept in detailFragment, so every lookup reuses the same fragment. getDB
 * exposes the one open database to whoever holds the activity.
 */
package com.ixtadex.freedict;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixtadex.db.DictionnaryDB;
import com.ixtadex.fragments.tabs.DetailFragment;
import com.ixtadex.object.SearchObject;
import com.ixtadex.utils.SharedPrefs;

import java.util.LinkedList;

/**
 * The start: a search field above the detail of the word looked up.
 */
public class TabsFragmentActivity extends FragmentActivity {

    /** The dictionnary db. */
    private DictionnaryDB dictionnaryDB;

    /** The detail fragment. */
    private DetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before the fragment is created, since DetailFragment takes it in onCreate.
        dictionnaryDB = DictionnaryDB.getDb(this);
        setContentView(R.layout.main_layout);
        detailFragment = new DetailFragment();
        // The fragment is added without a back stack entry, and commit only schedules the
        // transaction, so its views exist once the transaction has run, not right after this call.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.detail_container, detailFragment).commit();
        EditText edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup; returning false for other
                // actions, such as Done, lets the field handle them as usual.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // Whitespace at the ends is dropped, so "  รถ " looks up "รถ", and a blank field
                // becomes empty and is ignored by search.
                search(v.getText().toString().trim());
                return true;
            }
        });
    }

    /**
     * Shows the first hit: Thai text is searched among the Thai words, anything else among the
     * Chinese words by characters, or by the romanization of the chosen sound type.
     */
    private void search(String text) {
        if (text.length() == 0) {
            return;
        }
        LinkedList<SearchObject> result;
        String lang;
        // U+0E00 to U+0E7F is the Thai block, and only the first character decides: "รถabc" goes
        // to the Thai search, while "abc" or "学" goes to the Chinese one.
        if (text.charAt(0) >= '\u0E00' && text.charAt(0) <= '\u0E7F') {
            lang = "th";
            // true asks for matches starting with the text (DictionnaryDBTest expects รถ to find
            // รถ and รถไฟ), and 1 caps the list at one hit.
            result = dictionnaryDB.searchThaiByString(lang, text, true, 1);
        } else {
            lang = "zh";
            // Only cantonese, in any letter case, turns pinyin off and searches jyutping; the
            // default mandarin and any other value search pinyin.
            boolean pinyin = !SharedPrefs.getPreferenceString(this,
                    "setting_sound_type", "mandarin").equalsIgnoreCase("cantonese");
            result = dictionnaryDB.searchChineseByString(lang, text, true, 1, pinyin);
        }
        // An empty result leaves the fragment showing whatever it showed before, and the container
        // keeps its visibility.
        if (!result.isEmpty()) {
            detailFragment.setValue(lang, result.getFirst(), lang, null);
            // The detail stays hidden until it holds a word, since its sound icon needs one.
            findViewById(R.id.detail_container).setVisibility(View.VISIBLE);
        }
    }

    public DictionnaryDB getDB() {
        return dictionnaryDB;
    }
}
