/*
 * One-argument function type; apply declares no checked exceptions, unlike BiMapper.
 */
package app.function;

import core.Result;

public interface Mapper<P1, R> extends Result<R> {

    R apply(P1 input);
}
