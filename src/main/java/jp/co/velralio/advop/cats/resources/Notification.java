package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.resources.command.Command;

/**
 * Holder for one notification: each field carries one kind of payload, and those not present in a
 * given notification stay null, so callers check for null before use.
 */
public class Notification extends Resource {
	/**
	 * Unlike HybridAppMngResult, this uses toString(), giving "class " plus the fully qualified
	 * name rather than the simple name.
	 */
	public static String getResourceName() {
		return Notification.class.toString();
	}

	/**
	 * Fields typed HashMap hold the payload as raw key/value pairs; numbers in them come back as
	 * Double, as HybridAppMngResult assumes, and wrapping one means passing it to that type's
	 * constructor.
	 */
	private HashMap<String, Object> apli_regist_info;

	/**
	 * Field names follow the payload keys rather than Java naming, so renaming a field would
	 * change which payload it receives.
	 */
	private AppStat apli_stat;
	private ApliChangeStatus apli_change_by_remote;

	private AuthInfo auth_info;
	private AuthCerCondBreakAsk auth_cer_cond_break_ask;
	private AuthCerCondBreakResult auth_cer_cond_break_result;
	private AuthIccStatus auth_icc_status;
	/**
	 * Despite the field names, these two hold the pass and PIN input request types.
	 */
	private AuthInputPassRequest auth_icc_pass_status;
	private AuthInputPinRequest auth_icc_pin_status;
	private AuthIccPassFail auth_icc_pass_fail;
	private AuthIccPinFail auth_icc_pin_fail;
	private AuthIccOptionSkb auth_icc_option_skb;
	private AuthIccReadStatus auth_icc_read_status;
	private AuthCerStateInfo auth_cer_state_info;
	private AuthLoginExec auth_login_exec;
	private AuthLoginCancelResult auth_login_cancel_result;
	private AuthLogoutCancelResult auth_logout_cancel_result;

	/**
	 * Its getter and setter use the name AuthLoginFailCode; the logout counterpart below reuses
	 * that setter name, overloaded on argument type.
	 */
	private AuthLoginFailCode auth_login_fail;
	private AuthLogoutFailReason auth_logout_fail;

	private NatSetting nat_setting;
	private Command command;

	private AllJobStopStatus all_job_stop;
	private SystemTime system_time;

	private HashMap<String, Object> auth_device_status;
	private SdkJInfo sdkj_info;
	private HashMap<String, Object> sp_command_req;
	private Sysparam sysparam;
	private ShortcutDetails shortcut_details;
	private HashMap<String, Object> auth_disp_mode_info;
	private PrintAplInfo printing_apliinfo;
	private HashMap<String, Object> nfs_mount_info;
	private HashMap<String, Object> iccard_auth_info;
	private HashMap<String, Object> auth_window_info;

	private BannerInfo banner_info;
	private IntegrityCheckInfo integrity_check_info;

