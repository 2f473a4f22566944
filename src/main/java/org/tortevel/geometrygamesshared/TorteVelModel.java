package org.tortevel.geometrygamesshared;

import java.util.concurrent.locks.ReentrantLock;

/**
 * TorteVelModel holds the pointer to the native model data, which the UI thread and the GL
 * thread share: each takes the lock before it hands the pointer to the model.
 */
public class TorteVelModel {

    private final long itsModelData;
    private final ReentrantLock itsLock = new ReentrantLock();

    public TorteVelModel(long aModelData) {
        itsModelData = aModelData;
    }

    /**
     * Takes the model's lock and returns the pointer to the model data.
     */
    public long lockModelData() {
        itsLock.lock();
        return itsModelData;
    }

    public void unlockModelData() {
        itsLock.unlock();
    }
}
