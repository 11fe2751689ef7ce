/*
 * Holds the live room's configuration: feature flags, numeric thresholds with built-in defaults,
 * teacher-late and demote settings, and an Agora channel profile. Nested beans carry answer
 * feedback, vie-answer timings, and Unity and bridge files with their MD5 strings. Some fields are
 * public and read directly; the rest are private behind getters and setters. The only logic is
 * getListByLanguage, which uses answerLanguage to pick a cn, en or th list from a
 * DetailAnswerBean.
 */
package com.lorlavio.liveroom.bean;

import java.util.List;

public class ConfigBean {
    private boolean aiOn;
    private boolean echoEliminate;
    private boolean avSubscribe;
    public AgoraConfig agora;
    private boolean ticketOn;
    private AnswerBean answer;
    private String answerLanguage;
    private UnityBean unity;
    private VieAnswerBean vieAnswer;
    private BridgeBean bridge;
    /**
     * Public and without an accessor, separate from the private ticketOn flag read through
     * isTicketOn.
     */
    public boolean studentTicketEnable;
    // 轮询间隔
    public long pollingInterval = 5;
    // 进入房间的超时阈值
    public long enterRoomTimeout = 10;
    // 跳过按钮的倒计时秒数
    public int skipCountdownSeconds = 5;
    // 命令消息延迟上报阈值，单位毫秒
    public long cmdDelayReportThresholdMs = 5000;
    // 命令消息发送时间超前于当前时间的容忍阈值，单位毫秒
    public long clockAheadToleranceMs = 5000;
    // 是否关闭信令顺序校验
    public boolean signalSequenceDisable = false;

    // 老师迟到配置
    public TeacherLate teacherLate;
    /**
     * Like teacherLate, a public nested config with no getter; it stays null unless assigned, so
     * readers must null-check it.
     */
    public DemoteConfig demote;
    public boolean latestSignal;

    /**
     * Both minute thresholds are plain ints, 0 until set, and compensate is a free-form string,
     * null by default.
     */
    public static class TeacherLate {
        // 是否开启
        public boolean enable;
        // 单位: 分钟
        public int firstMinutes;
        // 单位: 分钟
        public int secondMinutes;
        // 补偿
        public String compensate;
    }

    /**
     * All four fields default to false or 0; the units of intervalTime and continueTime are not
     * fixed by this class.
     */
    public static class DemoteConfig {
        // 降级功能开关
        public boolean functionSwitch;
        // 上报次数
        public int reportTimes;
        // 间隔时间
        public int intervalTime;
        // 持续时间
        public int continueTime;
    }

    /**
     * channelProfile is a boxed Integer, so a missing value is null rather than 0; unbox it only
     * after a null check.
     */
    public static class AgoraConfig{
        public Integer channelProfile;
    }

    /**
     * The accessors below only read or assign the field, with no copying or validation.
     */
    public boolean isAiOn() {
        return aiOn;
    }

    public void setAiOn(boolean aiOn) {
        this.aiOn = aiOn;
    }

    public boolean isEchoEliminate() {
        return echoEliminate;
    }

    public void setEchoEliminate(boolean echoEliminate) {
        this.echoEliminate = echoEliminate;
    }
    public boolean isAvSubscribe() {
        return avSubscribe;
    }

    public void setAvSubscribe(boolean avSubscribe) {
        this.avSubscribe = avSubscribe;
    }

    public AgoraConfig getAgora() {
        return agora;
    }

    public void setAgora(AgoraConfig agora) {
        this.agora = agora;
    }

    public boolean isTicketOn() {
        return ticketOn;
    }

    public void setTicketOn(boolean ticketOn) {
        this.ticketOn = ticketOn;
    }

