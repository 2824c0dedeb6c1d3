package com.xiao.nicevideoplayer;

/**
 * Stand-in for NiceVideoPlayer's NiceVideoPlayerManager. No player ever plays
 * here, so there is none to release and none in full screen.
 */
public class NiceVideoPlayerManager {
    private static final NiceVideoPlayerManager INSTANCE = new NiceVideoPlayerManager();

    /**
     * @return the one manager
     */
    public static NiceVideoPlayerManager instance() {
        return INSTANCE;
    }

    /**
     * Releases the current player.
     */
    public void releaseNiceVideoPlayer() {
    }

    /**
     * Handles the back key for a player in full screen.
     *
     * @return whether the key was used: never here
     */
    public boolean onBackPressd() {
        return false;
    }
}
