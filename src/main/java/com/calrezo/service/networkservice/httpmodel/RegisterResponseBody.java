/*
 * Holds a response body that pairs one user token object with a list of business objects; each
 * getter and setter reads or stores its field reference directly, with no checks.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

public class RegisterResponseBody
{

    private UserTokenVO userTokenVo;

    private List<BusinessVO> userBusinessVOs;

    public UserTokenVO getUserTokenVo()
    {
        return userTokenVo;
    }

    public void setUserTokenVo(UserTokenVO userTokenVo)
    {
        this.userTokenVo = userTokenVo;
    }

    public List<BusinessVO> getUserBusinessVOs()
    {
        return userBusinessVOs;
    }

    public void setUserBusinessVOs(List<BusinessVO> userBusinessVOs)
    {
        this.userBusinessVOs = userBusinessVOs;
    }
}
