package h6

/** Holds one Int for a login step. */
class y_2 {
    var a: Int = 0
}
