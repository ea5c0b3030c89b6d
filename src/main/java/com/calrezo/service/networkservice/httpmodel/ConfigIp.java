package com.calrezo.service.networkservice.httpmodel;

/** IP part of a box configuration. */
public class ConfigIp {
}
