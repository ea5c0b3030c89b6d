/*
 * Builds the id-paged list helper for a RefreshByIdEnum constant. Each of the eight constants maps
 * to one subclass. extraData goes only to the strategy, card, promotion and business-promotion
 * helpers, and the other helpers ignore it. A null type throws NullPointerException at the switch.
 */
package com.calrezo.common.helper.refreshhelperid;

import android.app.Activity;

import com.calrezo.service.HJBoxService;

public class HJRefreshByIdFactory {

	public enum RefreshByIdEnum {
		re_reply, // 神回复
		re_photo, // 新鲜事
		re_strategy, // 攻略
		re_card, // 卡劵
		re_promotion, // 个人中心推广活动
		re_message, // 我的消息
		re_bussPromotion, // 商家推广活动
		re_securityList // 商家安防列表
	}

	/**
	 * For re_card, extraData is the ticket filter type ("1" selects claimed tickets). For
	 * re_bussPromotion, it is the business id.
	 */
	public static RefreshHelper create(RefreshByIdEnum type, Activity activity, String extraData,HJBoxService boxService) {

		IdRefreshHelperBase helper = null;

		switch (type) {
		case re_reply:

			helper = new FunnyAnswerRefreshHelper(activity,boxService);
			break;

		case re_photo:
			helper = new ImageNewsRefreshHelper(activity,boxService);
			break;

		case re_strategy:
			helper = new StrategyRefreshHelper(activity, boxService,extraData);
			break;

		case re_card:
			helper = new TicketRefreshHelper(activity, boxService,extraData);
			break;

		case re_promotion:
			helper = new PromotionRefreshHelper2(activity,boxService,extraData);
			break;

		case re_message:
			helper = new MessageRefreshHelper(activity,boxService);
			break;
			
		case re_bussPromotion:
			helper = new PromotionRefreshHelper(activity,boxService,extraData);
			break;
			
		case re_securityList:
			helper = new CheckHistoryRefreshHelper(activity,boxService);
			break;
			
		// Every constant has a case, so a null result comes only from an unmatched value.
		default:
			break;
		}

		return helper;

	}
	


	
}
