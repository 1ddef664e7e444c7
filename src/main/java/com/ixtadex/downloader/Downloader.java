package com.ixtadex.downloader;

/**
 * Stand-in for the sound pack downloader, which is not part of this code: DetailFragment only
 * declares a field of this type. The sound archive is placed on the device by hand (see README).
 */
public class Downloader {
}
