/*
 * Retrofit finds its HTTP method annotations through @RestMethod at runtime, so this one needs
 * RUNTIME retention and a METHOD target. As with Retrofit's DELETE, value holds the relative path.
 */
package net.lanranor.contentmanager.callback.delete;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * HTTP DELETE that carries a body (Retrofit's own DELETE has none).
 */
@Documented
@Target(METHOD)
@Retention(RUNTIME)
@RestMethod(value = "DELETE", hasBody = true)
public @interface DELETEBODY {
    String value();
}
