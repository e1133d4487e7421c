package util.pool;

/**
 * State verifier of a pooled object: FactoryPools records here whether the object is released to
 * its pool (true) or handed out (false).
 */
public class StateVerifier {
    private volatile boolean isReleased;

    public void setReleased(boolean isReleased) {
        this.isReleased = isReleased;
    }
}
