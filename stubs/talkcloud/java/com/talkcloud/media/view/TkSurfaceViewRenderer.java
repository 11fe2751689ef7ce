// Stand-in for the TalkCloud classroom SDK (com.talkcloud): the view a stream is rendered into.
// Here a plain SurfaceView; nothing is drawn into it.
package com.talkcloud.media.view;

import android.content.Context;
import android.view.SurfaceView;

public class TkSurfaceViewRenderer extends SurfaceView {

    public TkSurfaceViewRenderer(Context context) {
        super(context);
    }
}
