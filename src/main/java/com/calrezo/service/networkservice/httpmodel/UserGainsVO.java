package com.calrezo.service.networkservice.httpmodel;

/** A gain entry of the user storage. */
public class UserGainsVO {
}
