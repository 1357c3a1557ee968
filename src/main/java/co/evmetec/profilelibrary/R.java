package co.evmetec.profilelibrary;

public final class R {
    private R() {}

    public static final class array {
        public static final int com_google_android_gms_fonts_certs = 0x7f030000;
        public static final int com_google_android_gms_fonts_certs_dev = 0x7f030001;
        public static final int com_google_android_gms_fonts_certs_prod = 0x7f030002;
        public static final int preloaded_fonts = 0x7f030004;

        private array() {}
    }

    public static final class attr {
        public static final int plAlertDialogButtonTextColor = 0x7f040393;
        public static final int plButtonBackgroundColor = 0x7f040394;
        public static final int plButtonTextColor = 0x7f040395;
        public static final int plIconDrawableAlert = 0x7f040396;
        public static final int plIconDrawableApproved = 0x7f040397;
        public static final int plLinkUrlColor = 0x7f040398;
        public static final int plTypeCardColor = 0x7f040399;

        private attr() {}
    }

    public static final class bool {
        public static final int profile_lib_window_light_status_bar = 0x7f050003;

        private bool() {}
    }

    public static final class color {
        public static final int profile_lib_alert_dialog_button_color = 0x7f0602f7;
        public static final int profile_lib_app_background = 0x7f0602f8;
        public static final int profile_lib_background_1 = 0x7f0602f9;
        public static final int profile_lib_bnb_box = 0x7f0602fa;
        public static final int profile_lib_bnb_button_background_color = 0x7f0602fb;
        public static final int profile_lib_bnb_button_text_color = 0x7f0602fc;
        public static final int profile_lib_bnb_colorAccent = 0x7f0602fd;
        public static final int profile_lib_bnb_colorPrimary = 0x7f0602fe;
        public static final int profile_lib_bnb_icon_tint = 0x7f0602ff;
        public static final int profile_lib_bnb_link_url_color = 0x7f060300;
        public static final int profile_lib_bnb_type_card_color = 0x7f060301;
        public static final int profile_lib_box = 0x7f060302;
        public static final int profile_lib_button_background_color = 0x7f060303;
        public static final int profile_lib_button_text_color = 0x7f060304;
        public static final int profile_lib_card_stroke_color = 0x7f060305;
        public static final int profile_lib_colorPrimary = 0x7f060306;
        public static final int profile_lib_docs_upload_error_color = 0x7f060307;
        public static final int profile_lib_foreground = 0x7f060308;
        public static final int profile_lib_icon_tint = 0x7f060309;
        public static final int profile_lib_link_url_color = 0x7f06030a;
        public static final int profile_lib_popup_container_background_light_color = 0x7f06030b;
        public static final int profile_lib_separator_1 = 0x7f06030c;
        public static final int profile_lib_text_color_primary = 0x7f06030d;
        public static final int profile_lib_text_dark_grey = 0x7f06030e;
        public static final int profile_lib_text_light = 0x7f06030f;
        public static final int profile_lib_type_card_color = 0x7f060310;

        private color() {}
    }

    public static final class dimen {
        public static final int app_bar_height = 0x7f070053;
        public static final int fab_margin = 0x7f070096;
        public static final int text_margin = 0x7f070335;

        private dimen() {}
    }

    public static final class drawable {
        public static final int profile_lib_baseline_search_24 = 0x7f080166;
        public static final int profile_lib_bnb_ic_alert = 0x7f080167;
        public static final int profile_lib_bnb_ic_approved = 0x7f080168;
        public static final int profile_lib_ic_add = 0x7f080169;
        public static final int profile_lib_ic_alert = 0x7f08016a;
        public static final int profile_lib_ic_approved = 0x7f08016b;
        public static final int profile_lib_ic_request_approved = 0x7f08016c;
        public static final int profile_lib_ic_request_denied = 0x7f08016d;
        public static final int profile_lib_ic_request_pending = 0x7f08016e;

        private drawable() {}
    }

