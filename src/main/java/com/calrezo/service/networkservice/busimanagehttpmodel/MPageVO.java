package com.calrezo.service.networkservice.busimanagehttpmodel;

/** Paging info of a paged result. */
public class MPageVO {
}
