/*
 * Gathers the app's shared values as static fields: integer codes for server responses, login and
 * registration outcomes, list and adapter view types, and download and processing states, plus
 * Intent extra keys, request and result codes, timeouts and paging limits. The codes are plain
 * ints with no enclosing type, so values repeat across groups and sometimes within one group. Most
 * fields are final, but a few response, timeout and paging fields are mutable statics shared by
 * the whole process.
 */
package com.bellebex.kwitki.tools;

public class Constants {

    public static final int IMAGE_SELECTABLE = 1;
    public static final int IMAGE_UNSELECTABLE = 0;

    public static final String SERVICE_TAG = "KWUploadFileService";
    public static final int BUFFOR_LIST_OF_VIEWS = 15;
    public static final String KEY_DB_LOADED = "db_loaded";

    /**
     * Written in hex, this equals 113 in decimal, the same value as RECEIPT_DETAILS_REQUEST_CODE.
     */
    public static final int RETURN_TO_LIST_RESULT_CODE = 0x00000071;

    public static final int TAGS = 3;
    public static final int CATEGORY = 2;

    /**
     * Result states numbered 1 to 6, kept apart from the server's own codes such as SUCCESS and
     * LOGIN_NO_USER further down.
     */
    public static final int RESPONSE_CORRECT = 1;
    public static final int RESPONSE_WITHOUT_CODE = 2;
    public static final int RESPONSE_FROM_SERVER_TOKEN_EXPIRED = 3;
    public static final int RESPONSE_CODE_ERROR = 4;
    public static final int RESPONSE_WITH_ERROR = 5;
    public static final int RESPONSE_CONNECTION_TIMEOUT = 6;
    /**
     * These outcomes, numbered 1 to 5, overlap the RESPONSE_ values above, so the kind of result
     * has to come from context rather than from the number.
     */
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAILED = 2;
    public static final int REGISTRY_SUCCESS = 3;
    public static final int REGISTRY_FAILED = 4;
    public static final int REGISTRY_USING_FB_SUCCESS = 5;
    /**
     * CONNECTION_FAILED and WAITING_CONNECTION are both 0, as are GET_ALL and WAITING_TYPE, so a
     * comparison with 0 cannot tell them apart.
     */
    public static final int CONNECTION_FAILED = 0;
    public static final int WAITING_CONNECTION = 0;
    public static final int LOST_CONNECTION = -2;
    public static final int DEVICE_NOT_CONNECTED = -3;
    //success returned from website
    public static final int SUCCESS = 10;
    /**
     * This shares 95 with LOGIN_FROM_FACEBOOK_NO_USER_IN_DATABASE_REGISTER_HIM; a switch may list
     * only one of them, because duplicate case labels do not compile.
     */
    public static final int NO_USER_FOR_TOKEN = 95;
    public static final int NO_BUDGET_IN_API_DB = 74;
    public static final int NO_TAGS_IN_DB = 75;
    public static final int NO_TAG_IN_DB = 76;
    public static final int LOGIN_NO_USER = 91;
    public static final int LOGIN_INCORRECT_EMAIL_OR_PASSWORD = 92;
    public static final int LOGIN_NO_EMAIL_OR_PASSWORD = 93;
    public static final int LOGIN_FROM_FACEBOOK_NO_USER_IN_DATABASE_REGISTER_HIM = 95;
    /**
     * REGISTRY_EMAIL_EXISTS and GIVEN_EMAIL_EXISTS are both 98, as is the mutable
     * RESPONSE_TOKEN_EXPIRED below.
     */
    public static final int REGISTRY_EMAIL_EXISTS = 98;
    public static final int GIVEN_EMAIL_EXISTS = 98;
    public static final int NULL_RESPONSE_FROM_SERVER = -1;
    public static final int CORRECT_RESPONSE_FROM_SERVER = 0;
    /**
     * LOGIN_USER_USING_FACEBOOK and EDIT_TEMP_USER_TO_NORMAL share 13, and LOGIN_USER equals
     * SUCCESS at 10.
     */
    public static final int LOGIN_USER_USING_FACEBOOK = 13;
    public static final int EDIT_TEMP_USER_TO_NORMAL = 13;
    public static final int LOGIN_USER = 10;
    public static final int REGISTRY_USER = 11;
    public static final int REGISTRY_USER_USING_FACEBOOK = 12;
    public static final int REGISTRY_TEMP_USER_USING_FACEBOOK = 14;
    public static final String REGISTRY_VIEW_FOR_TEMP_USER = "temp_user";
    public static final int MAX_RELOGIN_TRIES = 1;

