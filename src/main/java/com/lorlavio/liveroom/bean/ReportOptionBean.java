package com.lorlavio.liveroom.bean;

import java.util.List;

/**
 * The problems a student can report in a ticket.
 */
public class ReportOptionBean {
    public List<Options> options;

    public static class Options {
        public String id;

        public String name;
    }
}
