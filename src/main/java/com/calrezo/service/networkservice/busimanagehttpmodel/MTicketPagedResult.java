/*
 * Pairs a list of MTicketVO with its MPageVO; setters store the given references without copying,
 * and both read null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

public class MTicketPagedResult {
    private List<MTicketVO>  resultList;
    private MPageVO page;

    public MPageVO getPage() {
        return page;
    }

    public void setPage(MPageVO page) {
        this.page = page;
    }

    public List<MTicketVO> getResultList() {
        return resultList;
    }

    public void setResultList(List<MTicketVO> resultList) {
        this.resultList = resultList;
    }
}
