package com.calrezo.service.networkservice.httpmodel;

/** Speed-limit part of a box configuration. */
public class ConfigSpeedLimit {
}
