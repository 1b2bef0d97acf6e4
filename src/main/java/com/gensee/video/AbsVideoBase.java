package com.gensee.video;

import com.gensee.room.AbsModule;
import com.gensee.routine.IRoutine;
import com.gensee.videoparam.VideoParam;

/**
 * Base of the video module: pushes the own captured frames to the routine.
 */
public abstract class AbsVideoBase extends AbsModule {

    /**
     * Runs on the capture thread; false while there is no routine.
     */
    public boolean sendVideoData(byte[] data, VideoParam param) {
        IRoutine routine = getRoutine();
        if (routine == null || data == null || param == null) {
            return false;
        }
        return routine.videoSendData(data, param.width, param.height, param.fmt, param.rotate);
    }
}