    /**
     * GET_ALL and GET_PRODUCT_LIST are both 0, and FILE_DOWNLOAD_SUCCESS and FILE_DOWNLOAD_FAILED
     * (7 and 8) equal DISPLAY_IMAGE_LIST and FILTERING_MY_EXPENSES.
     */
    public static final int BUDGET = 6;
    public static final int MY_EXPENSES = 5;
    public static final int GET_ALL = 0;
    public static final int DISPLAY_IMAGE_LIST = 7;
    public static final int FILTERING = 4;
    public static final int FILTERING_MY_EXPENSES = 8;
    public static final int GET_PRODUCT_LIST = 0;
    public static final int NORMAL_TYPE = 1;
    public static final int WAITING_TYPE = 0;
    /**
     * EMAIL and DISPLAY_SEND_LIST_REQUEST_CODE_EMAIL are both 10001.
     */
    public static final int EMAIL = 10001;
    public static final String FILE_NAME = "FileName";
    public static final String FILE_URL = "file_url";
    public static final int FILE_DOWNLOAD_SUCCESS = 7;
    public static final int FILE_DOWNLOAD_FAILED = 8;
    public static final int DISPLAY_SEND_LIST_REQUEST_CODE_EMAIL = 10001;

    /**
     * Download results run from 1 to 3; DELETE_RECEIPT, ON_WARRANTY and RECEIPT_DELETED also use
     * 1.
     */
    public static final int DOWNLOAD_FAILED = 1;
    public static final int DOWNLOAD_SUCCESSED = 2;
    public static final int DECODE_DOWNLOAD_FAILED = 3;
    public static final int DELETE_RECEIPT = 1;

    public static final int ON_WARRANTY = 1;
    public static final int RECEIPT_DELETED = 1;

    public static final long DOCUMENT_FIRST_ENTER_YES = 1;
    public static final long DOCUMENT_FIRST_ENTER_NO = 0;
    public static final int DOCUMENT_MANUALLY_EDITED_YES = 1;
    public static final int DOCUMENT_MANUALLY_EDITED_NO = 0;

    public static final String about = "http://www.receipt-app.example/about";
    public static final String rules = "http://www.receipt-app.example/rules";
    public static final String faq = "http://www.receipt-app.example/faq";
    public static final String policy = "http://www.receipt-app.example/policy";
    public static final String selectedWebsite = "selected";
    public static final String selectedWebsite_id = "selected_id";

    /**
     * Page indexes run from 0 to 3 in the order ABOUT, RULES, POLICY, FAQ, independent of the
     * order of the address fields above.
     */
    public static final int ABOUT = 0;
    public static final int RULES = 1;
    public static final int POLICY = 2;
    public static final int FAQ = 3;
    public static final int MIN_CNT_FOR_SEARCH_VISIBILITY = 20;

    public static final int HTTP_TIMEOUT = 100000;

    public static final String SHOPPING_LIST_EXTRAS_ID = "shopping_list_id";

    /**
     * These are declared long, so assigning one to an int needs a cast.
     */
    public static final long DEFAULT_INTEGER_MINUS_1 = -1;
    public static final long DEFAULT_INTEGER_ZERO = 0;
    public static final double DEFAULT_DOUBLE_MINUS_1 = -1.0d;

    // Budget list activity Intent Extras
    public static final String BUDGET_LIST_EXTRAS_BUDGET_OPERATION = "budgetsOperation";
    public static final String BUDGET_LIST_EXTRAS_BUDGET_BUDGET_ID = "budgetId";
    public static final String BUDGET_LIST_EXTRAS_BUDGET_PREVIOUS_BUDGET_ID = "budgetsPreviousBudgetId";
    public static final String BUDGET_LIST_EXTRAS_BUDGET_DATE = "budgetDate";

    // request code/result code for Intents
    public static final int BUDGET_LIST_REQUEST_CODE = 1001;
    public static final int BUDGET_LIST_RESULT_CODE = 1002;

