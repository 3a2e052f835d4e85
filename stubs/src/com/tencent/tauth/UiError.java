// Stand-in for the QQ connect SDK's error value; the stand-in never fails, so it carries nothing.
package com.tencent.tauth;

/**
 * The real UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
