/*
 * Drives the detail screen's sound icon and row taps under Robolectric and watches the media
 * players they create. Every ShadowMediaPlayer is captured in creation order, and every clip gets
 * a fixed length, so advancing the main looper plays it out. Asset file descriptors are mapped
 * back to asset names, so a test can assert which sound each player got. The tests cover Thai
 * sounds from the assets, Chinese syllables played one after another, the warning when no sound
 * exists, and extraction of a missing Thai sound from the downloaded archive.
 */
package com.ixtadex.fragments.tabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixtadex.freedict.R;
import com.ixtadex.freedict.TabsFragmentActivity;
import com.ixtadex.freedict.TestApp;
import com.ixtadex.utils.ApplicationConfig;
import com.ixtadex.utils.CreateFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DetailFragmentSoundTest {

    /**
     * Length in ms given to every media source; advancing the looper by this much ends one clip.
     */
    private static final int CLIP_MS = 100;

    /**
     * A copy-on-write list lets the test read the players while the create listener adds to them.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
    private TabsFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // The host's media info: every clip lasts CLIP_MS. An asset's file descriptor is named by
        // the asset file whose bytes it holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(CLIP_MS, 0));
        // Players are recorded in creation order, so index 0 is the first sound requested.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource.setFileDescriptorTransform(DetailFragmentSoundTest::assetHolding);
        activity = TestApp.start().get();
    }

    /**
     * Finds the asset by content: for each asset file it reads that many bytes from the descriptor
     * at the offset and compares them. The first equal file names the source, for example
     * asset:soundthai/rian.mp3, and a descriptor matching no asset is named fd.
     */
    private static String assetHolding(java.io.FileDescriptor fd, long offset) {
        try (Stream<Path> assets = Files.walk(Paths.get("src/main/assets"))) {
            FileChannel channel = new FileInputStream(fd).getChannel();
            for (Path asset : assets.filter(Files::isRegularFile).collect(Collectors.toList())) {
                byte[] bytes = Files.readAllBytes(asset);
                ByteBuffer read = ByteBuffer.allocate(bytes.length);
                channel.read(read, offset);
                // flip limits the buffer to the bytes actually read, so a short read never equals
                // a longer asset.
                if (ByteBuffer.wrap(bytes).equals(read.flip())) {
                    return "asset:" + Paths.get("src/main/assets").relativize(asset);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return "fd";
    }

    private void assertPlayer(int index, String source, State state) {
        // toDataSource turns the expected string into the same kind of key that the player holds,
        // so asset names and plain file paths compare alike.
        assertEquals(DataSource.toDataSource(source), players.get(index).getDataSource());
        assertEquals(state, players.get(index).getState());
    }

    /** Taps the view; the players' prepared callbacks run on the main looper. */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play(int millis) {
        // idleFor moves Robolectric's clock forward, so clips of CLIP_MS finish and their
        // completion callbacks start the next player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while the extraction thread works. */
    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, before the last assertion fails; each round
        // idles the looper so that callbacks posted from the worker thread run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private AlertDialog warning() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded to find the warning rather
            // than the loading dialog, and only a dialog still showing counts.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Leaves the downloaded sound archive holding the one entry, and no extracted copy of the Thai
     * sound of ศึกษา, which the assets lack; returns where that copy goes.
     */
    private static File archiveHolding(String entry, byte[] bytes) throws Exception {
        // Writes a zip named by the MD5 of soundapp into the sound folder, the archive name these
        // tests rely on the fragment looking for.
        new File(ApplicationConfig.PATH_FILE_SOUND).mkdirs();
        ZipOutputStream archive = new ZipOutputStream(new FileOutputStream(
                new File(ApplicationConfig.PATH_FILE_SOUND, CreateFile.generateMd5("soundapp"))));
        archive.putNextEntry(new ZipEntry(entry));
        archive.write(bytes);
        archive.close();
        // Deleting any earlier extracted copy makes each test start with the sound missing; delete
        // simply returns false when there is none.
        File extracted = new File(ApplicationConfig.PATH_FILE_SOUND_ZIP + "/th_sound/sueksa.mp3");
        extracted.delete();
        return extracted;
    }

    private void assertWarningWithItsOkButton() {
        AlertDialog warning = warning();
        // The warning must carry the download message and an OK button, and clicking that button
        // must close it.
        assertEquals(activity.getString(R.string.detail_dialog_download),
                shadowOf(warning).getMessage().toString());
        assertEquals(activity.getString(R.string.txt_Ok),
                warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(warning.isShowing());
    }

    @Test
    public void theThaiWordsSoundPlaysFromTheAssets() {
        // เรียน has a Thai sound in the assets, so one player starts at once and reaches END after
        // one clip.
        TestApp.lookUp(activity, "เรียน");
        tap(R.id.img_sound);
        assertEquals(1, players.size());
        assertPlayer(0, "asset:soundthai/rian.mp3", State.STARTED);
        play(CLIP_MS);
        assertEquals(State.END, players.get(0).getState());
    }

    @Test
    public void theChineseWordsSyllablesPlayOneAfterTheOtherInCantonese() {
        // Cantonese makes the word's sound use jyutping: 学习 is hok6 zaap6, so two players are made
        // at once. The second is prepared but starts only when the first completes.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("setting_sound_type", "cantonese").commit();
        TestApp.lookUp(activity, "学习");
        tap(R.id.img_sound);
        assertEquals(2, players.size());
        assertPlayer(0, "asset:soundjyutping/can_hok6.mp3", State.STARTED);
        assertPlayer(1, "asset:soundjyutping/can_zaap6.mp3", State.PREPARED);
        play(CLIP_MS);
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());
        play(CLIP_MS);
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void aRowsSyllablesPlayOneAfterTheOtherInMandarin() {
        TestApp.lookUp(activity, "เรียน");
        // Row views have ids from 600 up. 601 is the second Chinese row of เรียน, 读书 with pinyin
        // dú shū, played as du2 then shu1; tap(600) then plays the first row from xue2 as a third
        // player.
        tap(601);
        assertPlayer(0, "asset:soundpinyin/du2.mp3", State.STARTED);
        assertPlayer(1, "asset:soundpinyin/shu1.mp3", State.PREPARED);
        play(CLIP_MS);
        assertEquals(State.STARTED, players.get(1).getState());
        play(CLIP_MS);
        assertEquals(State.END, players.get(1).getState());
        tap(600);
        assertPlayer(2, "asset:soundpinyin/xue2.mp3", State.STARTED);
    }

    @Test
    public void aRowWithNoSoundShowsTheWarning() {
        // The first row of ธนาคาร has no sound, so no player is created and the download warning
        // is shown instead.
        TestApp.lookUp(activity, "ธนาคาร");
        tap(600);
        assertTrue(players.isEmpty());
        assertWarningWithItsOkButton();
    }

    @Test
    public void aThaiSoundMissingFromTheAssetsIsExtractedFromTheArchiveAndPlayed() throws Exception {
        // The archive holds rian.mp3's bytes under th_sound/sueksa.mp3. The tap extracts them into
        // th_sound on another thread, shows a progress dialog meanwhile, and then plays the
        // extracted file by its path.
        byte[] sound = Files.readAllBytes(Paths.get("src/main/assets/soundthai/rian.mp3"));
        File extracted = archiveHolding("th_sound/sueksa.mp3", sound);

        TestApp.lookUp(activity, "ศึกษา");
        tap(R.id.img_sound);
        waitFor(() -> !players.isEmpty() && players.get(0).getState() == State.STARTED);
        assertArrayEquals(sound, Files.readAllBytes(extracted.toPath()));
        assertPlayer(0, extracted.getPath(), State.STARTED);
        // The progress dialog is still up when playback starts and must be gone once the clip
        // ends, with no warning left behind.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        play(CLIP_MS);
        assertFalse(loading.isShowing());
        assertEquals(null, warning());
    }

    @Test
    public void aSoundMissingFromTheArchiveShowsTheWarningAndLeavesNoFile() throws Exception {
        // The archive lacks the entry, so each of two taps ends in the warning and no extracted
        // file is left behind; the second tap takes the same path and gets the same result.
        File extracted = archiveHolding("th_sound/other.mp3", new byte[0]);
        TestApp.lookUp(activity, "ศึกษา");
        for (int tap = 0; tap < 2; tap++) {
            tap(R.id.img_sound);
            waitFor(() -> warning() != null);
            assertFalse(extracted.exists());
            assertWarningWithItsOkButton();
        }
        assertTrue(players.isEmpty());
    }

    @Test
    public void withNoArchiveTheWarningShowsAndSoundsStayPlayable() throws Exception {
        // With neither the archive nor an extracted copy, tapping row 601 of 学习 (ศึกษา, whose Thai
        // sound the assets lack) shows the warning. After OK, row 600 (เรียน) still plays from the
        // assets.
        new File(ApplicationConfig.PATH_FILE_SOUND, CreateFile.generateMd5("soundapp")).delete();
        new File(ApplicationConfig.PATH_FILE_SOUND_ZIP + "/th_sound/sueksa.mp3").delete();
        TestApp.lookUp(activity, "学习");
        tap(601);
        waitFor(() -> warning() != null);
        assertTrue(players.isEmpty());
        assertWarningWithItsOkButton();
        tap(600);
        assertPlayer(0, "asset:soundthai/rian.mp3", State.STARTED);
    }
}
