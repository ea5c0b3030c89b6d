package com.calrezo.service.networkservice.httpmodel;

/** Paging info of a seed list. */
public class FindSeedsPages {
}
