/*
 * Holds two parallel sets of update data, one plain and one prefixed with test, each with a code,
 * name, note and URL, plus an int option.
 */
package com.mitebex.playerpro.model;

public class VersionInfo {

    public int versionCode;
    public String versionName;
    public String releaseNote;
    public String url;
    public int option;
    public int testVersionCode;
    public String testVersionName;
    public String testReleaseNote;
    public String testUrl;
}
