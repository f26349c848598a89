// Stand-in for React Native's com.facebook.react.bridge.Promise (React Native's runtime is native code and is not served).
package com.facebook.react.bridge;

/**
 * React Native's Promise also has reject overloads taking an error code and message.
 */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