	private HashMap<String, Object> app_management_req;
	private HashMap<String, Object> cheetah_firm_version_list_req;
	private HashMap<String, Object> cheetah_reboot_req;
	private HashMap<String, Object> get_java_vm_version_res;
	private HashMap<String, Object> cheetah_prg_dl_start;
	private HashMap<String, Object> cheetah_network_close_result;
	private HashMap<String, Object> get_latest_ssdk_version_res;
	private HashMap<String, Object> change_ext_login_user_info;
	private HashMap<String, Object> boot_state;
	private HashMap<String, Object> monitor_key_receive_result;
	private HashMap<String, Object> display_app_end_result;
	private HashMap<String, Object> cheetah_lang_info;
	private HashMap<String, Object> pull_fw_update_result;
	private HashMap<String, Object> sdkj_app_uninstall_info;
	private HashMap<String, Object> smc_ch_report_req;
	private HashMap<String, Object> data_erase_exec_req;
	private HashMap<String, Object> weekly_timer_info;
	private HashMap<String, Object> weekly_timer_off_code_screen_disp_req;
	private HashMap<String, Object> skb_timer_close;
	private HashMap<String, Object> param_sol_power_info;
	private HashMap<String, Object> network_info;
	private HashMap<String, Object> mem_wait_stat;
	private OverwriteStat overwrite_stat;
	private HashMap<String, Object> prefs_export_msg;
	private HashMap<String, Object> prefs_import_msg;
	private HashMap<String, Object> prefs_export_req;
	private HashMap<String, Object> prefs_import_req;
	private HashMap<String, Object> check_pull_fwu_result;
	private HashMap<String, Object> cancel_pull_fwu_res;
	private HashMap<String, Object> pull_fwu_rcv_res;
    /**
     * Raw map for a hybrid app management result; wrap it in HybridAppMngResult for typed access.
     */
    private HashMap<String, Object> hybrid_app_mng_result;
	private HashMap<String, Object> limit_count_screen_info;
	private HashMap<String, Object> ssdk_version_res;
	private HashMap<String, Object> status_monitor_reset_info;
	private SecurityEnhanceMode security_enhance_mode;
	private HashMap<String, Object> time_zone_settings;
	private EcoInfo eco_screen_info;
	private PlotterSupplyInfo plotter_supply_info;
	private SyncSetting sync_setting;

	/**
	 * @return the apli_regist_info
	 */
	public HashMap<String, Object> getApliRegistInfo() {
		return apli_regist_info;
	}

	public AppStat getAppStat() {
		return apli_stat;
	}
	/**
	 * Despite its name, this overload sets apli_stat; overload resolution by argument type decides
	 * whether this or the AuthCerCondBreakResult setter runs.
	 */
	public void setAuthCerCondBreakResult(AppStat apli_stat_change) {
		this.apli_stat = apli_stat_change;
	}

	public ApliChangeStatus getApli_change_by_remote() {
		return apli_change_by_remote;
	}
	public void setApli_change_by_remote(ApliChangeStatus apli_change_by_remote) {
		this.apli_change_by_remote = apli_change_by_remote;
	}

	/**
	 * @return the auth_info
	 */
	public AuthInfo getAuthInfo() {
		return auth_info;
	}
	/**
	 * @param auth_info the auth_info to set
	 */
	public void setAuthInfo(AuthInfo auth_info) {
		this.auth_info = auth_info;
	}
	/**
	 * @return the auth_cer_cond_break_ask
	 */
	public AuthCerCondBreakAsk getAuthCerCondBreakAsk() {
		return auth_cer_cond_break_ask;
	}
	/**
	 * @param authCerCondBreakAsk the auth_cer_cond_break_ask to set
	 */
	public void setAuthCerCondBreakAsk(AuthCerCondBreakAsk authCerCondBreakAsk) {
		auth_cer_cond_break_ask = authCerCondBreakAsk;
	}
	/**
	 * @return the auth_cer_cond_break_result
	 */
	public AuthCerCondBreakResult getAuthCerCondBreakResult() {
		return auth_cer_cond_break_result;
	}

	/**
	 * @param authCerCondBreakResult the auth_cer_cond_break_result to set
	 */
	public void setAuthCerCondBreakResult(AuthCerCondBreakResult authCerCondBreakResult) {
		auth_cer_cond_break_result = authCerCondBreakResult;
	}

	/**
	 * @return the auth_icc_status
	 */
	public AuthIccStatus getAuthIccStatus() {
		return auth_icc_status;
	}

	/**
	 * @param auth_icc_status the auth_icc_status to set
	 */
	public void setAuthIccStatus(AuthIccStatus auth_icc_status) {
		this.auth_icc_status = auth_icc_status;
	}

	/**
	 * @return the auth_icc_pass_status
	 */
	public AuthInputPassRequest getAuthInputPassRequest() {
		return auth_icc_pass_status;
	}

