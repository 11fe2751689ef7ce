package com.lorlavio.liveroom.http.bean;

import com.lorlavio.liveroom.bean.LanguageBean;

import java.io.Serializable;
import java.util.List;

/**
 * Device detection config of a room. Serializable, because it travels to TXDeviceDetectActivity
 * as an Intent extra.
 */
public class PPDetectRoomResponse implements Serializable {
    /**
     * true selects the AI-guided device check.
     */
    public boolean grayEnable;

    public List<LanguageBean> languageConfig;
}
