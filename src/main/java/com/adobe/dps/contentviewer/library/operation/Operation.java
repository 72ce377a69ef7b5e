package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.ViewerExceptionCode;
import com.adobe.dps.contentviewer.debug.log.DpsLog;
import com.adobe.dps.contentviewer.debug.log.DpsLogCategory;
import com.adobe.dps.contentviewer.library.operation.exceptions.OperationException;
import com.adobe.dps.contentviewer.model.Folio;
import com.adobe.dps.contentviewer.model.Section;
import com.adobe.dps.contentviewer.persistence.PostConstruct;
import com.adobe.dps.contentviewer.signal.Signal;
import com.adobe.dps.contentviewer.signal.SignalFactory;
import com.adobe.dps.contentviewer.utils.ModificationKey;
import com.adobe.dps.contentviewer.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Task that can be executed, and performed asynchronously in the background.
 */
public class Operation<T> implements PostConstruct, Runnable {
    public static class DoubleStartException extends Exception {
        private static final long serialVersionUID = 8758051277016709586L;

        public DoubleStartException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Thrown when the operation is paused and the caller asked not to wait for a resume
     */
    public static class PausedException extends CancellationException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Thrown when the doWork method is running and the operation gets suspended
     */
    public static class SuspensionException extends CancellationException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * @param dbId
     * @return the Operation associated with Id or null if it can't be found in
     * the download, update or archive tables.
     * @throws SQLException
     */
    public static Operation<?> getOperationById(OperationOwner owner, String dbId) throws SQLException {
        // Tables are tried in a fixed order and the first match wins. For a Folio: download,
        // update, archive. For a Section: download, update. Any other owner type returns null
        // without logging.
        Operation<?> operation;
        if (owner instanceof Folio) {
            operation = FolioDownload.getDao().queryForId(dbId);
            if (operation != null) {
                return operation;
            }
            else {
                operation = FolioUpdate.getDao().queryForId(dbId);
                if (operation != null) {
                    return operation;
                }
                else {
                    operation = FolioArchive.getDao().queryForId(dbId);
                    if (operation != null) {
                        return operation;
                    }
                    else {
                        DpsLog.w(DpsLogCategory.DATABASE, "Unable to load Operation associated with Folio [%s]", dbId);
                    }
                }
            }
        }
        else if (owner instanceof Section) {
            operation = SectionDownload.getDao().queryForId(dbId);
            if (operation != null) {
                return operation;
            }
            else {
                operation = SectionUpdate.getDao().queryForId(dbId);
                if (operation != null) {
                    return operation;
                }
                else {
                    DpsLog.w(DpsLogCategory.DATABASE, "Unable to load Operation associated with Section [%s]", dbId);
                }
            }
        }
        return null;
    }

    @Inject BackgroundExecutor _executor;
    @Inject OperationManager _operationManager;
    @Inject SignalFactory _signalFactory;

    /** Latch that is used to indicate that the operation has completed its work (success or failure) and triggered the completion
     * listeners. */
    private CountDownLatch _latch = new CountDownLatch(1);

    protected OperationOwner _owner;
    /**
     * Set by start() and run(), and cleared by triggerCompletion. After a completed run it is
     * false again, which lets resume() start the operation anew.
     */
    protected AtomicBoolean _started = new AtomicBoolean(false);
    private boolean _hasPostConstructed = false;
    @DatabaseField(columnName = "id", id = true)
    private String _id = null;

    private Object _stateLock = new Object();
    @DatabaseField(columnName = "state")
    private OperationState _state = OperationState.INITIALIZED;
    private Throwable _throwable = null;
    protected T _progress = null;
    @DatabaseField(columnName = "isCancelable")
    protected boolean _isCancelable = false;
    @DatabaseField(columnName = "isPausable")
    protected boolean _isPausable = false;
    @DatabaseField(columnName = "isDeterminate")
    protected boolean _isDeterminate = false;
    @DatabaseField(columnName = "isFailureTerminal")
    protected boolean _isFailureTerminal = true;
    @DatabaseField(columnName = "isStateChanging")
    private boolean _isStateChanging;
    protected ModificationKey _key = null;

    private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
    private SignalFactory.SignalImpl<Operation<T>> _removedSignal;
    private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
    private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;

    protected final Object _idLock = new Object();
    protected final Object _throwableLock = new Object();
    protected final Object _progressLock = new Object();
    protected final Object _isFailureTerminalLock = new Object();

    /* No-arg constructor, used by the ORM and the injector */
    public Operation() {

    }

