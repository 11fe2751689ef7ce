package com.lorlavio.liveroom.manager;

import com.lorlavio.liveroom.bean.Snapshot;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.view.VideoViewContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the client's state for the ticket report (Snapshot) up to date. The screen, the presenter
 * and the socket set what they know as it changes; the presenter reads the snapshot when a ticket
 * is reported. initSnapShot starts over, when the presenter goes away.
 *
 * Remote users are tracked by their stream uid: updateRemoteStatus and updateRemotePlayStatus keep
 * what is known about their streams, the video tiles fill in the others, and uids of members
 * without a tile of their own (addUid) are left out of the report.
 */
public class UploadSnapshotManager {

    private static final UploadSnapshotManager INSTANCE = new UploadSnapshotManager();

    private Snapshot snapshot = new Snapshot();

    private final Map<String, Snapshot.AvRemoteUsersStatus> remoteStatuses = new LinkedHashMap<>();

    private final Set<String> otherUids = new HashSet<>();

    private List<VideoViewContext> videoViews = new ArrayList<>();

    private UploadSnapshotManager() {
    }

    public static UploadSnapshotManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initSnapShot() {
        snapshot = new Snapshot();
        remoteStatuses.clear();
        otherUids.clear();
        videoViews = new ArrayList<>();
    }

    public synchronized Snapshot getSnapShot() {
        return snapshot;
    }

    // ------------------------------------------------------------------ courseware

    public synchronized void setCoursewareId(Integer coursewareId) {
        snapshot.courseware.coursewareId = coursewareId;
    }

    public synchronized void setCoursewareName(String coursewareName) {
        snapshot.courseware.coursewareName = coursewareName;
    }

    public synchronized void setCoursewareType(String coursewareType) {
        snapshot.courseware.coursewareType = coursewareType;
    }

    public synchronized void setCoursewareSdk(String coursewareSdk) {
        snapshot.courseware.coursewareSdk = coursewareSdk;
    }

    public synchronized void setCoursewareCurrentPage(Integer currentPage) {
        snapshot.courseware.currentPage = currentPage;
    }

    public synchronized void setCoursewareTotalPage(int totalPage) {
        snapshot.courseware.totalPage = totalPage;
    }

    public synchronized void setCoursewareStep(int step) {
        snapshot.courseware.step = step;
    }

    public synchronized void setCoursewareThirdId(String thirdId) {
        snapshot.courseware.thirdId = thirdId;
    }

    public synchronized void setCoursewareLastError(String lastError) {
        snapshot.courseware.lastError = lastError;
    }

    // ------------------------------------------------------------------ signal

    public synchronized void setSignalState(String state) {
        snapshot.signal.state = state;
    }

    public synchronized void setSignalDelay(String delay) {
        snapshot.signal.delay = delay;
    }

    // ------------------------------------------------------------------ audio and video

    public synchronized void setAvType(int type) {
        snapshot.av.type = type;
    }

    public synchronized void setAvRtt(String rtt) {
        snapshot.av.rtt = rtt;
    }

    public synchronized void setAvMicrophoneEnable(Integer microphoneEnable) {
        snapshot.av.microphoneEnable = microphoneEnable;
    }

    public synchronized void setAvCameraEnable(Integer cameraEnable) {
        snapshot.av.cameraEnable = cameraEnable;
    }

    public synchronized void setTeacherUid(String teacherUid) {
        snapshot.av.teacherUid = teacherUid;
    }

    /**
     * A member who is neither teacher nor student (no tile, streams not reported).
     */
    public synchronized void addUid(String uid) {
        if (uid != null) {
            otherUids.add(uid);
        }
    }

    /**
     * Forgets what is known about that uid's streams.
     */
    public synchronized void removeUsers(String uid) {
        if (uid != null) {
            remoteStatuses.remove(uid);
        }
    }

    /**
     * What the remote user sends; this client plays what is sent.
     */
    public synchronized void updateRemoteStatus(int uuid, boolean audioEnable, boolean videoEnable) {
        Snapshot.AvRemoteUsersStatus status = remoteStatus(String.valueOf(uuid));
        status.audioEnable = audioEnable;
        status.videoEnable = videoEnable;
        status.audioPlay = audioEnable;
        status.videoPlay = videoEnable;
    }

    /**
     * Whether this client plays the remote user's audio and video.
     */
    public synchronized void updateRemotePlayStatus(int uuid, boolean audioPlay, boolean videoPlay) {
        Snapshot.AvRemoteUsersStatus status = remoteStatus(String.valueOf(uuid));
        status.audioPlay = audioPlay;
        status.videoPlay = videoPlay;
    }

    public synchronized void setVideoViews(List<VideoViewContext> videoViews) {
        this.videoViews = new ArrayList<>(videoViews);
    }

    /**
     * One entry per remote tile (not the own one): what updateRemoteStatus/updateRemotePlayStatus
     * recorded for its uid, or else its tile's audio and video state, played as sent.
     */
    public synchronized CopyOnWriteArrayList<Snapshot.AvRemoteUsersStatus> getRemoteUsersList() {
        CopyOnWriteArrayList<Snapshot.AvRemoteUsersStatus> list = new CopyOnWriteArrayList<>();
        for (VideoViewContext videoViewContext : videoViews) {
            if (videoViewContext == null || LiveRoomUtils.isMySelf(videoViewContext)) {
                continue;
            }
            String uid = String.valueOf(videoViewContext.getUuid());
            if (otherUids.contains(uid)) {
                continue;
            }
            Snapshot.AvRemoteUsersStatus status = remoteStatuses.get(uid);
            if (status == null) {
                status = new Snapshot.AvRemoteUsersStatus();
                status.uid = uid;
                status.audioEnable = videoViewContext.audioEnabled == 1;
                status.videoEnable = videoViewContext.videoEnabled == 1;
                status.audioPlay = status.audioEnable;
                status.videoPlay = status.videoEnable;
            }
            list.add(status);
        }
        return list;
    }

    public synchronized void setAvRemoteUsersStatuses(List<Snapshot.AvRemoteUsersStatus> remoteUsers) {
        snapshot.av.remoteUsers = new ArrayList<>(remoteUsers);
    }

    // ------------------------------------------------------------------ class and user

    public synchronized void setCourseState(int courseState) {
        snapshot.courseState = courseState;
    }

    public synchronized void setEnterRoomTime(long enterRoomTime) {
        snapshot.enterRoomTime = enterRoomTime;
    }

    public synchronized void setGrantMouse(boolean grantMouse) {
        snapshot.grantMouse = grantMouse;
    }

    public synchronized void setGrantBoard(boolean grantBoard) {
        snapshot.grantBoard = grantBoard;
    }

    private Snapshot.AvRemoteUsersStatus remoteStatus(String uid) {
        Snapshot.AvRemoteUsersStatus status = remoteStatuses.get(uid);
        if (status == null) {
            status = new Snapshot.AvRemoteUsersStatus();
            status.uid = uid;
            remoteStatuses.put(uid, status);
        }
        return status;
    }
}
