/*
 * Builds the server endpoint URLs the app calls by appending a script file name to one shared base
 * address, each stored in a public static field for callers to read.
 */
package com.alrira.niangao.util;

public class NetConstant {
    /**
     * The base comes from the niangao.head system property, or the built-in default if it is
     * unset; it is read once at class initialization, so later property changes alter no URL.
     */
    private static final String head = System.getProperty("niangao.head", "http://app-server.example/aping/");

    public static String START = head + "get_start.php";
    public static String LIST_TYPE = head + "get_list_by_type.php";
    public static String GET_MX = head + "get_mx_by_id.php";
    public static String GET_CODE = head + "get_code.php";

    public static String USER_REG = head + "user_reg.php";
    public static String USER_LOGIN = head + "user_login.php";
    public static String OTHER_LOGIN = head + "other_login.php";
    public static String USER_SET_PWD = head + "user_set_pwd.php";
    public static String SET_PWD = head + "set_pwd.php";
    public static String SET_PHONE = head + "set_phone.php";
    public static String USER_INFO = head + "user_info.php";

    public static String SET_ICON = head + "set_icon.php";

    public static String SEARCH_HOT = head + "search_hot.php";
    public static String SEARCH = head + "search.php";

    public static String PLAN = head + "plan.php";
    public static String SET_PLAN = head + "set_plan.php";
    public static String SIGN = head + "sign.php";

    public static String CQXQ_LIST = head + "cqxq_list.php";
    public static String SET_CQXQ = head + "set_cqxq.php";

    public static String UPLOAD_IMAGE = head + "upload_image.php";

    public static String CHART = head + "chart.php";
    public static String ADD_RECORD = head + "add_record.php";
    public static String UPDATE_RECORD = head + "update_record.php";
    public static String BILL_LIST = head + "bill_list.php";
    public static String ITEM_LIST = head + "item_list.php";

    public static String SET_USERNAME = head + "set_username.php";
    public static String SHARE_OK = head + "share_ok.php";
    public static String DELETE_USER = head + "delete_user.php";

    /**
     * These fields are not final, so reassigning one changes the URL that every later reader sees.
     */
    public static String ADD_FUPAN = head + "add_fupan.php";

}
