/*
 * Loads chunks with up to two worker threads, where only the oldest task calls load() and the
 * others prefetch their remote bytes ahead of time. Tasks live in currentTasks sorted by creation
 * id. Index 0 is the head: it runs at maximum thread priority, is reported as the current chunk,
 * and is the one checked for errors. Outcomes travel back as Handler messages to the looper that
 * called startLoading, where callbacks fire and retries are scheduled. The mode resolver judges
 * whether parallel loading is worthwhile, requestLoaderMode resizes the pool, and an IOException
 * blocks parallel mode for 15 seconds.
 */
package androidx.media3.exoplayer.upstream;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.TraceUtil;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.ByteArrayDataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.exoplayer.source.chunk.BaseMediaChunk;
import androidx.media3.exoplayer.source.chunk.Chunk;
import androidx.media3.exoplayer.source.chunk.ChunkSource;
import androidx.media3.exoplayer.source.chunk.ContainerMediaChunk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Loads data using a {@link ThreadPoolExecutor}. */
@UnstableApi
public final class ParallelLoader extends Loader {
  /** Factory for parallel loaders. */
  public static class Factory implements LoaderFactory {
    /**
     * Both values are only passed to each new mode resolver; the loader itself never reads them.
     */
    private final BandwidthMeter bandwidthMeter;
    private final float bandwidthFraction;

    /**
     * Creates this factory.
     *
     * @param bandwidthMeter A {@link BandwidthMeter} to estimate available bandwidth.
     * @param bandwidthFraction The fraction of available bandwidth that can be used to load with two
     *     tasks.
     */
    public Factory(BandwidthMeter bandwidthMeter, float bandwidthFraction) {
      this.bandwidthMeter = bandwidthMeter;
      this.bandwidthFraction = bandwidthFraction;
    }

    @Override
    public Loader createLoader(String downloadThreadName) {
      return new ParallelLoader(downloadThreadName);
    }

    @Override
    public LoaderModeResolver createLoaderModeResolver() {
      return new ParallelLoaderModeResolver(bandwidthMeter, bandwidthFraction);
    }
  }

  /** Loader mode resolver for {@link ParallelLoader}. */
  public static class ParallelLoaderModeResolver extends ChunkSource.ChunkSourceLoaderModeResolver {
    /**
     * Required headroom: the usable bandwidth must exceed the track bitrate by half again.
     */
    private static final float TRACK_BITRATE_ADJUSTMENT = 1.5f;
    private static final float MINIMUM_HEAD_MEMORY = 128 * 1024 * 1024;

    private final BandwidthMeter bandwidthMeter;
    private final float bandwidthFraction;
    private final boolean hasEnoughHeapMemory;

    public ParallelLoaderModeResolver(BandwidthMeter bandwidthMeter, float bandwidthFraction) {
      this.bandwidthMeter = bandwidthMeter;
      this.bandwidthFraction = bandwidthFraction;
      // Computed once at construction, so a heap limit under 128 MiB rules out parallel mode for
      // this resolver's whole lifetime.
      this.hasEnoughHeapMemory = Runtime.getRuntime().maxMemory() >= MINIMUM_HEAD_MEMORY;
    }

    @Override
    public int resolveLoaderMode() {
      // 1 loads in parallel, 0 loads with a single task.
      return hasEnoughHeapMemory && hasEnoughBitrate() && hasEnoughBuffer()
          ? 1
          : 0;
    }

    private boolean hasEnoughBitrate() {
      if (chunkFormat == null) return false;
      // Example: an estimate of 10,000,000 bps with fraction 0.5 gives 5,000,000, which passes for
      // tracks up to about 3,333,333 bps, since 3,333,333 × 1.5 ≈ 5,000,000. With no known chunk
      // format, parallel mode is refused.
      return bandwidthMeter.getBitrateEstimate() * bandwidthFraction
          >= (chunkFormat.bitrate * TRACK_BITRATE_ADJUSTMENT);
    }

