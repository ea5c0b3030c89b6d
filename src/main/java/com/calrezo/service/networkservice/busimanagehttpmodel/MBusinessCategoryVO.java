package com.calrezo.service.networkservice.busimanagehttpmodel;

/** A business category. */
public class MBusinessCategoryVO {
}
