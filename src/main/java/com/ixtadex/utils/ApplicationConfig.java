package com.ixtadex.utils;

import android.os.Environment;

/**
 * Where the sound pack lives on external storage.
 */
public class ApplicationConfig {

    /** The folder that holds the downloaded sound archive. */
    public static final String PATH_FILE_SOUND = Environment
            .getExternalStorageDirectory().getPath() + "/freedict";

    /**
     * The folder whose th_sound/ receives extracted sounds: the archive's own folder, so it exists
     * whenever the archive does.
     */
    public static final String PATH_FILE_SOUND_ZIP = PATH_FILE_SOUND;

    /** Where the sound pack is downloaded from; only compared, never fetched here. */
    public static final String DOWNLOAD_SOUND_URL = "http://localhost/freedict/soundapp.zip";
}
