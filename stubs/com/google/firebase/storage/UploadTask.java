// Stand-in/replacement for Firebase Storage's UploadTask, written for this project (not the real
// library): the upload is already done when putFile returns, so this Task hands every call to the
// finished Task holding the outcome.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Wraps an already finished Task holding the copy's outcome and forwards the overridden listener
 * and result calls to it, so listeners see the outcome at once; Firebase's UploadTask instead runs
 * in the background and can be paused or cancelled.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    public static class TaskSnapshot {
        TaskSnapshot() {}
    }

    private final Task<TaskSnapshot> outcome;

    UploadTask(Task<TaskSnapshot> outcome) {
        this.outcome = outcome;
    }

    @Override public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) { return outcome.addOnSuccessListener(l); }
    @Override public Task<TaskSnapshot> addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) { return outcome.addOnSuccessListener(a, l); }
    @Override public Task<TaskSnapshot> addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) { return outcome.addOnSuccessListener(e, l); }
    @Override public Task<TaskSnapshot> addOnFailureListener(OnFailureListener l) { return outcome.addOnFailureListener(l); }
    @Override public Task<TaskSnapshot> addOnFailureListener(Activity a, OnFailureListener l) { return outcome.addOnFailureListener(a, l); }
    @Override public Task<TaskSnapshot> addOnFailureListener(Executor e, OnFailureListener l) { return outcome.addOnFailureListener(e, l); }
    @Override public Exception getException() { return outcome.getException(); }
    @Override public TaskSnapshot getResult() { return outcome.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X { return outcome.getResult(type); }
    @Override public boolean isCanceled() { return outcome.isCanceled(); }
    @Override public boolean isComplete() { return outcome.isComplete(); }
    @Override public boolean isSuccessful() { return outcome.isSuccessful(); }
}
