package com.ixrerex.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ApiCall;
import com.ixrerex.core.network.NetworkException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for the identity-verification vendor SDK's QueueProcessor (not obtainable): runs the API calls in
 * order on its executor and hands each result or error, on the UI thread, to the subscribers registered for
 * that call's class. An error stops the queue, with the failed call first, until proceed. The stand-in's
 * servers answer at once, so whoever adds a call waits for the run.
 */
public class QueueProcessor implements Subscriber {

    private final ExecutorService executor;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final Deque<ApiCall<?>> queue = new ArrayDeque<>();
    private final Map<Class<?>, List<Subscriber>> subscribers = new HashMap<>();
    private Class<?> running;
    private boolean paused;

    public QueueProcessor(ExecutorService executor) {
        this.executor = executor;
    }

    public synchronized int getQueueSize() {
        return queue.size();
    }

    public synchronized void abortAndClear() {
        queue.clear();
        paused = false;
    }

    public void proceed() {
        synchronized (this) {
            paused = false;
        }
        run();
    }

    public synchronized void destroy() {
        queue.clear();
        subscribers.clear();
        executor.shutdownNow();
    }

    public synchronized void register(Context context, Class<? extends ApiCall> call, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(call);
        if (list == null) {
            subscribers.put(call, list = new ArrayList<>());
        }
        if (subscriber != null && !list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized void unregister(Class<? extends ApiCall> call, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(call);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void addToQueue(ApiCall call) {
        synchronized (this) {
            queue.add(call);
        }
        run();
    }

    private void run() {
        try {
            executor.submit(this::drain).get();
        } catch (RejectedExecutionException e) {
            synchronized (this) {
                running = queue.isEmpty() ? null : queue.peek().getClass();
                queue.clear();
            }
            onError(new NetworkException("The SDK is shut down", e));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private void drain() {
        while (true) {
            ApiCall<?> call;
            synchronized (this) {
                if (paused || queue.isEmpty()) {
                    return;
                }
                call = queue.peek();
                running = call.getClass();
            }
            try {
                Object result = call.execute();
                synchronized (this) {
                    queue.remove(call);
                }
                onResult(result);
            } catch (Exception e) {
                synchronized (this) {
                    paused = true;
                }
                onError(e);
                return;
            }
        }
    }

    /** The running call's result, to its subscribers. */
    @Override
    public void onResult(final Object result) {
        final Class<?> call = running;
        ui.post(() -> {
            for (Subscriber subscriber : subscribersOf(call)) {
                subscriber.onResult(result);
            }
        });
    }

    /** The running call's error, to its subscribers. */
    @Override
    public void onError(final Throwable error) {
        final Class<?> call = running;
        ui.post(() -> {
            for (Subscriber subscriber : subscribersOf(call)) {
                subscriber.onError(error);
            }
        });
    }

    private synchronized List<Subscriber> subscribersOf(Class<?> call) {
        List<Subscriber> list = subscribers.get(call);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
