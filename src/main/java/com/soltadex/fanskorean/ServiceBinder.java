/*
 * Local binder that returns the Service it was built with; clients cast the result to the concrete
 * service class.
 */
package com.soltadex.fanskorean;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service object itself; AudioService and AudioCacheService return one
 * from onBind.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
