/*
 * Holds one process-wide session state as a bare int behind a lazily created singleton; it reads 0
 * until first set, and the meaning of each value rests on the callers agreeing.
 */
package com.demo.sisyphus.hellorobot.voice;

/**
 * The robot's session state: 0 after a camera operate state ends a session, 1 while online music
 * plays, 2 while local music plays.
 */
public class RobotSession {
    private static RobotSession instance;
    private int state;

    public static RobotSession getInstance() {
        if (instance == null) {
            instance = new RobotSession();
        }
        return instance;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