    private boolean hasEnoughBuffer() {
      // Parallel mode needs at least one whole chunk duration already buffered; an unset duration
      // on either side counts as not enough.
      return bufferedDurationUs != C.TIME_UNSET
          && chunkDurationUs != C.TIME_UNSET
          && bufferedDurationUs >= chunkDurationUs;
    }
  }

  private static final String THREAD_NAME_PREFIX = "ExoPlayer:ParallelLoader:";
  /**
   * Pool core size and the task cap that canLoadMore allows, in single and parallel mode.
   */
  private static final int MIN_DOWNLOAD_TASK_COUNT = 1;
  private static final int MAX_DOWNLOAD_TASK_COUNT = 2;

  /**
   * How long an IOException keeps parallel mode off.
   */
  private static final int DEFAULT_BLOCK_PARALLEL_DOWNLOAD_DURATION_MS = 15000;

  /**
   * Lets release report completion from a pool thread rather than from the caller's thread.
   */
  private static final class ReleaseTask implements Runnable {

    private final ReleaseCallback callback;

    public ReleaseTask(ReleaseCallback callback) {
      this.callback = callback;
    }

    @Override
    public void run() {
      callback.onLoaderReleased();
    }
  }

  /**
   * One load, with two roles: as a Runnable its work runs on a pool thread, and as a Handler on
   * the caller's looper it receives the results, so callbacks always fire on that looper.
   */
  @SuppressLint("HandlerLeak")
  private final class LoadTask<T extends Loadable> extends Handler
      implements Runnable, Comparable<LoadTask> {

    private static final int MSG_START = 0;
    private static final int MSG_FINISH = 1;
    private static final int MSG_IO_EXCEPTION = 2;
    private static final int MSG_FATAL_ERROR = 3;
    private static final String TAG = "ParallelLoadTask";

    /**
     * Creation order taken from taskCounter; currentTasks is sorted by it, so the oldest load is
     * the head.
     */
    private final int id;
    private final T loadable;
    private @Nullable Callback<T> callback;
    /* package */ final int defaultMinRetryCount;
    private final long startTimeMs;
    /**
     * Last error and the failure count. The error is cleared before each execution, but the count
     * keeps growing across retries.
     */
    private @Nullable IOException currentError;
    private int errorCount;

    /**
     * The worker thread while run is active, guarded by this task's monitor so that cancel can
     * interrupt it.
     */
    @Nullable private Thread executorThread;
    private boolean canceled;
    /**
     * aborted drops the task with no callback, whereas canceled still leads to onLoadCanceled.
     */
    private boolean aborted;
    /**
     * Volatile because cancel(true) sets it on the looper thread while run reads it on the worker.
     */
    private volatile boolean released;

    public LoadTask(
        int id,
        Looper looper,
        T loadable,
        Callback<T> callback,
        int defaultMinRetryCount,
        long startTimeMs) {
      super(looper);
      this.id = id;
      this.loadable = loadable;
      this.callback = callback;
      this.defaultMinRetryCount = defaultMinRetryCount;
      this.startTimeMs = startTimeMs;
    }

    /**
     * Throws only after more than minRetryCount failures: with minRetryCount 3, the fourth error
     * is the first one surfaced.
     */
    public void maybeThrowError(int minRetryCount) throws IOException {
      @Nullable IOException currentError = this.currentError;
      if (currentError != null && errorCount > minRetryCount) {
        throw currentError;
      }
    }

    /**
     * Adding is skipped when the task is already listed. Sorting by id lets a retried task, which
     * finish had removed, regain its place ahead of newer tasks.
     */
    public void start(long delayMillis) {
      if (!readOnlyCurrentTasks.contains(this)) {
        currentTasks.add(this);
        Collections.sort(currentTasks, (LoadTask t1, LoadTask t2) -> t1.id - t2.id);
      }
      if (delayMillis > 0) {
        sendEmptyMessageDelayed(MSG_START, delayMillis);
      } else {
        execute();
      }
    }

    public void abort() {
      aborted = true;
    }

    /**
     * A task still waiting on a delayed retry is unscheduled and, unless released or aborted,
     * posts MSG_FINISH so handleMessage reports onLoadCanceled. A running task is stopped through
     * cancelLoad and an interrupt, and run then posts the finish itself.
     */
    public void cancel(boolean released) {
      this.released = released;
      currentError = null;
      if (hasMessages(MSG_START)) {
        canceled = true;
        finish();
        removeMessages(MSG_START);
        if (!released && !aborted) {
          sendEmptyMessage(MSG_FINISH);
        }
      } else {
        // Locked so run cannot clear executorThread between the null check and the interrupt.
        synchronized (this) {
          canceled = true;
          finish();
          loadable.cancelLoad();
          if (executorThread != null) {
            executorThread.interrupt();
          }
        }
      }

      // On release the callback is told at once and dropped, because handleMessage ignores every
      // message after release.
      if (released) {
        long nowMs = SystemClock.elapsedRealtime();
        Assertions.checkNotNull(callback)
            .onLoadCanceled(loadable, nowMs, nowMs - startTimeMs, true);
        callback = null;
      }
    }

    @SuppressWarnings({"deprecation", "InterruptedExceptionSwallowed"})
    @Override
    public void run() {
      try {
        boolean shouldLoad;
        // Both are set under the lock, so a cancel either sees the thread to interrupt or is seen
        // here before any work starts.
        synchronized (this) {
          shouldLoad = !canceled && !aborted;
          executorThread = Thread.currentThread();
        }
        if (shouldLoad) {
          TraceUtil.beginSection("load:" + loadable.getClass().getSimpleName());
          try {
            // A task that is not the head keeps looping until it becomes the head, is stopped, or
            // the list empties. A non-head remote container chunk first prefetches its data during
            // these passes.
            while (!canceled && !aborted && !executorThread.isInterrupted()) {
              boolean isHeadTask;
              // Held across both reads so that the looper thread cannot empty or reorder the list
              // between them.
              synchronized (currentTasks) {
                if (readOnlyCurrentTasks.isEmpty()) {
                  break;
                }
                isHeadTask = this.equals(readOnlyCurrentTasks.get(0));
              }
              if (executorThread != null) {
                // Priority is recomputed on each pass because the head changes as earlier tasks
                // finish.
                executorThread.setPriority(isHeadTask ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY);
              }
              // Remote container chunks are read fully into memory in 4 KiB reads. Once swapped to
              // a ByteArrayDataSource, the chunk counts as local and is not fetched again.
              if (loadable instanceof ContainerMediaChunk
                  && !((ContainerMediaChunk) loadable).isLocalDataSource()) {
                ContainerMediaChunk mediaChunk = (ContainerMediaChunk) loadable;
                try (DataSourceInputStream dataInputStream =
                    new DataSourceInputStream(mediaChunk.getDataSource(), mediaChunk.dataSpec)) {
                  RawByteArrayOutputStream outputStream = new RawByteArrayOutputStream(1024);
                  byte[] buffer = new byte[4 * 1024];
                  int len;
                  while ((len = dataInputStream.read(buffer)) != C.RESULT_END_OF_INPUT) {
                    if (executorThread.isInterrupted() || canceled || aborted) {
                      break;
                    }
                    outputStream.write(buffer, 0, len);
                  }
                  // A stopped read leaves the partial bytes unused, and the chunk stays remote.
                  if (!executorThread.isInterrupted() && !canceled && !aborted) {
                    mediaChunk.setLocalDataSource(new ByteArrayDataSource(outputStream.buf()));
                  }
                }
              }
              // Only the head loads, and not while cancelLoading or release has chunk loading
              // turned off. A remote head container chunk prefetches in this same pass, becomes
              // local, and then loads.
              if (isHeadTask && !canceled && !aborted && isChunkLoadingEnabled) {
                if (!(loadable instanceof ContainerMediaChunk)
                    || ((ContainerMediaChunk) loadable).isLocalDataSource()) {
                  Assertions.checkState(this.equals(readOnlyCurrentTasks.get(0)));
                  loadable.load();
                  break;
                }
              }
            }
          } finally {
            TraceUtil.endSection();
          }
        }
        synchronized (this) {
          if (executorThread != null) {
            executorThread.setPriority(Thread.NORM_PRIORITY);
          }
          executorThread = null;
          // Clears any pending interrupt so that it does not carry into the next task this pool
          // thread runs.
          Thread.interrupted();
        }
        // After release no message is sent, since the handler would drop it.
        if (!released) {
          sendEmptyMessage(MSG_FINISH);
        }
      } catch (IOException e) {
        if (!released) {
          Log.e(TAG, "IO exception loading stream", e);
          // Any IOException turns parallel mode off for 15 seconds before the error is reported.
          blockParallelDownloadTemporarily();
          obtainMessage(MSG_IO_EXCEPTION, e).sendToTarget();
        }
      } catch (Exception e) {
        // This should never happen, but handle it anyway.
        if (!released) {
          Log.e(TAG, "Unexpected exception loading stream", e);
          obtainMessage(MSG_IO_EXCEPTION, new UnexpectedLoaderException(e)).sendToTarget();
        }
      } catch (OutOfMemoryError e) {
        // This should never happen, but handle it anyway.
        if (!released) {
          Log.e(TAG, "OutOfMemory error loading stream", e);
          obtainMessage(MSG_IO_EXCEPTION, new UnexpectedLoaderException(e)).sendToTarget();
        }
      } catch (Error e) {
        // Rethrow, but also notify the loader so that it can reset its state in case the error is
        // swallowed silently by the executor.
        if (!released) {
          Log.e(TAG, "Unexpected error loading stream", e);
          // The Error is posted for handleMessage to rethrow on the looper thread, and it is also
          // rethrown here.
          obtainMessage(MSG_FATAL_ERROR, e).sendToTarget();
        }
        throw e;
      }
    }

    @Override
    public void handleMessage(Message msg) {
      // cancel(true) has already reported the cancellation, so late messages are ignored.
      if (released) {
        return;
      }
      if (msg.what == MSG_START) {
        execute();
        return;
      }
      if (msg.what == MSG_FATAL_ERROR) {
        throw (Error) msg.obj;
      }

      // The task leaves currentTasks before any callback, so a callback that starts a new load
      // sees the freed slot.
      finish();

      if (aborted) {
        return;
      }

      long nowMs = SystemClock.elapsedRealtime();
      long durationMs = nowMs - startTimeMs;
      Callback<T> callback = Assertions.checkNotNull(this.callback);
      if (canceled) {
        callback.onLoadCanceled(loadable, nowMs, durationMs, false);
        return;
      }

      switch (msg.what) {
        case MSG_FINISH:
          try {
            callback.onLoadCompleted(loadable, nowMs, durationMs);
          } catch (RuntimeException e) {
            // This should never happen, but handle it anyway.
            Log.e(TAG, "Unexpected exception handling load completed", e);
            fatalError = new UnexpectedLoaderException(e);
          }
          break;
        case MSG_IO_EXCEPTION:
          currentError = (IOException) msg.obj;
          errorCount++;
          LoadErrorAction action = callback.onLoadError(loadable, nowMs, durationMs, currentError, errorCount);
          // Action types: 1 retries and resets the error count, 2 doesn't retry, 3 is fatal.
          if (action.type == 1) {
            // Resetting to 1 makes the default delay of the retry zero, as it would be after a
            // first error.
            errorCount = 1;
          }
          if (action.type != 3) {
            if (action.type != 2) {
              long retryDelayMillis = action.retryDelayMillis;
              // An unset delay falls back to getRetryDelayMillis. The retry re-enters currentTasks
              // at its old sorted place.
              start(retryDelayMillis == C.TIME_UNSET ? getRetryDelayMillis() : retryDelayMillis);
            }
          } else {
            // Kept for the loader's maybeThrowError, which throws it before looking at any task.
            fatalError = currentError;
          }
          break;
        default:
          // Never happens.
      }
    }

    private void execute() {
      currentError = null;
      // Clearing the error means a retry that is in flight is not reported as failing.
      downloadThreadPoolExecutor.execute(this);
    }

    private void finish() {
      currentTasks.remove(this);
    }

    private long getRetryDelayMillis() {
      // The delay grows by one second per earlier error and is capped at five seconds: error
      // counts 1, 2 and 7 give 0, 1000 and 5000 ms.
      return Math.min((errorCount - 1) * 1000, 5000);
    }

    @Override
    public int compareTo(LoadTask o) {
      // Orders by the loadable's hash code, which has no relation to the id order used for
      // currentTasks.
      return (Integer.compare(this.loadable.hashCode(), o.loadable.hashCode()));
    }
  }

