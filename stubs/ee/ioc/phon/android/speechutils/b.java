// Stand-in for speechutils (ee.ioc.phon.android.speechutils): recorder states.
package ee.ioc.phon.android.speechutils;

public interface b {
    enum a { READY, RECORDING, STOPPED, ERROR }
}
