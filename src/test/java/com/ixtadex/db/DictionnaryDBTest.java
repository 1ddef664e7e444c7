/*
 * Checks DictionnaryDB against the bundled dictionary.sqlite asset under Robolectric. It covers
 * the copy made at start, the Thai and Chinese searches with their merging, ordering, limits and
 * modes, the detail rows, the history lookups and cursor closing. Each test starts the activity
 * through TestApp, so the database is the one the app itself opens. The expected words are rows of
 * that asset.
 */
package com.ixtadex.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ixtadex.freedict.R;
import com.ixtadex.freedict.TabsFragmentActivity;
import com.ixtadex.freedict.TestApp;
import com.ixtadex.object.SearchObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionnaryDBTest {

    private DictionnaryDB db;

    @Before
    public void setUp() throws Exception {
        // Starting the whole activity is what opens the database, so setUp depends on
        // TabsFragmentActivity.onCreate running first.
        db = TestApp.start().get().getDB();
    }

    /**
     * Keeps the hits in order, so a test can assert both the words and their order.
     */
    private static List<String> thais(LinkedList<SearchObject> hits) {
        List<String> words = new ArrayList<String>();
        for (SearchObject hit : hits) {
            words.add(hit.getThais());
        }
        return words;
    }

    private static List<String> simplifieds(LinkedList<SearchObject> hits) {
        List<String> words = new ArrayList<String>();
        for (SearchObject hit : hits) {
            words.add(hit.getChinese_simplifieds());
        }
        return words;
    }

    /**
     * Appends the asset name to the path of database.db, which is where this test expects the
     * dictionary copy to be.
     */
    private static File copyOf(TabsFragmentActivity activity) {
        return new File(activity.getDatabasePath("database.db").getPath() + "dictionary.sqlite");
    }

    @Test
    public void startCopiesTheDictionaryOnceAndOpensItReadOnly() throws Exception {
        TabsFragmentActivity activity = TestApp.start().get();
        assertNotNull(activity.findViewById(R.id.tv_word));
        // The copy must equal the asset byte for byte.
        byte[] asset = Files.readAllBytes(Paths.get("src/main/assets/dictionary.sqlite"));
        assertArrayEquals(asset, Files.readAllBytes(copyOf(activity).toPath()));
        // Reflection reads the private myDataBase handle, since DictionnaryDB offers no way to ask
        // whether it is read-only.
        Field handle = DictionnaryDB.class.getDeclaredField("myDataBase");
        handle.setAccessible(true);
        assertTrue(((SQLiteDatabase) handle.get(activity.getDB())).isReadOnly());

        // A row is added to the copy directly. A second start must find it, which shows the copy
        // is kept rather than replaced by the asset, so it is made only once.
        SQLiteDatabase writable = SQLiteDatabase.openDatabase(copyOf(activity).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        writable.execSQL("insert into dictionary (thai, chinese_simplified) values ('ทดสอบ', '测试')");
        writable.close();
        assertEquals(1, TestApp.start().get().getDB().getDetailThai("ทดสอบ").size());
    }

    @Test
    public void searchThaiMergesTheRowsOfAWord() {
        // A prefix search returns เรียน once even though it has two Chinese rows; each field joins
        // the rows' values in the same row order.
        LinkedList<SearchObject> prefix = db.searchThaiByString("th", "เรียน", true, 10);
        assertEquals(1, prefix.size());
        assertEquals("เรียน", prefix.get(0).getThais());
        assertEquals("学习,,,读书", prefix.get(0).getChinese_simplifieds());
        assertEquals("學習,,,讀書", prefix.get(0).getChinese_traditionals());
        assertEquals("xué xí,,,dú shū", prefix.get(0).getPinYin());
        assertEquals("hok6 zaap6,,,duk6 syu1", prefix.get(0).getJyutping());
    }

    @Test
    public void searchThaiModesNeverReturnTheSameRow() {
        // The two modes split the matches: true gives words starting with the text, such as เรียน,
        // and false gives only words holding it further in, such as นักเรียน, never both.
        assertEquals(List.of("เรียน"), thais(db.searchThaiByString("th", "เรียน", true, 10)));
        assertEquals(List.of("นักเรียน"), thais(db.searchThaiByString("th", "เรียน", false, 10)));
    }

    @Test
    public void searchThaiIsOrderedAndLimited() {
        // Hits come in a fixed order, here รถ before รถไฟ, and the limit keeps the first ones.
        assertEquals(List.of("รถ", "รถไฟ"), thais(db.searchThaiByString("th", "รถ", true, 10)));
        assertEquals(List.of("รถ"), thais(db.searchThaiByString("th", "รถ", true, 1)));
    }

    @Test
    public void searchChineseFindsEitherScriptAndMergesTheThai() {
        // Simplified input also returns the traditional spelling, and the two Thai rows of 学习
        // merge into a single hit.
        LinkedList<SearchObject> simplified = db.searchChineseByString("zh", "学习", true, 10, true);
        assertEquals(1, simplified.size());
        assertEquals("學習", simplified.get(0).getChinese_traditionals());
        assertEquals("เรียน,,,ศึกษา", simplified.get(0).getThais());
        // Traditional input finds the same word, reported by its simplified form.
        assertEquals(List.of("学习"), simplifieds(db.searchChineseByString("zh", "學習", true, 10, true)));
    }

    @Test
    public void searchChineseSearchesPinyinOrJyutpingByTheFlag() {
        // hang matches the pinyin of one 行 row and the jyutping of the other, so the flag decides
        // which suffixed entry comes back.
        assertEquals(List.of("行--2"), simplifieds(db.searchChineseByString("zh", "hang", true, 10, true)));
        assertEquals(List.of("行--1"), simplifieds(db.searchChineseByString("zh", "hang", true, 10, false)));
    }

    @Test
    public void searchChineseOrdersLatinInputByRomanizationAndCharactersByCharacters() {
        // Latin input returns the rows whose pinyin starts with x, ordered by their pinyin.
        // Character input is ordered by the characters, putting 行--1 before 行--2, and a limit of 1
        // keeps only the first.
        assertEquals(List.of("行--1", "学生", "学习"),
                simplifieds(db.searchChineseByString("zh", "x", true, 10, true)));
        assertEquals(List.of("行--1", "行--2"), simplifieds(db.searchChineseByString("zh", "行", true, 10, true)));
        assertEquals(List.of("行--1"), simplifieds(db.searchChineseByString("zh", "行", true, 1, true)));
    }

    @Test
    public void searchChineseModesNeverReturnTheSameRow() {
        // The non-prefix mode for 行 returns only 银行, where the character is not at the start,
        // never the 行 rows themselves.
        assertEquals(List.of("银行"), simplifieds(db.searchChineseByString("zh", "行", false, 10, true)));
    }

    @Test
    public void searchChineseGivesAnEmptyListForEmptyInput() {
        // Empty and null input both give an empty list rather than an exception.
        assertTrue(db.searchChineseByString("zh", "", true, 10, true).isEmpty());
        assertTrue(db.searchChineseByString("zh", null, true, 10, true).isEmpty());
    }

    @Test
    public void detailGivesEveryRowOfTheWordAsColumnMaps() {
        // getDetailThai gives one map per row, keyed by column name, in stored order. It matches
        // exactly, so รถ gives its own two rows and not those of รถไฟ, and a word with no rows
        // gives an empty list, not null.
        ArrayList<HashMap<String, String>> thai = db.getDetailThai("รถ");
        assertEquals(2, thai.size());
        assertEquals("车", thai.get(0).get("chinese_simplified"));
        assertEquals("汽车", thai.get(1).get("chinese_simplified"));
        assertEquals("这辆汽车是新的", thai.get(1).get("detail_1sc"));
        // getDetailChinese takes the name of the column to match, here the traditional script.
        ArrayList<HashMap<String, String>> chinese = db.getDetailChinese("chinese_traditional", "學習");
        assertEquals(2, chinese.size());
        assertEquals("เรียน", chinese.get(0).get("thai"));
        assertEquals("ศึกษา", chinese.get(1).get("thai"));
        assertTrue(db.getDetailThai("รถไฟฟ้า").isEmpty());
    }

    @Test
    public void historyObjectsAreRebuiltFromExactMatchesOnly() {
        // Rebuilding a hit from a history word merges the rows as the search does, but only for an
        // exact word; a prefix such as เรีย or an empty string gives null.
        SearchObject thai = db.getThaiHistorySearchObject("เรียน");
        assertEquals("学习,,,读书", thai.getChinese_simplifieds());
        SearchObject chinese = db.getChineseHistorySearchObject("學習");
        assertEquals("学习", chinese.getChinese_simplifieds());
        assertEquals("เรียน,,,ศึกษา", chinese.getThais());
        assertNull(db.getThaiHistorySearchObject("เรีย"));
        assertNull(db.getChineseHistorySearchObject("学"));
        assertNull(db.getThaiHistorySearchObject(""));
        assertNull(db.getChineseHistorySearchObject(""));
    }

    @Test
    public void everyQueryClosesItsCursor() {
        // Clearing the close guard first means any error it reports comes from these six calls, so
        // each query must close its cursor.
        ShadowCloseGuard.reset();
        db.searchThaiByString("th", "เรียน", true, 10);
        db.searchChineseByString("zh", "学习", true, 10, true);
        db.getDetailThai("รถ");
        db.getDetailChinese("chinese_simplified", "学习");
        db.getThaiHistorySearchObject("เรียน");
        db.getChineseHistorySearchObject("学习");
        assertEquals(List.of(), ShadowCloseGuard.getErrors());
    }
}
