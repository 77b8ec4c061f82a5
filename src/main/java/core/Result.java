package core;

/**
 * The result type that the mappers in app.function name. It declares nothing: no caller asks
 * anything of it.
 */
public interface Result<R> {
}
