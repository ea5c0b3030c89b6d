/*
 * Reads the DHCP gateway of the current Wi-Fi connection and returns it as a dotted IPv4 string.
 */
package com.calrezo.module.merchant.bussmanage.util;

import android.content.Context;
import android.net.wifi.WifiManager;

//获取网关地址
public class HJWifiInfoUtil {

	private Context context ;
	public HJWifiInfoUtil(Context context){
		this.context = context;
	}
    public String getGatewayIp() { 
        WifiManager mWifiManager = (WifiManager) this.context.
                getSystemService(Context.WIFI_SERVICE); 
        //若要获取网关，则使用getDhcpInfo().gateway 
        String gatewayIp = formatIp(mWifiManager.getDhcpInfo().gateway); 
        return gatewayIp;
    } 
	
    private String formatIp(long i){ 
        return (i & 0xFF) + "." +  
               ((i >> 8) & 0xFF) + "." +  
               ((i >> 16) & 0xFF) + "." +  
               (i >> 24 & 0xFF) ; 
    } 
}