    public static final class font {
        public static final int rubik_bold = 0x7f090004;
        public static final int rubik_light = 0x7f090005;
        public static final int rubik_medium = 0x7f090006;
        public static final int rubik_regular = 0x7f090007;

        private font() {}
    }

    public static final class id {
        public static final int DiscountEligibilityFragment = 0x7f0a0004;
        public static final int ProfileRequestConfirmedFragment = 0x7f0a0008;
        public static final int ProfileSubmitRequestFragment2 = 0x7f0a0009;
        public static final int ProfileSubmitRequestTextsFragment = 0x7f0a000a;
        public static final int action_DiscountEligibilityFragment_to_ProfileSubmitRequestFragment = 0x7f0a003e;
        public static final int action_DiscountEligibilityFragment_to_webViewFragment = 0x7f0a003f;
        public static final int action_ProfileSubmitRequestFragment2_to_ProfileRequestConfirmedFragment = 0x7f0a0040;
        public static final int action_ProfileSubmitRequestFragment2_to_profileRequestApprovedFragment = 0x7f0a0041;
        public static final int action_ProfileSubmitRequestFragment_to_ProfileSubmitRequestFragment2 = 0x7f0a0042;
        public static final int action_ProfileSubmitRequestFragment_to_profileSubmitRequestTextListFragment = 0x7f0a0043;
        public static final int action__to_profileRequestApprovedFragment = 0x7f0a0044;
        public static final int action_to_captureFragment = 0x7f0a006b;
        public static final int add_doc_progress = 0x7f0a006f;
        public static final int approve_retry_buttons = 0x7f0a007c;
        public static final int button_approve = 0x7f0a00a1;
        public static final int button_retry = 0x7f0a00a6;
        public static final int captureFragment = 0x7f0a00b7;
        public static final int card = 0x7f0a00b8;
        public static final int continue_wrapper = 0x7f0a00ee;
        public static final int datePicker = 0x7f0a0136;
        public static final int delete_doc = 0x7f0a0144;
        public static final int details_field_input = 0x7f0a014c;
        public static final int details_field_input_layout = 0x7f0a014d;
        public static final int details_title = 0x7f0a014e;
        public static final int discount_eligibility_progress = 0x7f0a0159;
        public static final int divider = 0x7f0a015e;
        public static final int doc_icon = 0x7f0a015f;
        public static final int doc_title = 0x7f0a0160;
        public static final int doc_wrapper = 0x7f0a0161;
        public static final int docs_recycler = 0x7f0a0162;
        public static final int edit_details_recycler = 0x7f0a0175;
        public static final int flow = 0x7f0a01aa;
        public static final int group_requirements_cancel = 0x7f0a01b7;
        public static final int group_requirements_continue = 0x7f0a01b8;
        public static final int group_requirements_recycler = 0x7f0a01b9;
        public static final int group_requirements_title = 0x7f0a01ba;
        public static final int image_capture_button = 0x7f0a01df;
        public static final int israel_id_pass_port_chooser_container = 0x7f0a01ee;
        public static final int list = 0x7f0a0206;
        public static final int nav_host_fragment_content_main = 0x7f0a025b;
        public static final int other_action = 0x7f0a0276;
        public static final int popup_container = 0x7f0a02a2;
        public static final int profileRequestApprovedFragment = 0x7f0a02b0;
        public static final int profileSubmitRequestTextListFragment = 0x7f0a02b1;
        public static final int profile_icon = 0x7f0a02b3;
        public static final int profile_name = 0x7f0a02b5;
        public static final int profile_nav_graph = 0x7f0a02b6;
        public static final int profile_request_confirm_action_done = 0x7f0a02b7;
        public static final int profile_type_title = 0x7f0a02b9;
        public static final int profiles_recycler = 0x7f0a02bb;
        public static final int radio_group_identification = 0x7f0a02c9;
        public static final int radio_israeli_id = 0x7f0a02ca;
        public static final int radio_passport = 0x7f0a02cb;
        public static final int request_approved_text = 0x7f0a02de;
        public static final int request_confirm_scroll = 0x7f0a02df;
        public static final int request_confirm_text1 = 0x7f0a02e0;
        public static final int request_confirm_title = 0x7f0a02e1;
        public static final int scroll = 0x7f0a030d;
        public static final int select_profile_action_buttons_wrapper = 0x7f0a032e;
        public static final int select_profile_cancel = 0x7f0a032f;
        public static final int select_profile_continue = 0x7f0a0330;
        public static final int select_profile_list_item_wrapper = 0x7f0a0331;
        public static final int select_profile_name = 0x7f0a0332;
        public static final int select_profile_radio = 0x7f0a0333;
        public static final int select_profile_recycler = 0x7f0a0334;
        public static final int select_profile_title = 0x7f0a0335;
        public static final int select_profile_wrapper = 0x7f0a0336;
        public static final int submit_request_icon = 0x7f0a0375;
        public static final int submit_request_screen = 0x7f0a0376;
        public static final int submit_request_title = 0x7f0a0377;
        public static final int submit_request_wrapper = 0x7f0a0378;
        public static final int text = 0x7f0a038d;
        public static final int toolbar = 0x7f0a03aa;
        public static final int type_card = 0x7f0a03bb;
        public static final int type_card_color = 0x7f0a03bc;
        public static final int type_details = 0x7f0a03bd;
        public static final int type_name = 0x7f0a03be;
        public static final int type_name_title = 0x7f0a03bf;
        public static final int uploaded_image_view = 0x7f0a03c9;
        public static final int viewFinder = 0x7f0a03d1;
        public static final int webViewFragment = 0x7f0a03db;
        public static final int webview = 0x7f0a03dc;
        public static final int who_is_eligible = 0x7f0a03de;
        public static final int who_is_eligible_wrapper = 0x7f0a03df;

