package jp.co.velralio.isdk.appsite.cats;

/**
 * CATSサイト共通定数を定義するクラス
 */
public class CatsDefine {
	// TAG
	public static final String TAG = "AppSite";

	// SO_TIMEOUT
	public static final int SO_TIMEOUT = 10 * 1000;		//10 sec

	// CONNECTION TIMEOUT
	public static final int CONNECTION_TIMEOUT = 10 * 1000;		//10 sec

	//SYS-GW target info
	public static final int GW_SYS_PORT_NO = 18305;

	//SYS-GW URL
	public static final String GW_SYS_NOTIFICATION = "/service/systeminfo/notification";
	/**
	 * Each path is appended directly after the port number, so it must keep its leading slash.
	 */
	public static final String GW_SYS_LATEST_SSDK_VERSION_URL = "/service/systeminfo/system/latest_ssdk_version";
	public static final String GW_SYS_SSDK_VERSION_URL = "/service/systeminfo/system/ssdk_version";
	public static final String GW_SYS_PULL_FW_UPDATE_REQ_URL = "/service/systeminfo/system/pull_fw_update_req";
	public static final String GW_SYS_CANCEL_PULL_FW_UPDATE_REQ_URL = "/service/systeminfo/system/cancel_pull_fw_update_req";
	public static final String GW_SYS_CHECK_PULL_FW_UPDATE_REQ_URL = "/service/systeminfo/system/check_pull_fw_update_req";

	//SYS-GW result
	public static final int GW_SYS_GET_LATEST_SSDK_VER_RESULT_OK = 0;
	public static final int GW_SYS_GET_LATEST_SSDK_VER_RESULT_NG = 1;
	public static final int GW_SYS_GET_SSDK_VER_RESULT_OK = 0;
	public static final int GW_SYS_GET_SSDK_VER_RESULT_NG = 1;
	/**
	 * FWUpdate.fwUpdate fails on any result below zero, so these negative codes are rejections,
	 * while RESERVED (0) and SCHEDULING (1) both count as accepted.
	 */
	public static final int GW_SYS_PULL_FW_UPDATE_ILLEGAL_PARAM = -1;
	public static final int GW_SYS_PULL_FW_UPDATE_INVALID = -2;
	public static final int GW_SYS_PULL_FW_UPDATE_CUSTUM_FW = -3;
	public static final int GW_SYS_PULL_FW_UPDATE_FWU_FORBIDDEN = -4;
	public static final int GW_SYS_PULL_FW_UPDATE_SERVICE_ERROR = -10;
	public static final int GW_SYS_PULL_FW_UPDATE_RESERVED = 0;
	public static final int GW_SYS_PULL_FW_UPDATE_SCHEDULING = 1;
	/**
	 * FWUpdateCheck fails only on -1 and 1, so 0 and any other code the service sends count as
	 * success.
	 */
	public static final int GW_SYS_CHECK_PULL_FWU_OK = 0;
	public static final int GW_SYS_CHECK_PULL_FWU_NG_SERVICE_ERROR = -1;
	public static final int GW_SYS_CHECK_PULL_FWU_NG_NO_RESERVED = 1;
	/**
	 * FWUpdateCancel succeeds only on exactly 0, so NO_RESERVED (1) and STARTED (2) also make it
	 * return false.
	 */
	public static final int GW_SYS_CANCEL_PULL_FWU_OK = 0;
	public static final int GW_SYS_CANCEL_PULL_FWU_NG_SERVICE_ERROR = -1;
	public static final int GW_SYS_CANCEL_PULL_FWU_NG_NO_RESERVED = 1;
	public static final int GW_SYS_CANCEL_PULL_FWU_NG_STARTED = 2;

	//FW update market version
	public static final int GW_SYS_PULL_FW_MARKET_VER_NEST = 0;
	/**
	 * FWUpdate sends ZOO_BETA_1 (1) as the marketver query value.
	 */
	public static final int GW_SYS_PULL_FW_MARKET_VER_ZOO_BETA_1 = 1;
	public static final int GW_SYS_PULL_FW_MARKET_VER_ZOO_BETA_2 = 2;

	//FW update mode
	public static final int GW_SYS_PULL_FW_UPDATE_EXEC_NOW = 0;
	/**
	 * FWUpdate compares the mode against EXEC_NOW (0) only, so any other value, including 1, makes
	 * it send a start and end window.
	 */
	public static final int GW_SYS_PULL_FW_UPDATE_OK = 1;

} // end of class
