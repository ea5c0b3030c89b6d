/*
 * Pairs a list of MStaticUserModelVO with its MPageVO; the element type differs from
 * MUserModelDetailResult despite the similar name. Both are null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

public class MUserModelPagedResult {
    private List<MStaticUserModelVO> resultList;
    private MPageVO page;

    public List<MStaticUserModelVO> getResultList() {
        return resultList;
    }

    public void setResultList(List<MStaticUserModelVO> resultList) {
        this.resultList = resultList;
    }

    public MPageVO getPage() {
        return page;
    }

    public void setPage(MPageVO page) {
        this.page = page;
    }
}
