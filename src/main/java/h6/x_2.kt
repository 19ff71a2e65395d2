package h6

/** Holds one Boolean for a login step. */
class x_2 {
    var a: Boolean = false
}
