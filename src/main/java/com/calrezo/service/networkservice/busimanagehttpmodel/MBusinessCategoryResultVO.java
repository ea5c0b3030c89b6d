/*
 * Holds one parent MBusinessCategoryVO with its list of child categories; accessors read and
 * replace the references without copying or checks, so both stay null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

public class MBusinessCategoryResultVO {
    private MBusinessCategoryVO fatherCategory;
    private List<MBusinessCategoryVO>  subCategory;

    public MBusinessCategoryVO getFatherCategory() {
        return fatherCategory;
    }

    public void setFatherCategory(MBusinessCategoryVO fatherCategory) {
        this.fatherCategory = fatherCategory;
    }

    public List<MBusinessCategoryVO> getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(List<MBusinessCategoryVO> subCategory) {
        this.subCategory = subCategory;
    }

}
