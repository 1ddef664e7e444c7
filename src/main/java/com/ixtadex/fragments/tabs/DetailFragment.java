/*
 * Shows the detail page for one dictionary entry, either a Thai word with its Chinese translations
 * or a Chinese word with its Thai translations. setValue loads the rows from DictionnaryDB, builds
 * the row list through initLayout, gathers the example sentences and records the lookup in a
 * history preference. Sound icons play MP3 files either from the app assets or from a th_sound
 * folder on storage; a missing Thai sound is first extracted from a zip archive on a background
 * thread and then played. The calls must come in order: onCreate fetches the database,
 * onCreateView inflates and wires the views, and only then may setValue run; onResume and
 * updateView repeat setValue with the saved arguments. The flags isPlayFinish, isPlayThaiComplete
 * and unzuping keep playback and extraction from overlapping, and every dialog is shown through
 * mUIHandler.
 */
package com.ixtadex.fragments.tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtadex.db.DictionnaryDB;
import com.ixtadex.downloader.Downloader;
import com.ixtadex.freedict.R;
import com.ixtadex.freedict.TabsFragmentActivity;
import com.ixtadex.object.SearchObject;
import com.ixtadex.utils.AlertDialogListener;
import com.ixtadex.utils.ApplicationConfig;
import com.ixtadex.utils.CreateFile;
import com.ixtadex.utils.Decompress;
import com.ixtadex.utils.SharedPrefs;
import com.ixtadex.utils.UtilAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The Class DetailFragment.
 */
public class DetailFragment extends Fragment {
    
    /** The view. */
    private View view;
    
    /** The dictionnary db. */
    private DictionnaryDB dictionnaryDB;
    
    /** The root word. */
    private LinearLayout rootWord;
    
    /** The btn type. */
    private ImageView btnType;
    
    /** The tv word. */
    private TextView tvWord;
    
    /** The img sound. */
    private View imgSound;
    
    /** The type chinese. */
    private String typeChinese;
    
    /** The map row result. */
    private ArrayList<HashMap<String, String>> mapRowResult;
    
    /** The list example sim. */
    private LinkedList<String> listExampleSim = new LinkedList<String>();
    
    /** The list example trad. */
    private LinkedList<String> listExampleTrad = new LinkedList<String>();
    
    /** The font size. */
    private String fontSize;
    
    /** The dl. */
    private Downloader dl;
    
    /** The pg downloa dialog. */
    private ProgressDialog pgDownloaDialog; 
    
    /** The is play finish. */
    private boolean isPlayFinish = true;
    
    /** The is play upper sound. */
    private boolean isPlayUpperSound = true;
    
    /** Whether the previous Thai sound has finished playing. */
    boolean isPlayThaiComplete = true;
    
    /** The Lang. */
    private String Lang;
    
    /** The object. */
    private SearchObject object;
    
    /** The activity. */
    private TabsFragmentActivity activity;
    
    /** The Detail string. */
    private String DetailString;
    