        private id() {}
    }

    public static final class layout {
        public static final int profile_lib_activity_profile = 0x7f0d00ae;
        public static final int profile_lib_content_profile = 0x7f0d00af;
        public static final int profile_lib_date_picker = 0x7f0d00b0;
        public static final int profile_lib_fragment_capture = 0x7f0d00b1;
        public static final int profile_lib_fragment_discount_eligibility = 0x7f0d00b2;
        public static final int profile_lib_fragment_profile_request_approved = 0x7f0d00b3;
        public static final int profile_lib_fragment_profile_request_confirmed = 0x7f0d00b4;
        public static final int profile_lib_fragment_submit_request_attachments = 0x7f0d00b5;
        public static final int profile_lib_fragment_submit_request_texts = 0x7f0d00b6;
        public static final int profile_lib_fragment_text_list = 0x7f0d00b7;
        public static final int profile_lib_fragment_webview = 0x7f0d00b8;
        public static final int profile_lib_item_attachment = 0x7f0d00b9;
        public static final int profile_lib_item_card_profile = 0x7f0d00ba;
        public static final int profile_lib_item_input_text = 0x7f0d00bb;
        public static final int profile_lib_item_select_profile = 0x7f0d00bc;
        public static final int profile_lib_item_text = 0x7f0d00bd;
        public static final int profile_lib_popuo_window_select_profile = 0x7f0d00be;
        public static final int profile_lib_popup_windows_select_profile_group = 0x7f0d00bf;

        private layout() {}
    }

    public static final class navigation {
        public static final int profile_lib_profile_nav_graph = 0x7f110000;

        private navigation() {}
    }

