package com.calrezo.service.networkservice.busimanagehttpmodel;

/** A business in a paged business list. */
public class MBusinessVO {
}
