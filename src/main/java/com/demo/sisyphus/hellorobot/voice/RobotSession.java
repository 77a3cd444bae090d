package com.demo.sisyphus.hellorobot.voice;

/**
 * The robot's session state, one value that its callers set and read under several names:
 * 0 after a camera operate state ends a session, 1 while online music plays, 2 while local music
 * plays.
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

    public void setStatus(int status) {
        state = status;
    }

    public void setPlayState(int playState) {
        state = playState;
    }

    public int getState() {
        return state;
    }

    public int getSessionState() {
        return state;
    }
}
