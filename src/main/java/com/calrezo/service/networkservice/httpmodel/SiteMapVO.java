package com.calrezo.service.networkservice.httpmodel;

/** A site map entry. */
public class SiteMapVO {
}
