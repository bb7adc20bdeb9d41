/*
 * Numeric error codes kept as interface constants, so code can refer to them without any instance.
 */
package com.braletor.eagle.base.http.converters;

/**
 * errorcodes.
 */
public interface ApiErrorCode {
  int ERROR_CLIENT_AUTHORIZED = 1;
  int ERROR_USER_AUTHORIZED = 2;
  int ERROR_REQUEST_PARAM = 3;
  int ERROR_PARAM_CHECK = 4;

  /**other's error.*/
  int ERROR_OTHER = 10;

  int ERROR_NO_INTERNET = 11;
}
