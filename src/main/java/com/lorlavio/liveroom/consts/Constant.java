package com.lorlavio.liveroom.consts;

import com.blankj.utilcode.util.PathUtils;

/**
 * Where downloaded resources live, under the app's internal files directory. *_FILE_PATH is the
 * downloaded zip, *_FILE_DEST the folder it is unzipped into.
 */
public class Constant {
    public static final String THEME_FILE_PATH = PathUtils.getInternalAppFilesPath() + "/theme/theme.zip";

    public static final String THEME_FILE_DEST = PathUtils.getInternalAppFilesPath() + "/theme/res";

    public static final String ANIM_FILE_PATH = PathUtils.getInternalAppFilesPath() + "/star_anim/star_anim.zip";

    public static final String ANIM_FILE_DEST = PathUtils.getInternalAppFilesPath() + "/star_anim/res";
}
