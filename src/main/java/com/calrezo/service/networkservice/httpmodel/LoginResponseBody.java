/*
 * Pairs a UserTokenVO with the list of BusinessVO entries for the user; both are held as given and
 * are null until set.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

public class LoginResponseBody {

    private UserTokenVO userTokenVo;
    private List<BusinessVO> userBusinessVOs;

    public UserTokenVO getUserTokenVo() {
        return userTokenVo;
    }

    public void setUserTokenVo(UserTokenVO userTokenVo) {
        this.userTokenVo = userTokenVo;
    }

    public List<BusinessVO> getUserBusinessVOs() {
        return userBusinessVOs;
    }

    public void setUserBusinessVOs(List<BusinessVO> userBusinessVOs) {
        this.userBusinessVOs = userBusinessVOs;
    }
}
