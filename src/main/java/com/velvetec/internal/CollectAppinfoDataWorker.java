/*
 * Keeps an in-memory registry of work specs keyed by id, plus tag links and a string multimap, and
 * turns spec state changes into observable updates. Specs enter through valueOf(WorkSpec). The two
 * update methods change a registered spec and push it to the shared notifier, while unregistered
 * ids are ignored, so registration must come first. The getCode(…, Executor) overloads subscribe a
 * values holder to that notifier and turn each matching spec into WorkInfo. Work-to-tag links live
 * in two independent pair lists filled by different methods, so a link is seen only by the queries
 * over the list it was added to.
 */
package com.velvetec.internal;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.datatypes.Data;
import com.velvetec.workmanager.datatypes.Pair;
import com.velvetec.workmanager.datatypes.WorkInfo;
import com.velvetec.workmanager.datatypes.WorkSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class CollectAppinfoDataWorker {
    /**
     * Shared by every holder made through the getCode(…, Executor) overloads; the two state-update
     * methods push the changed spec through it on the calling thread.
     */
    private final WorkSpecNotifier notifier = new WorkSpecNotifier();
    private final ConcurrentHashMap<String, WorkSpec> workSpecs = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists, so threads may append at once; readers iterate over a snapshot copy
     * rather than the live list.
     */
    private final List<Pair<String, String>> workIdTagPairs = new CopyOnWriteArrayList<>();
    /**
     * Tag-first pairs, written only by CancelReason(tag, workId) and read by CustomFields and put,
     * while workIdTagPairs is written by getCode(workId, tag). Duplicates are kept, so adding one
     * pair twice makes lookups return its id twice.
     */
    private final List<Pair<String, String>> tagWorkIdPairs = new CopyOnWriteArrayList<>();
    /**
     * Each list is a plain ArrayList, so every read or write of one happens while holding this
     * map's monitor, as fromCode and values(key, value) do.
     */
    private final ConcurrentHashMap<String, List<String>> keyToValues = new ConcurrentHashMap<>();

    // Broadcasts work spec changes to registered observers.
    static final class WorkSpecNotifier extends Observable {
        private WorkSpecNotifier() {
        }

        public final void notifyWorkSpec(WorkSpec workSpec) {
            // Observable delivers nothing unless the changed flag is set, and notifyObservers
            // clears it again, so each spec change needs its own setChanged.
            setChanged();
            notifyObservers(workSpec);
        }
    }

    // Holds the latest value and notifies observers, optionally on the given executor.
    public static class values<T> extends Observable {
        /**
         * Null means nothing has been published yet; a published value stays until the next
         * getCode call replaces it.
         */
        private T value = null;

        /**
         * A late subscriber gets the current value at once on the calling thread, whether or not
         * publishing uses an executor, so it need not wait for the next change.
         */
        public final void CancelReason(Observer observer) {
            addObserver(observer);
            T value = this.value;
            if (value != null) {
                observer.update(this, value);
            }
        }

        public final T valueOf() {
            return this.value;
        }

        /**
         * Stores the value even when there are no observers, so a later subscriber still receives
         * it through CancelReason. With an executor, each task delivers the value of its own call
         * rather than this.value, so two quick calls with A then B deliver A and B in whatever
         * order the executor runs them.
         */
        public final void getCode(T value, Executor executor) {
            this.value = value;
            if (countObservers() > 0) {
                if (executor != null) {
                    executor.execute(new Runnable() {
                        public void run() {
                            values.this.setChanged();
                            values.this.notifyObservers(value);
                        }
                    });
                    return;
                }
                setChanged();
                notifyObservers(value);
            }
        }
    }

    protected CollectAppinfoDataWorker() {
    }

    @NonNull
    private List<String> getWorkIdsForTag(@NonNull String tag) {
        List<String> result = new ArrayList<>();
        for (Pair<String, String> workIdTagPair : new CopyOnWriteArrayList<>(this.workIdTagPairs)) {
            if (workIdTagPair.second.equals(tag)) {
                result.add(workIdTagPair.first);
            }
        }
        return result;
    }

    @NonNull
    public final List<String> BuildConfig() {
        List<String> result = new ArrayList<>();
        for (WorkSpec workSpec : new CopyOnWriteArrayList<>(this.workSpecs.values())) {
            if (!workSpec.state.isFinished()) {
                result.add(workSpec.id);
            }
        }
        return result;
    }

    public final void ClientDeviceConfigListenerNotFoundException(@NonNull String key) {
        this.keyToValues.remove(key);
    }

    @NonNull
    public final List<String> CustomFields(String tag) {
        List<String> result = new ArrayList<>();
        for (Pair<String, String> tagWorkIdPair : new CopyOnWriteArrayList<>(this.tagWorkIdPairs)) {
            if (tagWorkIdPair.first.equals(tag)) {
                result.add(tagWorkIdPair.second);
            }
        }
        return result;
    }

    @NonNull
    public final List<String> fromCode(@NonNull String key) {
        synchronized (this.keyToValues) {
            List<String> values = this.keyToValues.get(key);
            if (values == null) {
                return new ArrayList<>();
            }
            return new CopyOnWriteArrayList<>(values);
        }
    }

    /**
     * Output is compared by reference, so a new Data equal in content still counts as a change.
     * For a spec holding state S and output o, calling with S and o does nothing, while a
     * different state or a different Data object sets both fields and notifies. An unregistered id
     * is ignored.
     */
    public final void getCode(@NonNull String id, @NonNull WorkInfo.State state, @NonNull Data output) {
        WorkSpec workSpec = this.workSpecs.get(id);
        if (workSpec != null && (workSpec.state != state || workSpec.output != output)) {
            workSpec.state = state;
            workSpec.output = output;
            this.notifier.notifyWorkSpec(workSpec);
        }
    }

    @NonNull
    public final List<String> put(@NonNull String uuid) {
        List<String> result = new ArrayList<>();
        for (Pair<String, String> tagWorkIdPair : new CopyOnWriteArrayList<>(this.tagWorkIdPairs)) {
            if (tagWorkIdPair.second.equals(uuid)) {
                result.add(tagWorkIdPair.first);
            }
        }
        return result;
    }

    public final void valueOf(WorkSpec workSpec) {
        this.workSpecs.put(workSpec.id, workSpec);
    }

    /**
     * True when no spec linked to the tag through getCode(workId, tag) is registered and
     * unfinished; a tag with no links, or only links to unregistered ids, also gives true.
     */
    public final boolean values(@NonNull String tag) {
        for (String workId : getWorkIdsForTag(tag)) {
            WorkSpec workSpec = this.workSpecs.get(workId);
            if (workSpec != null && !workSpec.state.isFinished()) {
                return false;
            }
        }
        return true;
    }

    public final WorkSpec CancelReason(String id) {
        return this.workSpecs.get(id);
    }

    public final void valueOf(@NonNull WorkInfo.State state, @NonNull String id) {
        WorkSpec workSpec = this.workSpecs.get(id);
        if (workSpec != null && workSpec.state != state) {
            workSpec.state = state;
            this.notifier.notifyWorkSpec(workSpec);
        }
    }

    /**
     * Argument order is tag then id, the reverse of getCode(workId, tag), and the pair goes into
     * the other list.
     */
    public final void CancelReason(@NonNull String tag, @NonNull String workId) {
        this.tagWorkIdPairs.add(Pair.create(tag, workId));
    }

    /**
     * The first value for a key creates the list and put stores it; later values append to the
     * list already in the map. For example values("k","a") then values("k","b") leaves ["a","b"]
     * under "k".
     */
    public final void values(@NonNull String key, @NonNull String value) {
        synchronized (this.keyToValues) {
            List<String> values = this.keyToValues.get(key);
            if (values == null) {
                values = new ArrayList<>();
            }
            values.add(value);
            this.keyToValues.put(key, values);
        }
    }

    @NonNull
    public final List<String> BuildConfig(List<String> workIds) {
        List<String> unfinished = new ArrayList<>();
        for (String workId : workIds) {
            WorkSpec workSpec = this.workSpecs.get(workId);
            if (workSpec != null && !workSpec.state.isFinished()) {
                unfinished.add(workSpec.id);
            }
        }
        return unfinished;
    }

    public final void getCode(@NonNull String workId, @NonNull String tag) {
        this.workIdTagPairs.add(Pair.create(workId, tag));
    }

    public final WorkInfo.State valueOf(@NonNull String workId) {
        WorkSpec workSpec = this.workSpecs.get(workId);
        return workSpec != null ? workSpec.state : null;
    }

    @NonNull
    public final List<Data> getCode(@NonNull String tag) {
        List<String> workIdsForTag = getWorkIdsForTag(tag);
        List<Data> outputs = new ArrayList<>();
        for (String workId : workIdsForTag) {
            WorkSpec workSpec = this.workSpecs.get(workId);
            if (workSpec != null) {
                outputs.add(workSpec.output);
            }
        }
        return outputs;
    }

    @NonNull
    public final List<String> BuildConfig(@NonNull String workId) {
        List<String> result = new ArrayList<>();
        for (Pair<String, String> workIdTagPair : new CopyOnWriteArrayList<>(this.workIdTagPairs)) {
            if (workIdTagPair.first.equals(workId)) {
                result.add(workIdTagPair.second);
            }
        }
        return result;
    }

    /**
     * Publishes only after the next change to that id, since the spec's current state is not sent
     * when subscribing. The id is parsed with UUID.fromString on the notifying thread, so a spec
     * id not in UUID form makes the update call that changed it throw.
     */
    public final values<WorkInfo> getCode(final String workId, final Executor executor) {
        final values<WorkInfo> result = new values<>();
        this.notifier.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                if (arg instanceof WorkSpec) {
                    WorkSpec spec = (WorkSpec) arg;
                    if (workId.equals(spec.id)) {
                        result.getCode(new WorkInfo(UUID.fromString(spec.id), spec.state, spec.output), executor);
                    }
                }
            }
        });
        return result;
    }

    public final values<List<WorkInfo>> getCode(@NonNull final List<String> workIds, final Executor executor) {
        final values<List<WorkInfo>> result = new values<>();
        this.notifier.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                if (arg instanceof WorkSpec) {
                    WorkSpec spec = (WorkSpec) arg;
                    // Rebuilds the whole list unless the changed spec equals its entry in the last
                    // published list: also when it has no entry there yet, or nothing has been
                    // published. Ids that are not registered are left out of the rebuilt list.
                    if (workIds.contains(spec.id)) {
                        boolean same = false;
                        List<WorkInfo> currentWorkInfos = result.valueOf();
                        if (currentWorkInfos != null && !currentWorkInfos.isEmpty()) {
                            for (WorkInfo workInfo : currentWorkInfos) {
                                if (spec.id.equals(workInfo.getId().toString())) {
                                    // Output is compared by reference, as in getCode(id, state,
                                    // output); a match with the last published entry means nothing
                                    // new to publish.
                                    same = spec.state == workInfo.getState() && spec.output == workInfo.getOutputData();
                                    break;
                                }
                            }
                        } else {
                            same = false;
                        }
                        if (!same) {
                            List<WorkInfo> newWorkInfos = new ArrayList<>();
                            // Order follows workIds, not the order of changes, and each entry is
                            // read fresh from the registry.
                            for (String id : workIds) {
                                WorkSpec workSpec = CollectAppinfoDataWorker.this.workSpecs.get(id);
                                if (workSpec != null) {
                                    newWorkInfos.add(new WorkInfo(UUID.fromString(id), workSpec.state, workSpec.output));
                                }
                            }
                            result.getCode(newWorkInfos, executor);
                        }
                    }
                }
            }
        });
        return result;
    }
}
