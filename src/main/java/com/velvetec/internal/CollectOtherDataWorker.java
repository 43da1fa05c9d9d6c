/*
 * Keeps at most one PreScanWifiAPsWorker per key, guarded by lock, and runs it on an executor from
 * the warming-up service. valueOf(key) starts one unless the key is already held. values(key) and
 * BuildConfig(key) take the worker out of the map and call its values method with true and false
 * respectively, and values(key) also records the key in cancelledKeys.
 */
package com.velvetec.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CollectOtherDataWorker {
    private final CollectAppinfoDataWorker appInfoWorker;
    private final Set<String> cancelledKeys;
    private final Context context;
    private final Object lock;
    private final WarmingUpLocationProvidersService warmingUpService;
    private final Map<String, PreScanWifiAPsWorker> workers;

    protected CollectOtherDataWorker(Context context, CollectAppinfoDataWorker appInfoWorker, WarmingUpLocationProvidersService warmingUpService) {
        this.context = context;
        this.appInfoWorker = appInfoWorker;
        this.warmingUpService = warmingUpService;
        this.workers = new HashMap<>();
        this.cancelledKeys = new HashSet<>();
        this.lock = new Object();
    }

    public final boolean values(@NonNull String key) {
        synchronized (this.lock) {
            // Recorded even when no worker exists for the key.
            this.cancelledKeys.add(key);
            PreScanWifiAPsWorker existingWorker = this.workers.remove(key);
            if (existingWorker != null) {
                existingWorker.values(true);
                return true;
            }
            return false;
        }
    }

    public final WarmingUpLocationProvidersService values() {
        return this.warmingUpService;
    }

    public final boolean valueOf(@NonNull String key) {
        PreScanWifiAPsWorker worker;
        synchronized (this.lock) {
            if (this.workers.containsKey(key)) {
                // A key already held returns false without building or starting a second worker.
                return false;
            }
            worker = new PreScanWifiAPsWorker.values(this.context, this.appInfoWorker, key).values();
            this.workers.put(key, worker);
        }
        // Called after the lock is released, so other key operations do not wait on scheduling;
        // the worker is already in the map, so values(key) can stop it before it begins.
        this.warmingUpService.valueOf().execute(worker);
        return true;
    }

    public final void valueOf(@NonNull Runnable command) {
        this.warmingUpService.getCode().execute(command);
    }

    public final boolean BuildConfig(@NonNull String key) {
        synchronized (this.lock) {
            PreScanWifiAPsWorker worker = this.workers.remove(key);
            if (worker != null) {
                worker.values(false);
                return true;
            }
            return false;
        }
    }
}
