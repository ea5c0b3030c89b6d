/*
 * Same page-plus-list shape as the other paged results, here holding MPromotionVO items;
 * references are kept as passed and start null.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

public class MProPagedResult {
    private MPageVO page;
    private List<MPromotionVO> resultList;

    public MPageVO getPage() {
        return page;
    }

    public void setPage(MPageVO page) {
        this.page = page;
    }

    public List<MPromotionVO> getResultList() {
        return resultList;
    }

    public void setResultList(List<MPromotionVO> resultList) {
        this.resultList = resultList;
    }
}
