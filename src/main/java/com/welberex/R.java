package com.welberex;

public final class R {
	public static final class anim {
		public static final int progress_hide = 2130968576;
	}
	public static final class array {
		public static final int AB_SegmentEvents = 2131230722;
		public static final int DownloadResultsValues = 2131230721;
		public static final int PurchaseResultsValues = 2131230720;
	}
	public static final class drawable {
		public static final int icon = 2130837504;
		public static final int load_game = 2130837505;
		public static final int loading = 2130837506;
		public static final int logo_welberex = 2130837507;
		public static final int logo_fridays = 2130837508;
		public static final int notify_panel_notification_icon_bg = 2130837509;
		public static final int progress = 2130837511;
		public static final int progress_background = 2130837512;
		public static final int textures_load = 2130837514;
	}
	public static final class id {
		public static final int BlackBackground = 2131361802;
		public static final int EditText = 2131361800;
		public static final int GameLayout = 2131361798;
		public static final int GameView = 2131361799;
		public static final int LogoLayoutInMain = 2131361801;
		public static final int LogoProgressBarInMain = 2131361803;
		public static final int appIcon = 2131361808;
		public static final int description = 2131361814;
		public static final int downloading_pause_button = 2131361797;
		public static final int linearLayout1 = 2131361794;
		public static final int notificationLayout = 2131361807;
		public static final int progressBar1 = 2131361796;
		public static final int progressImageView = 2131361805;
		public static final int progressTxt = 2131361795;
		public static final int progressViewProgressBar = 2131361806;
		public static final int progress_bar = 2131361813;
		public static final int progress_bar_frame = 2131361812;
		public static final int progress_text = 2131361809;
		public static final int progress_view_id = 2131361804;
		public static final int subtitle_text_view = 2131361816;
		public static final int time_remaining = 2131361811;
		public static final int title = 2131361810;
		public static final int video_view = 2131361815;
	}
	public static final class layout {
		public static final int download = 2130903041;
		public static final int engine = 2130903042;
		public static final int progress_bar = 2130903044;
		public static final int status_bar_ongoing_event_progress_bar = 2130903045;
		public static final int video = 2130903046;
	}
	public static final class string {
		public static final int WelberexReportEvent = 2131099719;
		public static final int WelberexReportReferrerParam = 2131099721;
		public static final int WelberexReportResultsParam = 2131099720;
		public static final int ConnectionFailed = 2131099688;
		public static final int DownloadEvent = 2131099715;
		public static final int DownloadResolutionsParam = 2131099717;
		public static final int DownloadResultsParam = 2131099716;
		public static final int DownloadTimeEvent = 2131099718;
		public static final int InstallComplete = 2131099690;
		public static final int NeedToDownloadMsg = 2131099687;
		public static final int PurchaseEvent = 2131099713;
		public static final int PurchaseResultsParam = 2131099714;
		public static final int QuitDuringLoading = 2131099691;
		public static final int welberex_subscriber_back = 2131099677;
		public static final int welberex_subscriber_email_hint = 2131099678;
		public static final int welberex_subscriber_error_title = 2131099681;
		public static final int welberex_subscriber_info = 2131099672;
		public static final int welberex_subscriber_invalid_email_text = 2131099682;
		public static final int welberex_subscriber_name_hint = 2131099679;
		public static final int welberex_subscriber_ok = 2131099684;
		public static final int welberex_subscriber_privacy = 2131099673;
		public static final int welberex_subscriber_request_failed = 2131099683;
		public static final int welberex_subscriber_subscribe = 2131099674;
		public static final int welberex_subscriber_thank_you1 = 2131099675;
		public static final int welberex_subscriber_thank_you2 = 2131099676;
		public static final int welberex_subscriber_title = 2131099671;
		public static final int welberex_subscriber_wait = 2131099680;
		public static final int app_name = 2131099686;
		public static final int billing_not_supported_message = 2131099693;
		public static final int billing_not_supported_title = 2131099692;
		public static final int confirm_message = 2131099695;
		public static final int confirm_no = 2131099697;
		public static final int confirm_yes = 2131099696;
		public static final int downloading = 2131099689;
		public static final int downloading_ask_cellular_permission_dialog = 2131099710;
		public static final int downloading_ask_cellular_permission_status = 2131099711;
		public static final int downloading_network_is_not_available = 2131099712;
		public static final int downloading_pause = 2131099706;
		public static final int downloading_resume = 2131099707;
		public static final int downloading_sending_request = 2131099709;
		public static final int downloading_start = 2131099708;
		public static final int flurry_access_code = 2131099694;
		public static final int fortumo_displaying_text = 2131099685;
		public static final int kilobytes_per_second = 2131099668;
		public static final int notification_download_complete = 2131099648;
		public static final int notification_download_failed = 2131099649;
		public static final int purchase_failed = 2131099705;
		public static final int purchase_successed = 2131099704;
		public static final int purchase_title = 2131099703;
		public static final int rate_me_later = 2131099727;
		public static final int rate_me_no = 2131099726;
		public static final int rate_me_text = 2131099728;
		public static final int rate_me_text_amazon_store = 2131099724;
		public static final int rate_me_text_google_play = 2131099723;
		public static final int rate_me_title = 2131099722;
		public static final int rate_me_yes = 2131099725;
		public static final int restore_failed = 2131099702;
		public static final int restore_successed = 2131099701;
		public static final int restore_title = 2131099700;
		public static final int state_completed = 2131099655;
		public static final int state_connecting = 2131099653;
		public static final int state_downloading = 2131099654;
		public static final int state_failed = 2131099667;
		public static final int state_failed_cancelled = 2131099666;
		public static final int state_failed_fetching_url = 2131099664;
		public static final int state_failed_sdcard_full = 2131099665;
		public static final int state_failed_unlicensed = 2131099663;
		public static final int state_fetching_url = 2131099652;
		public static final int state_idle = 2131099651;
		public static final int state_paused_by_request = 2131099658;
		public static final int state_paused_network_setup_failure = 2131099657;
		public static final int state_paused_network_unavailable = 2131099656;
		public static final int state_paused_roaming = 2131099661;
		public static final int state_paused_sdcard_unavailable = 2131099662;
		public static final int state_paused_wifi_disabled = 2131099660;
		public static final int state_paused_wifi_unavailable = 2131099659;
		public static final int state_unknown = 2131099650;
		public static final int time_remaining = 2131099669;
		public static final int time_remaining_notification = 2131099670;
		public static final int wrong_resolution_button = 2131099699;
		public static final int wrong_resolution_message = 2131099698;
	}
	public static final class style {
		public static final int ButtonBackground = 2131165187;
		public static final int NotificationText = 2131165184;
		public static final int NotificationTextSecondary = 2131165188;
		public static final int NotificationTextShadow = 2131165185;
		public static final int NotificationTitle = 2131165186;
	}
}
