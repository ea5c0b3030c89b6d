package com.calrezo.service.networkservice.httpmodel;

/**
 * Bandwidth and percentage are carried as strings. No parsing or range check happens here, so
 * their format is whatever the caller sets.
 */
public class SpeedLimitRequest
{

    /**
     * 设备通信后生成的终端用户令牌
     */
    private String token;

    /**
     * <pre>
     * 总带宽
     * </pre>
     */
    private String bandwidth;
    
    /**
     * 带宽占比
     */
    private String percentLimit;

    /**
     * Get 设备通信后生成的终端用户令牌
     * 
     * @return token 设备通信后生成的终端用户令牌
     */
    public String getToken()
    {
        return token;
    }

    /**
     * Set 设备通信后生成的终端用户令牌
     * 
     * @param token
     *            设备通信后生成的终端用户令牌
     */
    public void setToken(String token)
    {
        this.token = token;
    }

    
    /**
     * Get <pre>
     * 总带宽
     * </pre>
     * 
     * @return bandwidth <pre>
     * 总带宽
     * </pre>
     */
    public String getBandwidth()
    {
        return bandwidth;
    }

    /**
     * Set <pre>
     * 总带宽
     * </pre>
     * 
     * @param bandwidth
     *            <pre>
     * 总带宽
     * </pre>
     */
    public void setBandwidth(String bandwidth)
    {
        this.bandwidth = bandwidth;
    }

    /**
     * Get 带宽占比
     * 
     * @return percentLimit 带宽占比
     */
    public String getPercentLimit()
    {
        return percentLimit;
    }

    /**
     * Set 带宽占比
     * 
     * @param percentLimit
     *            带宽占比
     */
    public void setPercentLimit(String percentLimit)
    {
        this.percentLimit = percentLimit;
    }

    /**
     * toString
     * 
     * @return 字符串形式的消息
     */
    @Override
    public String toString()
    {
        // Unset fields print as "null", because string concatenation renders null references that
        // way.
        return "SpeedLimitRequest [token=" + token + ", bandwidth=" + bandwidth + ", percentLimit=" + percentLimit + "]";
    }

}
