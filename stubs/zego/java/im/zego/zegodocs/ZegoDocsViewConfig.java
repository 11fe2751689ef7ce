// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): the settings the document SDK is initialised with.
package im.zego.zegodocs;

public class ZegoDocsViewConfig {
    long appID;
    String appSign;
    boolean testEnv;
    String logFolder;
    String dataFolder;
    String cacheFolder;

    public void setAppID(long appID) {
        this.appID = appID;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public void setTestEnv(boolean testEnv) {
        this.testEnv = testEnv;
    }

    public void setLogFolder(String logFolder) {
        this.logFolder = logFolder;
    }

    public void setDataFolder(String dataFolder) {
        this.dataFolder = dataFolder;
    }

    public void setCacheFolder(String cacheFolder) {
        this.cacheFolder = cacheFolder;
    }
}
