/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * One endpoint: reads the request's named parameters and returns the reply body.
 */
package com.calrezo.server;

/**
 * One endpoint of an area. The returned object becomes the envelope's "body" (a {@link Reply}
 * may add top-level fields); throwing {@link ApiError} answers with its error code instead.
 */
public interface Handler {
    Object handle(Params params);
}
