/*
 * Pairs an MPageVO with a list of MBusinessVO items; getters return the stored references
 * directly, and both are null until their setters run.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

public class MPagedResult {
    private MPageVO page;
    private List<MBusinessVO> resultList;

    public MPageVO getPage() {
        return page;
    }

    public void setPage(MPageVO page) {
        this.page = page;
    }

    public List<MBusinessVO> getResultList() {
        return resultList;
    }

    public void setResultList(List<MBusinessVO> resultList) {
        this.resultList = resultList;
    }
}
