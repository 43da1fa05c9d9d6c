/*
 * Background task that takes a code string, an integer and a ReflectiveLoggerCallback, makes two
 * reflective calls on a helper object created in the constructor, and hands the resulting
 * TaskResult to the callback. doInBackground delegates to computeResult. On success, computeResult
 * returns the TaskResult from the helper's second call. On an argument error or exception, it
 * passes the exception, a decoded message and a flag to a static reflective method, then returns a
 * TaskResult holding that error. onPostExecute forwards to deliverResult, which runs the
 * superclass handler before the listener.
 */
package com.velvetec.internal;

import android.graphics.Color;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.velvetec.client.ClassResolver;

public final class ReflectiveLogger extends BackgroundTask {
    // Counters that drive the opaque control-flow predicates
    private static int opaqueCounter = 1;
    /**
     * Each update takes a value modulo 128 of a non-negative sum, so both counters stay within 0
     * to 127.
     */
    private static int opaqueShadow = 0;
    // Keys of the string cipher used by decodeString
    private static char decodeKeyA = '\u5cfc';
    private static char decodeKeyB = '\ubb37';
    private static char decodeKeyC = '\u763f';
    private static char decodeKeyD = '\u9116';
    /**
     * Receiver for both reflective calls in computeResult; it is final, so each logger keeps one
     * helper.
     */
    private final Object target;
    /**
     * Set from the third argument during a run; until then it is null and deliverResult skips
     * notification.
     */
    private ReflectiveLoggerCallback listener;