	/**
	 * @param authIccPassStatus the auth_icc_pass_status to set
	 */
	public void setAuthInputPassRequestt(AuthInputPassRequest authIccPassStatus) {
		auth_icc_pass_status = authIccPassStatus;
	}

	/**
	 * @return the auth_icc_pin_status
	 */
	public AuthInputPinRequest getAuthInputPinRequest() {
		return auth_icc_pin_status;
	}

	/**
	 * @param auth_icc_pin_status the auth_icc_pin_status to set
	 */
	public void setAuthInputPinRequest(AuthInputPinRequest auth_icc_pin_status) {
		this.auth_icc_pin_status = auth_icc_pin_status;
	}

	/**
	 * @return the auth_icc_pass_fail
	 */
	public AuthIccPassFail getPassFail() {
		return auth_icc_pass_fail;
	}

	/**
	 * @param auth_icc_pass_fail the auth_icc_pass_fail to set
	 */
	public void setPassFail(AuthIccPassFail auth_icc_pass_fail) {
		this.auth_icc_pass_fail = auth_icc_pass_fail;
	}

	/**
	 * @return the auth_icc_pin_fail
	 */
	public AuthIccPinFail getPinFail() {
		return auth_icc_pin_fail;
	}

	/**
	 * @param auth_icc_pin_fail the auth_icc_pin_fail to set
	 */
	public void setPinFail(AuthIccPinFail auth_icc_pin_fail) {
		this.auth_icc_pin_fail = auth_icc_pin_fail;
	}

	/**
	 * @return the auth_icc_option_skb
	 */
	public AuthIccOptionSkb getOptionSkb() {
		return auth_icc_option_skb;
	}

	/**
	 * @param auth_icc_option_skb the auth_icc_option_skb to set
	 */
	public void setOptionSkb(AuthIccOptionSkb auth_icc_option_skb) {
		this.auth_icc_option_skb = auth_icc_option_skb;
	}

	/**
	 * @return the auth_icc_read_status
	 */
	public AuthIccReadStatus getReadinState() {
		return auth_icc_read_status;
	}

	/**
	 * @param auth_icc_read_status the auth_icc_read_status to set
	 */
	public void setIccReadinState(AuthIccReadStatus auth_icc_read_status) {
		this.auth_icc_read_status = auth_icc_read_status;
	}

	/**
	 * @return the auth_cer_state_info
	 */
	public AuthCerStateInfo getAuthCerStateInfo() {
		return auth_cer_state_info;
	}

	/**
	 * @param auth_cer_state_info the auth_cer_state_info to set
	 */
	public void setAuthCerStateInfo(AuthCerStateInfo auth_cer_state_info) {
		this.auth_cer_state_info = auth_cer_state_info;
	}

	/**
	 * @return the auth_login_exec
	 */
	public AuthLoginExec getLoginExec() {
		return auth_login_exec;
	}

	/**
	 * @param auth_login_exec the auth_login_exec to set
	 */
	public void setLoginExec(AuthLoginExec auth_login_exec) {
		this.auth_login_exec = auth_login_exec;
	}

	/**
	 * @return the auth_login_cancel_result
	 */
	public AuthLoginCancelResult getLoginCancelResult() {
		return auth_login_cancel_result;
	}

	/**
	 * @param auth_login_cancel_result the auth_login_cancel_result to set
	 */
	public void setLoginCancelResult(AuthLoginCancelResult auth_login_cancel_result) {
		this.auth_login_cancel_result = auth_login_cancel_result;
	}

	/**
	 * @return the auth_login_fail
	 */
	public AuthLoginFailCode getAuthLoginFailCode() {
		return auth_login_fail;
	}

	/**
	 * @param auth_login_fail the auth_login_fail to set
	 */
	public void setAuthLoginFailCode(AuthLoginFailCode auth_login_fail) {
		this.auth_login_fail = auth_login_fail;
	}

