// Stand-in for the TalkCloud classroom SDK (com.eduhdsdk): the SDK's app-wide settings (app name and
// logo as resource ids, crash-report enterprise name). It keeps what it is given.
package com.eduhdsdk.tools;

public class FunctionSetManage {
    private static final FunctionSetManage INSTANCE = new FunctionSetManage();

    private int appName;
    private int appLogo;
    private String carshEnterprise;

    public static FunctionSetManage getInstance() {
        return INSTANCE;
    }

    public void setAppName(int appName) {
        this.appName = appName;
    }

    public void setAppLogo(int appLogo) {
        this.appLogo = appLogo;
    }

    public void setCarshEnterprise(String carshEnterprise) {
        this.carshEnterprise = carshEnterprise;
    }
}
