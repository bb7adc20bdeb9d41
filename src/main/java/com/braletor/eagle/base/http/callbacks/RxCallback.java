package com.braletor.eagle.base.http.callbacks;

/**
 * convenient callback
 */
public interface RxCallback<T> {
	/**
	 * deal with the response data.
	 *
	 * @param t request response data's result.
	 */
	void onNext(T t);

	/**
	 * error occur
	 *
	 * @param e the throwable exception occurred.
	 */
	void onError(Throwable e);

	/**
	 * do finished things if needed.
	 */
	void onCompleted();
}
