package com.calrezo.service.networkservice.httpmodel;

/** A seed entry of the user storage. */
public class UserSeedList {
}
