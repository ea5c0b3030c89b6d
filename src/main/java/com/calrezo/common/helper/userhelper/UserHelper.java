package com.calrezo.common.helper.userhelper;

import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.TicketVO;

/**
 * 用户角色助手：what the screens show and open depends on whether the user is a guest, a user or a
 * merchant (HJUserFactory picks the helper).
 */
public interface UserHelper {

    String getRoleTitle();

    void openRoleActivity();

    String getNickName();

    String getHeadImageUrl();

    void openPersonalData();

    void openMessages();

    void openSettings();

    void openJoinSecurity();

    boolean isLoggedIn();

    boolean isVerifyRequired();

    void useTicket(TicketVO ticket, NetworkApi.ResultCallback callback);

    void openTicketDetail(TicketVO ticket);

    void openReceiveRecords();

    void openCaptureForResult();

    void openSecurityList();
}
