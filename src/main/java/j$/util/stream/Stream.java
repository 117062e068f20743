/*
 * Declares a stream of object elements that extends l1. Its operations either return another
 * Stream, return an l1-family stream (u1, q1, w1), or end with a result such as an Optional, a
 * boolean, a count, an array, or nothing. It declares members only and has no implementation or
 * state. Ordering, short-circuiting and laziness are up to the implementing classes.
 */
package j$.util.stream;

import j$.util.Optional;
import j$.util.function.BiConsumer;
import j$.util.function.BiFunction;
import j$.util.function.Consumer;
import j$.util.function.E;
import j$.util.function.Function;
import j$.util.function.Predicate;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;
import j$.util.function.X;
import j$.util.function.q_2;

import java.util.Comparator;

public interface Stream extends l1 {
    boolean X(Predicate predicate);

    u1 o(ToIntFunction toIntFunction);

    Stream p(Function function);

    Stream skip(long n);

    Stream limit(long maxSize);

    Stream distinct();

    Stream sorted();

    Object m(X x, BiConsumer biConsumer, BiConsumer biConsumer2);

    Object o0(Object obj, q_2 biFunction);

    Object A(Object obj, BiFunction biFunction, q_2 operator);

    Object W(m1 operation);

    Stream sorted(Comparator comparator);

    /**
     * min and max return an Optional rather than a bare Object, so an empty stream can report no
     * result without using null.
     */
    Optional min(Comparator comparator);

    Optional max(Comparator comparator);

    Stream r(Function function);

    q1 k0(ToDoubleFunction toDoubleFunction);

    w1 h0(ToLongFunction toLongFunction);

    Stream R(Predicate predicate);

    q1 C(Function function);

    void j(Consumer consumer);

    u1 h(Function function);

    Optional findFirst();

    Stream U(Consumer action);

    Optional findAny();

    Object[] toArray();

    void forEach(Consumer consumer);

    long count();

    Optional u(q_2 biFunction);

    w1 Y(Function function);

    Object[] toArray(E e);

    boolean a(Predicate predicate);

    boolean f0(Predicate predicate);
}