  private final ThreadPoolExecutor downloadThreadPoolExecutor;
  /**
   * Unmodifiable view over currentTasks used for reads; all changes go through currentTasks, which
   * is synchronized because worker threads read it while the looper thread changes it.
   */
  private final List<LoadTask<? extends Loadable>> readOnlyCurrentTasks;
  private final List<LoadTask<? extends Loadable>> currentTasks;
  private int taskCounter;
  /**
   * Task cap read by canLoadMore and set by requestLoaderMode.
   */
  private int parallelLoadTaskCount = MIN_DOWNLOAD_TASK_COUNT;
  /**
   * Set by handleMessage on a fatal or unexpected failure, and cleared when a new load starts.
   */
  @Nullable private IOException fatalError;
  /**
   * Turned off while a cancel or release walks the task list, so no worker starts load in the
   * meantime.
   */
  private boolean isChunkLoadingEnabled = true;
  /**
   * Wall-clock time in ms until which parallel mode stays refused; TIME_UNSET when it was never
   * blocked.
   */
  private long blockParallelDownloadUntil = C.TIME_UNSET;

  private ParallelLoader(String threadName) {
    taskCounter = 0;
    // The queue is unbounded, so the pool never grows past its core size. Only core-size threads
    // run tasks, and requestLoaderMode changes that core size.
    downloadThreadPoolExecutor =
        new ThreadPoolExecutor(
            MIN_DOWNLOAD_TASK_COUNT,
            MAX_DOWNLOAD_TASK_COUNT,
            0L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new ThreadFactory() {
              // Incremented before use, so the first thread's name ends in -2.
              int id = 1;

              @Override
              public Thread newThread(Runnable r) {
                return new Thread(r, THREAD_NAME_PREFIX + threadName + "-" + ++id);
              }
            });
    currentTasks = Collections.synchronizedList(new ArrayList<>());
    readOnlyCurrentTasks = Collections.unmodifiableList(currentTasks);
  }