    public AnswerBean getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerBean answer) {
        this.answer = answer;
    }

    public String getAnswerLanguage() {
        return answerLanguage;
    }

    public void setAnswerLanguage(String answerLanguage) {
        this.answerLanguage = answerLanguage;
    }

    public UnityBean getUnity() {
        return unity;
    }

    public void setUnity(UnityBean unity) {
        this.unity = unity;
    }

    public VieAnswerBean getVieAnswer() {
        return vieAnswer;
    }

    public void setVieAnswer(VieAnswerBean vieAnswer) {
        this.vieAnswer = vieAnswer;
    }

    public BridgeBean getBridge() {
        return bridge;
    }

    public void setBridge(BridgeBean bridge) {
        this.bridge = bridge;
    }

    /**
     * Compares answerLanguage exactly and case-sensitively: "en" gives getEn() and "th" gives
     * getTh(), while "cn", "EN" or "fr" all give getCn(). answerLanguage must be non-null or the
     * first equals call throws NullPointerException. The chosen list is returned as stored, so it
     * can be null if that language was never set.
     */
    public List<String> getListByLanguage(AnswerBean.DetailAnswerBean detailAnswerBean){
        if(answerLanguage.equals("cn")){
            return detailAnswerBean.getCn();
        }else if(answerLanguage.equals("en")){
            return detailAnswerBean.getEn();
        }else if(answerLanguage.equals("th")){
            return detailAnswerBean.getTh();
        }
        return detailAnswerBean.getCn();
    }

    /**
     * Groups the right, wrong and noAnswer feedback sets under one shared baseUrl, with an
     * enVersion list of integers alongside.
     */
    public static class AnswerBean {
        private String baseUrl;
        private DetailAnswerBean right;
        private DetailAnswerBean wrong;
        private DetailAnswerBean noAnswer;
        private List<Integer> enVersion;

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public DetailAnswerBean getNoAnswer() {
            return noAnswer;
        }

        public void setNoAnswer(DetailAnswerBean noAnswer) {
            this.noAnswer = noAnswer;
        }

        public DetailAnswerBean getRight() {
            return right;
        }

        public void setRight(DetailAnswerBean right) {
            this.right = right;
        }

        public DetailAnswerBean getWrong() {
            return wrong;
        }

        public void setWrong(DetailAnswerBean wrong) {
            this.wrong = wrong;
        }

        public List<Integer> getEnVersion() {
            return enVersion;
        }

        public void setEnVersion(List<Integer> enVersion) {
            this.enVersion = enVersion;
        }

        /**
         * getListByLanguage chooses among the cn, en and th lists.
         */
        public static class DetailAnswerBean {
            /**
             * starCount is an int, 0 unless set, kept beside the three per-language string lists.
             */
            private int starCount;
            private List<String> cn;
            private List<String> en;
            private List<String> th;

            public int getStarCount() {
                return starCount;
            }

            public void setStarCount(int starCount) {
                this.starCount = starCount;
            }

            public List<String> getEn() {
                return en;
            }

            public void setEn(List<String> en) {
                this.en = en;
            }

            public List<String> getCn() {
                return cn;
            }

            public void setCn(List<String> cn) {
                this.cn = cn;
            }

            public List<String> getTh() {
                return th;
            }

            public void setTh(List<String> th) {
                this.th = th;
            }
        }
    }


    /**
     * Carries a baseUrl and a fileUrl with an md5Value string; the class itself neither joins the
     * URLs nor checks the hash.
     */
    public static class UnityBean {
        private String baseUrl;
        private String fileUrl;
        private String md5Value;

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getMd5Value() {
            return md5Value;
        }

        public void setMd5Value(String md5Value) {
            this.md5Value = md5Value;
        }
    }

    /**
     * Three int timings, each 0 until set; their unit is not fixed by this class.
     */
    public static class VieAnswerBean {
        private int readyTime;
        private int showTime;
        private int vieTime;

        public int getReadyTime() {
            return readyTime;
        }

        public void setReadyTime(int readyTime) {
            this.readyTime = readyTime;
        }

        public int getShowTime() {
            return showTime;
        }

        public void setShowTime(int showTime) {
            this.showTime = showTime;
        }

        public int getVieTime() {
            return vieTime;
        }

        public void setVieTime(int vieTime) {
            this.vieTime = vieTime;
        }
    }

    /**
     * A url paired with an md5 string, with plain getters and setters only.
     */
    public static class BridgeBean {
        private String md5;
        private String url;

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
