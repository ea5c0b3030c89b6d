/*
 * Lazily created singleton that keeps app state in preferences through PrefStorage, filing each
 * value under a group name (the *_KEY constants) plus an item key. Simple values are stored as
 * strings. Lists and objects are turned into JSON by a Jackson mapper from createMapper, and news
 * types and text sizes are joined with the full-width comma "，". Read-modify-write methods such as
 * addReportPlugin, addReportMac and removeSecurityCheck load the whole stored list, change it in
 * memory and write the whole list back. Every call needs a Context, which is passed straight
 * through to PrefStorage.
 */
package com.calrezo.common;

import android.content.Context;

import com.calrezo.module.merchant.bussmanage.util.BussinessRecord;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.service.networkservice.httpmodel.ReportPlugin;
import com.calrezo.service.networkservice.httpmodel.SecurityCheckRequest;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserPluginVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.PrefStorage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.TypeReference;

/**
 * @title App参数保存类
 * @description 将app重要参数通过sharepreferences保存，持续使用
 */
public class AppPrefs {
    private static final String PREF_FILE_NAME = "HJConnectSP";
    /**
     * Created on the first getInstance call and reused afterwards, so all callers share the same
     * PrefStorage.
     */
    private static AppPrefs instance = null;
    private PrefStorage prefStorage = new PrefStorage();
    /**
     * This group is shared by many unrelated items: token, userinfo, userName, passWord,
     * businessVOs, reportMac and SpeedMac, each told apart only by its item key.
     */
    private static final String USER_INFO_KEY = "userInfo";
    private static final String REFRESH_TIME_KEY = "refreshTime";
    private static final String TEXT_SIZE_KEY = "textSize";
    private static final String VIDEO_PROGRESS_KEY = "videoProgress";
    private static final String NEWS_TYPE_KEY = "newsType";
    private static final String REPORT_PLUGIN_KEY = "ReportPlugin";
    private static final String MESSAGE_KEY = "message";
    private static final String IS_FIRST_KEY = "isFirst";
    private static final String VERSION_KEY = "version";
    private static final String BOX_LIST_KEY = "boxList";
    private static final String BOX_NAME_LIST_KEY = "boxNameList";
    private static final String SECURITY_CHECK_KEY = "SecurityCheck";
    private static final String TIMESTAMP_KEY = "Timestamp";
    private static final String BOX_DATA_KEY = "boxData";
    private static final String RUN_TIME_KEY = "runTime";
    private static final String COOKIES_KEY = "cookies";
    
    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }
    
    
    /**
     * 保存用户token信息
     * 
     * @param userTokenVO
     * @param context
     */
    public void saveUserToken(UserTokenVO userTokenVO, Context context) {
        // The token goes through plain save and comes back through plain load with a cast, while
        // user info goes through saveAsJson and a TypeReference load, so each save/load pair must
        // stay matched.
        prefStorage.save(USER_INFO_KEY, "user", userTokenVO, context);
    }
    
    /**
     * 获取用户token信息
     * 
     * @param context
     * @return
     */
    public UserTokenVO getUserToken(Context context) {
        UserTokenVO userTokenVO = (UserTokenVO) prefStorage.load(USER_INFO_KEY, "user", context);
        return userTokenVO;
    }
    
    public Date getRefreshTime(Context context,String key) {
        // When nothing is stored, the default is "now" formatted with DATE_PATTERN and then parsed
        // again, so a missing key yields the current time as it survives that round trip.
        Date date = AppUtils.parseDate(prefStorage.loadString(REFRESH_TIME_KEY, key, AppUtils.formatDate(new Date(), AppUtils.DATE_PATTERN),context));
        return date;
    }
    
    public void setRefreshTime(Date date , Context context,String key) {
        prefStorage.save(REFRESH_TIME_KEY,key, AppUtils.formatDate(date, AppUtils.DATE_PATTERN), context);
    }
    
    /**
     * 存储用户信息
     * 
     * @param userInfoVO
     * @param context
     */
    public void saveUserInfo(UserInfoVO userInfoVO, Context context) {
        prefStorage.saveAsJson(USER_INFO_KEY, "userinfo", userInfoVO, context);
    }
    
    /**
     * 获取用户信息
     * 
     * @param context
     * @return
     */
    public UserInfoVO getUserInfo(Context context) {
        UserInfoVO userInfoVO = (UserInfoVO) prefStorage.load(USER_INFO_KEY, "userinfo", context, new TypeReference<UserInfoVO>() {
        });
        return userInfoVO;
    }
    
    public List<String> getCheckNewsTypes(Context context){
        // Returns null when nothing was ever stored. A stored empty string gives a one-element
        // list holding "", because this getter has no empty check, unlike the two below.
        String newsType = prefStorage.loadString(NEWS_TYPE_KEY, "checkNewsType", null,context);
        List<String> newstypes = null;
        if(newsType != null){
            String[] typeArr = newsType.split("，");
            newstypes = new ArrayList<String>();
            for(String type : typeArr){
                newstypes.add(type);
            }
        }
        return newstypes;
    }
    
    public List<String> getUnCheckNewsTypes(Context context){
        String newsType = prefStorage.loadString(NEWS_TYPE_KEY, "unCkeckNewsType", null,context);
        List<String> newstypes = null;
        if(newsType != null){
            String[] typeArr = newsType.split("，");
            newstypes = new ArrayList<String>();
            // "".split returns [""], so this check turns a stored empty string into an empty list.
            // A key that was never stored still returns null.
            if(typeArr.length == 1 && typeArr[0].equals("")){
            	return newstypes;
            }
            for(String type : typeArr){
                newstypes.add(type);
            }
        }
        return newstypes;
    }
    
    public List<String> getAllNewsTypes(Context context){
        String newsType = prefStorage.loadString(NEWS_TYPE_KEY, "allNewsType", null,context);
        List<String> newstypes = null;
        if(newsType != null){
            String[] typeArr = newsType.split("，");
            newstypes = new ArrayList<String>();
            if(typeArr.length == 1 && typeArr[0].equals("")){
            	return newstypes;
            }
            for(String type : typeArr){
                newstypes.add(type);
            }
        }
        return newstypes;
    }

    /**
     * 设置新闻类别标记位
     * @param context
     */
    public void setNewsTypeFlag(Context context){
        // Any stored value marks the flag. getNewsTypeFlag falls back to the string "false" when
        // it is unset.
        prefStorage.save(NEWS_TYPE_KEY, "type", "true", context);
    }
    public String getNewsTypeFlag(Context context){
    	return prefStorage.loadString(NEWS_TYPE_KEY, "type", "false", context);
    }
    
    public void saveAllNewsTypes(List<String> newstypes,Context context){
        StringBuilder builder = new StringBuilder();
        for(String type:newstypes){
            builder.append(type).append("，");
        }
        // Drops the trailing separator. For example, ["a","b"] builds "a，b，" and stores "a，b".
        // Math.max keeps an empty list at substring(0,0), which stores "".
        prefStorage.save(NEWS_TYPE_KEY, "allNewsType", builder.toString().substring(0, Math.max(0, builder.toString().length()-1)), context);
    }
    
    public void saveCheckNewsTypes(List<String> newstypes,Context context){
        StringBuilder builder = new StringBuilder();
        for(String type:newstypes){
            builder.append(type).append("，");
        }
        prefStorage.save(NEWS_TYPE_KEY, "checkNewsType", builder.toString().substring(0, Math.max(0, builder.toString().length()-1)), context);
    }
    
    public void saveUnCheckNewsTypes(List<String> newstypes,Context context){
        // Null and empty lists are stored explicitly as "", which getUnCheckNewsTypes reads back
        // as an empty list. The plain substring is safe here because the list has at least one
        // entry.
        if(newstypes != null && newstypes.size() != 0){
	    	StringBuilder builder = new StringBuilder();
	        for(String type:newstypes){
	            builder.append(type).append("，");
	        }
	        prefStorage.save(NEWS_TYPE_KEY, "unCkeckNewsType", builder.toString().substring(0, builder.toString().length()-1), context);	        	
        }else{
        	prefStorage.save(NEWS_TYPE_KEY, "unCkeckNewsType", "", context);
        }
    }
    
    /**
     * 更新插座
     * @param reportPlugins
     * @param context
     */
    public void saveReportPlugins(List<ReportPlugin> reportPlugins , Context context){
        // If serialization throws, the exception is only printed and the previously stored list
        // stays in place.
        ObjectMapper mapper = null;
        try {
            mapper = createMapper();
            prefStorage.save(REPORT_PLUGIN_KEY, "reportPluginLists",
                    mapper.writeValueAsString(reportPlugins), context);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        
        
    }
    
    /**
     * A null plugin or an empty store leaves everything unchanged. Otherwise every entry with the
     * same macId is removed, not just the first, and the list is rewritten.
     */
    public void removeReportPlugin(ReportPlugin rPlugin, Context context){
    	if (rPlugin == null)  return;
    	List<ReportPlugin> reportPlugins = getReportPlugins(context);
    	if (reportPlugins == null)  return;
    	Iterator<ReportPlugin> pluginItr = reportPlugins.iterator();
    	while(pluginItr.hasNext()){
    		ReportPlugin reportPlugin = pluginItr.next();
    		// Entries whose own macId is null never match, so they survive even when rPlugin's
    		// macId is also null.
    		if (reportPlugin.getMacId() != null && reportPlugin.getMacId().equals(rPlugin.getMacId()))
    			pluginItr.remove();
    	}
    	saveReportPlugins(reportPlugins , context);
    }
    
    /**
     * 添加插座
     * @param rPlugin
     * @param context
     */
    public void addReportPlugin(ReportPlugin rPlugin, Context context){
        // macId acts as the unique key here: if a stored entry already has this macId, the method
        // returns without saving, and the stored entry is kept rather than replaced.
        List<ReportPlugin> reportPlugins = getReportPlugins(context);
        if (reportPlugins == null)  {
        	reportPlugins = new ArrayList<ReportPlugin>();
        }
        
        for(ReportPlugin reportPlugin:reportPlugins){
        	if (reportPlugin.getMacId() != null && reportPlugin.getMacId().equals(rPlugin.getMacId())) {
				return;
			}
        }
        
        reportPlugins.add(rPlugin);
        saveReportPlugins(reportPlugins, context);
    }
    
    /**
     * 获取插座列表
     * @param context
     */
    public List<ReportPlugin> getReportPlugins(Context context){
        List<ReportPlugin> laborArticles = null;
        String str = prefStorage.loadString(REPORT_PLUGIN_KEY, "reportPluginLists", null,
                context); 
        
        // A missing or empty string returns null. A parse failure is caught as any Exception and
        // also returns null.
        if (str != null && !str.isEmpty()) {
            ObjectMapper mapper;
            try {
                mapper = createMapper();
                laborArticles = mapper.readValue(str,
                        new TypeReference<List<ReportPlugin>>() {
                        });
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
        return laborArticles;
    }
    
    /**
     * 获取当前使用版本
     * @param context
     */
    public String getCurVersion(Context context){
        // Returns null until setCurVersion has been called.
        return prefStorage.loadString(VERSION_KEY, "curVersion", null,
                context);
    }
    
    /**
     * 更新当前使用版本
     * @param context
     */
    public void setCurVersion(String curVersion , Context context ){
        prefStorage.save(VERSION_KEY, "curVersion", curVersion, context);
    }
    
    /**
     * 获取最新版本
     * @param context
     */
    public String getNewVersion(Context context){
        return prefStorage.loadString(VERSION_KEY, "newVersion", null,
                context);
    }
    
    /**
     * 更新最新版本
     * @param context
     */
    public void setNewVersion(String curVersion , Context context ){
        prefStorage.save(VERSION_KEY, "newVersion", curVersion, context);
    }
    
    /**
     * Stored as a plain string in the user info group, and null when unset.
     */
    public String getUserName(Context context){
        return prefStorage.loadString(USER_INFO_KEY, "userName", null,
        		context);
    }
    
    public void setUserName(String userName , Context context ){
        prefStorage.save(USER_INFO_KEY, "userName", userName, context);
    }
    
    public String getPassWord(Context context){
        return prefStorage.loadString(USER_INFO_KEY, "passWord", null,
        		context);
    }
    
    public void setPassWord(String passWord , Context context ){
        prefStorage.save(USER_INFO_KEY, "passWord", passWord, context);
    }
    
    public void saveBusinessVOs(List<BusinessVO> businessVOs , Context context ){
        ObjectMapper mapper = null;
        try {
            mapper = createMapper();
            prefStorage.save(USER_INFO_KEY, "businessVOs",
                    mapper.writeValueAsString(businessVOs), context);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Same load pattern as getReportPlugins: null when missing, empty or unparseable.
     */
    public List<BusinessVO> getBusinessVOs(Context context){
    	
    	List<BusinessVO> businessVOs = null;
        String str = prefStorage.loadString(USER_INFO_KEY, "businessVOs", null,
                context); 
        
        if (str != null && !str.isEmpty()) {
            ObjectMapper mapper;
            try {
                mapper = createMapper();
                businessVOs = mapper.readValue(str,
                        new TypeReference<List<BusinessVO>>() {
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return businessVOs;
    }
    
    /**
     * 保存字号的大小
     * @param textSizes
     * @param context
     */
    public void saveTextSizes(int[] textSizes, Context context , String key){
        StringBuilder sb = new StringBuilder();
        for(int textSize:textSizes){
            sb.append(Integer.toString(textSize)).append("，");
        }
        // Joins the sizes and trims the trailing separator. For example, {0,0,11,17,0,0} is stored
        // as "0，0，11，17，0，0".
        prefStorage.save(TEXT_SIZE_KEY, key, sb.toString().substring(0, sb.toString().length()-1), context);
    }
    
    
    /**
     * 返回用户调整字号的大小
     * @param context
     * @return
     */
    public int[] getTextSizes(Context context, String key){
        // The result always has six slots. A stored string with fewer entries leaves the remaining
        // slots at 0, and every entry must parse as an int.
        String sizes = prefStorage.loadString(TEXT_SIZE_KEY, key, "0，0，11，17，0，0", context);
        String[] textsArr = sizes.split("，");
        int[] textSizes = new int[6];
        for(int i = 0; i<textsArr.length ;i++){
            textSizes[i] = Integer.parseInt(textsArr[i]);
        }
        return textSizes;
    }
    
    /**
     * 返回百科字号的大小，多一个
     * @param context
     * @return
     */
    public int[] getStrategyTextSizes(Context context){
        // Seven-slot variant kept under the fixed item key "strategyTextSize", with its own
        // default of seven values.
        String sizes = prefStorage.loadString(TEXT_SIZE_KEY, "strategyTextSize", "0，0，11，17，22，0，0", context);
        String[] textsArr = sizes.split("，");
        int[] textSizes = new int[7];
        for(int i = 0; i<textsArr.length ;i++){
            textSizes[i] = Integer.parseInt(textsArr[i]);
        }
        return textSizes;
    }
    
    /**
     * Maps each macId to the time it was last added. Returns null when nothing is stored or
     * parsing fails.
     */
    public Map<String,Date> getReportMacs(Context context){
    	try {
    		String mapStr = prefStorage.loadString(USER_INFO_KEY, "reportMac", null,
    				context);
    		if(mapStr != null){
    			ObjectMapper mapper = createMapper();
    			return mapper.readValue(mapStr, new TypeReference<Map<String,Date>>(){});
    		}
    		
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    public void addReportMac(String macId,Context context){
    	Map<String,Date> reportMacs;
		try {
			reportMacs = getReportMacs(context);
			if(reportMacs == null){
	    		reportMacs = new HashMap<String,Date>();
	    	}
	    	// put overwrites an existing entry, so each macId keeps only its latest timestamp.
	    	reportMacs.put(macId, new Date());
	    	ObjectMapper mapper = createMapper();
            prefStorage.save(USER_INFO_KEY, "reportMac",mapper.writeValueAsString(reportMacs), context);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * Same scheme as getReportMacs, under the item key "SpeedMac".
     */
    public Map<String,Date> getSpeedMacs(Context context){
    	try {
    		String mapStr = prefStorage.loadString(USER_INFO_KEY, "SpeedMac", null,
    				context);
    		if(mapStr != null){
    			ObjectMapper mapper = createMapper();
    			return mapper.readValue(mapStr, new TypeReference<Map<String,Date>>(){});
    		}
    		
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    public void addSpeedMac(String macId,Context context){
    	Map<String,Date> speedMacs;
		try {
			speedMacs = getSpeedMacs(context);
			if(speedMacs == null){
	    		speedMacs = new HashMap<String,Date>();
	    	}
	    	speedMacs.put(macId, new Date());
	    	ObjectMapper mapper = createMapper();
            prefStorage.save(USER_INFO_KEY, "SpeedMac",mapper.writeValueAsString(speedMacs), context);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * 保存消息标志位
     * @param messageKey
     * @param messageFlag
     * @param context
     */
    public void setMessageFlag(String messageKey , String messageFlag , Context context){
        // Flags are stored as the strings "true" or "false", and only "true" counts as unread in
        // the has* methods.
        prefStorage.save(MESSAGE_KEY, messageKey, messageFlag, context);
    }

    
    /**
     * 根据KeY返回消息是否需要提示红点
     * @param context
     * @param messageKey
     * @return
     */
    public String getMessageFlag(Context context,String messageKey){
        // An unset key reads as the "" default, which the has* methods treat as not unread.
        return prefStorage.loadString(MESSAGE_KEY, messageKey, "", context);
    }
    
    public void clearMessages(Context context){
        // Clears the whole message group, unlike clearTicketMessages and clearBusinessMessages,
        // which only reset their own keys to "false".
        prefStorage.clear(MESSAGE_KEY, context);
    }
    
    public boolean hasUnreadTicketMessage(Context context){
        // Checks the same three keys that clearTicketMessages resets. Adding a key here without
        // adding it there would leave an unread marker that cannot be cleared.
        return getMessageFlag(context, "TicketMessage").equals("true") || getMessageFlag(context, "couponsMessage").equals("true") || getMessageFlag(context, "findRedPoint").equals("true");
    }
    
    public boolean hasUnreadBusinessMessage(Context context){
        // Checks the same six keys that clearBusinessMessages resets.
        return getMessageFlag(context, "businessMessage").equals("true") || getMessageFlag(context, "officialMessage").equals("true") || getMessageFlag(context, "boxMessage")
        		.equals("true") || getMessageFlag(context, "AppUpdate").equals("true") || getMessageFlag(context, "BoxUpdate").equals("true") || getMessageFlag(context, "findMsgPrompt").equals("true");
    }
    
    public void clearTicketMessages(Context context){
        setMessageFlag("TicketMessage", "false", context);
        setMessageFlag("couponsMessage", "false", context);
        setMessageFlag("findRedPoint", "false", context);
    }
    
    public void clearBusinessMessages(Context context){
    	setMessageFlag("businessMessage", "false", context);
        setMessageFlag("officialMessage", "false", context);
        setMessageFlag("boxMessage", "false", context);
        setMessageFlag("AppUpdate", "false", context);
        setMessageFlag("BoxUpdate", "false", context);
        setMessageFlag("findMsgPrompt", "false", context);
    }
    
    /**
     * 是否第一次进入APP服务
     * @param context
     * @return
     */
    public boolean isFirstLaunch(Context context){
        // Only a missing value means first launch. Storing any string through setFirstLaunch, even
        // "false", makes this return false from then on.
        String isFirst = prefStorage.loadString(IS_FIRST_KEY, "IsFirst", null, context);
        return (isFirst == null ? true : false);
    }
    
    public void setFirstLaunch(String isFirst , Context context){
        prefStorage.save(IS_FIRST_KEY, "IsFirst", isFirst, context);
    }
    
    public boolean isFirstStart(Context context){
        // Same rule as isFirstLaunch, under the separate item key "IsFirstStart".
        String isFirst = prefStorage.loadString(IS_FIRST_KEY, "IsFirstStart", null, context);
        return (isFirst == null ? true : false);
    }
    
    public void setFirstStart(String isFirst , Context context){
        prefStorage.save(IS_FIRST_KEY, "IsFirstStart", isFirst, context);
    }

	/**
	 * Gives each box a display name "盒子" plus a number, remembered per user by hMacId. With no
	 * saved list, boxes are numbered 1..n in their incoming order. Otherwise saved names are
	 * copied by hMacId, and unmatched boxes get numbers after the saved count. The name list is
	 * then saved, and upVOs is sorted by number and returned.
	 */
	public List<UserPluginVO> resolveBoxNames(String hjUserName ,List<UserPluginVO> upVOs, Context context) {
		if(upVOs == null)
			return null;
		List<UserPluginVO> upVOsSaved = getBoxNameList(hjUserName , context);
		if(upVOsSaved == null){
			for(int i = 0 ; i<upVOs.size() ; i++){
				// In this branch every box is renamed by its position, and any name it already
				// carried is overwritten.
				upVOs.get(i).setName("盒子"+(i+1));
			}
		}else{
			List<UserPluginVO> upVoPos = new ArrayList<UserPluginVO>();
			int count = upVOsSaved.size();
			int boxindex = 0;
			for(int i = 0 ; i<upVOs.size() ; i++){
				for(int j = 0 ; j < count; j++){
					// A box whose hMacId is null, or whose saved counterpart's hMacId is null,
					// never gets a saved name.
					if(upVOs.get(i).gethMacId() != null && upVOsSaved.get(j).gethMacId() != null && upVOs.get(i).gethMacId().equals(upVOsSaved.get(j).gethMacId())){
						upVOs.get(i).setName(upVOsSaved.get(j).getName());
					}
				}
				// Only boxes still unnamed after matching get a new number and are appended to the
				// saved list. For example, with three saved entries, two new boxes become "盒子4"
				// and "盒子5".
				if(upVOs.get(i).getName() == null){
					boxindex++;
					upVOs.get(i).setName("盒子"+(count+boxindex));
					upVoPos.add(upVOs.get(i));
				}
			}
			upVOsSaved.addAll(upVoPos);
		}
		
		// The list is saved before sorting, so the stored order is not the sorted one.
		try {
			ObjectMapper mapper = createMapper();
			// When a saved list existed, the merged saved list is written back. Otherwise the
			// freshly numbered upVOs list is written.
			prefStorage.save(BOX_NAME_LIST_KEY, hjUserName,
					mapper.writeValueAsString(upVOsSaved != null ? upVOsSaved : upVOs), context);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		/**
		 * 名字的排序,默认按升序排列
		 */
		for(int i = 0 ; i<upVOs.size() ; i++){
			// In-place bubble sort, ascending by the number parsed from each name. The order is
			// numeric rather than by text, so "盒子2" comes before "盒子10".
			for(int j = 0 ; j < upVOs.size()-i-1; j++){
				if(parseBoxIndex(upVOs.get(j).getName()) > parseBoxIndex(upVOs.get(j+1).getName())){
					UserPluginVO uVO = upVOs.get(j);
					upVOs.set(j, upVOs.get(j+1));
					upVOs.set(j+1, uVO);
				}
			}
		}
		return upVOs;
	}
	
	private int parseBoxIndex(String name){
		// Assumes a name longer than one character is the two-character prefix followed by digits,
		// as resolveBoxNames assigns them. For example, "盒子12" yields 12, and a null or
		// one-character name yields 0.
		if(name != null && name.length() > 1)
			return Integer.parseInt(name.substring(2));
		else
			return 0;
	}
	
	/**
	 * A null list is ignored. The box list is kept per user name in its own group, separate from
	 * the name list that resolveBoxNames writes.
	 */
	public void saveBoxList(String hjUserName ,List<UserPluginVO> upVOs, Context context) {
		if(upVOs != null){
    		try {
    			ObjectMapper mapper = createMapper();
    			prefStorage.save(BOX_LIST_KEY, hjUserName,
    					mapper.writeValueAsString(upVOs), context);
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
    	}
	}
	
	public List<UserPluginVO> getBoxNameList(String hjUserName , Context context){
		String str = prefStorage.loadString(BOX_NAME_LIST_KEY, hjUserName, null,
				context);
		if(str != null){
			try {
				ObjectMapper mapper = createMapper();
				return mapper.readValue(str,
						new TypeReference<List<UserPluginVO>>() {
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public List<UserPluginVO> getBoxList(String hjUserName , Context context){
		String str = prefStorage.loadString(BOX_LIST_KEY, hjUserName, null,
				context);
		if(str != null){
			try {
				ObjectMapper mapper = createMapper();
				return mapper.readValue(str,
						new TypeReference<List<UserPluginVO>>() {
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Appends without checking for duplicates, so the same hMacId can be stored more than once.
	 */
	public void addSecurityCheck(SecurityCheckRequest securityCheckRequest, Context context){
		List<SecurityCheckRequest> securList = getSecurityChecks(context);
		if(securList == null){
			securList = new ArrayList<SecurityCheckRequest>();
		}
		securList.add(securityCheckRequest);
		try {
            ObjectMapper mapper = createMapper();
            prefStorage.save(SECURITY_CHECK_KEY, SECURITY_CHECK_KEY,
                    mapper.writeValueAsString(securList), context);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
	}
	
	public List<SecurityCheckRequest> getSecurityChecks(Context context){
		String str = prefStorage.loadString(SECURITY_CHECK_KEY, SECURITY_CHECK_KEY, null,
				context);
		if(str != null){
			try {
				ObjectMapper mapper = createMapper();
				return mapper.readValue(str,
						new TypeReference<List<SecurityCheckRequest>>() {
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void removeSecurityCheck(SecurityCheckRequest securCheckReq , Context context){
		List<SecurityCheckRequest> securList = getSecurityChecks(context);
		if(securList != null){
			Iterator<SecurityCheckRequest> listItr = securList.iterator();
			while(listItr.hasNext()){
				SecurityCheckRequest scReq = listItr.next();
				// Stops after the first match, so only one of several entries with this hMacId is
				// removed per call.
				if(scReq.gethMacId() != null && scReq.gethMacId().equals(securCheckReq.gethMacId())){
					listItr.remove();
					break;
				}
			}
		}
		// The list is written back even when nothing was stored. In that case securList is null
		// and Jackson writes the JSON literal null, which getSecurityChecks reads back as null.
		try {
            ObjectMapper mapper = createMapper();
            prefStorage.save(SECURITY_CHECK_KEY, SECURITY_CHECK_KEY,
                    mapper.writeValueAsString(securList), context);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
	}
	
	public void setMsgTimestamp(Long timestamp , Context context){
		prefStorage.save(TIMESTAMP_KEY, "MsgTimestamp",
				String.valueOf(timestamp), context);
	}
	
	public Long getMsgTimestamp(Context context){
		String tim = prefStorage.loadString(TIMESTAMP_KEY, "MsgTimestamp",
				null, context);
		// An unset timestamp reads as 0.
		if(tim != null)
			return Long.parseLong(tim);
		else
			return (long) 0;
	}
	
	public void setProTimestamp(Long timestamp , Context context){
		prefStorage.save(TIMESTAMP_KEY, "ProTimestamp",
				String.valueOf(timestamp), context);
	}
	
	public Long getProTimestamp(Context context){
		String tim = prefStorage.loadString(TIMESTAMP_KEY, "ProTimestamp",
				null, context);
		// Same rule as getMsgTimestamp: an unset value reads as 0.
		if(tim != null)
			return Long.parseLong(tim);
		else
			return (long) 0;
	}
	
	public boolean isFirstIn(Context context){
        // Same missing-means-first rule as isFirstLaunch, under the item key "IsFirstIn".
        String isFirst = prefStorage.loadString(IS_FIRST_KEY, "IsFirstIn", null, context);
        return (isFirst == null ? true : false);
    }
	
	public void setFirstIn(String isFirst , Context context){
        prefStorage.save(IS_FIRST_KEY, "IsFirstIn", isFirst, context);
    }
	
	/**
	 * 根据用户token保存boxdata
	 * @param userToken
	 * @param bRecord
	 * @param context
	 */
	public void saveBoxData(String userToken,BussinessRecord bRecord,Context context){
		// Nothing is saved when either argument is null. Each token has its own record under the
		// box data group.
		if(bRecord == null || userToken == null)
			return;
		try {
			ObjectMapper mapper = createMapper();
			prefStorage.save(BOX_DATA_KEY, userToken, mapper.writeValueAsString(bRecord)	, context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 根据用户token获取boxdata
	 * @param userToken
	 * @param context
	 * @return
	 */
	public BussinessRecord getBoxData(String userToken,Context context){
		String boxDataStr = prefStorage.loadString(BOX_DATA_KEY, userToken, null, context);
		if(boxDataStr != null){
			try {
				ObjectMapper mapper = createMapper();
				return mapper.readValue(boxDataStr,
						new TypeReference<BussinessRecord>() {
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 保存运行时间
	 * @param time
	 * @param context
	 */
	public void setRunTime(long time , Context context){
		prefStorage.save(RUN_TIME_KEY, RUN_TIME_KEY, String.valueOf(time), context);
		getRunTime(context);
	}
	
	public long getRunTime(Context context){
		// Returns 0 when no run time has been stored.
		String timeStr = prefStorage.loadString(RUN_TIME_KEY, RUN_TIME_KEY, null, context);
		if(timeStr != null){
			return Long.parseLong(timeStr);
		}
		
		return 0;
	}
	
	/**
	 * 存储cookies信息
	 * @param cookies
	 * @param context
	 */
    public void saveCookies(String[] cookies , Context context){
    	// A null or empty array leaves the previously stored cookies unchanged rather than
    	// clearing them.
    	if(cookies != null && cookies.length != 0){
    		try {
    			ObjectMapper mapper = createMapper();
    			prefStorage.save(COOKIES_KEY, COOKIES_KEY, mapper.writeValueAsString(cookies)	, context);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
		
	}
	
	/**
	 * 获取cookies信息
	 * @param context
	 * @return
	 */
	public String[] getCookies(Context context){
		
		String cookiesStr = prefStorage.loadString(COOKIES_KEY, COOKIES_KEY, null, context);
		// Returns null when nothing is stored or parsing fails.
		if(cookiesStr != null){
			try {
				ObjectMapper mapper = createMapper();
				return mapper.readValue(cookiesStr,
						new TypeReference<String[]>() {
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
    
    /**
     * Builds a new mapper on each call. Unknown properties are ignored on read, so stored JSON
     * with fields the classes no longer have still loads. Empty beans serialize without throwing,
     * and dates use the "yyyy/MM/dd HH:mm:ss" format.
     */
    private ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setDateFormat(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
        return mapper;
    }
    
}