    protected Operation(boolean isStateChanging) {
        _isStateChanging = isStateChanging;
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        // The state can only be ACTIVE here if it was restored from the database column. No thread
        // is running such an operation, so it becomes PAUSED and must be resumed.
        if (isActive()) {
            _state = OperationState.PAUSED;
        }

        // Signals exist only after postConstruct. setState and updateProgress skip dispatch while
        // they are null, but triggerCompletion does not.
        _workDoneSignal = _signalFactory.createSignal();
        _removedSignal = _signalFactory.createSignal();
        _progressSignal = _signalFactory.createSignal();
        _stateChangeSignal = _signalFactory.createSignal();
        _operationManager.registerOperation(this);
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    public void setOwner(OperationOwner owner) {
        if (owner != null) {
            _owner = owner;
            _owner.registerOperation(this);
        }
    }

    public void start(Executor executor) throws DoubleStartException {
        // getAndSet lets exactly one caller start a run. A second start before completion throws.
        if (_started.getAndSet(true)) {
            throw new DoubleStartException("An Operation can't be started more than once");
        }
        executor.execute(this);
    }

    @Override
    public void run() {
        Thread t = Thread.currentThread();
        final String originalThreadName = t.getName();
        t.setName(getClass().getSimpleName() + '@' + Integer.toHexString(hashCode()));
        // run() can be invoked without start(). Setting the flag here ensures triggerCompletion
        // counts down the latch.
        _started.set(true);
        try {
            // Any other state means the operation was paused, cancelled, suspended or set ACTIVE
            // by resume(). Paused waits here; cancelled and suspended throw.
            if (!compareAndSetState(OperationState.INITIALIZED, OperationState.ACTIVE)) {
                // go ahead and check on this stuff
                checkForInterruption();
            }
            doWork();
            // worked
            if (!compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED)) {
                // the state changed while working, so handle the interruption first
                checkForInterruption();
                // Retried after a pause has been resumed. If the state is no longer ACTIVE, it
                // stays as it is.
                compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED);
            }
        } catch (SuspensionException e) {
            // explicitly suspended
            setState(OperationState.SUSPENDED);
        } catch (CancellationException e) {
            // explicitly cancelled
            setState(OperationState.CANCELLED);
        } catch (Throwable e) {
            // something really bad happened
            DpsLog.e(DpsLogCategory.OPERATIONS, e);
            synchronized (_throwableLock) {
                _throwable = e;
            }
            setState(OperationState.FAILED);
            // A non-terminal failure skips cleanUp and, in triggerCompletion, stays registered
            // with its owner and the manager.
            if (isFailureTerminal()) {
                cleanUp();
            }
        }

        try {
            // Completion runs after every outcome, including cancel and suspend.
            triggerCompletion(false);
        } catch (OperationException e) {
            // we couldn't trigger success callback
            DpsLog.e(DpsLogCategory.OPERATIONS, e);
        }
        t.setName(originalThreadName);
    }

    /**
     * Can be called during the execution of the operation to give any completion listeners access. The completion listeners cannot be
     * called until this method is called.
     * @param triggerWithoutFailureTerminal remove the operation even if it failed and failure is not terminal
     * @throws OperationException
     */
    protected void triggerCompletion(boolean triggerWithoutFailureTerminal) throws OperationException {
        // Only the first trigger of a run releases the latch and dispatches work-done. The
        // exception fires when a run restarts without a fresh latch.
        if (_started.getAndSet(false)) {
            if (_latch.getCount() == 0) {
                throw new OperationException(ViewerExceptionCode.DOUBLE_COMPLETION, "triggerCompletion has already been called!");
            }
            _latch.countDown(); // this allows other blocked threads to go
            _workDoneSignal.dispatch(this);
        }

        OperationState state = getState();
        // Removal happens unless the operation failed non-terminally and removal was not forced.
        // cancel() and suspend() force it.
        if (triggerWithoutFailureTerminal || state != OperationState.FAILED || isFailureTerminal()) {
            _owner.operationComplete(this);
            _operationManager.operationComplete(this);
            _removedSignal.dispatch(this);
        }
    }

    /**
     * Do some work. Throw an exception if it was unsuccessful. Otherwise all went well.
     * @throws Throwable
     */
    protected void doWork() throws Throwable {
    }

