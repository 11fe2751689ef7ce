package com.lorlavio.liveroom.activity.detect.detector;

/**
 * One device check run by a presenter: it starts and stops on the presenter's word and reports to
 * its screen.
 */
public abstract class BaseDetector {

    public abstract void start();

    /** Stops the check; a stopped detector reports nothing more. */
    public abstract void stop();

    /**
     * The user's answer, as an option index, to what the detector asked. Detectors that ask
     * nothing ignore it.
     */
    public void setSelectIndex(int index) {
    }
}
