package com.lorlavio.liveroom.bean;

import java.io.Serializable;

/**
 * A language the AI-guided device check offers: name is shown, code is sent.
 */
public class LanguageBean implements Serializable {
    public String name;

    public String code;
}
