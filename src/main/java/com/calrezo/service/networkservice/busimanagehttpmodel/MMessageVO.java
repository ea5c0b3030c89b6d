package com.calrezo.service.networkservice.busimanagehttpmodel;

/** A message in a paged message list. */
public class MMessageVO {
}
