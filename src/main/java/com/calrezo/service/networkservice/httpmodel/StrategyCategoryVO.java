package com.calrezo.service.networkservice.httpmodel;

/** A strategy category. */
public class StrategyCategoryVO {
}
