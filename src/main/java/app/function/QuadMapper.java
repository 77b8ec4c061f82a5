/*
 * Four-argument function type whose result type R also parameterizes Result.
 */
package app.function;

import core.Result;

public interface QuadMapper<P1, P2, P3, P4, R> extends Result<R> {

    R apply(P1 first, P2 second, P3 third, P4 fourth);
}
