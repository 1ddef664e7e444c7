/*
 * Checks what DetailFragment shows after a lookup made through the activity's search. It covers
 * the title with its romanization, the numbered rows, the examples block, the history kept in
 * preferences, the script switch and the rebuild on resume. The controller is kept so a test can
 * pause and resume the activity. Tests edit preferences before a lookup to choose the sound type,
 * script or history size.
 */
package com.ixtadex.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtadex.freedict.R;
import com.ixtadex.freedict.TabsFragmentActivity;
import com.ixtadex.freedict.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

    private ActivityController<TabsFragmentActivity> controller;
    private TabsFragmentActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        controller = TestApp.start();
        activity = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_word)).getText().toString();
    }

    private String row(int index) {
        // Rows are found by id 200 plus their index, which are the ids the fragment gives them.
        return ((TextView) activity.findViewById(200 + index)).getText().toString();
    }

    /** The text view below the rows, which holds the examples. */
    private TextView examples() {
        LinearLayout rootWord = (LinearLayout) activity.findViewById(R.id.root_word);
        // The examples view is the last child of root_word, after all the rows.
        return (TextView) rootWord.getChildAt(rootWord.getChildCount() - 1);
    }

    private List<String> history() {
        // History is one string with entries joined by ###, oldest first, each entry being
        // word,column,language.
        return Arrays.asList(prefs.getString("history", "").split("###"));
    }

    @Test
    public void lookingUpAWordShowsItsDetail() {
        // The sound icon stays hidden until the first lookup shows the detail.
        assertFalse(activity.findViewById(R.id.img_sound).isShown());
        TestApp.lookUp(activity, "学习");
        assertTrue(activity.findViewById(R.id.img_sound).isShown());
        // Mandarin is the default, so the title carries pinyin; each example is its Thai line,
        // then its Chinese line, then a blank line.
        assertEquals("学习 xué xí", title());
        assertEquals("1. เรียน", row(0));
        assertEquals("2. ศึกษา", row(1));
        assertEquals("ฉันเรียนภาษาจีน\n我学习中文\n\nเขาศึกษาที่มหาวิทยาลัย\n他在大学学习\n\n",
                examples().getText().toString());
    }

    @Test
    public void thaiLookUpListsChineseRowsWithTheChosenRomanization() {
        // Cantonese switches the rows' romanization to jyutping.
        prefs.edit().putString("setting_sound_type", "cantonese").commit();
        TestApp.lookUp(activity, "เรียน");
        assertEquals("เรียน", title());
        assertEquals("1. 学习 hok6 zaap6", row(0));
        assertEquals("2. 读书 duk6 syu1", row(1));
    }

    @Test
    public void chineseTitleCarriesJyutpingForCantoneseAndCutsTheSuffix() {
        prefs.edit().putString("setting_sound_type", "cantonese").commit();
        // Latin hang with cantonese finds 行--1 by its jyutping. The title drops the --1 suffix,
        // while history keeps the stored word in full.
        TestApp.lookUp(activity, "hang");
        assertEquals("行 hang4", title());
        assertEquals(List.of("行--1,chinese_simplified,zh"), history());
    }

    @Test
    public void historyMovesARepeatToNewest() {
        // A repeated word is removed from its old place and appended, so it appears once, as the
        // newest. The entry's language is the one searched (th), while the column stays
        // chinese_simplified.
        TestApp.lookUp(activity, "เรียน");
        TestApp.lookUp(activity, "学习");
        TestApp.lookUp(activity, "เรียน");
        assertEquals(List.of("学习,chinese_simplified,zh", "เรียน,chinese_simplified,th"), history());
    }

    @Test
    public void historyKeepsOnlyTheNewestEntries() {
        // With a size of 2, only the last two of four lookups remain.
        prefs.edit().putInt("setting_history_size", 2).commit();
        TestApp.lookUp(activity, "เรียน");
        TestApp.lookUp(activity, "รถ");
        TestApp.lookUp(activity, "学习");
        TestApp.lookUp(activity, "车");
        assertEquals(List.of("学习,chinese_simplified,zh", "车,chinese_simplified,zh"), history());
    }

    @Test
    public void scriptButtonSwitchesToTraditionalAndBack() {
        TestApp.lookUp(activity, "รถ");
        // The button shows the script it switches to: the traditional icon while simplified is
        // shown. Each click flips setting_isSimplified and redraws the rows and examples.
        ImageView button = (ImageView) activity.findViewById(R.id.btn_type);
        assertEquals(R.drawable.traditional, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(false, prefs.getBoolean("setting_isSimplified", true));
        assertEquals(R.drawable.simplified, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("1. 車 chē", row(0));
        assertEquals("รถคันนี้ใหม่\n這輛汽車是新的\n\n", examples().getText().toString());
        button.performClick();
        assertEquals("1. 车 chē", row(0));
        assertEquals("รถคันนี้ใหม่\n这辆汽车是新的\n\n", examples().getText().toString());
    }

    @Test
    public void traditionalChineseLookUpShowsTheTraditionalTitle() {
        // Traditional input with traditional display gives the traditional title; the Thai rows
        // are the same as for simplified.
        prefs.edit().putBoolean("setting_isSimplified", false).commit();
        TestApp.lookUp(activity, "學習");
        assertEquals("學習 xué xí", title());
        assertEquals("1. เรียน", row(0));
    }

    @Test
    public void comingBackRebuildsTheDetailWithTheCurrentFontSizeAndScript() {
        TestApp.lookUp(activity, "เรียน");
        float big = ((TextView) activity.findViewById(R.id.tv_word)).getTextSize();
        // Preferences changed while a word is shown take effect on pause and resume: rows switch
        // to traditional, and the title, rows and examples all use the smaller font size.
        prefs.edit().putBoolean("setting_isSimplified", false)
                .putString("setting_font_size", "small").commit();
        controller.pause().resume();
        assertEquals("1. 學習 xué xí", row(0));
        TextView word = (TextView) activity.findViewById(R.id.tv_word);
        assertTrue(word.getTextSize() < big);
        assertEquals(word.getTextSize(), ((TextView) activity.findViewById(200)).getTextSize(), 0);
        assertEquals(word.getTextSize(), examples().getTextSize(), 0);
    }
}