    /**
     * Construction fails, rethrowing the unwrapped cause, if the resolved class lacks a
     * no-argument constructor or that constructor throws.
     */
    public ReflectiveLogger(){
        try {
            Object instance;
            try {
                char c = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                int i = 63 - KeyEvent.getDeadChar(0, 0);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                instance = ((Class) ClassResolver.resolve(c, i, 10099 - (elapsedRealtime < 0L ? -1 : (elapsedRealtime == 0L ? 0 : 1)))).getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause == null) {
                    throw th;
                }
                 throw cause;
            }
            this.target = instance;
        } catch (Throwable th2) {
            throw sneakyThrow(th2);
        }
    }

    /**
     * Breaking out of invalid lands in the argument-error branch, and breaking out of failed jumps
     * straight to error reporting with the caught exception. Only the success path returns
     * normally.
     */
    private TaskResult computeResult(Object[] objArr) {
        try {
            TaskResult result = new TaskResult();
            Exception error;
            failed: {
                invalid: {
                    // A null argument array skips to the argument-error branch.
                    if ((objArr != null ? 1 : 0) == 1) {
                        int i = opaqueCounter + 43;
                        int i1 = i % 128;
                        opaqueShadow = i1;
                        int i2 = i % 2;
                        try {
                            // The required length depends on the parity of opaqueCounter + 43. For
                            // example, with opaqueCounter 1 the sum is 44 and i2 is 0, so any
                            // length other than 3 is rejected; an odd sum rejects any length other
                            // than 4.
                            if ((i2 != 0 ? 0 : 1) != 0 ? objArr.length != 3 : objArr.length != 4) {
                                break invalid;
                            }
                        } catch (Exception e) {
                            error = e;
                            break failed;
                        }
                        // For example, i1 of 44 becomes 99, so opaqueCounter becomes 99.
                        i1 += 55;
                        opaqueCounter = i1 % 128;
                        int i3 = i1 % 2;
                        try {
                            // Wrong element types throw ClassCastException, which the catch below
                            // turns into the task error.
                            String code = (String) objArr[0];
                            int intValue = ((Integer) objArr[1]).intValue();
                            listener = (ReflectiveLoggerCallback) objArr[2];
                            // TextUtils.isEmpty treats null and zero length alike, so both fall
                            // through to the IllegalArgumentException below.
                            if (!TextUtils.isEmpty(code)) {
                                Object instance = this.target;
                                try {
                                    // The order code, then intValue, matches the getMethod(String,
                                    // int) lookup; intValue is autoboxed.
                                    Object[] callArgs = new Object[2];
                                    callArgs[1] = intValue;
                                    callArgs[0] = code;
                                    // The Boolean result of this first call is unboxed and
                                    // discarded. Exceptions it raises reach the error path, while
                                    // Errors escape computeResult through sneakyThrow.
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                    long packedPositionForGroup1 = ExpandableListView.getPackedPositionForGroup(0);
                                    ((Boolean) ((Class) ClassResolver.resolve((char) (1 - (uptimeMillis < 0L ? -1 : (uptimeMillis == 0L ? 0 : 1))), (packedPositionForGroup < 0L ? -1 : (packedPositionForGroup == 0L ? 0 : 1)) + 63, (packedPositionForGroup1 < 0L ? -1 : (packedPositionForGroup1 == 0L ? 0 : 1)) + 10098)).getMethod("getCode", String.class, Integer.TYPE).invoke(instance, callArgs)).booleanValue();
                                } catch (Throwable th) {
                                    Throwable cause = th.getCause();
                                    if (cause == null) {
                                        throw th;
                                    }
                                    throw cause;
                                }
                                Object instance1 = this.target;
                                try {
                                    char c = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                    // The second call supplies the success result directly; if it
                                    // returns something other than a TaskResult, the cast fails
                                    // and the run is reported as an error.
                                    return (TaskResult) ((Class) ClassResolver.resolve(c, (packedPositionForGroup < 0L ? -1 : (packedPositionForGroup == 0L ? 0 : 1)) + 63, ((Process.getThreadPriority(0) + 20) >> 6) + 10098)).getMethod("valueOf", null).invoke(instance1, null);
                                } catch (Throwable th) {
                                    Throwable cause = th.getCause();
                                    if (cause == null) {
                                        throw th;
                                    }
                                    throw cause;
                                }
                            }
                            // Reached only when code is null or empty.
                            int i4 = 18 - View.resolveSize(0, 0);
                            Object[] decoded = new Object[1];
                            decodeString("", i4, decoded);
                            throw new IllegalArgumentException(((String) decoded[0]).intern());
                        } catch (Exception e) {
                            error = e;
                            break failed;
                        }
                    }
                }
                // Reached when the argument array is null or fails the length check; the throw
                // exists only to set error.
                try {
                    int i = Color.blue(0) + 39;
                    Object[] decoded = new Object[1];
                    decodeString("", i, decoded);
                    throw new IllegalArgumentException(((String) decoded[0]).intern());
                } catch (Exception e) {
                    error = e;
                }
            }
            // Every path reaching this point has assigned error.
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int i = 60 - (scrollFriction > 0.0f ? 1 : (scrollFriction == 0.0f ? 0 : -1));
            Object[] decoded = new Object[1];
            decodeString("", i, decoded);
            String intern = ((String) decoded[0]).intern();
            // getMessage may be null; the array still holds one element.
            Object[] objArr2 = {error.getMessage()};
            try {
                // The order matches getMethod(Throwable, boolean, String, Object[]), and the null
                // receiver means a static method is invoked.
                Object[] callArgs = new Object[4];
                callArgs[3] = objArr2;
                callArgs[2] = intern;
                callArgs[1] = Boolean.FALSE;
                callArgs[0] = error;
                ((Class) ClassResolver.resolve((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), View.MeasureSpec.getSize(0) + 52, 9408 - (Process.myTid() >> 22))).getMethod("valueOf", Throwable.class, Boolean.TYPE, String.class, Object[].class).invoke(null, callArgs);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause == null) {
                    throw th;
                }
                throw cause;
            }
            // The returned result carries the exception, so the listener can inspect why the run
            // failed.
            result.setError(error);
            return result;
        } catch (Throwable th2) {
            throw sneakyThrow(th2);
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        // deliverResult runs before the parity check, so the listener is notified whichever value
        // i1 takes.
        int i = opaqueShadow + 53;
        opaqueCounter = i % 128;
        int i1 = i % 2 == 0 ? 82 : 76;
        deliverResult((TaskResult) obj);
        if (i1 == 76) {
            int i2 = opaqueShadow + 87;
            opaqueCounter = i2 % 128;
            int i3 = i2 % 2;
            return;
        }
        throw null;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        int i = opaqueShadow + 115;
        opaqueCounter = i % 128;
        int i1 = i % 2;
        TaskResult result = computeResult(objArr);
        int i2 = opaqueCounter + 73;
        opaqueShadow = i2 % 128;
        if ((i2 % 2 != 0 ? 0 : 1) != 1) {
            int i3 = 6 / 0;
            return result;
        }
        return result;
    }

    /**
     * Superclass handling completes before onResult sees the result; a null listener means only
     * the superclass step runs.
     */
    private void deliverResult(TaskResult result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            int i = opaqueCounter + 3;
            opaqueShadow = i % 128;
            int i2 = i % 2;
            this.listener.onResult(result);
        }
        int i3 = opaqueShadow + 1;
        opaqueCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    // Decrypts the chars pairwise with a TEA-like cipher and stores the first len chars in objArr[0]
    private static void decodeString(String str, int len, Object[] objArr) {
        char[] cArr;
        if (str != null) {
            cArr = str.toCharArray();
        } else {
            cArr = null;
        }
        char[] cArr2 = cArr;
        synchronized (StringDecoderState.lock) {
            // The output buffer has the input's length, but only its first len chars become the
            // result.
            char[] cArr3 = new char[cArr2.length];
            StringDecoderState.position = 0;
            char[] cArr4 = new char[2];
            while (StringDecoderState.position < cArr2.length) {
                cArr4[0] = cArr2[StringDecoderState.position];
                cArr4[1] = cArr2[StringDecoderState.position + 1];
                int i2 = 58224;
                // Each of the 16 rounds updates the second char from the first, then the first
                // from the updated second, and subtracts a fixed step from the running sum. The
                // char casts truncate every result to 16 bits.
                for (int i3 = 0; i3 < 16; i3++) {
                    cArr4[1] = (char) (cArr4[1] - (((cArr4[0] + i2) ^ ((cArr4[0] << 4) + decodeKeyC)) ^ ((cArr4[0] >>> 5) + decodeKeyA)));
                    cArr4[0] = (char) (cArr4[0] - (((cArr4[1] >>> 5) + decodeKeyB) ^ ((cArr4[1] + i2) ^ ((cArr4[1] << 4) + decodeKeyD))));
                    i2 -= 40503;
                }
                cArr3[StringDecoderState.position] = cArr4[0];
                cArr3[StringDecoderState.position + 1] = cArr4[1];
                StringDecoderState.position += 2;
            }
            // len must not exceed the input length, or the String constructor throws.
            String str2 = new String(cArr3, 0, len);
            objArr[0] = str2;
        }
    }

    /**
     * Lets checked reflection exceptions leave methods that declare none, without wrapping them.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