	/**
	 * @return the auth_logout_fail
	 */
	public AuthLogoutFailReason getAuthLogoutFailReason() {
		return auth_logout_fail;
	}

	/**
	 * @param auth_logout_fail the auth_logout_fail to set
	 */
	public void setAuthLoginFailCode(AuthLogoutFailReason auth_logout_fail) {
		this.auth_logout_fail = auth_logout_fail;
	}

	/**
	 * @return the auth_logout_cancel_result
	 */
	public AuthLogoutCancelResult getLogoutCancelResult() {
		return auth_logout_cancel_result;
	}

	/**
	 * @param auth_logout_cancel_result the auth_logout_cancel_result to set
	 */
	public void setLogoutCancelResult(AuthLogoutCancelResult auth_logout_cancel_result) {
		this.auth_logout_cancel_result = auth_logout_cancel_result;
	}

	/**
	 * @return the all_job_stop
	 */
	public AllJobStopStatus getAll_job_stop() {
		return all_job_stop;
	}

	/**
	 * @param all_job_stop the all_job_stop to set
	 */
	public void setAll_job_stop(AllJobStopStatus all_job_stop) {
		this.all_job_stop = all_job_stop;
	}
	public NatSetting getNatSetting() {
		return nat_setting;
	}
	public void setNatSetting(NatSetting nat_setting) {
		this.nat_setting = nat_setting;
	}
	public Command getCommand() {
		return command;
	}
	public void setCommand(Command command) {
		this.command = command;
	}
	public IntegrityCheckInfo getIntegrityCheckInfo() {
		return integrity_check_info;
	}
	public void setIntegrityCheckInfo(IntegrityCheckInfo integrityCheckInfo) {
		this.integrity_check_info = integrityCheckInfo;
	}
	/**
	 * @return the sysparam
	 */
	public Sysparam getSysparam() {
		return sysparam;
	}
	/**
	 * @param sysparam the sysparam to set
	 */
	public void setSysparam(Sysparam sysparam) {
		this.sysparam = sysparam;
	}

	/**
	 * @return the shortcut_details
	 */
	public ShortcutDetails getShortcut_details() {
		return shortcut_details;
	}

	/**
	 * @param shortcut_details the shortcut_details to set
	 */
	public void setShortcut_details(ShortcutDetails shortcut_details) {
		this.shortcut_details = shortcut_details;
	}

	/**
	 * @return the auth_disp_mode_info
	 */
	public HashMap<String, Object> getAuthDispModeInfo() {
		return auth_disp_mode_info;
	}

	public HashMap<String, Object> getIcCardAuthInfo(){
		return iccard_auth_info;
	}

	public void setOverwrite_stat(OverwriteStat overwrite_stat) {
		this.overwrite_stat = overwrite_stat;
	}

	public OverwriteStat getOverwrite_stat() {
		return overwrite_stat;
	}

	/**
	 * @return the printing_apliinfo
	 */
	public PrintAplInfo getPrint_apl_info() {
		return printing_apliinfo;
	}

	/**
	 * @param print_apl_info the print_apl_info to set
	 */
	public void setPrint_apl_info(PrintAplInfo print_apl_info) {
		this.printing_apliinfo = print_apl_info;
	}
	/**
	 * @return the nfs_mount_info
	 */
	public HashMap<String, Object> getNfsMountInfo() {
		return nfs_mount_info;
	}

	/*
	 * @return the system_time
	 */
	public SystemTime getSystemTime() {
		return system_time;
	}

	/*
	 * @param system_time the system_time to set
	 */
	public void setSystemTime(SystemTime system_time) {
		this.system_time = system_time;
	}

	/*
	 * @return the auth_window_info
	 */
	public HashMap<String, Object> getAuthWindowInfo() {
		return auth_window_info;
	}

	/*
	 * @return the auth_device_status
	 */
	public HashMap<String, Object> getAuthDeviceStatus() {
		return auth_device_status;
	}

