/*
 * An immutable holder of four values; the constructor accepts only Integers and casts each to its
 * type parameter.
 */
package app.ui.widget;

public final class Quad<F, S, T, Q> {

    public Quad(Integer first, Integer second, Integer third, Integer fourth) {
        this.first = (F) first;
        this.second = (S) second;
        this.third = (T) third;
        this.fourth = (Q) fourth;
    }

    public final F first;
    public final S second;
    public final T third;
    public final Q fourth;
}
