package com.calrezo.service.networkservice.busimanagehttpmodel;

/** Paging info of a paged tag query. */
public class MTagPageVO {
}
