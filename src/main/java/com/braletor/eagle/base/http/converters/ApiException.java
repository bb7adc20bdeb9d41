/*
 * Runtime exception carrying a server error code string beside its message. BaseApiCallback reads
 * both for onFailure.
 */
package com.braletor.eagle.base.http.converters;

/**
 * api error.
 */
public class ApiException extends RuntimeException {
  private String errorCode; //errorMsg for super

  public ApiException(String errorCode, String errorMsg) {
    super(errorMsg);
    this.errorCode = errorCode;
  }

  public String getErrorCode() {
    return errorCode;
  }
}
