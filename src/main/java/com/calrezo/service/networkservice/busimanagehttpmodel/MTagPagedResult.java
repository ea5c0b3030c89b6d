/*
 * Pairs an MTagPageVO, not the MPageVO used by the sibling paged results, with a list of
 * MUserModelVO; both start null and are stored as given.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

public class MTagPagedResult {
    private MTagPageVO page;
    private List<MUserModelVO> resultList;

    public MTagPageVO getPage() {
        return page;
    }

    public void setPage(MTagPageVO page) {
        this.page = page;
    }

    public List<MUserModelVO> getResultList() {
        return resultList;
    }

    public void setResultList(List<MUserModelVO> resultList) {
        this.resultList = resultList;
    }
}
