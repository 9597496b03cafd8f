/*
 * Runs one action's operation against its hosts on a fixed-size thread pool, with one task per
 * host position. Subclasses supply execute, download and upload. While they run, they report
 * through the update methods, which look the action up in ActionsStack, write the result onto it
 * and post an event on the EventBus. A per-position interrupt flag mutes a host's later updates,
 * and progress events are throttled per position.
 */
package com.alsarex.adminhands.actions.components;

import com.alsarex.adminhands.actions.Action;
import com.alsarex.adminhands.actions.ActionsStack;
import com.alsarex.adminhands.actions.Operation;
import com.alsarex.adminhands.events.ActionLogEvent;
import com.alsarex.adminhands.events.ActionProgressEvent;
import com.alsarex.adminhands.events.ActionStatusEvent;
import com.alsarex.adminhands.models.HostViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.syvavik.common.EventBus;
import me.syvavik.common.logger.Logger;

import org.apache.http.MethodNotSupportedException;

public abstract class Component {
    protected ExecutorService mExecutorService;
    protected Action mAction;
    /**
     * Indexed by host position. A true entry makes every update method ignore that position.
     */
    protected List<Boolean> mInterrupted;
    /**
     * The time of the last progress event posted for each position; it starts at 0, so the first
     * update always posts.
     */
    protected List<Long> mLastTimeProgressSent;
    /**
     * As an int field this starts at 0, so exec runs only host 0 unless setOnlyForGivenPosition is
     * called with -1 or another index.
     */
    protected int mPosition;

    public Component(Action action) {
        mAction = action;
    }

    public void setOnlyForGivenPosition(int position) {
        mPosition = position;
    }

    public void exec(Operation operation, String commandOrFilePath, String remoteDir, int threadCount) {
        // Fresh lists sized to the host list are built on each call. interrupt and the update
        // methods need exec to have run first.
        mInterrupted = new ArrayList<>();
        mLastTimeProgressSent = new ArrayList<>();
        for (int i = 0; i < mAction.getHostsList().size(); i++) {
            mInterrupted.add(false);
            mLastTimeProgressSent.add(0L);
        }

        // threadCount caps how many hosts run at once and must be positive, or Executors throws
        // IllegalArgumentException.
        mExecutorService = Executors.newFixedThreadPool(threadCount);

        if (mPosition > -1) {
            mExecutorService.submit(getExecutorRunnable(operation, commandOrFilePath, remoteDir, mPosition));
        } else {
            for (int i = 0; i < mAction.getHostsList().size(); i++) {
                mExecutorService.submit(getExecutorRunnable(operation, commandOrFilePath, remoteDir, i));
            }
        }
        // shutdown only stops new submissions; tasks already submitted still run, and the pool
        // ends once they finish.
        mExecutorService.shutdown();
    }

    public void interrupt(int position) {
        // Passing -1 flags every host, and shutdownNow interrupts running tasks and drops queued
        // ones.
        if (position == -1) {
            for (int i = 0; i < mAction.getHostsList().size(); i++) {
                mInterrupted.set(i, true);
            }
            mExecutorService.shutdownNow();
        } else {
            // A single position is only flagged. Its task keeps running, but its status, log and
            // progress updates no longer reach the action.
            mInterrupted.set(position, true);
        }
    }

    protected void updateBuffer(int position, String buffer) {
        // The action is fetched from the stack by number, so once it is deleted from the stack,
        // later updates are dropped.
        Action action = ActionsStack.INSTANCE.get(mAction.getNumber());
        if (action == null) return;
        if (mInterrupted.get(position)) return;
        action.appendToBuffer(position, buffer);

        EventBus.getInstance().post(new ActionLogEvent(action.getNumber(), position, buffer));
    }

    protected void updateStatus(int position, Action.Status status) {
        Action action = ActionsStack.INSTANCE.get(mAction.getNumber());
        if (action == null) return;
        if (mInterrupted.get(position)) return;
        action.setStatus(position, status);

        EventBus.getInstance().post(new ActionStatusEvent(action.getNumber(), position, status));
    }

    protected void updateProgress(int position, long progress, boolean append) {
        Action action = ActionsStack.INSTANCE.get(mAction.getNumber());
        if (action == null) return;
        if (mInterrupted.get(position)) return;
        if (append) {
            // With append set, the value adds to the stored one: 300 stored plus 200 gives 500.
            action.setProgress(position, action.getProgress(position) + progress);
        } else {
            action.setProgress(position, progress);
        }
        // The value is always stored, but events are posted at most once per 500 ms per position.
        // With posts at 0 and 600 ms, an update at 200 ms is stored without an event.
        if (System.currentTimeMillis() - mLastTimeProgressSent.get(position) > 500) {
            mLastTimeProgressSent.set(position, System.currentTimeMillis());
            EventBus.getInstance().post(new ActionProgressEvent(action.getNumber(), position));
        }
    }

    protected void updateProgressMax(int position, int max) {
        Action action = ActionsStack.INSTANCE.get(mAction.getNumber());
        if (action == null) return;
        if (mInterrupted.get(position)) return;
        action.setProgressMax(position, max);

        // Unlike updateProgress, this is not throttled, so resetting the max also pushes the
        // latest progress.
        EventBus.getInstance().post(new ActionProgressEvent(action.getNumber(), position));
    }


    protected abstract void execute(HostViewModel host, int position, String command, String workingDir)
            throws MethodNotSupportedException;

    protected abstract void download(HostViewModel host, int position, String remoteFile, String saveToLocal)
            throws MethodNotSupportedException;

    protected abstract void upload(HostViewModel host, int position, String workingDir, String fileToUpload)
            throws MethodNotSupportedException;

    /**
     * Arguments pass through by position: commandOrFilePath becomes the third parameter of each
     * method and remoteDir the fourth.
     */
    private Runnable getExecutorRunnable(final Operation operation, final String commandOrFilePath,
                                         final String remoteDir, final int position) {
        return new Runnable() {
            @Override
            public void run() {
                switch (operation) {
                    case EXECUTE:
                        try {
                            execute(mAction.getHostsList().get(position), position, commandOrFilePath, remoteDir);
                        } catch (MethodNotSupportedException ex) {
                            // An unsupported operation is only logged, so that host gets no status
                            // or log update.
                            Logger.debug(ex);
                        }
                        break;
                    case DOWNLOAD:
                        try {
                            download(mAction.getHostsList().get(position), position, commandOrFilePath, remoteDir);
                        } catch (MethodNotSupportedException ex) {
                            Logger.debug(ex);
                        }
                        break;
                    case UPLOAD:
                        try {
                            upload(mAction.getHostsList().get(position), position, commandOrFilePath, remoteDir);
                        } catch (MethodNotSupportedException ex) {
                            Logger.debug(ex);
                        }
                        break;
                }
            }
        };
    }
}
