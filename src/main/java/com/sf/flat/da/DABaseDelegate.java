/*
 * Base for ad-network delegates that stores the preload timeout (default 10 s) and expiry (default
 * -1, which DABaseData.isExpired treats as never expiring); reInit replays init with the stored
 * values.
 */
package com.sf.flat.da;

import android.content.Context;

public abstract class DABaseDelegate implements IDADelegate{
    int preloadTimeoutSec = 10;
    int preloadExpireSec = -1;

    @Override
    public void reInit(Context context) {
        init(context, preloadTimeoutSec,preloadExpireSec);
    }

    @Override
    public void init(Context context, int preloadTimeoutSec,int preloadExpireSec) {
        updateParams(preloadTimeoutSec,preloadExpireSec);
    }

    @Override
    public void updateParams(int preloadTimeoutSec,int preloadExpireSec) {
        this.preloadTimeoutSec = preloadTimeoutSec;
        this.preloadExpireSec = preloadExpireSec;
    }

}
