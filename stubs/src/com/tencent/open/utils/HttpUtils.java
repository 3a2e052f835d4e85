// Stand-in for the QQ connect SDK's HTTP helper: only the exception types the app's listeners name.
package com.tencent.open.utils;

public class HttpUtils {
    public static class HttpStatusException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public static class NetworkUnavailableException extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