  @Override
  public boolean hasFatalError() {
    return fatalError != null;
  }

  @Override
  public void clearFatalError() {
    fatalError = null;
  }

  @Override
  public <T extends Loadable> long startLoading(
      T loadable, Callback<T> callback, int defaultMinRetryCount) {
    // Must be called on a looper thread; results are delivered there.
    Looper looper = Assertions.checkStateNotNull(Looper.myLooper());
    fatalError = null;
    long startTimeMs = SystemClock.elapsedRealtime();
    new LoadTask<T>(taskCounter++, looper, loadable, callback, defaultMinRetryCount, startTimeMs)
        .start(0);
    return startTimeMs;
  }

  @Override
  public boolean isLoading() {
    return !currentTasks.isEmpty();
  }

  @Override
  public boolean canLoadMore() {
    // Example: in parallel mode, with one task listed, another may start; in single mode it may
    // not.
    return currentTasks.size() < parallelLoadTaskCount && isChunkLoadingEnabled;
  }

  @Override
  @Nullable
  public Chunk getCurrentLoadingChunk() {
    // The cast assumes every loadable given to this loader is a Chunk.
    if (readOnlyCurrentTasks.isEmpty()) return null;
    // The first task is always the ongoing one.
    return (Chunk) readOnlyCurrentTasks.get(0).loadable;
  }

