package com.fenbenex.capture;

import android.os.AsyncTask;

/**
 * This interfaces defines the type of object which can execute an AsyncTask.
 */
public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
