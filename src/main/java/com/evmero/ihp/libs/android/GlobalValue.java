/*
 * Gathers shared constants used across the app: string names for request, login and reminder
 * values, page sizes, notification and message type numbers, a content length limit and an enum of
 * person-selection actions; the class holds no state and cannot be instantiated.
 */
package com.evmero.ihp.libs.android;

/**
 * 全局变量值
 */
public final class GlobalValue {
	/**
	 * 请求状态
	 */
	public static final String HTTP_RESULT = "resultValue";
	/**
	 * 请求参数
	 */
	public static final String OBJ = "obj";
	/**
	 * handler 过来的操作
	 */
	public static final String MAINACTION = "action";
	/**
	 * 登陆参数名
	 */
	public static final String LOGIN_NAME = "loginname";
	/**
	 * 登陆参数密码
	 */
	public static final String LOGIN_PASSWORD = "loginpassword";
	/**
	 * 上一次登陆的用户
	 */
	public static final String LASTUSERLOGGIN = "last_login_user_id"; 
	public static final String SELECT_PERSON_DATA_TAG = "SELECT_PERSON_DATA_TAG"; // 联系人刷新
	/**
	 * 联系人列表版本 控制类型
	 */
	public static final String CONTACTS_VERSION = "contacts_version";

	/**
	 * 列表默认显示条数
	 */
	public static final int LIST_PAGE_SIZE = 20; 

	/**
	 * 返回值分页显示id
	 */
	public static final int PAGE_SIZE_DEFAULT = 20;
	
	/**
	 * Notification types are numbered 1 to 5.
	 */
	public static final int NOTIFICATION_TYPE_CONVERSATION = 1;
	public static final int NOTIFICATION_TYPE_TASK = 2;
	public static final int NOTIFICATION_TYPE_DISCUSS = 3;
	public static final int NOTIFICATION_TYPE_SHARE = 4;
	public static final int NOTIFICATION_TYPE_ZONE = 5;
	
	/**
	 * These codes are multiples of 1000 and do not follow the notification type order, e.g.
	 * TASK_CODE is 1000 while NOTIFICATION_TYPE_TASK is 2.
	 */
	public static final int TASK_CODE = 1000;
	public static final int CONVERSATION_CODE = 2000;
	public static final int DISCUSSION_CODE = 3000;
	public static final int SHARE_CODE = 4000;
	public static final int ZONE_CODE = 5000;
	
	/**
	 * Count and content names come in pairs for each reminder kind.
	 */
	public static final String TASK_REMIND_COUNT  = "task_remind_count";
	public static final String TASK_REMIND_CONTENT  = "task_remind_content";
	
	public static final String COMMENT_COUNT  = "comment_count";
	public static final String COMMENT_CONTENT  = "comment_content";
	
	public static final String AT_ME_COUNT  = "at_me_count";
	public static final String AT_ME_CONTENT  = "at_me_content";
	
	public static final String NEW_VERSION = "newversion";
	public static final String VERSION_UPDATA_TIME ="versionupdatatime";
	public static final String LAST_USER_ORG_ID= "last_user_org_id";
	public static final String LAST_USER_ORGS ="last_user_orgs";
	/***服务启动广播*/
	public static final String FILE_SERVICE_MANAGER_RECEIVERACTION = "com.ygsoft.community.android.util.file.service.FileServiceManager";
	/**
	 * 选择员工组织架构类型(1:获取组织数据,2：获取人员数据);
	 */
	public static enum SelectPersonActionEnum{
		/**
		 * getOrgData carries code 1 and getUserData code 2, read back through getCode.
		 */
		getOrgData(1),getUserData(2);
		int code;
		SelectPersonActionEnum(int code){
			this.code = code;
		}
		
		public int getCode(){
			return this.code;
		}
	}

	//圈子中最大的内容限制，文件评论等等
	public static final int CONTENT_MAX_LENGTH = 100; 

	/**
	 * 消息类型
	 */
	public static final int MESSAGE_TYPE_TEXT = 0;
	/**
	 * Message type values are not contiguous (0, 1, 3, 6), so compare against these constants
	 * rather than treating them as indexes.
	 */
	public static final int MESSAGE_TYPE_IMG = 1;
	public static final int MESSAGE_TYPE_RADIO = 3;
	public static final int MESSAGE_TYPE_FILE = 6;	
	
	
	/**
	 * Private constructor keeps the class constant-only.
	 */
	private GlobalValue() {
	}

}