    /**
     * Synchronized on this because waitForResume calls wait(). wait() releases the monitor while
     * blocked.
     */
    protected synchronized void checkForInterruption(boolean throwPausedException) throws InterruptedException {
        if (wasInterrupted()) {
            if (!isPaused()) {
                if (isCancelled()) {
                    // we shouldn't try to do anything more.
                    cleanUp();
                    throw new CancellationException();
                }
                else {
                    // An interrupted state that is not PAUSED and not CANCELLED can only be
                    // SUSPENDED.
                    throw new SuspensionException();
                }
            }
            else {
                try {
                    if (throwPausedException) {
                        // PausedException extends CancellationException, so run() turns it into
                        // CANCELLED.
                        throw new PausedException();
                    }
                    else {
                        waitForResume();
                    }
                } catch (InterruptedException e) {
                    // in case we got interrupted to cancel
                    if (isCancelled()) {
                        cleanUp();
                        throw new CancellationException();
                    }
                    else if (isSuspended()) {
                        throw new SuspensionException();
                    }
                    throw e;
                }
            }
        }
    }

    /**
     * By default a paused operation blocks until it is resumed instead of throwing.
     */
    protected void checkForInterruption() throws InterruptedException {
        checkForInterruption(false);
    }

    /**
     * @return true if the operation has been paused, cancelled or suspended
     */
    protected boolean wasInterrupted() {
        synchronized (_stateLock) {
            return (_state == OperationState.PAUSED || _state == OperationState.CANCELLED || _state == OperationState.SUSPENDED);
        }
    }

    /**
     * The caller must hold the monitor of this. The loop re-checks after every wake-up, including
     * spurious ones.
     */
    protected void waitForResume() throws InterruptedException {
        while (getState() == OperationState.PAUSED) { // won't exit until it has been resumed, cancelled or suspended
            wait();

            synchronized (_stateLock) {
                if (_state == OperationState.CANCELLED || _state == OperationState.SUSPENDED) {
                    // Cancel or suspend while waiting becomes an InterruptedException, which
                    // checkForInterruption maps to the matching exception.
                    throw new InterruptedException("Operation was halted via cancel or suspend");
                }
            }
        }

    }

    protected void updateProgress(T info) {
        synchronized (_progressLock) {
            setProgress(info);
            if (_progressSignal != null) {
                _progressSignal.dispatch(this);
            }
        }
    }

    protected void setProgress(T info) {
        synchronized (_progressLock) {
            _progress = info;
        }
    }

    protected void cleanUp() {
        // See subclass for implementation if needed.
    }

    /**
     * @param expectedState
     * @param newState
     * @return true iff the expected state was true
     */
    public boolean compareAndSetState(OperationState expectedState, OperationState newState) {
        synchronized (_stateLock) {
            boolean wasSet = false;
            if (_state.equals(expectedState)) {
                // setState re-enters _stateLock, which is reentrant.
                setState(newState);
                wasSet = true;
            }
            return wasSet;
        }
    }

    /**
     * Returns true if the operation is already paused. A running doWork only notices the pause at
     * its next checkForInterruption.
     */
    public boolean pause() {
        boolean paused = false;
        synchronized (_stateLock) {
            if (_state.equals(OperationState.PAUSED)) {
                paused = true;
            }
            else if (_isPausable && (_state.equals(OperationState.ACTIVE) || _state.equals(OperationState.INITIALIZED))) {
                paused = true;
                setState(OperationState.PAUSED);
            }
        }
        return paused;
    }

    public boolean resume() {
        boolean resumed = false;
        // Lock order is this, then _stateLock, the same as checkForInterruption calling getState.
        // notifyAll needs the monitor of this.
        synchronized (this) {
            synchronized (_stateLock) {
                if (_state.equals(OperationState.PAUSED)) {
                    resumed = true;
                    setState(OperationState.ACTIVE);
                    // if this is non-null, there is a thread probably waiting to be unblocked
                    this.notifyAll();
                }
            }
        }
        // Not started means never run or already completed. Resetting the state, throwable and
        // latch before start lets a fresh run trigger completion again.
        if (!_started.get()) {
            // Start the task in the background
            try {
                setState(OperationState.ACTIVE);
                _throwable = null;
                _latch = new CountDownLatch(1);
                start(_executor);
                resumed = true;
            } catch (DoubleStartException e) {
                DpsLog.w(DpsLogCategory.OPERATIONS, e, "Tried to start this operation [%s], but it was already started.", this);
            }
        }
        return resumed;
    }

