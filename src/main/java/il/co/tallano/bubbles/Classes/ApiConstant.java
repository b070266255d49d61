package il.co.tallano.bubbles.Classes;

/**
 * Api Constant file.
 */
public class ApiConstant {

    // The portal (BASE_URL_SERVER) and the gateway (BASE_URL) are settings: the Java system
    // properties bubbles.portal and bubbles.gateway, with the club's addresses as defaults. The
    // portal is reached over HTTPS: its pages get the session token and call the app's bridge.
    public static final String BASE_URL_SERVER = System.getProperty("bubbles.portal", "https://portal.example/Subscriptions/");
    /**
     * Each address below is concatenated once, when the class loads. Set bubbles.portal and
     * bubbles.gateway before ApiConstant is first used, and end each value with "/". Later changes
     * to the properties are never seen.
     */
    public static final String IOS_SUBSCRIPTION_ACTIVITY_TAB = BASE_URL_SERVER + "SubscriptionsActivityTabWithConfirm";
    static final String COMPANY_CODE = "acee";
    public static final String LOGIN_APP_API = BASE_URL_SERVER + "login_app";
    static final String IOS_LOGIN_APP_API = BASE_URL_SERVER + "welcome/ios_login";
    static final String IOS_FIREBASE_UPDATE = BASE_URL_SERVER + "welcome/ios_firebase";
    public static final String TNC = BASE_URL_SERVER + "/terms_of_use?CompanyCode=" + COMPANY_CODE;
    public static final String SEND_TO_API = BASE_URL_SERVER + "companylist";
    public static final String LOGOUT = BASE_URL_SERVER + "logout";

    private static final String BASE_URL = System.getProperty("bubbles.gateway", "http://203.0.113.10/gws/");
    public static final String REGISTRATION_API = BASE_URL + "set_xml.php";
    public static final String GET_XML_RESPONSE_BY_ID = BASE_URL + "get_xml_response_by_id.php";

    public static final String NUMBER_RECOGNISER = BASE_URL_SERVER + "number_recogniser";
    public static final String SMS_NO = "Bubbles";
    public static final String KEY_PHONE = "keyPhone";
    public static final String KEY_PASSWORD = "keyPassword";
    public static final String OK_ACTION = "OK_ACTION";
    public static final String KEY_FLAG_LOG_HERE = "keyFlagLogHere";
}