    /**
     * On click type.
     */
    OnClickListener onclickType = new OnClickListener() {
        
        // Switches the script preference between simplified and traditional, with simplified taken
        // as the current value when none is stored. updateView then re-renders, and setValue reads
        // the new value itself.
        @Override
        public void onClick(View v) {
            boolean isSim = SharedPrefs.getPreferenceBoolean(
                    getActivity(), "setting_isSimplified",
                    true);
            if (isSim) {
                SharedPrefs.setPreference(getActivity(),
                        "setting_isSimplified", false);
            } else {
                SharedPrefs.setPreference(getActivity(),
                        "setting_isSimplified", true);
            }
            updateView();
        }
    };
    
    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TabsFragmentActivity, or this cast throws ClassCastException. The
        // database it supplies is used by every later setValue call.
        activity = (TabsFragmentActivity) getActivity();
        dictionnaryDB = activity.getDB();
    }
    
    /**
     * On create view.
     *
     * @param inflater the inflater
     * @param container the container
     * @param savedInstanceState the saved instance state
     * @return the view
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without a container no view is inflated, so findViewById is skipped and the view fields
        // stay null; setValue must not be called then.
        if (container == null) {
            return null;
        }
        // setValue and initLayout compare this value against "small", "medium" and "big"; any
        // other value leaves the default text appearance. It is read again in onResume and
        // updateView so that a change made in settings is picked up.
        fontSize = SharedPrefs.getPreferenceString(getActivity(),
                "setting_font_size", "big");
        view = inflater.inflate(R.layout.detail_layout,
                container, false);
        // Must follow the inflate call, because it looks up btnType, tvWord, imgSound and rootWord
        // inside view, and setValue writes to all of them.
        findViewById();
        return view;
    }
    
    /**
     * Find view by id.
     */
    public void findViewById() {
        btnType = (ImageView) view.findViewById(R.id.btn_type);
        btnType.setOnClickListener(onclickType);
        tvWord = (TextView) view.findViewById(R.id.tv_word);
        imgSound = view.findViewById(R.id.img_sound);
        // The header sound button plays the headword itself. Lang is set by setValue, which must
        // have run before this button is tapped.
        imgSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Lang.equalsIgnoreCase("th")) {
                    // detail thais
                    if(!isPlayThaiComplete){
                        // While an earlier Thai sound is still playing, taps are ignored until its
                        // completion listener sets the flag back.
                        return;
                    }
                    // The headword's sound name comes from the first detail row, so setValue must
                    // have loaded at least one row.
                    String tagSoundString = mapRowResult.get(0).get(
                            "thai_sound");

                    // An extracted copy in the th_sound folder takes precedence over the bundled
                    // asset of the same name.
                    File file = new File(ApplicationConfig.PATH_FILE_SOUND_ZIP +"/th_sound/"+tagSoundString + ".mp3");
                    if(file.exists()){
                        playThaiSoundSdCard(tagSoundString);
                        
                    }else{
                    
                        try {
                           
                            // openFd throws IOException when no such asset exists, which sends
                            // control to the outer catch and to the zip extraction.
                            AssetFileDescriptor afd = activity.getAssets()
                                    .openFd("soundthai/" + tagSoundString + ".mp3");
                            MediaPlayer player = new MediaPlayer();
                            player.setDataSource(afd.getFileDescriptor(),
                                    afd.getStartOffset(), afd.getLength());
                            // The player keeps its own reference after setDataSource, so the asset
                            // descriptor can be closed here.
                            afd.close();
                    
                            try {
                                player.prepare();
                               
                                // The flag is cleared only after prepare succeeds, so a failed
                                // prepare does not block later Thai playback.
                                isPlayThaiComplete = false;
                                player.setOnCompletionListener(new OnCompletionListener() {
                                    
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // Completion allows the next Thai sound and frees this
                                        // player, which is created anew on every tap.
                                        isPlayThaiComplete = true;
                                        mp.release();
                                    }
                                });
                                player.start();
                    
                            } catch (IllegalStateException e) {
                                // playback failed, ignore
                            } catch (IOException e) {
                                // playback failed, ignore
                            }
                        } catch (IOException e2){
                            // not in the assets, extract it from the sound archive
                            unzipFile(tagSoundString);
                            // unzipFile plays the sound itself once extraction ends, through
                            // checkHaveSound, so nothing more happens here.
                            return;
                        } catch (IllegalStateException e2) {
                            // player could not be set up, ignore
                        }
                    }

                } else {
                    // For a Chinese entry the headword sound is the first row's cantonese or
                    // mandarin tag, chosen by the same sound-type preference that picks the
                    // displayed romanization.
                    HashMap<String, String> hasDataHashMap = mapRowResult
                            .get(0);
                    String tagSoundString;

                    String soundType = SharedPrefs.getPreferenceString(activity,
                            "setting_sound_type",
                            "mandarin");
                    if (soundType
                            .equalsIgnoreCase("cantonese")) {
                        tagSoundString = hasDataHashMap.get("cantonese_sound");
                    } else {
                        tagSoundString = hasDataHashMap.get("mandarin_sound");

                    }
                    try {
                        // A tag can hold several file names separated by spaces, and they are
                        // played in sequence; for example "x y" becomes two files. A null tag
                        // throws here and the catch returns without a sound.
                        String[] arr = tagSoundString.split(" ");
                        
                        // In playsound, "th" selects the Chinese sound folders, which match the
                        // Chinese tags read above.
                        playsound(arr, "th");
                    } catch (Exception e) {
                        return;
                    }

                }
                if (isPlayUpperSound) {
                    isPlayUpperSound = false;
                }
            }
        });
        
        // rootWord is emptied and refilled with the rows and the example text on each setValue.
        rootWord = (LinearLayout) view.findViewById(R.id.root_word);
        
    }
    
    /**
     * Play thai sound sd card.
     *
     * @param tagSoundString the tag sound string
     */
    private void playThaiSoundSdCard(String tagSoundString) {
        // Plays an extracted Thai file from storage, and does nothing while another Thai sound is
        // still playing.
        if(isPlayThaiComplete){
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(ApplicationConfig.PATH_FILE_SOUND_ZIP +"/th_sound/"+tagSoundString + ".mp3");
                player.prepare();
                // Set only after prepare succeeds; every failure path below sets it back to true.
                isPlayThaiComplete = false;
                player.setOnCompletionListener(new OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    isPlayThaiComplete = true;
                    mp.release();
                    // Completion and error both free the player, allow the next Thai sound and
                    // dismiss the extraction dialog, because this method is also reached at the
                    // end of unzipFile.
                    hideUnzipingDialog();
                    }
                });
                player.setOnErrorListener(new OnErrorListener() {
                    
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                         isPlayThaiComplete = true;
                         mp.release();
                         hideUnzipingDialog();
                        return true;
                    }
                });
                player.start();
           
            } catch (IllegalArgumentException| SecurityException | IllegalStateException e) {
               
                // Setup failures only reset the state. An IOException, from a missing or
                // unreadable file, also shows the download warning.
                isPlayThaiComplete = true;
               hideUnzipingDialog();
            }catch (IOException e) {
                isPlayThaiComplete = true;
               hideUnzipingDialog();
               showDialogwarning();
            }
        }
    }
    /**
     * True while an extraction thread runs, so a second tap starts no second thread; the worker
     * sets it back only after its final check.
     */
    boolean unzuping = false;
    /**
     * Unzip file.
     *
     * @param soundFileName the sound file name
     */
    private void unzipFile(final String soundFileName ) {
        if(!unzuping){
        unzuping = true;
            // The dialog is posted to the UI thread before the worker starts, and it is dismissed
            // by the playback listeners or by checkHaveSound.
            showUnzipingDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ZipFile zipFile;
                  
                    try {
                        // The archive sits under PATH_FILE_SOUND, and its file name is produced by
                        // CreateFile.generateMd5 from a fixed string; NoSuchAlgorithmException
                        // from that call is caught below.
                        zipFile = Decompress.getZipFile(ApplicationConfig.PATH_FILE_SOUND+"/"+CreateFile.generateMd5("soundapp"));
                       
                        // A missing entry is turned into FileNotFoundException, an IOException, so
                        // it ends the same way as a missing archive.
                        ZipEntry ent = zipFile.getEntry("th_sound/" + soundFileName + ".mp3");
                        // An archive without this sound ends like a missing archive: no file is
                        // written and the check below shows the warning.
                        if (ent == null) {
                            throw new FileNotFoundException("th_sound/" + soundFileName + ".mp3");
                        }
                        File f = new File(ApplicationConfig.PATH_FILE_SOUND_ZIP+"/th_sound");
                        if (!f.exists()) {
                            // mkdir creates only the last directory, so PATH_FILE_SOUND_ZIP itself
                            // must already exist.
                            f.mkdir();
                        }
                        // Any existing file of the same name is overwritten.
                        FileOutputStream fOutputStream = new FileOutputStream(ApplicationConfig.PATH_FILE_SOUND_ZIP+"/th_sound/" + soundFileName + ".mp3");
                        InputStream inputStream = zipFile.getInputStream(ent);
                        byte[] buff = new byte[10000];
                        int l;
                        // Copies in chunks of 10000 bytes until read returns -1. For example, a
                        // 25000-byte entry takes three reads of 10000, 10000 and 5000 bytes.
                        while ((l = inputStream.read(buff)) > 0) {
                            fOutputStream.write(buff, 0, l);
                        }
                        fOutputStream.close();
                        inputStream.close();
    
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                   // Runs whether extraction succeeded or threw. With checkZipFile false, an
                   // extracted file is played through playThaiSoundSdCard and a missing one shows
                   // the warning, so extraction is never started again from here. The empty folder
                   // name makes the asset check look at the asset root.
                   checkHaveSound("", new String[]{soundFileName}, false);
                   unzuping = false;
                }
            }).start();
        }
    }
    /**
     * Sets the value.
     *
     * @param lang the lang
     * @param sObject the s object
     * @param type the type
     * @param detailList the detail list
     */
    public void setValue(String lang, SearchObject sObject, String type,
            String detailList) {
       
            
        // The toggle button shows the icon of the script a tap would switch to, so simplified mode
        // shows the traditional icon.
        String typeString;
        boolean isSim = SharedPrefs.getPreferenceBoolean(getActivity(),
                "setting_isSimplified", true);
        if (isSim) {
            typeString = "chinese_simplified";
            btnType.setImageResource(R.drawable.traditional);
        } else {
            typeString = "chinese_traditional";
            btnType.setImageResource(R.drawable.simplified);
        }
        // These are kept so that onResume and updateView can render the same entry again;
        // typeChinese comes from the preference read above.
        Lang = lang;
        object = sObject;
        DetailString = detailList;
        typeChinese = typeString;
        String searchTxt;
        // A Thai entry shows the Thai word and loads its Chinese translations with getDetailThai.
        if (lang.equalsIgnoreCase("th")) {
            tvWord.setText(sObject.getThais());
            mapRowResult = dictionnaryDB.getDetailThai(sObject.getThais());
            searchTxt = sObject.getThais();
        } else {
            // A Chinese entry is looked up by its form in the current script, and typeString names
            // the matching column.
            String titleString;
            if (isSim) {
                titleString = sObject.getChinese_simplifieds();
                mapRowResult = dictionnaryDB.getDetailChinese(typeString,
                        sObject.getChinese_simplifieds());
               
            } else {
                titleString = sObject.getChinese_traditionals();
                mapRowResult = dictionnaryDB.getDetailChinese(typeString,
                        sObject.getChinese_traditionals());
            }
             // searchTxt keeps the full title for the history, before any "--" part is cut off.
             searchTxt=titleString;
            // Only the part before the first "--" is displayed; for example "A--B" shows "A".
            if (titleString.contains("--")) {
                String[] tmp = titleString.split("--");
                
                   titleString=tmp[0];
                }
            tvWord.setText(titleString);
            // The headword text set just above is replaced by the title, a space and the jyutping
            // or pinyin from the search object, chosen by the sound-type preference.
            String soundType = SharedPrefs.getPreferenceString(getActivity(),
                    "setting_sound_type",
                    "mandarin");
            if (soundType.equalsIgnoreCase("cantonese")) {
                tvWord.setText(titleString + " " + sObject.getJyutping());
            } else {
                tvWord.setText(titleString + " " + sObject.getPinYin());
            }
        }
        // Cleared before initLayout refills them, so examples from the previous entry do not carry
        // over.
        listExampleSim.clear();
        listExampleTrad.clear();
        View view;
        // A Chinese entry lists Thai translations (_type 1), and a Thai entry lists Chinese forms
        // with romanization (_type 0).
        if (!lang.equalsIgnoreCase("th")) {
            view = initLayout(mapRowResult, 1);
        } else {
            view = initLayout(mapRowResult, 0);
        }
        rootWord.removeAllViews();
        rootWord.addView(view);
        TextView tvExample = new TextView(activity);
        
        StringBuilder strB = new StringBuilder();
        // Joins the examples for the current script with no separator, since each example already
        // ends with an empty line.
        if (typeChinese.equalsIgnoreCase("chinese_simplified")) {
            for (String str : listExampleSim) {
                strB.append(str);
            }
        } else {
            for (String str : listExampleTrad) {
                strB.append(str);
            }
        }
        tvExample.setText(strB.toString());
        LayoutParams exampleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        tvExample.setLayoutParams(exampleParams);
        rootWord.addView(tvExample);
        // Uses the same font-size mapping as the rows in initLayout.
        if (fontSize.equalsIgnoreCase("small")) {
            tvWord.setTextAppearance(getActivity(),
                   android.R.style.TextAppearance_DeviceDefault_Small);
            tvExample.setTextAppearance(getActivity(),
                   android.R.style.TextAppearance_DeviceDefault_Small);
        } else if (fontSize.equalsIgnoreCase("medium")) {
            tvWord.setTextAppearance(getActivity(),
                   android.R.style.TextAppearance_DeviceDefault_Medium);
            tvExample.setTextAppearance(getActivity(),
                   android.R.style.TextAppearance_DeviceDefault_Medium);
        } else if (fontSize.equalsIgnoreCase("big")) {
            tvWord.setTextAppearance(getActivity(),
                   android.R.style.TextAppearance_DeviceDefault_Large);
            tvExample.setTextAppearance(getActivity(),
                   android.R.style.TextAppearance_DeviceDefault_Large);
        }
       /*Luu lich su tra tu */
        /*Lay doi cua history vao xem so luong xem co nhieu hon thi tru di*/
        int sizeHistory=SharedPrefs.getPreferenceInt(getActivity(), "setting_history_size", 15);
        
        // The history is one preference string of items joined by "###", and each item is
        // "searchText,script,lang". An empty stored value splits into a single empty element,
        // which adds neither text nor a separator when the string is rebuilt.
        String historyRaw = SharedPrefs.getPreferenceString(activity,
                "history", "");
        String[] historyIdArr = historyRaw
                .split("###");
        ArrayList<String> hList = new ArrayList<String>(
                Arrays.asList(historyIdArr));
        
        String hItemString = searchTxt
            + "," + typeString + "," + lang;
        StringBuilder hisBuilder = new StringBuilder();
        /*xoa thang hien tai he thong dang xet de add them vo*/
        hList.remove(hItemString);
        // Removing an equal item first moves a repeated lookup to the end instead of storing it
        // twice, so the newest item is always last.
        hList.add(hItemString);
        /*Neu so luong dang luu lon hon size quy dinh list thi lay phan trong salf*/
    int i=0;
    // Keeps only the newest sizeHistory items, 15 by default. For example, with 17 items and a
    // size of 15, i starts at 2 and the two oldest items are dropped.
    if(hList.size()>sizeHistory){
        i=hList.size()-sizeHistory;
    }
        for (; i < hList.size(); i++) {
            if (hisBuilder.length() > 0) {
                hisBuilder.append("###");
            }
            hisBuilder.append(hList.get(i));
        }
        // Written back at once, so the next setValue call sees this entry in the history.
        SharedPrefs.setPreference(activity,
                "history", hisBuilder.toString());
        
    }
    
    /**
     * Inits the layout.
     *
     * @param mapRowResult the map row result
     * @param _type the type
     * @return the view
     */
    public View initLayout(ArrayList<HashMap<String, String>> mapRowResult,
            int _type) {
        // Builds one row per record, with numbered text on the left and a sound icon on the right,
        // a divider under each row but the last, and a closing divider. As a side effect it fills
        // listExampleSim and listExampleTrad. With no result list it returns null.
        if (mapRowResult == null) {
            return null;
        }
        
        LayoutParams rootParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootParams.setMargins(0, 20, 0, 0);
        rootView.setLayoutParams(rootParams);
        
        TextView tv = null;
        RelativeLayout rootItem;
        ImageView imgSound;
        
        RelativeLayout.LayoutParams rootItemparams;
        RelativeLayout.LayoutParams rootImgParams;
        
        int size = mapRowResult.size();
        
        for (int i = 0; i < size; i++) {
            rootItem = new RelativeLayout(activity);
            rootItemparams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rootItem.setLayoutParams(rootItemparams);
            rootItemparams.setMargins(0, 40, 0, 0);
            rootView.addView(rootItem);
            
            // Text views get id i+200 and icons get id i+600, so the two stay distinct for up to
            // 400 rows; the text is placed LEFT_OF its icon by that id.
            int idTV = i + 200;
            tv = new TextView(activity);
            tv.setId(idTV);
            
            if (fontSize.equalsIgnoreCase("small")) {
                tv.setTextAppearance(getActivity(),
                       android.R.style.TextAppearance_DeviceDefault_Small);
            } else if (fontSize.equalsIgnoreCase("medium")) {
                tv.setTextAppearance(getActivity(),
                        android.R.style.TextAppearance_DeviceDefault_Medium);
            } else if (fontSize.equalsIgnoreCase("big")) {
                tv.setTextAppearance(getActivity(),
                        android.R.style.TextAppearance_DeviceDefault_Large);
            }
            HashMap<String, String> rowText = mapRowResult.get(i);
            imgSound = new ImageView(activity);
            int id = i + 600;
            imgSound.setId(id);
            rootImgParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rootImgParams.setMargins(5, 0, 0, 0);
            imgSound.setImageResource(R.drawable.bt_sound);
            imgSound.setLayoutParams(rootImgParams);
            // Each icon plays the tag stored on it below; playsound then picks the folder from
            // Lang. A row without a sound tag shows the download warning instead.
            imgSound.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    String tag = (String) view.getTag();
                    if (tag != null) {
                        // The tag is trimmed and split on single spaces, so each name is one file
                        // played in order.
                        String[] arrSound = tag.trim().split(" ");
                        playsound(arrSound, Lang);
                    } else {
                        showDialogwarning();
                    }
                }
            });
            String text;
            String soundAnnouce;
            String soundReadText;
            String tagSound;
            // For Thai entries each row shows the Chinese form in the current script, numbered
            // from 1, and adds jyutping or pinyin when present. The icon gets the matching
            // cantonese or mandarin sound tag.
            if (_type == 0) {
                
                text = (i + 1)
                        + ". "
                        + (typeChinese
                                .equalsIgnoreCase("chinese_traditional") ? rowText
                                .get("chinese_traditional") : rowText
                                .get("chinese_simplified"));
                
                soundAnnouce = SharedPrefs
                        .getPreferenceString(activity,
                                "setting_sound_type",
                                "mandarin");
                
                if (soundAnnouce
                        .equalsIgnoreCase("cantonese")) {
                    
                    soundReadText = rowText.get("jyutping");
                } else {
                    
                    soundReadText = rowText.get("pinyin");
                }
                if (soundReadText != null) {
                    text += " " + soundReadText;
                }
                tv.setText(text);
                if (soundAnnouce
                        .equalsIgnoreCase("cantonese")) {
                    tagSound = rowText.get("cantonese_sound");
                } else {
                    tagSound = rowText.get("mandarin_sound");
                }
                imgSound.setTag(tagSound);
                
            } else {
                
                // For Chinese entries each row shows the Thai translation, and the icon gets the
                // row's thai_sound tag.
                text = (i + 1) + ". " + rowText.get("thai");
                if (text != null) {
                    tv.setText(text);
                }
                tagSound = rowText.get("thai_sound");
                imgSound.setTag(tagSound);
            }
            
            // Scans the example keys detail_1 to detail_20, where suffix "t" is the Thai text,
            // "sc" simplified and "tc" traditional. An example is kept only if both the Thai text
            // and that script's text are non-blank. For example, detail_3t and detail_3sc set with
            // detail_3tc blank add to the simplified list only.
            for (int j = 1; j < 21; j++) {
                String tagTh = "detail_" + j + "t";
                String exampleChSim = rowText.get("detail_" + j + "sc");
                String exampleChTrd = rowText.get("detail_" + j + "tc");
                String exampleTh = rowText.get(tagTh);
                
                if (exampleTh != null && exampleTh.trim().length() > 0) {
                    if (exampleChSim != null && exampleChSim.trim().length() > 0) {
                        // Each example is a Thai line and a Chinese line, followed by an empty
                        // line that separates it from the next.
                        String example = exampleTh
                                + System.getProperty("line.separator")
                                + exampleChSim
                                + System.getProperty("line.separator")
                                + System.getProperty("line.separator");
                        listExampleSim.add(example);
                    }
                    if (exampleChTrd != null && exampleChTrd.trim().length() > 0) {
                        String example = exampleTh
                                + System.getProperty("line.separator")
                                + exampleChTrd
                                + System.getProperty("line.separator")
                                + System.getProperty("line.separator");
                        listExampleTrad.add(example);
                    }
                }
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The icon sits at the right edge, centred vertically; the text below ends left of it,
            // so long text wraps before the icon.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(0, 40, 0, 40);
            imgSound.setLayoutParams(params);
            rootItem.addView(imgSound);
            
            RelativeLayout.LayoutParams paramTv = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramTv.addRule(RelativeLayout.CENTER_VERTICAL);
            paramTv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramTv.addRule(RelativeLayout.LEFT_OF, id);
            paramTv.setMargins(0, 40, 20, 40);
            tv.setLayoutParams(paramTv);
            rootItem.addView(tv);
            
            ImageView line = new ImageView(activity);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The last row gets no line1 divider, because the whole list is closed by the line2
            // image added after the loop.
            if (i != size - 1) {
                line.setBackgroundDrawable(getActivity().getResources().getDrawable(
                        R.drawable.line1));
                line.setLayoutParams(lineParams);
                rootItem.addView(line);
            }
        }
        ImageView line = new ImageView(activity);
        line.setBackgroundDrawable(activity.getResources().getDrawable(
                R.drawable.line2));
        
        rootView.addView(line);
        return rootView;
    }
    
    /**
     * Show dowload sound.
     */
    protected void showDowloadSound() {
        // Whatever the stored download URL is, the method ends by showing the download warning
        // dialog.
        String downloadUrl = SharedPrefs.getPreferenceString(getActivity(),
                "downloadUrl", "");
        
        if (!downloadUrl.equalsIgnoreCase("") && downloadUrl
                .equalsIgnoreCase(ApplicationConfig.DOWNLOAD_SOUND_URL)) {
            showDialogwarning();
        } else {
            PackageManager manager = activity.getPackageManager();
            try {
                manager.getPackageInfo(
                        activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
           
            showDialogwarning();
        }
    }
    
    /** The media. */
    MediaPlayer media;
    
    /**
     * Index of the next prepared player to start in playsound; it is reset to 0 for each new
     * sequence.
     */
    int count = 0;
    
    /** The list media players. */
    ArrayList<MediaPlayer> listMediaPlayers = new ArrayList<MediaPlayer>();
    
    /**
     * Playsound.
     *
     * @param arr the arr
     * @param lang the lang
     */
    protected synchronized void playsound(final String[] arr, String lang) {
        // isPlayFinish blocks a new sequence until the last player of the current one completes,
        // or until setup fails.
        if (!isPlayFinish) {
            return;
        }
        isPlayFinish = false;
        listMediaPlayers.clear();
        String folderName;
        // "th" means a Thai entry whose row sounds are Chinese. Cantonese files carry a "can_"
        // prefix in soundjyutping, mandarin files are in soundpinyin, and any other lang plays
        // from soundthai. For example, "x" in cantonese mode opens soundjyutping/can_x.mp3.
        if (lang.equalsIgnoreCase("th")) {
            String soundType = SharedPrefs.getPreferenceString(activity,
                    "setting_sound_type",
                    "mandarin");
            if (soundType.equalsIgnoreCase("cantonese")) {
                folderName = "soundjyutping/can_";
            } else {
                folderName = "soundpinyin/";
            }
        } else {
         folderName = "soundthai/";
        } 
        
        // Only the first name is checked. When it is not an asset, checkHaveSound starts
        // extraction, plays the stored file or warns by itself and returns false, so this method
        // stops.
        boolean isContinue = checkHaveSound(folderName, arr,true);
        if (!isContinue) {
            isPlayFinish = true;
            return;
        } 
             
        try {
            
           count = 0;
            for (int i = 0; i < arr.length; i++) {
                MediaPlayer  player = null;
               
                // checkHaveSound sets isFileinAsset to true whenever it returns true; the else
                // branch reads from the extracted th_sound folder.
                if(isFileinAsset){
                    AssetFileDescriptor afd = activity.getAssets().openFd(
                        folderName +arr[i].trim() + ".mp3");
                     player = new MediaPlayer();
                    player.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
          
                }
                else{
                     player =  new MediaPlayer();
                    player.setDataSource(ApplicationConfig.PATH_FILE_SOUND_ZIP +"/th_sound/"+arr[i].trim() + ".mp3");
                }
              
                // Players are collected as they report prepared. Once all arr.length are present,
                // they play one after another: each completion stops and frees the current player
                // and starts the next, and the last completion allows new playback. With two
                // names, the first completion starts the second.
                player.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        listMediaPlayers.add(mp);
                        if (listMediaPlayers.size() == arr.length && listMediaPlayers.size() > 0) {
                            media = listMediaPlayers.get(count++);
                            media.setOnCompletionListener(new OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    media.stop();
                                    media.release();
                                    media = null;
                                    if(count < listMediaPlayers.size()){
                                        media = listMediaPlayers.get(count++);
                                        media.setOnCompletionListener(this);
                                        media.start();

                                    } else{
                                        isPlayFinish = true;
                                    }
                                }
                            });
                            media.start();
                        }
                    }

                });
                // prepare is synchronous, so this thread waits until each file is ready before the
                // loop moves on.
                player.prepare();              
             
            }

        } catch (IllegalArgumentException e) {
            isPlayFinish = true;
            Log.e("error", "IllegalArgumentException");
        } catch (IllegalStateException e) {
            isPlayFinish = true;
            Log.e("error", "IllegalStateException");
        } catch (IOException e) {
            // An IOException, from a missing or unreadable file, also shows the download warning.
            isPlayFinish = true;
            
            showDialogwarning();
        }

    }
    
    /**
     * Set by checkHaveSound to tell playsound whether to open the files from the assets.
     */
    boolean isFileinAsset = false;
    /**
     * Returns true only when the first sound exists as an asset in folderName. Every other path
     * handles the sound itself, by extracting it, playing the extracted file or warning, and
     * returns false. unzipFile passes checkZipFile as false so that a failed extraction does not
     * start another one.
     */
    private boolean checkHaveSound(String folderName, String[] arr, boolean checkZipFile ) {
        boolean result = true ;
        try {
            // The stream is opened only to test that the asset exists, and it is closed at once.
            activity.getAssets().open(folderName + arr[0].trim() + ".mp3").close();
            isFileinAsset = true;
            hideUnzipingDialog();
        } catch (IOException e) {
            // Extracted sounds always live under th_sound, whatever folderName was.
            File file = new File(ApplicationConfig.PATH_FILE_SOUND_ZIP +"/th_sound/"+arr[0].trim() + ".mp3");
            if(checkZipFile&&!file.exists()){
                unzipFile(arr[0].trim());
                result = false;
            } else {
                if(file.exists()){
                    playThaiSoundSdCard(arr[0].trim());
                    result = false;
                }else if(!file.exists()){
                    // Both values of the isDownloaded preference lead to the same warning.
                    boolean isDownloaded = SharedPrefs.getPreferenceBoolean(activity, "isDownloaded", false);
                    
                        if(!isDownloaded){
                            showDialogwarning();
                        } else {
                            showDialogwarning();
                        }
                       hideUnzipingDialog();
                    
                    result = false;
                }
                else{
                    isFileinAsset = false;
                    hideUnzipingDialog();
                }
            }
        }
        
        return result;
    }
    /**
     * On attach.
     *
     * @param activity the activity
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    };
    
    /**
     * On resume.
     */
    public void onResume() {
        super.onResume();
        // Lang is non-null once setValue has run, so the entry is rendered again with the current
        // font and script settings.
        if (Lang != null) {
            fontSize = SharedPrefs.getPreferenceString(getActivity(),
                    "setting_font_size", "big");
            setValue(Lang, object, typeChinese, DetailString);
        }
    }
    
    /**
     * Update view.
     */
    public void updateView() {
        // Refreshes the toggle icon, then renders again with the saved arguments; the onclickType
        // listener calls this after changing the script preference.
        boolean isSim = SharedPrefs.getPreferenceBoolean(getActivity(),
                "setting_isSimplified", true);
        if (isSim) {
            btnType.setImageResource(R.drawable.traditional);
        } else {
            btnType.setImageResource(R.drawable.simplified);
        }
        if (Lang != null) {
            fontSize = SharedPrefs.getPreferenceString(getActivity(),
                    "setting_font_size", "big");
            setValue(Lang, object, typeChinese, DetailString);
        }
    }
        
    /**
     * Show dialogwarning.
     */
    private void showDialogwarning() {
        // Posted to mUIHandler so that it can be called from the extraction thread. The dialog has
        // only an OK button, and its listener does nothing.
        mUIHandler.post(new Runnable() {
            public void run() {
                String msg = activity.getString(R.string.detail_dialog_download);
                UtilAlertDialog.showConfirmDialog(activity, new AlertDialogListener() {
                    
                    @Override
                    public void onConfirmDialog(int requestcode, int resultcode) {
                        
                    }
                }, msg, activity.getString(R.string.txt_Ok), null, null, 100); 
            }
        });
    }
    
    /** The uz dialog. */
    ProgressDialog uzDialog;
    
    /**
     * A Handler created without arguments binds to the looper of the thread that creates the
     * fragment. All dialog changes go through it, so they run in the order they were posted.
     */
    Handler mUIHandler  = new Handler();
    /**
     * Show unziping dialog.
     */
    private void showUnzipingDialog(){
        mUIHandler.post(new Runnable() {
            public void run() {
                // The progress dialog is created once and shown again on later extractions.
                if (uzDialog == null) {
                    uzDialog = ProgressDialog.show(getActivity(), "Loading...",
                            "Loading...");
                }
                uzDialog.show();
            }
        });
    }
    
    /**
     * Hide unziping dialog.
     */
    private void hideUnzipingDialog(){
        mUIHandler.post(new Runnable() {

            public void run() {
                // A hide can run before any show has created the dialog, and the null check covers
                // that case.
                if (uzDialog != null) {
                    uzDialog.dismiss();
                }
            }
        });
       
    }
    }
