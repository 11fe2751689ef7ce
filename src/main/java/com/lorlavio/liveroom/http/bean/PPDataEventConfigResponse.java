package com.lorlavio.liveroom.http.bean;

import java.util.List;

/**
 * Data tracking config: the server time and the cmds whose signals are traced.
 */
public class PPDataEventConfigResponse {
    private Long servTime;

    private List<Integer> coreCommandList;

    public Long getServTime() {
        return servTime;
    }

    public void setServTime(Long servTime) {
        this.servTime = servTime;
    }

    public List<Integer> getCoreCommandList() {
        return coreCommandList;
    }

    public void setCoreCommandList(List<Integer> coreCommandList) {
        this.coreCommandList = coreCommandList;
    }
}
