/*
 * Pairs a list of MUserModelDetailVO entries, each exposing only a landing date, with its MPageVO.
 * References are stored as given and are null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

public class MUserModelDetailResult {
    private List<MUserModelDetailVO> resultList;
    private MPageVO page;

    public List<MUserModelDetailVO> getResultList() {
        return resultList;
    }

    public void setResultList(List<MUserModelDetailVO> resultList) {
        this.resultList = resultList;
    }

    public MPageVO getPage() {
        return page;
    }

    public void setPage(MPageVO page) {
        this.page = page;
    }
}
