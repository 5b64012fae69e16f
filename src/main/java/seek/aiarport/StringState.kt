/*
 * A single public mutable top-level string, initialised by decode on first load.
 */
package seek.aiarport

var stringState: String = decode("")
