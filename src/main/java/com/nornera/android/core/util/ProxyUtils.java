/*
 * Builds java.lang.reflect proxies that route every call to a supplied handler, plus a ready-made
 * handler that logs each call as failed and returns a neutral value. The three-argument
 * getProxyInstance pairs an interface with that logging handler, giving callers an object that
 * does nothing but log.
 */
package com.nornera.android.core.util;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ProxyUtils
{

    public static final String SDK_NOT_INITIATED = "The SDK must be initiated before calling this method.";

    public static <T> T getProxyInstance(Class<T> clazz,
                                         InvocationHandler invocationHandler)
    {

        // Proxy.newProxyInstance accepts only interfaces, so clazz must be one; the cast to T is
        // unchecked.
        return (T) Proxy.newProxyInstance(
                clazz.getClassLoader(),
                new Class<?>[]{clazz},
                invocationHandler);
    }

    public static <T> T getProxyInstance(Class<T> clazz, final String tag, final String methodName)
    {
        return getProxyInstance(clazz, getEmptyInvocationHandler(tag, methodName));
    }

    public static InvocationHandler getEmptyInvocationHandler(final String tag, final String reason)
    {
        return new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                Log.e(tag, "Method call failed for method: " + method.getName() + ". Reason: " +
                        reason + " - Stacktrace: " + Arrays.toString(Thread.currentThread().getStackTrace()));
                // Class.toString gives a bare name only for primitives and void, such as "int";
                // reference types read like "class java.lang.String" and take the default,
                // returning null. Object methods reaching the proxy are handled the same way, so
                // hashCode yields 0 and equals yields false.
                switch (method.getReturnType().toString())
                {
                    case "void":
                        return null;
                    case "boolean":
                        return false;
                    case "byte":
                        return (byte) 0;
                    case "short":
                        return (short) 0;
                    case "int":
                        return 0;
                    case "long":
                        return 0L;
                    case "float":
                        return 0f;
                    case "double":
                        return 0d;
                    case "char":
                        return (char) 0;
                    default:
                        return null;
                }
            }
        };
    }
}
