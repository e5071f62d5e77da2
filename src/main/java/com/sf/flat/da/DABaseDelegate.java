package com.sf.flat.da;

import android.content.Context;

/**
 * Defaults are a 10 second load timeout and -1 for expiry, which isExpired treats as never
 * expiring.
 */
public abstract class DABaseDelegate implements IDADelegate{
    int preloadTimeoutSeC = 10;
    int preloadExpireSec = -1;

    /**
     * Re-runs init with the timeout and expiry last stored, so a restart keeps the current
     * parameters.
     */
    @Override
    public void reInit(Context context) {
        init(context, preloadTimeoutSeC,preloadExpireSec);
    }

    @Override
    public void init(Context context, int preloadTimeoutSeC,int preloadExpireSeC) {
        updateParams(preloadTimeoutSeC,preloadExpireSeC);
    }

    @Override
    public void updateParams(int preloadTimeoutSeC,int preloadExpireSeC) {
        this.preloadTimeoutSeC = preloadTimeoutSeC;
        this.preloadExpireSec = preloadExpireSeC;
    }

}
