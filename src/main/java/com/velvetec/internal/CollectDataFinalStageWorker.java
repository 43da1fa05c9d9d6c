/*
 * Models a chain of work requests as a graph of continuation nodes that share one
 * CollectRootDataWorker. Each node records the ids of its own requests and, in allWorkIds, every
 * ancestor's ids followed by its own. then() adds a child node, and BuildConfig(list) joins
 * several nodes under one CombineContinuationsWorker request. Cancel, start, stop and live-info
 * calls all act on allWorkIds through the root, so they cover the whole ancestry, not only the
 * node's own requests. ClientDeviceConfigListenerNotFoundException looks for an id that repeats
 * along an ancestor path.
 */
package com.velvetec.internal;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.CombineContinuationsWorker;
import com.velvetec.workmanager.OneTimeWorkRequest;
import com.velvetec.workmanager.WorkContinuation;
import com.velvetec.workmanager.WorkRequest;
import com.velvetec.workmanager.datatypes.ExistingWorkPolicy;
import com.velvetec.workmanager.datatypes.ObserversOnOpt;
import com.velvetec.workmanager.datatypes.WorkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class CollectDataFinalStageWorker extends WorkContinuation {
    private final List<String> allWorkIds;
    private final ExistingWorkPolicy existingWorkPolicy;
    /**
     * Only fromCode sets this; enqueue reads it but leaves it unchanged.
     */
    private boolean enqueued;
    private final String name;
    private final List<CollectDataFinalStageWorker> parents;
    private final List<String> ownWorkIds;
    private final CollectRootDataWorker rootWorker;
    private final List<? extends WorkRequest> workRequests;

    CollectDataFinalStageWorker(@NonNull CollectRootDataWorker _rootWorker, @NonNull List<? extends WorkRequest> _workRequests) {
        this(_rootWorker, null, ExistingWorkPolicy.KEEP, _workRequests, null);
    }

    CollectDataFinalStageWorker(@NonNull CollectRootDataWorker _rootWorker, String _name, @NonNull ExistingWorkPolicy _existingWorkPolicy, @NonNull List<? extends WorkRequest> _workRequests) {
        this(_rootWorker, _name, _existingWorkPolicy, _workRequests, null);
    }

    private CollectDataFinalStageWorker(@NonNull CollectRootDataWorker _rootWorker, String _name, @NonNull ExistingWorkPolicy _existingWorkPolicy, @NonNull List<? extends WorkRequest> _workRequests, List<CollectDataFinalStageWorker> _parents) {
        this.enqueued = false;
        this.rootWorker = _rootWorker;
        this.name = _name;
        this.existingWorkPolicy = _existingWorkPolicy;
        this.workRequests = _workRequests;
        this.parents = _parents;
        this.ownWorkIds = new ArrayList<>(_workRequests.size());
        this.allWorkIds = new ArrayList<>();
        if (_parents != null) {
            for (CollectDataFinalStageWorker parent : _parents) {
                // Parents' full lists come first, so shared ancestors repeat: with A holding a, B
                // and C made by A.then with b and c, joining B and C under request k gives [a, b,
                // a, c, k].
                this.allWorkIds.addAll(parent.allWorkIds);
            }
        }
        for (int i = 0; i < _workRequests.size(); i++) {
            String id = _workRequests.get(i).getStringId();
            this.ownWorkIds.add(id);
            this.allWorkIds.add(id);
        }
    }

    @Override
    protected final WorkContinuation BuildConfig(@NonNull List<WorkContinuation> _continuations) {
        OneTimeWorkRequest combineContinuationsWork = (OneTimeWorkRequest) new OneTimeWorkRequest.Builder(CombineContinuationsWorker.class).build();
        List<CollectDataFinalStageWorker> parents = new ArrayList<>(_continuations.size());
        for (WorkContinuation continuation : _continuations) {
            // Throws ClassCastException if any given continuation is another WorkContinuation
            // type.
            parents.add((CollectDataFinalStageWorker) continuation);
        }
        return new CollectDataFinalStageWorker(this.rootWorker, this.name, this.existingWorkPolicy, Collections.singletonList(combineContinuationsWork), parents);
    }

    public final List<String> BuildConfig() {
        return this.allWorkIds;
    }

    public final String CancelReason() {
        return this.name;
    }

    public final boolean ClientDeviceConfigListenerNotFoundException() {
        // Starts with a fresh set. containsAny walks upward, adding each node's own ids to the set
        // on entry and removing them on the way back, and returns true when the set meets the own
        // ids of the current node's parents. Example: X holds request a and X.then is given the
        // same request again; the child's set {a} meets the parent's {a}, giving true.
        return containsAny(this, new HashSet<>());
    }

    public final List<CollectDataFinalStageWorker> CustomFields() {
        return this.parents;
    }

    @Override
    public final boolean cancelWorkContinuation() {
        try {
            for (String workId : this.allWorkIds) {
                // A failure, such as an id not in UUID form, stops the loop and returns false
                // after the earlier ids were already handed to cancelWorkById.
                this.rootWorker.cancelWorkById(UUID.fromString(workId));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void enqueue() {
        // Until fromCode runs, each call hands the root a new ErrorMessages for this node.
        if (!this.enqueued) {
            this.rootWorker.values().valueOf(new ErrorMessages(this));
        }
    }

    public final void fromCode() {
        this.enqueued = true;
    }

    public final ExistingWorkPolicy getCode() {
        return this.existingWorkPolicy;
    }

    public final boolean getMessage() {
        return this.enqueued;
    }

    @Override
    public final CollectAppinfoDataWorker.values<List<WorkInfo>> getWorkInfosLiveData() {
        return this.rootWorker.getCode(this.allWorkIds, ObserversOnOpt.IO);
    }

    @Override
    public final boolean startWorkContinuation() {
        try {
            for (String workId : this.allWorkIds) {
                // Only ids the root reports as ENQUEUED are passed on; the rest are skipped.
                if (this.rootWorker.valueOf().valueOf(workId) == WorkInfo.State.ENQUEUED) {
                    this.rootWorker.valueOf(workId);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final boolean stopWorkContinuation() {
        try {
            for (String workId : this.allWorkIds) {
                this.rootWorker.CancelReason(workId);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final WorkContinuation then(@NonNull List<OneTimeWorkRequest> _followingWork) {
        // The child keeps this node's root, name and policy and has this node as its only parent.
        return new CollectDataFinalStageWorker(this.rootWorker, this.name, this.existingWorkPolicy, _followingWork, Collections.singletonList(this));
    }

    public final CollectRootDataWorker valueOf() {
        return this.rootWorker;
    }

    public final List<? extends WorkRequest> values() {
        return this.workRequests;
    }

    private static boolean containsAny(@NonNull CollectDataFinalStageWorker continuation, @NonNull Set<String> otherWorkIds) {
        otherWorkIds.addAll(continuation.ownWorkIds);
        Set<String> parentWorkIds = BuildConfig(continuation);
        for (String idToCheck : otherWorkIds) {
            if (parentWorkIds.contains(idToCheck)) {
                return true;
            }
        }
        if (!(continuation.parents == null || continuation.parents.isEmpty())) {
            for (CollectDataFinalStageWorker parent : continuation.parents) {
                if (containsAny(parent, otherWorkIds)) {
                    return true;
                }
            }
        }
        otherWorkIds.removeAll(continuation.ownWorkIds);
        return false;
    }

    /**
     * Collects only the direct parents' own ids, not those of deeper ancestors; a node without
     * parents gives an empty set.
     */
    public static Set<String> BuildConfig(@NonNull CollectDataFinalStageWorker continuation) {
        Set<String> allIds = new HashSet<>();
        if (!(continuation.parents == null || continuation.parents.isEmpty())) {
            for (CollectDataFinalStageWorker parent : continuation.parents) {
                allIds.addAll(parent.ownWorkIds);
            }
        }
        return allIds;
    }
}
