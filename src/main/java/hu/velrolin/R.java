package hu.velrolin;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class advert_view {
        public static final int advDivider=0x7f0e0002;
        public static final int advRoot=0x7f0e0000;
        public static final int webView=0x7f0e0001;
    }
    public static final class anim {
        public static final int push_down_in=0x7f040000;
        public static final int push_down_out=0x7f040001;
        public static final int push_up_in=0x7f040002;
        public static final int push_up_out=0x7f040003;
        public static final int refresh=0x7f040004;
    }
    public static final class array {
        public static final int filterArray=0x7f0b0000;
    }
    public static final class attr {
        public static final int state_expanded=0x7f010000;
    }
    public static final class barcode_reader {
        public static final int buttonLayout=0x7f100000;
        public static final int byHand=0x7f100001;
        public static final int camera_preview=0x7f100002;
        public static final int warnText=0x7f100003;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f070001;
        public static final int ga_debug=0x7f070000;
        public static final int ga_reportUncaughtExceptions=0x7f070002;
    }
    public static final class browser {
        public static final int back=0x7f130001;
        public static final int forward=0x7f130000;
        public static final int webview=0x7f130002;
    }
    public static final class category_item {
        public static final int content=0x7f140001;
        public static final int header=0x7f140000;
    }
    public static final class color {
        public static final int black=0x7f090000;
        public static final int darkGray=0x7f090005;
        public static final int detailGray=0x7f090007;
        public static final int gray=0x7f090004;
        public static final int lightCyan=0x7f09000e;
        public static final int lightGray=0x7f090006;
        public static final int limitBgBlue=0x7f09000a;
        public static final int list_item_title=0x7f09000b;
        public static final int list_item_value=0x7f09000c;
        public static final int orange=0x7f09000f;
        public static final int red=0x7f090003;
        public static final int shadowBackground=0x7f090002;
        public static final int suggestionBgBlue=0x7f090008;
        public static final int suggestionFgBlue=0x7f090009;
        public static final int textcolor_black=0x7f090010;
        public static final int textcolor_blue=0x7f090011;
        public static final int textcolor_gray=0x7f090012;
        public static final int textcolor_orange=0x7f090013;
        public static final int textcolor_radio=0x7f090014;
        public static final int textcolor_red=0x7f090015;
        public static final int textcolor_white=0x7f090016;
        public static final int title_color=0x7f09000d;
        public static final int white=0x7f090001;
    }
    public static final class common_header {
        public static final int parentTitle=0x7f150000;
    }
    public static final class details {
        public static final int contentLayout=0x7f160000;
    }
    public static final class details_image {
        public static final int viewpager=0x7f170000;
    }
    public static final class details_image_view {
        public static final int imageView=0x7f180001;
        public static final int searchProgress=0x7f180000;
    }
    public static final class details_list_footer {
        public static final int footerRoot=0x7f190000;
        public static final int maxPriceBox=0x7f190002;
        public static final int minPriceText=0x7f190001;
        public static final int setButton=0x7f190003;
    }
    public static final class details_list_header {
        public static final int group=0x7f1a0001;
        public static final int pricesButton=0x7f1a0002;
        public static final int productGallery=0x7f1a0000;
        public static final int reviewsButton=0x7f1a0003;
        public static final int specsButton=0x7f1a0004;
    }
    public static final class details_list_item_offers {
        public static final int arrow=0x7f1b0001;
        public static final int image=0x7f1b0000;
        public static final int name=0x7f1b0003;
        public static final int stock=0x7f1b0004;
        public static final int topSeller=0x7f1b0002;
    }
    public static final class details_list_item_products {
        public static final int image=0x7f1c0000;
        public static final int name=0x7f1c0001;
        public static final int price=0x7f1c0002;
    }
    public static final class details_list_item_reviews {
        public static final int contros=0x7f1d0005;
        public static final int date=0x7f1d0001;
        public static final int name=0x7f1d0002;
        public static final int pros=0x7f1d0004;
        public static final int ratingbar=0x7f1d0000;
        public static final int review=0x7f1d0003;
    }
    public static final class details_list_item_specs {
        public static final int arrow=0x7f1e0001;
        public static final int header=0x7f1e0000;
        public static final int title=0x7f1e0002;
        public static final int value=0x7f1e0003;
    }
    public static final class dimen {
        public static final int barcode_by_hand_info_text_size=0x7f0a0023;
        public static final int barcode_by_hand_number_text_size=0x7f0a0024;
        public static final int barcode_by_hand_text_size=0x7f0a0022;
        public static final int buttonTextSize=0x7f0a0015;
        public static final int category_item_margin=0x7f0a000a;
        public static final int category_item_name_text_size=0x7f0a000b;
        public static final int category_item_stock_text_size=0x7f0a000c;
        public static final int details_image_height=0x7f0a001c;
        public static final int details_image_margin=0x7f0a001d;
        public static final int details_price_name=0x7f0a001a;
        public static final int details_price_price=0x7f0a001b;
        public static final int details_radio=0x7f0a0019;
        public static final int details_review_date=0x7f0a001e;
        public static final int details_review_name=0x7f0a001f;
        public static final int details_review_text=0x7f0a0020;
        public static final int details_title=0x7f0a0018;
        public static final int filter_item_text_size=0x7f0a0017;
        public static final int filter_title_text_size=0x7f0a0016;
        public static final int header_title_text_size=0x7f0a0009;
        public static final int highlighted_category_item_height=0x7f0a0004;
        public static final int highlighted_category_item_margin=0x7f0a0002;
        public static final int highlighted_category_item_text_size=0x7f0a0008;
        public static final int highlighted_category_item_text_width=0x7f0a0005;
        public static final int highlighted_category_item_width=0x7f0a0003;
        public static final int highlighted_category_search_hint_text_size=0x7f0a0007;
        public static final int highlighted_category_title_text_size=0x7f0a0006;
        public static final int info_content_text_size=0x7f0a0021;
        public static final int numeric_by_hand_info_text_size=0x7f0a0013;
        public static final int numeric_by_hand_number_text_size=0x7f0a0014;
        public static final int numeric_by_hand_text_size=0x7f0a0012;
        public static final int orange_padding_bottom=0x7f0a0001;
        public static final int result_item_limit_text_size=0x7f0a000d;
        public static final int result_item_name_text_size=0x7f0a000e;
        public static final int result_item_stock_text_size=0x7f0a000f;
        public static final int search_result_image_height=0x7f0a0011;
        public static final int search_result_image_width=0x7f0a0010;
        public static final int side_margin=0x7f0a0000;
    }
    public static final class drawable {
        public static final int active=0x7f020000;
        public static final int arrow_category=0x7f020001;
        public static final int arrow_down=0x7f020002;
        public static final int arrow_left=0x7f020003;
        public static final int arrow_right=0x7f020004;
        public static final int arrow_up=0x7f020005;
        public static final int background_badge=0x7f020006;
        public static final int background_dialog=0x7f020007;
        public static final int background_edittext=0x7f020008;
        public static final int background_suggestion=0x7f020009;
        public static final int barcode_by_hand_button=0x7f02000a;
        public static final int barcode_reader_page=0x7f02000b;
        public static final int blue_background=0x7f02000c;
        public static final int button_blue=0x7f02000d;
        public static final int button_filter=0x7f02000e;
        public static final int button_orange=0x7f02000f;
        public static final int button_radio=0x7f020010;
        public static final int button_radio_off=0x7f020011;
        public static final int button_radio_on=0x7f020012;
        public static final int button_sort=0x7f020013;
        public static final int button_sort_off=0x7f020014;
        public static final int button_sort_on=0x7f020015;
        public static final int category_01=0x7f020016;
        public static final int category_02=0x7f020017;
        public static final int category_03=0x7f020018;
        public static final int category_04=0x7f020019;
        public static final int category_05=0x7f02001a;
        public static final int category_06=0x7f02001b;
        public static final int category_07=0x7f02001c;
        public static final int category_08=0x7f02001d;
        public static final int category_09=0x7f02001e;
        public static final int category_10=0x7f02001f;
        public static final int category_11=0x7f020020;
        public static final int category_12=0x7f020021;
        public static final int category_13=0x7f020022;
        public static final int category_14=0x7f020023;
        public static final int category_15=0x7f020024;
        public static final int category_panel=0x7f020025;
        public static final int category_panel_center_bottom=0x7f020026;
        public static final int category_panel_center_center=0x7f020027;
        public static final int category_panel_center_top=0x7f020028;
        public static final int category_panel_left_bottom=0x7f020029;
        public static final int category_panel_left_center=0x7f02002a;
        public static final int category_panel_left_top=0x7f02002b;
        public static final int category_panel_right_bottom=0x7f02002c;
        public static final int category_panel_right_center=0x7f02002d;
        public static final int category_panel_right_top=0x7f02002e;
        public static final int checkbox_checked=0x7f02002f;
        public static final int checkbox_selector=0x7f020030;
        public static final int checkbox_unchecked=0x7f020031;
        public static final int complete_selector=0x7f020032;
        public static final int completed=0x7f020033;
        public static final int divider_radio=0x7f020034;
        public static final int divider_sort=0x7f020035;
        public static final int empty_image=0x7f020036;
        public static final int empty_thumbnail=0x7f020037;
        public static final int gray_background=0x7f020038;
        public static final int ic_launcher=0x7f020039;
        public static final int icon_magnifier=0x7f02003a;
        public static final int icon_remove=0x7f02003b;
        public static final int icon_star_off=0x7f02003c;
        public static final int icon_star_on=0x7f02003d;
        public static final int icon_top_rated=0x7f02003e;
        public static final int inactive=0x7f02003f;
        public static final int keyboard_button=0x7f020040;
        public static final int keyboard_delete=0x7f020041;
        public static final int list_selector=0x7f020042;
        public static final int logo=0x7f020043;
        public static final int menu_barcode=0x7f020044;
        public static final int menu_history=0x7f020045;
        public static final int menu_home=0x7f020046;
        public static final int menu_prices=0x7f020047;
        public static final int menu_settings=0x7f020048;
        public static final int velrolin_header=0x7f020049;
        public static final int ratingbar=0x7f02004a;
        public static final int seek_thumb_normal=0x7f02004b;
        public static final int seek_thumb_pressed=0x7f02004c;
        public static final int selector_background=0x7f02004d;
        public static final int silver_background=0x7f02004e;
        public static final int splash=0x7f02004f;
    }
    public static final class feedback {
        public static final int detailText=0x7f240000;
        public static final int emailField=0x7f240001;
        public static final int messageField=0x7f240002;
        public static final int sendButton=0x7f240003;
    }
    public static final class filter_check_item {
        public static final int check=0x7f200000;
        public static final int count=0x7f200002;
        public static final int name=0x7f200001;
    }
    public static final class filter_dialog {
        public static final int detailText=0x7f210002;
        public static final int fromTitle=0x7f210004;
        public static final int fromValue=0x7f210003;
        public static final int negativeButton=0x7f210008;
        public static final int positiveButton=0x7f210007;
        public static final int rootPanel=0x7f210000;
        public static final int titleText=0x7f210001;
        public static final int toTitle=0x7f210006;
        public static final int toValue=0x7f210005;
    }
    public static final class filter_item {
        public static final int arrow=0x7f220002;
        public static final int name=0x7f220000;
        public static final int values=0x7f220001;
    }
    public static final class filter_list {
        public static final int applyFilters=0x7f1f0002;
        public static final int buttonLayout=0x7f1f0001;
        public static final int layout=0x7f1f0000;
        public static final int list=0x7f1f0004;
        public static final int removeFilters=0x7f1f0003;
    }
    public static final class highlighted_categories {
        public static final int button01=0x7f230002;
        public static final int button02=0x7f230003;
        public static final int button03=0x7f230004;
        public static final int button04=0x7f230005;
        public static final int button05=0x7f230006;
        public static final int button06=0x7f230007;
        public static final int button07=0x7f230008;
        public static final int button08=0x7f230009;
        public static final int button09=0x7f23000a;
        public static final int button10=0x7f23000b;
        public static final int button11=0x7f23000c;
        public static final int button12=0x7f23000d;
        public static final int button13=0x7f23000e;
        public static final int button14=0x7f23000f;
        public static final int button15=0x7f230010;
        public static final int header_image=0x7f230000;
        public static final int searchBar=0x7f230001;
    }
    public static final class id {
        public static final int barcodeReader=0x7f0f0001;
        public static final int titleText=0x7f0f0000;
    }
    public static final class info {
        public static final int content=0x7f250000;
    }
    public static final class integer {
        public static final int ga_dispatchPeriod=0x7f080000;
        public static final int imageGalleryFling=0x7f080001;
    }
    public static final class layout {
        public static final int advert_view=0x7f030000;
        public static final int barcode_reader=0x7f030001;
        public static final int browser=0x7f030002;
        public static final int categories_list=0x7f030003;
        public static final int category_item=0x7f030004;
        public static final int common_header=0x7f030005;
        public static final int details=0x7f030006;
        public static final int details_image=0x7f030007;
        public static final int details_image_view=0x7f030008;
        public static final int details_list_footer=0x7f030009;
        public static final int details_list_header=0x7f03000a;
        public static final int details_list_item_offers=0x7f03000b;
        public static final int details_list_item_products=0x7f03000c;
        public static final int details_list_item_reviews=0x7f03000d;
        public static final int details_list_item_specs=0x7f03000e;
        public static final int filter=0x7f03000f;
        public static final int filter_check_item=0x7f030010;
        public static final int filter_dialog=0x7f030011;
        public static final int filter_item=0x7f030012;
        public static final int highlighted_categories=0x7f030013;
        public static final int info_feedback=0x7f030014;
        public static final int info_imprint=0x7f030015;
        public static final int info_settings=0x7f030016;
        public static final int main=0x7f030017;
        public static final int numeric_byhand=0x7f030018;
        public static final int numeric_byhand_button=0x7f030019;
        public static final int paging_item=0x7f03001a;
        public static final int search=0x7f03001b;
        public static final int search_bar=0x7f03001c;
        public static final int search_list=0x7f03001d;
        public static final int search_result_item=0x7f03001e;
        public static final int user_list=0x7f03001f;
        public static final int user_list_item=0x7f030020;
    }
    public static final class menu {
        public static final int item_barcode=0x7f0d0004;
        public static final int item_history=0x7f0d0003;
        public static final int item_home=0x7f0d0001;
        public static final int item_prices=0x7f0d0002;
        public static final int item_settings=0x7f0d0005;
        public static final int menu=0x7f0d0000;
    }
    public static final class numeric_byhand {
        public static final int button0=0x7f27000c;
        public static final int button1=0x7f270002;
        public static final int button2=0x7f270003;
        public static final int button3=0x7f270004;
        public static final int button4=0x7f270005;
        public static final int button5=0x7f270006;
        public static final int button6=0x7f270007;
        public static final int button7=0x7f270008;
        public static final int button8=0x7f270009;
        public static final int button9=0x7f27000a;
        public static final int buttonC=0x7f27000b;
        public static final int buttonDel=0x7f27000d;
        public static final int find=0x7f270000;
        public static final int info=0x7f27000e;
        public static final int linearLayout2=0x7f270001;
        public static final int numbers=0x7f27000f;
    }
    public static final class raw {
        public static final int bardecode=0x7f050000;
        public static final int beep=0x7f050001;
        public static final int impresszum=0x7f050002;
        public static final int settings=0x7f050003;
    }
    public static final class search {
        public static final int filterCountText=0x7f280001;
        public static final int switcher=0x7f280000;
    }
    public static final class search_bar {
        public static final int searchBar=0x7f110000;
        public static final int searchButton=0x7f110002;
        public static final int searchTextField=0x7f110001;
    }
    public static final class search_list {
        public static final int filterButton=0x7f290006;
        public static final int functions=0x7f290002;
        public static final int layout=0x7f290000;
        public static final int messageText=0x7f290001;
        public static final int sort01=0x7f290003;
        public static final int sort02=0x7f290004;
        public static final int sort03=0x7f290005;
        public static final int validatorDivider=0x7f290008;
        public static final int validatorLayout=0x7f290007;
        public static final int validatorNo=0x7f29000b;
        public static final int validatorText=0x7f290009;
        public static final int validatorYes=0x7f29000a;
    }
    public static final class search_result_item {
        public static final int advert=0x7f2a0000;
        public static final int arrow=0x7f2a0004;
        public static final int image=0x7f2a0001;
        public static final int name=0x7f2a0002;
        public static final int stock=0x7f2a0003;
    }
    public static final class settings {
        public static final int feedbackButton=0x7f260000;
        public static final int imprintButton=0x7f260001;
    }
    public static final class string {
        public static final int FT=0x7f060011;
        public static final int FTtol=0x7f060010;
        public static final int additional_categories=0x7f060021;
        public static final int additional_categories_search_hint_text=0x7f060023;
        public static final int additional_categories_stock_count_text=0x7f060024;
        public static final int additional_categories_title=0x7f060022;
        public static final int app_name=0x7f060001;
        public static final int barcodeTitleText=0x7f060018;
        public static final int barcode_by_hand=0x7f06000b;
        public static final int barcode_byhand_info=0x7f06000e;
        public static final int barcode_warn=0x7f06000c;
        public static final int collator=0x7f060004;
        public static final int detailsEmptyPricesText=0x7f060037;
        public static final int detailsEmptyReviewsText=0x7f060038;
        public static final int detailsEmptySpecsText=0x7f060039;
        public static final int detailsHighestPriceHint=0x7f060043;
        public static final int detailsImageCountText=0x7f06003c;
        public static final int detailsLowestPriceText=0x7f060041;
        public static final int detailsMinPriceFormatText=0x7f06003b;
        public static final int detailsMissingPriceLimitText=0x7f060047;
        public static final int detailsNegativeText=0x7f060046;
        public static final int detailsNotificationsText=0x7f060032;
        public static final int detailsNotifyMeText=0x7f060042;
        public static final int detailsObservingViewButtonText=0x7f06003f;
        public static final int detailsPozitiveText=0x7f060045;
        public static final int detailsPriceCheckButton=0x7f06003d;
        public static final int detailsPriceFormatText=0x7f06003a;
        public static final int detailsPriceLimitButtonText=0x7f060044;
        public static final int detailsPricesText=0x7f060034;
        public static final int detailsReviewDatePatternText=0x7f060040;
        public static final int detailsReviewsText=0x7f060035;
        public static final int detailsSimilarButton=0x7f06003e;
        public static final int detailsSimilarsText=0x7f060033;
        public static final int detailsSpecsText=0x7f060036;
        public static final int dialogCongratulationTitle=0x7f060048;
        public static final int dialogNoConnectionText=0x7f06004b;
        public static final int dialogObservingTitle=0x7f06004a;
        public static final int dialogWarningTitle=0x7f060049;
        public static final int emptySearchText=0x7f060017;
        public static final int emptyText=0x7f060016;
        public static final int feedbackDetailText=0x7f060065;
        public static final int feedbackEmailFieldText=0x7f060066;
        public static final int feedbackErrorEmptyEmailText=0x7f06006a;
        public static final int feedbackErrorEmptyMessageText=0x7f06006b;
        public static final int feedbackFailedSentText=0x7f06006d;
        public static final int feedbackMessageFieldText=0x7f060067;
        public static final int feedbackSendButtonText=0x7f060069;
        public static final int feedbackSubjectText=0x7f060068;
        public static final int feedbackSuccessfullySentText=0x7f06006c;
        public static final int feedbackTitleText=0x7f060064;
        public static final int filterApplyFiltersButtonText=0x7f06002b;
        public static final int filterCountText=0x7f060027;
        public static final int filterFilterButtonText=0x7f060028;
        public static final int filterObservingButtonText=0x7f060029;
        public static final int filterPriceDetailText=0x7f06002a;
        public static final int filterRemoveFiltersButtonText=0x7f06002c;
        public static final int filterTitle1Text=0x7f060025;
        public static final int filterTitle2Text=0x7f060026;
        public static final int filter_from=0x7f06002d;
        public static final int filter_to=0x7f06002e;
        public static final int find=0x7f06000d;
        public static final int gaAllCategories=0x7f060078;
        public static final int gaBarcodeByCamera=0x7f060077;
        public static final int gaBarcodeByHand=0x7f060076;
        public static final int gaInfoFeedback=0x7f06007d;
        public static final int gaInfoImprint=0x7f06007e;
        public static final int gaInfoSettings=0x7f06007f;
        public static final int gaLast20=0x7f060083;
        public static final int gaLimitations=0x7f060084;
        public static final int gaProductDetails=0x7f06007b;
        public static final int gaProductGallery=0x7f06007c;
        public static final int gaProductOffer=0x7f06007a;
        public static final int gaSearchFilter=0x7f060082;
        public static final int gaSearchProducts=0x7f060081;
        public static final int gaSearchResults=0x7f060080;
        public static final int gaStartPage=0x7f060079;
        public static final int ga_trackingId=0x7f060000;
        public static final int historyContextMenuDeleteText=0x7f06004f;
        public static final int historyContextMenuDetailsText=0x7f06004e;
        public static final int historyDialogSingleRemoveAskText=0x7f060050;
        public static final int historyDialogSingleRemovedText=0x7f060051;
        public static final int historyEmptyListText=0x7f06004d;
        public static final int historyTitleText=0x7f06004c;
        public static final int infoTitleText=0x7f06006e;
        public static final int invalidBarcode=0x7f06000f;
        public static final int limitContextMenuDeleteText=0x7f06005e;
        public static final int limitContextMenuDetailsText=0x7f06005d;
        public static final int limitDialogSingleRemoveAskText=0x7f06005f;
        public static final int limitDialogSingleRemovedText=0x7f060060;
        public static final int limitEmptyListText=0x7f060054;
        public static final int limitLimitText=0x7f060053;
        public static final int limitObservingActionText=0x7f06005a;
        public static final int limitObservingButtonText=0x7f060057;
        public static final int limitObservingExistText=0x7f060055;
        public static final int limitObservingSingleInfoText=0x7f060056;
        public static final int limitObservingSuccessText=0x7f060059;
        public static final int limitObservingViewButtonText=0x7f06005c;
        public static final int limitObservingViewText=0x7f06005b;
        public static final int limitObservingWarningInfoText=0x7f060058;
        public static final int limitTitleText=0x7f060052;
        public static final int menu_barcode=0x7f060008;
        public static final int menu_history=0x7f060007;
        public static final int menu_home=0x7f060005;
        public static final int menu_prices=0x7f060006;
        public static final int menu_settings=0x7f060009;
        public static final int moreInfo=0x7f060012;
        public static final int no=0x7f060014;
        public static final int pdLoading=0x7f060002;
        public static final int popular_categories=0x7f060003;
        public static final int searchBarcodeValidatorText=0x7f060020;
        public static final int searchHintText=0x7f06001a;
        public static final int searchResultMessageTextWithFound=0x7f06001f;
        public static final int searchResultTitleText=0x7f06001d;
        public static final int searchResultTitleTextWithFound=0x7f06001e;
        public static final int searchViewButtonText=0x7f06001c;
        public static final int searchViewText=0x7f06001b;
        public static final int select_all=0x7f060015;
        public static final int settingsFeedbackButtonText=0x7f060062;
        public static final int settingsImprintButtonText=0x7f060063;
        public static final int settingsTitleText=0x7f060061;
        public static final int shareTitle=0x7f060071;
        public static final int similar_products=0x7f06006f;
        public static final int similar_products_empty=0x7f060070;
        public static final int sortByAscPriceText=0x7f060030;
        public static final int sortByDescPriceText=0x7f060031;
        public static final int sortByPopularityText=0x7f06002f;
        public static final int title_search=0x7f06000a;
        public static final int versionDetailsButtonText=0x7f060073;
        public static final int versionSkipButtonText=0x7f060075;
        public static final int versionTitleButtonText=0x7f060072;
        public static final int versionUpdateButtonText=0x7f060074;
        public static final int writeTitleText=0x7f060019;
        public static final int yes=0x7f060013;
    }
    public static final class style {
        public static final int AlertDialogCustom=0x7f0c0003;
        public static final int AppBaseTheme=0x7f0c0000;
        public static final int AppTheme=0x7f0c0001;
        public static final int ReviewRatingBar=0x7f0c0002;
    }
    public static final class styleable {
        public static final int hu_fenravo_velrolin_ArrowMultiple_state_expanded = 0;
        public static final int[] hu_fenravo_velrolin_ArrowMultiple = {
            0x7f010000
        };
    }
    public static final class suggestions {
        public static final int emptyList=0x7f120002;
        public static final int suggestionLayout=0x7f120000;
        public static final int suggestionList=0x7f120001;
    }
    public static final class user_list_item {
        public static final int arrow=0x7f2b0004;
        public static final int completed=0x7f2b0003;
        public static final int image=0x7f2b0000;
        public static final int name=0x7f2b0001;
        public static final int stock=0x7f2b0002;
    }
}
