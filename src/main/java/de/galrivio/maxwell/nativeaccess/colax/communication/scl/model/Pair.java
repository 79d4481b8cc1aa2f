/*
 * Holder for two values of any types with final public fields, built only through makePair because
 * the constructor is private.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model;

public class Pair<A, B> {

    public final A a;
    public final B b;

    private Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public static <A, B> Pair<A, B> makePair(A a, B b) {
        return new Pair<>(a, b);
    }
}
