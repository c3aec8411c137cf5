// Stand-in for the app's backend (the real backend can't be had on this machine): runs the
// StandInServer on its own, e.g. to try the app's flows by hand. Port: first argument, else 8765.
package com.norbelix.reader.stubserver

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 8765
    val server = StandInServer(port)
    server.verbose = true
    server.start()
    println("[stand-in] backend stand-in ready at ${server.baseUrl} (demo user 13800000000 / Demo1234; SMS codes are printed here)")
    Runtime.getRuntime().addShutdownHook(Thread { server.shutdown() })
    Thread.currentThread().join()
}