	/**
	 * @return the sdkj_info
	 */
	public SdkJInfo getSdkjInfo() {
		return sdkj_info;
	}

	/**
	 * @param sdkj_info the sdkj_info to set
	 */
	public void setSdkjInfo(SdkJInfo sdkj_info) {
		this.sdkj_info = sdkj_info;
	}
	/**
	 * @return the sp_command_req
	 */
	public HashMap<String, Object> getSpCommandReq() {
		return sp_command_req;
	}

	/**
	 * @return the banner_info
	 */
	public BannerInfo getBannerInfo() {
		return banner_info;
	}

	/**
	 * @param banner_info the banner_info to set
	 */
	public void setBannerInfo(BannerInfo banner_info) {
		this.banner_info = banner_info;
	}

	/**
	 * @return the application management request
	 */
	public HashMap<String, Object> getAppInstallReq() {
		return app_management_req;
	}

	/**
	 * Cheetah firmware version list request
	 *
	 */
	public HashMap<String, Object> getCheetahFirmVersionListReq() {
		return cheetah_firm_version_list_req;
	}

	/**
	 * Cheetah reboot request
	 *
	 */
	public HashMap<String, Object> getCheetahRebootReq() {
		return cheetah_reboot_req;
	}

	/**
	 * Application Get Java VM Version Information response
	 *
	 */
	public HashMap<String, Object> getGetJavaVmVersionRes() {
		return get_java_vm_version_res;
	}

	/**
	 * Cheetah program download start request
	 *
	 */
	public HashMap<String, Object> getCheetahUpdateReq() {
		return cheetah_prg_dl_start;
	}

	/**
	 * Cheetah network close result
	 *
	 */
	public HashMap<String, Object> getCheetahNetworkCloseResult() {
		return cheetah_network_close_result;
	}

	/**
	 * Application Get Latest ssdk version response
	 *
	 */
	public HashMap<String, Object> getGetLatestSsdkVersionRes() {
		return get_latest_ssdk_version_res;
	}

	/**
	 * Change External Login User Information
	 *
	 */
	public HashMap<String, Object> getChangeExtLoginUserInfo() {
		return change_ext_login_user_info;
	}

	/**
	 * Bootup state
	 *
	 */
	public HashMap<String, Object> getBootState() {
		return boot_state;
	}

	public HashMap<String, Object> getMonitorKeyReceiveResult() {
		return monitor_key_receive_result;
	}

	/**
	 * display application terminate result
	 */
	public HashMap<String, Object> getDisplayAppEndResult() {
		return display_app_end_result;
	}

	/**
	 * Cheetah language information
	 *
	 */
	public HashMap<String, Object> getCheetahLangInfo() {
		return cheetah_lang_info;
	}

	/**
	 * pull firmware update execute result
	 *
	 */

	public HashMap<String, Object> getPullFwUpdateResult() {
		return pull_fw_update_result;
	}

	/**
	 * SDKJ Application Uninstall information response
	 *
	 */
	public HashMap<String, Object> getSdkjAppUninstallInfo() {
		return sdkj_app_uninstall_info;
	}

	/**
	 * @return the SMC change report request
	 */
	public HashMap<String, Object> getSmcChReportReq() {
		return smc_ch_report_req;
	}

	/**
	 * Data erase execute request
	 *
	 */
	public HashMap<String, Object> getDataEraseExecReq() {
		return data_erase_exec_req;
	}

	/**
	 * Get Weekly Timer Infomation
	 *
	 */
	public HashMap<String, Object> getWeeklyTimerInfo() {
		return weekly_timer_info;
	}

