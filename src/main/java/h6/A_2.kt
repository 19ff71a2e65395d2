package h6

/** Holds one object for a login step. */
class A_2<T> {
    var a: T? = null
}
