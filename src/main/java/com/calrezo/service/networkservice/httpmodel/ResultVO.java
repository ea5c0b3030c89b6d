/*
 * Carries the same pair as the registration response body, a list of business objects and a user
 * token object, as plain fields whose setters store the given references as they are.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

public class ResultVO
{
    private List<BusinessVO> userBusinessVOs;
    
    private UserTokenVO userTokenVo;
    
    public List<BusinessVO> getUserBusinessVOs()
    {
        return userBusinessVOs;
    }
    
    public void setUserBusinessVOs(List<BusinessVO> userBusinessVOs)
    {
        this.userBusinessVOs = userBusinessVOs;
    }
    
    public UserTokenVO getUserTokenVo()
    {
        return userTokenVo;
    }
    
    public void setUserTokenVo(UserTokenVO userTokenVo)
    {
        this.userTokenVo = userTokenVo;
    }
    
}