	/**
	 * @return the preferences export request
	 */
	public HashMap<String, Object> getPrefsExportRequest() {
		return prefs_export_req;
	}
	/**
	 * @return the preferences inport message
	 */
	public HashMap<String, Object> getPrefsImportMsg() {
		return prefs_import_msg;
	}
	/**
	 * @return the preferences inport request
	 */
	public HashMap<String, Object> getPrefsImportReq() {
		return prefs_import_req;
	}
	/**
	 * Weekly Timer Off Code screen disp Request
	 *
	 */
	public HashMap<String, Object> getWeeklyTimerOffCodeScreenDispReq() {
		return weekly_timer_off_code_screen_disp_req;
	}

	/**
	 * Skb Timer Close Request
	 *
	 */
	public HashMap<String, Object> getSkbTimerClose() {
		return skb_timer_close;
	}

	/**
	 * param sol power information
	 *
	 */
	public HashMap<String, Object> getParamSolPowerInfo() {
		return param_sol_power_info;
	}

	/**
	 * get network information
	 *
	 */
	public HashMap<String, Object> getNetworkInfo() {
		return network_info;
	}

	/**
	 * get preferences export message
	 *
	 */
	public HashMap<String, Object> getPrefsExportMsg() {
		return prefs_export_msg;
	}

	/**
	 * get memory wait status
	 *
	 * getter of the memory wait status
	 */
	public HashMap<String, Object> getMemWaitStat() {
		return mem_wait_stat;
	}

	/**
	 * pull firmware update check result
	 */
	public HashMap<String, Object> getCheckPullFwuResult() {
		return check_pull_fwu_result;
	}

	/**
	 * cancel pull firmware update result
	 */
	public HashMap<String, Object> getCancelPullFwuRes() {
		return cancel_pull_fwu_res;
	}

	/**
	 * pull firmware update receive result
	 */
	public HashMap<String, Object> getPullFwuRcvRes() {
		return pull_fwu_rcv_res;
	}


    /**
     * hybrid application management result
     */
    public HashMap<String, Object> getHybridAppMngResult() {
        return hybrid_app_mng_result;
    }

	/**
	 * apply count limit screen information
	 *
	 */
	public HashMap<String, Object> getLimitCountScreenInfo() {
		return limit_count_screen_info;
	}

	/**
	 * SSDK version response
	 *
	 */
	public HashMap<String, Object> getSsdkVersionRes() {
		return ssdk_version_res;
	}

	/**
	 * status monitor reset information
	 *
	 */
	public HashMap<String, Object> getStatusMonitorResetInfo() {
		return status_monitor_reset_info;
	}

	/**
	 * SecurityEnhanceMode
	 *
	 */
	public SecurityEnhanceMode getSecurityEnhanceMode() {
		return security_enhance_mode;
	}

	/**
	 * @param security_enhance_mode the security_enhance_mode to set
	 */
	public void setSecurityEnhanceMode(SecurityEnhanceMode security_enhance_mode) {
		this.security_enhance_mode = security_enhance_mode;
	}

	/**
	 * Time zone settings
	 *
	 */
	public HashMap<String, Object> getTimeZoneSettings() {
		return time_zone_settings;
	}

	/**
	 * ecomode information
	 *
	 */
	public EcoInfo getEcoInfo() {
		return eco_screen_info;
	}
	/**
	 * @param eco_info the eco_info to set
	 */
	public void setEcoInfo(EcoInfo eco_info) {
		this.eco_screen_info = eco_info;
	}

	/**
	 * @return the plotter_supply_info
	 */
	public PlotterSupplyInfo getPlotterSupplyInfo() {
		return plotter_supply_info;
	}
	/**
	 * @param plotter_supply_info the plotter_supply_info to set
	 */
	public void setPlotterSupplyInfo(PlotterSupplyInfo plotter_supply_info) {
		this.plotter_supply_info = plotter_supply_info;
	}
	/**
	 * @return the sync_setting
	*/
	public SyncSetting getSyncSetting() {
		return sync_setting;
	}
	/**
	 * @param sync_setting the sync_setting to set
	 */
	public void setSyncSetting(SyncSetting sync_setting) {
		this.sync_setting = sync_setting;
	}
}
