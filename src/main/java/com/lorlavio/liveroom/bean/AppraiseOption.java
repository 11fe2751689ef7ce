package com.lorlavio.liveroom.bean;

import java.util.Map;

/**
 * One choice of the end-of-class rating. labels maps a language code ("zh", "en", ...) to the
 * choice's text; fileId names its image in the config's files map, which fills imageUrl.
 */
public class AppraiseOption {
    public long fileId;

    public String imageUrl;

    public int score;

    public Map<String, String> labels;

    /**
     * The label in the given language, else the English one, else "".
     */
    public String getLabel(String languageCode) {
        if (labels == null) {
            return "";
        }
        String label = labels.get(languageCode);
        if (label == null) {
            label = labels.get("en");
        }
        return label == null ? "" : label;
    }
}