    public static final int BUDGET_LIST_POSITIONS_REQUEST_CODE = 1003;
    public static final int BUDGET_LIST_POSITIONS_RESULT_CODE = 1004;

    /**
     * USER_SETTINGS_RESULT_CODE and REQUEST_CODE_IMAGE_LIST are both 112.
     */
    public static final int USER_SETTINGS_RESULT_CODE = 112;

    public static final String EXTRA_K_DEVICE_STATUS = "EXTRA_K_DEVICE_STATUS";
    public static final int RECEIPT_DETAILS_REQUEST_CODE = 113;
    public static final int REQUEST_CODE_IMAGE_LIST = 112;
    public static final String EXTRA_K_UPLOAD_UNDONE_IDS = "EXTRA_K_UPLOAD_UNDONE_IDS";
    public static final String EXTRA_K_UPLOAD_UNDONE_ID = "EXTRA_K_UPLOAD_UNDONE_ID";
    public static final String EXTRA_K_FILEPATH = "EXTRA_K_FILEPATH";
    public static final String EXTRA_K_TOKEN = "EXTRA_K_TOKEN";
    public static final String EXTRA_K_USER_ID = "EXTRA_K_USER_ID";
    public static final String EXTRA_K_COMPANY_ID = "EXTRA_K_COMPANY_ID";
    public static final String EXTRA_K_PHOTO_DOCUMENT_ID = "EXTRA_K_PHOTO_DOCUMENT_ID";
    public static final String EXTRA_K_PHOTO_DOCUMENTS_IDS_ARRAY = "EXTRA_K_PHOTO_DOCUMENTS_IDS_ARRAY";

    public static final String TAGI_ID = "tagi";

    /**
     * 9099 marks a document that is not processed, apart from the 0 and 1 used for in progress and
     * complete.
     */
    public static final int DOCUMENT_NOT_PROCESSED = 9099;
    public static final int DOCUMENT_PROCESSING_IN_PROGRESS = 0;
    public static final String DOCUMENT_IN_PROGRESS = "in_progress";
    public static final int DOCUMENT_PROCESSING_COMPLETE = 1;

    public static final String DOC_POSITION = "doc_position";
    public static final int REQUEST_CODE_USER_SETTINGS = 111;

    public static final long USER_UNREGISTERED = 0;
    public static final long USER_REGISTERED = 1;

    // response codes
    public static int RESPONSE_ERROR = 99;
    public static int RESPONSE_TOKEN_EXPIRED = 98;
    public static int RESPONSE_SUCCESS = 10;

    /**
     * timeout is final, while timeoutConnection and timeoutSocket are mutable statics shared by
     * every user of this class.
     */
    public static final int timeout = 300000;
    public static int timeoutConnection = 30000;
    public static int timeoutSocket = 30000;

    /**
     * page and pageLimit are mutable and shared; RETRIEVE_DOCS_PAGE_LIMIT is a separate, smaller
     * limit of 20.
     */
    public static int page = 1;

    public static int pageLimit = 10000;
    public static int RETRIEVE_DOCS_PAGE_LIMIT = 20;

    /**
     * Adapter view types are -1, 0, 1, 2 and 4; the waiting and normal types repeat WAITING_TYPE
     * and NORMAL_TYPE above.
     */
    public static final int RECEIPT_ADAPTER_PRELOADER_TYPE = -1;
    public static final int RECEIPT_ADAPTER_WAITING_TYPE = 0;
    public static final int RECEIPT_ADAPTER_NORMAL_TYPE = 1;
    public static final int RECEIPT_ADAPTER_ADD_TYPE = 2;
    public static final int RECEIPT_ADAPTER_WARRANTY_TYPE = 4;

    public static final int RECEIPT_SHOP_NAME = 50;
    public static final int RECEIPT_PRICE = 21;
    public static final int RECEIPT_SELL_DATE = 15;

    /* positions id */
    public static final int POSITION_ID_PRODUCT_NAME = 1;
    public static final int POSITION_ID_PRODUCT_PRICE = 8;

    // tagi activity constants
    public static final int THUMBNAIL_NOT_DOWNLOADED = 0;
    public static final int THUMBNAIL_IS_DOWNLOADING = 1;
    public static final int THUMBNAIL_DOWNLOADED = 3;

    // intent constants
    public static final String BL_RESULT_OPERATION = "resultOperation";
}
