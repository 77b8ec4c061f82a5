/*
 * Two-argument function type whose result type R also parameterizes Result.
 */
package app.function;

import core.Result;

public interface BiMapper<P1, P2, R> extends Result<R> {

    /**
     * Unlike the other mappers, apply may throw any Throwable, so callers must catch or declare
     * it.
     */
    R apply(P1 first, P2 second) throws Throwable;
}