  @Override
  public void cancelLoading(List<BaseMediaChunk> removedChunks) {
    // The head is canceled and still gets a callback; other matching tasks are aborted and removed
    // without one. Walks from the end, as cancelLoading() does, so that removing a task does not
    // shift the indices still to visit.
    isChunkLoadingEnabled = false;
    for (int i = readOnlyCurrentTasks.size() - 1; i >= 0; i--) {
      LoadTask task = readOnlyCurrentTasks.get(i);
      if (task.loadable instanceof BaseMediaChunk
          && removedChunks.contains(task.loadable)) {
        if (i == 0) {
          task.cancel(false);
        } else {
          task.abort();
          task.finish();
        }
      }
    }
    isChunkLoadingEnabled = true;
  }

  @Override
  public void cancelLoading() {
    isChunkLoadingEnabled = false;
    // Walks from the end so that finish, which removes later tasks, does not shift the indices
    // still to visit.
    for (int i = readOnlyCurrentTasks.size() - 1; i >= 0; i--) {
      LoadTask task = readOnlyCurrentTasks.get(i);
      if (i == 0) {
        task.cancel(false);
      } else {
        task.abort();
        task.finish();
      }
    }
    isChunkLoadingEnabled = true;
  }

  @Override
  public void release() {
    release(null);
  }

