/*
 * Receives the outcome of a repository operation: a result, an error or a completion signal;
 * SessionRepository does not always call all three, e.g. loadPhotos calls only onError or
 * onComplete.
 */
package com.raltero.testcpp.core.repository;

public interface ResultCallback<T> {

    void onSuccess(T data);

    void onError(Throwable e);

    void onComplete();
}