    public static final class string {
        public static final int account_profile_types_title = 0x7f14001c;
        public static final int action_select_or_take_picture = 0x7f14001d;
        public static final int button_cancel = 0x7f140044;
        public static final int continue_button = 0x7f140061;
        public static final int entitlement_type = 0x7f1400c4;
        public static final int error_no_permission_button = 0x7f1400c8;
        public static final int finish_button = 0x7f140136;
        public static final int generic_error_alert_button = 0x7f14013d;
        public static final int generic_error_alert_subtitle = 0x7f14013e;
        public static final int generic_error_alert_title = 0x7f14013f;
        public static final int half_anonymous_discount_profile_error = 0x7f140147;
        public static final int need_camera_permission = 0x7f1401f5;
        public static final int new_profile_request_button = 0x7f1401f6;
        public static final int open_permission_settings = 0x7f1401fe;
        public static final int percentDiscount_ios = 0x7f14022f;
        public static final int percent_discount = 0x7f140230;
        public static final int permission_consent_later = 0x7f140231;
        public static final int profile_0 = 0x7f14025f;
        public static final int profile_1 = 0x7f140260;
        public static final int profile_10 = 0x7f140261;
        public static final int profile_11 = 0x7f140262;
        public static final int profile_12 = 0x7f140263;
        public static final int profile_13 = 0x7f140264;
        public static final int profile_14 = 0x7f140265;
        public static final int profile_15 = 0x7f140266;
        public static final int profile_16 = 0x7f140267;
        public static final int profile_17 = 0x7f140268;
        public static final int profile_18 = 0x7f140269;
        public static final int profile_19 = 0x7f14026a;
        public static final int profile_2 = 0x7f14026b;
        public static final int profile_3 = 0x7f14026c;
        public static final int profile_32 = 0x7f14026d;
        public static final int profile_33 = 0x7f14026e;
        public static final int profile_34 = 0x7f14026f;
        public static final int profile_35 = 0x7f140270;
        public static final int profile_36 = 0x7f140271;
        public static final int profile_37 = 0x7f140272;
        public static final int profile_38 = 0x7f140273;
        public static final int profile_39 = 0x7f140274;
        public static final int profile_4 = 0x7f140275;
        public static final int profile_40 = 0x7f140276;
        public static final int profile_41 = 0x7f140277;
        public static final int profile_42 = 0x7f140278;
        public static final int profile_43 = 0x7f140279;
        public static final int profile_44 = 0x7f14027a;
        public static final int profile_47 = 0x7f14027c;
        public static final int profile_48 = 0x7f14027d;
        public static final int profile_49 = 0x7f14027e;
        public static final int profile_5 = 0x7f14027f;
        public static final int profile_51 = 0x7f140280;
        public static final int profile_52 = 0x7f140281;
        public static final int profile_53 = 0x7f140282;
        public static final int profile_54 = 0x7f140283;
        public static final int profile_55 = 0x7f140284;
        public static final int profile_56 = 0x7f140285;
        public static final int profile_57 = 0x7f140286;
        public static final int profile_58 = 0x7f140287;
        public static final int profile_59 = 0x7f140288;
        public static final int profile_6 = 0x7f140289;
        public static final int profile_60 = 0x7f14028a;
        public static final int profile_61 = 0x7f14028b;
        public static final int profile_62 = 0x7f14028c;
        public static final int profile_63 = 0x7f14028d;
        public static final int profile_7 = 0x7f14028e;
        public static final int profile_8 = 0x7f14028f;
        public static final int profile_9 = 0x7f140290;
        public static final int profile_approved_exp_date_android = 0x7f140291;
        public static final int profile_approved_exp_date_ios = 0x7f140292;
        public static final int profile_check_list_title = 0x7f140293;
        public static final int profile_document_delete = 0x7f140294;
        public static final int profile_lib_declaration_agreement = 0x7f140295;
        public static final int profile_lib_declaration_agreement_button = 0x7f140296;
        public static final int profile_lib_topup_ravakv = 0x7f140297;
        public static final int profile_request_approved_title = 0x7f140298;
        public static final int profile_request_ravkav_details_card_number = 0x7f140299;
        public static final int profile_request_ravkav_details_card_photo = 0x7f14029a;
        public static final int profile_request_ravkav_details_title = 0x7f14029b;
        public static final int profile_request_sent_important = 0x7f14029c;
        public static final int profile_request_sent_text_1 = 0x7f14029d;
        public static final int profile_request_sent_text_2 = 0x7f14029e;
        public static final int profile_request_sent_title = 0x7f14029f;
        public static final int profile_type = 0x7f1402a0;
        public static final int profile_waiting_approval = 0x7f1402a1;
        public static final int profilelib_profile_entitlement_title = 0x7f1402a2;
        public static final int ravpass_choose_profile_title = 0x7f1402b3;
        public static final int ravpass_delete_document_android_format = 0x7f1402b4;
        public static final int ravpass_file_not_supported = 0x7f1402b5;
        public static final int ravpass_generic_error_button_try_again = 0x7f1402b6;
        public static final int ravpass_generic_error_check_internet_connection = 0x7f1402b7;
        public static final int ravpass_missing_document_android_format = 0x7f1402b8;
        public static final int ravpass_need_all_documents = 0x7f1402b9;
        public static final int ravpass_need_storage_permission = 0x7f1402ba;
        public static final int ravpass_profile_birthdate_picker_title = 0x7f1402bb;
        public static final int ravpass_profile_details = 0x7f1402bc;
        public static final int ravpass_profile_document_camera = 0x7f1402bd;
        public static final int ravpass_profile_document_gallery = 0x7f1402be;
        public static final int ravpass_profile_gender_female = 0x7f1402bf;
        public static final int ravpass_profile_gender_male = 0x7f1402c0;
        public static final int ravpass_profile_gender_title = 0x7f1402c1;
        public static final int ravpass_profile_rejected = 0x7f1402c2;
        public static final int ravpass_upload_success = 0x7f1402c3;
        public static final int ravpass_validation_empty_android = 0x7f1402c4;
        public static final int ravpass_validation_empty_ios = 0x7f1402c5;
        public static final int ravpass_validation_error_android = 0x7f1402c6;
        public static final int ravpass_validation_error_ios = 0x7f1402c7;
        public static final int residential_settlement_header = 0x7f1402d8;
        public static final int residential_settlement_quick_search = 0x7f1402d9;
        public static final int rk_active_profiles_navigation_title = 0x7f1402e0;
        public static final int rk_discount_profile_agreement_title = 0x7f140340;
        public static final int rk_profile_academic_institute_header = 0x7f1403f9;
        public static final int rk_profile_form_id_or_passport_title = 0x7f1403fb;
        public static final int rk_profile_form_id_radio_button = 0x7f1403fc;
        public static final int rk_profile_form_passport_field = 0x7f1403fd;
        public static final int rk_profile_form_passport_radio_button = 0x7f1403fe;
        public static final int rk_student_renewal_agreement = 0x7f140449;
        public static final int rk_student_renewal_agreement_button = 0x7f14044a;
        public static final int rk_topup_profile = 0x7f14045f;
        public static final int sdk_logout_and_restart_auth_error_positive_button = 0x7f1404da;
        public static final int sdk_logout_and_restart_auth_error_text = 0x7f1404db;
        public static final int take_photo_button = 0x7f140608;
        public static final int take_photo_try_again_button = 0x7f140609;
        public static final int whos_entitled_for_discount_button = 0x7f140687;

        private string() {}
    }

    public static final class style {
        public static final int BNBAlertDialogCustom = 0x7f15000d;
        public static final int BNBAppBar = 0x7f15000e;
        public static final int BNBProfileLib_TextInputLayout_FilledBox = 0x7f15000f;
        public static final int Base_Theme_ProfileLib = 0x7f150079;
        public static final int Base_Theme_ProfileLibBNB = 0x7f15007a;
        public static final int HintTextSize = 0x7f15012f;
        public static final int ProfileLib_TextInputLayout_FilledBox = 0x7f15015b;
        public static final int ThemeProfileLib = 0x7f1502f6;
        public static final int ThemeProfileLibBNB = 0x7f1502f8;
        public static final int ThemeProfileLibToolbarTitleTextStyle = 0x7f1502f9;
        public static final int ThemeProfileLib_Toolbar_Primary = 0x7f1502f7;

        private style() {}
    }

    public static final class xml {
        public static final int ip_file_paths = 0x7f170001;

        private xml() {}
    }
}