    public boolean cancel() {
        // Any cancelable operation reports success, whatever its current state.
        boolean cancelled = true;
        if (_isCancelable) {
            boolean wasFailed;
            boolean wasCancelled;
            synchronized (_stateLock) {
                wasFailed = (_state == OperationState.FAILED);
                wasCancelled = (_state == OperationState.CANCELLED);
                setState(OperationState.CANCELLED);
            }

            // interrupt for all states except failed (Although calling interrupt on
            // a failed operation shouldn't necessarily hurt)
            if ((_started.get() && !wasFailed) || wasCancelled) {
                synchronized (this) {
                    // if this is non-null, there is a thread probably waiting
                    // to be unblocked
                    this.notifyAll();
                }
            }
            else { // For consistent behavior with resume, notify all completion listeners here
                cleanUp();
                try {
                    triggerCompletion(true);
                } catch (OperationException e) {
                    // we couldn't trigger success callback
                    DpsLog.e(DpsLogCategory.OPERATIONS, e);
                }
            }
        }
        else {
            cancelled = false;
        }
        return cancelled;
    }

    public boolean suspend() {
        // The state is set unconditionally, with no pausable check, and the method always returns
        // true.
        setState(OperationState.SUSPENDED);
        synchronized (this) {
            this.notifyAll();
        }
        // Completion is triggered on the executor rather than on the calling thread
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    triggerCompletion(true);
                } catch (OperationException e) {
                    // we couldn't trigger callbacks
                    DpsLog.e(DpsLogCategory.OPERATIONS, e);
                }
            }
        });
        return true;
    }

    public String getId() {
        synchronized (_idLock) {
            return _id;
        }
    }

    public void setId(String id) {
        synchronized (_idLock) {
            _id = id;
        }
    }

    public OperationOwner getOwner() {
        return _owner;
    }

    public OperationState getState() {
        synchronized (_stateLock) {
            return _state;
        }
    }

    /**
     * Synchronized on the state lock so that a signal can be dispatched before unlocking the
     * other threads that are allowed to change the state.
     *
     * @param newState
     * @return The previous state
     */
    protected OperationState setState(OperationState newState) {
        synchronized (_stateLock) {
            OperationState prevState = _state;
            if (!_state.equals(newState)) {
                // Setting the same state again dispatches nothing.
                _state = newState;

                if (_stateChangeSignal != null) {
                    // Listeners run while _stateLock is held. They must not wait on another thread
                    // that needs this lock.
                    _stateChangeSignal.dispatch(this);
                }
            }
            return prevState;
        }
    }

    public boolean isActive() {
        return getState() == OperationState.ACTIVE;
    }

    public boolean isCancelled() {
        return getState() == OperationState.CANCELLED;
    }

    public boolean isPaused() {
        return getState() == OperationState.PAUSED;
    }

    public boolean isSuspended() {
        return getState() == OperationState.SUSPENDED;
    }

    public boolean isDone() {
        // This depends on the enum's declaration order: COMPLETED and every constant declared
        // after it count as done.
        return getState().compareTo(OperationState.COMPLETED) >= 0;
    }

    public boolean isCancelable() {
        return _isCancelable;
    }

    public boolean isPausable() {
        return _isPausable;
    }

    public boolean isDeterminate() {
        return _isDeterminate;
    }

    public boolean isFailureTerminal() {
        synchronized (_isFailureTerminalLock) {
            return _isFailureTerminal;
        }
    }

    public T getProgress() {
        synchronized (_progressLock) {
            return _progress;
        }
    }

    /**
     * @return Throwable that caused the last failure, or null.
     */
    public Throwable getThrowable() {
        synchronized (_throwableLock) {
            return _throwable;
        }
    }

    public boolean isStateChanging() {
        return _isStateChanging;
    }

    /**
     * Signals that the work has finished, in which case the operation still needs to clean up after itself and remove itself from
     * the operation queue.
     */
    public Signal<Operation<T>> getWorkDoneSignal() {
        return _workDoneSignal;
    }

    /**
     * Signals that the operation has changed state (i.e., Paused to Active or Active to Cancelled etc)
     */
    public Signal<Operation<T>> getStateChangeSignal() {
        return _stateChangeSignal;
    }

    /**
     * Signals that the operation has removed itself from the queue
     */
    public Signal<Operation<T>> getRemovedSignal() {
        return _removedSignal;
    }

    public Signal<Operation<T>> getProgressSignal() {
        return _progressSignal;
    }

    public void provideKey(ModificationKey key) {
        // The key is only stored here, for subclasses to use.
        _key = key;
    }
}
