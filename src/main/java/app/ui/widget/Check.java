/*
 * A single-method callback whose run reports a Boolean result, which may also be null.
 */
package app.ui.widget;

public interface Check<T> {
    Boolean run();
}