  @Override
  public void release(@Nullable ReleaseCallback callback) {
    // Only the head gets cancel(true), which reports onLoadCanceled at once; the rest are aborted
    // and stop at their next check, and a retry they still wait on is dropped, as the pool accepts
    // no task after shutdown. Walks from the end because cancel(true) removes the head, which
    // would shift the next task to index zero.
    isChunkLoadingEnabled = false;
    for (int i = readOnlyCurrentTasks.size() - 1; i >= 0; i--) {
      LoadTask task = readOnlyCurrentTasks.get(i);
      if (i == 0) {
        task.cancel(true);
      } else {
        task.abort();
        task.removeMessages(LoadTask.MSG_START);
      }
    }
    currentTasks.clear();
    if (callback != null) {
      // Queued before shutdown; shutdown still runs tasks already queued but accepts no new ones.
      downloadThreadPoolExecutor.execute(new ReleaseTask(callback));
    }
    downloadThreadPoolExecutor.shutdown();
  }

  @Override
  public void maybeThrowError() throws IOException {
    // MIN_VALUE means each task's own default min retry count applies.
    maybeThrowError(Integer.MIN_VALUE);
  }

  @Override
  public void maybeThrowError(int minRetryCount) throws IOException {
    if (fatalError != null) {
      throw fatalError;
    } else if (!readOnlyCurrentTasks.isEmpty()) {
      LoadTask task =
          readOnlyCurrentTasks.get(0); // First task is supposed to be the ongoing task.
      task.maybeThrowError(
          minRetryCount == Integer.MIN_VALUE ? task.defaultMinRetryCount : minRetryCount);
    }
  }

  @Override
  public boolean requestLoaderMode(int loaderMode) {
    // Mode 0 loads with a single task, mode 1 loads in parallel.
    parallelLoadTaskCount =
        (loaderMode == 1 && isParallelDownloadAllowed())
            ? MAX_DOWNLOAD_TASK_COUNT
            : MIN_DOWNLOAD_TASK_COUNT;
    downloadThreadPoolExecutor.setCorePoolSize(parallelLoadTaskCount);
    // False when parallel mode was asked for but refused, for example within 15 seconds of an
    // IOException.
    return loaderMode == 0 || parallelLoadTaskCount == 2;
  }

  private boolean isParallelDownloadAllowed() {
    // Compared against System.currentTimeMillis, so the block follows wall-clock time.
    return blockParallelDownloadUntil == C.TIME_UNSET
        || blockParallelDownloadUntil < System.currentTimeMillis();
  }

  private void blockParallelDownloadTemporarily() {
    blockParallelDownloadUntil = System.currentTimeMillis() + DEFAULT_BLOCK_PARALLEL_DOWNLOAD_DURATION_MS;
    // Drops to one task at once rather than waiting for the next resolver decision.
    requestLoaderMode(0);
  }
}
