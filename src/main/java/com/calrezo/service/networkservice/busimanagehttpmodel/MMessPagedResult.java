/*
 * Pairs an MPageVO with the MMessageVO list for that page; both references pass through unchanged
 * and are null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

public class MMessPagedResult {
   private MPageVO page;
    private List<MMessageVO> resultList;

    public List<MMessageVO> getResultList() {
        return resultList;
    }

    public void setResultList(List<MMessageVO> resultList) {
        this.resultList = resultList;
    }

    public MPageVO getPage() {
        return page;
    }

    public void setPage(MPageVO page) {
        this.page = page;
    }
}
