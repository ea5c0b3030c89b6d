/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

public class MFindUserTagByCategoryResponse {
}
