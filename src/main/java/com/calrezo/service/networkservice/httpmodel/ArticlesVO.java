package com.calrezo.service.networkservice.httpmodel;

/** An article entry. */
public class ArticlesVO {
}
