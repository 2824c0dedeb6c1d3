package com.xiao.nicevideoplayer;

/**
 * Stand-in for NiceVideoPlayer's player manager, as the callers name it. No player ever plays
 * here, so there is none to release and none in full screen.
 */
public class f {
    private static final f INSTANCE = new f();

    /**
     * @return the one manager
     */
    public static f a() {
        return INSTANCE;
    }

    /**
     * Releases the current player.
     */
    public void b() {
    }

    /**
     * Handles the back key for a player in full screen.
     *
     * @return whether the key was used: never here
     */
    public boolean c() {
        return false;
    }
}
